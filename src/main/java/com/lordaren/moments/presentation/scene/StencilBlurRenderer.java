/*
 * prepareScene compiles the stencil program and the two blur programs once. onSizeChanged loads
 * view-sized mask and overlay sprites and allocates a quarter-size offscreen texture with a
 * framebuffer. Each drawFrame then clears colour and stencil, paints the blurred background,
 * writes the mask into the stencil buffer, draws the source under an equal-to-1 stencil test with
 * its SourceDrawer transform applied for that draw only, and draws the overlay. Base-class
 * positionBuffer and the image sprite are changed only for the length of one draw and then
 * restored. releaseScene frees every GL object this class created.
 */
package com.lordaren.moments.presentation.scene;

import android.graphics.SurfaceTexture;
import android.opengl.GLES20;

import com.lordaren.moments.R;
import com.lordaren.moments.gl.GlUtil;
import com.lordaren.moments.graphics.TextureRegion;
import com.lordaren.moments.graphics.sprite.Sprite2;
import com.lordaren.moments.math.ParamKey;
import com.lordaren.moments.presentation.TextureInfo;
import com.lordaren.moments.presentation.media.BlurShaderBuilder;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.EnumMap;
import java.util.Map;

/**
 * Scene whose source (camera or image) shows sharp through a stencil mask over a blurred copy of
 * itself that fills the view, with an overlay on top. Subclasses give the mask and overlay
 * drawables and draw their sprites in the hooks: onDrawBlurred (the background), onPreDraw
 * (behind the mask), onPostDraw (over the source, under the overlay) and onAfterDraw (on top).
 */
public abstract class StencilBlurRenderer extends BaseRenderer {

    /**
     * Both blur programs are built from these values in BlurProgram.prepare, so a change takes
     * effect only in programs compiled after it.
     */
    private static final int BLUR_RADIUS = 8;
    private static final float BLUR_SIGMA = 4f;
    // the blur pass runs at a quarter of the view size
    private static final int BLUR_DOWNSCALE = 4;

    // (s, t) -> (s, 1 - t): bitmaps are uploaded top row first
    private static final float[] FLIP_MATRIX = {1, 0, 0, 0, 0, -1, 0, 0, 0, 0, 1, 0, 0, 1, 0, 1};

    /**
     * Image and camera each have their own drawer, so a subclass can animate one source without
     * changing the other.
     */
    protected final SourceDrawer imageDrawer = new SourceDrawer();
    protected final SourceDrawer cameraDrawer = new SourceDrawer();
    /**
     * For subclass updates. 30 fps gives an interval of 1,000,000,000 / 30 = 33,333,333 ns.
     */
    protected final FrameLimiter frameLimiter = new FrameLimiter(30);

    /**
     * The mask and overlay sprites own the textures loaded in onSizeChanged, and releaseSprites
     * deletes those textures.
     */
    private Sprite2 stencil;
    private Sprite2 overlay;

    /**
     * -1 marks the program as not compiled, which prepareScene tests and releaseScene sets back.
     */
    private int stencilProgram = -1;
    private int stencilProjTransLoc;
    private int stencilPositionLoc;
    private int stencilColorLoc;
    private int stencilTexCoordLoc;

    /**
     * cameraBlur samples the camera's external texture. imageBlur samples 2D textures, so it also
     * runs the vertical pass over blurTexture for both sources.
     */
    private final BlurProgram cameraBlur = new BlurProgram();
    private final BlurProgram imageBlur = new BlurProgram();
    /**
     * -1 means no offscreen buffer. releaseBlurBuffer deletes only positive names.
     */
    private int blurFbo = -1;
    private int blurTexture = -1;
    private int blurWidth;
    private int blurHeight;
    /**
     * Four 2D corners, 8 floats of 4 bytes each. It is a direct buffer in native byte order
     * because glVertexAttribPointer reads the memory directly.
     */
    private final FloatBuffer blurQuad = ByteBuffer.allocateDirect(8 * 4)
            .order(ByteOrder.nativeOrder()).asFloatBuffer();

    /**
     * Set at the start of each drawFrame so onDrawBlurred, which takes only the time, can reach
     * the frame. It stays null before the first frame.
     */
    private SurfaceTexture cameraTexture;
    /**
     * quad keeps the untouched camera corners for restoring, and transformed is the working copy.
     * Both are reused on every frame.
     */
    private final float[] quad = new float[8];
    private final float[] transformed = new float[8];

    /**
     * The drawable of the mask: the source shows where it is opaque.
     */
    protected abstract int getStencilDrawable();

    /**
     * The drawable drawn over the whole view after the source.
     */
    protected abstract int getOverlayDrawable();

    /**
     * The centre about which the drawers scale and rotate the source.
     */
    protected float getImageOffsetX() {
        // By default the source turns and scales about the mask's centre, so it stays aligned
        // under the mask.
        return getOffsetX();
    }

    protected float getImageOffsetY() {
        return getOffsetY();
    }

    /**
     * The image aspect comes from the sprite's size and the camera aspect from the preview size.
     * updateTexImage latches the newest camera frame before the blur samples it. textureId -1
     * tells drawBlurred to bind no 2D texture, because the camera image is in the SurfaceTexture's
     * external texture.
     */
    protected void onDrawBlurred(long elapsed) {
        if (source == SourceType.IMAGE && imageSprite != null) {
            drawBlurred(imageBlur, imageSprite.getRegion().getTextureId(),
                    imageSprite.getWidth() / imageSprite.getHeight(), FLIP_MATRIX);
        } else if (source == SourceType.CAMERA && cameraTexture != null) {
            cameraTexture.updateTexImage();
            cameraTexture.getTransformMatrix(textureMatrix);
            drawBlurred(cameraBlur, -1, cameraController.getPreviewWidth()
                    / (float) cameraController.getPreviewHeight(), textureMatrix);
        }
    }

    protected void onPreDraw(long elapsed) {
    }

    protected void onPostDraw(long elapsed) {
    }

    protected void onAfterDraw(long elapsed) {
    }

    /**
     * Runs again on every resize, so the old sprites are freed first and their textures do not
     * leak. The mask takes the view size times the base-class width and height ratios at the base
     * offset, while the overlay spans the whole view from the origin.
     */
    @Override
    protected void onSizeChanged(int width, int height) {
        releaseSprites();
        TextureInfo mask = programFactory.loadResource(getStencilDrawable());
        stencil = new Sprite2(new TextureRegion(mask.textureId, mask.width, mask.height, 0, 0,
                mask.width, mask.height), getViewWidth() * getWidthRatio(), getViewHeight() * getHeightRatio());
        stencil.setPosition(getOffsetX(), getOffsetY(), -1);

        TextureInfo cover = programFactory.loadResource(getOverlayDrawable());
        overlay = new Sprite2(new TextureRegion(cover.textureId, cover.width, cover.height, 0, 0,
                cover.width, cover.height), getViewWidth(), getViewHeight());
        overlay.setPosition(0f, 0f, -1);

        releaseBlurBuffer();
        // A 1080x1920 view gives a 270x480 buffer. Math.max keeps at least 1 pixel for views
        // narrower than 4.
        blurWidth = Math.max(1, width / BLUR_DOWNSCALE);
        blurHeight = Math.max(1, height / BLUR_DOWNSCALE);
        int[] ids = new int[1];
        GLES20.glGenTextures(1, ids, 0);
        blurTexture = ids[0];
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, blurTexture);
        // Null data allocates storage without uploading pixels, because the first blur pass fills
        // the buffer.
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, blurWidth, blurHeight, 0,
                GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
        // Linear filtering smooths the 4x upscale in the second pass. CLAMP_TO_EDGE, without
        // mipmaps, is what OpenGL ES 2.0 needs for non-power-of-two textures to sample at all.
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glGenFramebuffers(1, ids, 0);
        blurFbo = ids[0];
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, blurFbo);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                GLES20.GL_TEXTURE_2D, blurTexture, 0);
        // Unbinds the buffer, so drawing keeps going to the default framebuffer until drawBlurred
        // binds it.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GlUtil.checkGlError("blur buffer");
    }

    @Override
    public void prepareScene() {
        super.prepareScene();
        // Compiles only the first time, so repeated prepareScene calls reuse the program. Each
        // location is looked up by name and checked to exist in the shaders.
        if (stencilProgram == -1) {
            stencilProgram = programFactory.createProgramFromShaders(R.raw.vertex_shader, R.raw.stencil_fragment_shader);
            stencilPositionLoc = GLES20.glGetAttribLocation(stencilProgram, "a_position");
            GlUtil.checkLocation(stencilPositionLoc, "a_position");
            stencilColorLoc = GLES20.glGetAttribLocation(stencilProgram, "a_color");
            GlUtil.checkLocation(stencilColorLoc, "a_color");
            stencilTexCoordLoc = GLES20.glGetAttribLocation(stencilProgram, "a_texCoord");
            GlUtil.checkLocation(stencilTexCoordLoc, "a_texCoord");
            stencilProjTransLoc = GLES20.glGetUniformLocation(stencilProgram, "u_projTrans");
            GlUtil.checkLocation(stencilProjTransLoc, "u_projTrans");
        }
        // Each prepare returns early if its program already exists.
        cameraBlur.prepare(true);
        imageBlur.prepare(false);
    }

    @Override
    public void releaseScene() {
        super.releaseScene();
        // Reset to -1 so the next prepareScene compiles it again.
        GLES20.glDeleteProgram(stencilProgram);
        stencilProgram = -1;
        cameraBlur.release();
        imageBlur.release();
        releaseSprites();
        releaseBlurBuffer();
        GlUtil.checkGlError("Release " + StencilBlurRenderer.class.getSimpleName());
    }

    @Override
    public void drawFrame(long elapsed, SurfaceTexture cameraTexture) {
        this.cameraTexture = cameraTexture;
        // The stencil buffer is cleared on every frame so the last frame's mask does not linger.
        // The surface needs a stencil buffer: without one the stencil test always passes and the
        // source covers the whole view.
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_STENCIL_BUFFER_BIT);

        // The blurred background goes first so everything after it draws on top.
        onDrawBlurred(elapsed);
        onPreDraw(elapsed);

        // the mask writes 1s into the stencil buffer and nothing into the colour buffer
        GLES20.glEnable(GLES20.GL_STENCIL_TEST);
        GLES20.glColorMask(false, false, false, false);
        // Every mask fragment that reaches the stencil test passes it and replaces the stencil
        // value with 1, while the colour mask keeps the mask itself off the screen.
        GLES20.glStencilFunc(GLES20.GL_ALWAYS, 1, 0xFF);
        GLES20.glStencilOp(GLES20.GL_KEEP, GLES20.GL_KEEP, GLES20.GL_REPLACE);
        GLES20.glUseProgram(stencilProgram);
        stencil.draw(stencilProjTransLoc, projectionMatrix, stencilPositionLoc, stencilTexCoordLoc, stencilColorLoc);

        // the source shows only where the mask was drawn
        GLES20.glColorMask(true, true, true, true);
        // The source is drawn only where the stencil holds 1, and the stencil is left unchanged.
        GLES20.glStencilFunc(GLES20.GL_EQUAL, 1, 0xFF);
        GLES20.glStencilOp(GLES20.GL_KEEP, GLES20.GL_KEEP, GLES20.GL_KEEP);
        if (source == SourceType.IMAGE) {
            drawImage();
        } else {
            drawCamera(cameraTexture);
        }
        // Turned off here so the post-draw hook and the overlay are not clipped by the mask.
        GLES20.glDisable(GLES20.GL_STENCIL_TEST);

        onPostDraw(elapsed);

        // The overlay is drawn with the base program over the whole view, above the masked source.
        GLES20.glUseProgram(mainProgram);
        overlay.draw(projTransLoc, projectionMatrix, positionLoc, texCoordLoc, colorLoc);

        onAfterDraw(elapsed);
    }

    /**
     * Moves the sprite's centre about the pivot and multiplies its scale and adds rotation by the
     * drawer's values for this one draw, then puts the originals back. Without the restore, the
     * transform would compound on every frame.
     */
    private void drawImage() {
        if (imageSprite == null) {
            return;
        }
        float x = imageSprite.getX();
        float y = imageSprite.getY();
        float scale = imageSprite.getScale();
        float rotation = imageSprite.getRotation().z;

        transformed[0] = x;
        transformed[1] = y;
        transform(transformed, 2, imageDrawer);
        imageSprite.setPosition(transformed[0], transformed[1], imageSprite.getZ());
        imageSprite.setScale(scale * imageDrawer.getDrawScale());
        imageSprite.setRotation(rotation + imageDrawer.rotation);

        GLES20.glUseProgram(mainProgram);
        drawImageSprite();

        imageSprite.setPosition(x, y, imageSprite.getZ());
        imageSprite.setScale(scale);
        imageSprite.setRotation(rotation);
    }

    private void drawCamera(SurfaceTexture cameraTexture) {
        // Reads the base-class corners, then rewinds. This expects positionBuffer to be at
        // position 0 and to hold at least 8 floats.
        positionBuffer.get(quad).position(0);
        System.arraycopy(quad, 0, transformed, 0, quad.length);
        transform(transformed, quad.length, cameraDrawer);
        positionBuffer.put(transformed).position(0);

        drawCameraFrame(cameraTexture);

        // Restores the original corners so later draws that use positionBuffer are not
        // transformed.
        positionBuffer.put(quad).position(0);
    }

    /**
     * Scales and rotates the points (x, y pairs) about the image offset.
     */
    private void transform(float[] points, int length, SourceDrawer drawer) {
        // Rotation turns x toward y. With pivot (0,0), scale 2 and 90 degrees, the point (1,0)
        // becomes (0,2).
        float px = getImageOffsetX();
        float py = getImageOffsetY();
        float scale = drawer.getDrawScale();
        double angle = Math.toRadians(drawer.rotation);
        float cos = (float) Math.cos(angle);
        float sin = (float) Math.sin(angle);
        for (int i = 0; i < length; i += 2) {
            float dx = points[i] - px;
            float dy = points[i + 1] - py;
            points[i] = px + scale * (cos * dx - sin * dy);
            points[i + 1] = py + scale * (sin * dx + cos * dy);
        }
    }

    /**
     * Two passes: the source blurred across into the small buffer, then that buffer blurred down
     * over the whole view. sourceAspect is the source's width over its height; it covers the view.
     */
    private void drawBlurred(BlurProgram horizontal, int textureId, float sourceAspect, float[] texMatrix) {
        // Saves the bound framebuffer and rebinds it afterwards, rather than assuming the default
        // framebuffer 0.
        int[] previousFbo = new int[1];
        GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, previousFbo, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, blurFbo);
        GLES20.glViewport(0, 0, blurWidth, blurHeight);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

        // Sizes the quad so the source covers the view without stretching. For a 9:16 view
        // (0.5625) and a 4:3 source (1.333), halfWidth = 2.37 and halfHeight = 1, and the sides
        // beyond clip space are cropped.
        float viewAspect = viewWidth / (float) viewHeight;
        float halfWidth = Math.max(1f, sourceAspect / viewAspect);
        float halfHeight = Math.max(1f, viewAspect / sourceAspect);
        fillBlurQuad(halfWidth, halfHeight);
        if (textureId >= 0) {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        }
        // The horizontal pass renders into the small buffer, stepping one buffer pixel
        // (1/blurWidth) across.
        horizontal.draw(texMatrix, 1f / blurWidth, 0f, blurQuad, texCoordBuffer);

        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, previousFbo[0]);
        GLES20.glViewport(0, 0, viewWidth, viewHeight);
        fillBlurQuad(1f, 1f);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, blurTexture);
        // The vertical pass draws from blurTexture to the full view. It uses imageBlur because
        // blurTexture is a 2D texture even when the source is the camera, and the identity matrix
        // because the buffer is already upright.
        imageBlur.draw(GlUtil.IDENTITY_MATRIX, 0f, 1f / blurHeight, blurQuad, texCoordBuffer);
    }

    /**
     * Corners in clip space, in texCoordBuffer's order: top left, bottom left, top right, bottom
     * right.
     */
    private void fillBlurQuad(float halfWidth, float halfHeight) {
        // clear resets position and limit, and the rewind after put makes the attribute pointer
        // read from the first corner.
        blurQuad.clear();
        blurQuad.put(new float[]{-halfWidth, halfHeight, -halfWidth, -halfHeight,
                halfWidth, halfHeight, halfWidth, -halfHeight});
        blurQuad.position(0);
    }

    /**
     * Deletes the mask and overlay textures and nulls the sprites, so a second call does nothing.
     */
    private void releaseSprites() {
        int[] textures = new int[1];
        if (stencil != null) {
            textures[0] = stencil.getRegion().getTextureId();
            GLES20.glDeleteTextures(1, textures, 0);
            stencil = null;
        }
        if (overlay != null) {
            textures[0] = overlay.getRegion().getTextureId();
            GLES20.glDeleteTextures(1, textures, 0);
            overlay = null;
        }
    }

    private void releaseBlurBuffer() {
        if (blurFbo > 0) {
            GLES20.glDeleteFramebuffers(1, new int[]{blurFbo}, 0);
        }
        if (blurTexture > 0) {
            GLES20.glDeleteTextures(1, new int[]{blurTexture}, 0);
        }
        blurFbo = -1;
        blurTexture = -1;
    }

    /**
     * One axis of the Gaussian blur that BlurShaderBuilder writes, for the camera's external
     * texture or a 2D texture.
     */
    private class BlurProgram {
        private int program = -1;
        private int positionLoc;
        private int texCoordLoc;
        private int transformLoc;
        private int texelWidthLoc;
        private int texelHeightLoc;

        /**
         * Returns early once compiled. external selects the fragment variant for the camera's
         * external texture.
         */
        void prepare(boolean external) {
            if (program != -1) {
                return;
            }
            program = programFactory.createProgram(
                    BlurShaderBuilder.buildVertexShader(BLUR_RADIUS, BLUR_SIGMA),
                    BlurShaderBuilder.buildFragmentShader(BLUR_RADIUS, BLUR_SIGMA, external));
            positionLoc = GLES20.glGetAttribLocation(program, "aPosition");
            GlUtil.checkLocation(positionLoc, "aPosition");
            texCoordLoc = GLES20.glGetAttribLocation(program, "aTexCoords");
            GlUtil.checkLocation(texCoordLoc, "aTexCoords");
            transformLoc = GLES20.glGetUniformLocation(program, "uTransformM");
            GlUtil.checkLocation(transformLoc, "uTransformM");
            texelWidthLoc = GLES20.glGetUniformLocation(program, "uTexelWidthOffset");
            GlUtil.checkLocation(texelWidthLoc, "uTexelWidthOffset");
            texelHeightLoc = GLES20.glGetUniformLocation(program, "uTexelHeightOffset");
            GlUtil.checkLocation(texelHeightLoc, "uTexelHeightOffset");
        }

        /**
         * The caller must bind the input texture and target framebuffer first. One of texelWidth
         * and texelHeight is 0, so each call blurs along one axis only.
         */
        void draw(float[] texMatrix, float texelWidth, float texelHeight, FloatBuffer positions,
                  FloatBuffer texCoords) {
            GLES20.glUseProgram(program);
            GLES20.glUniformMatrix4fv(transformLoc, 1, false, texMatrix, 0);
            GLES20.glUniform1f(texelWidthLoc, texelWidth);
            GLES20.glUniform1f(texelHeightLoc, texelHeight);
            GLES20.glEnableVertexAttribArray(positionLoc);
            GLES20.glVertexAttribPointer(positionLoc, 2, GLES20.GL_FLOAT, false, 0, positions);
            GLES20.glEnableVertexAttribArray(texCoordLoc);
            GLES20.glVertexAttribPointer(texCoordLoc, 2, GLES20.GL_FLOAT, false, 0, texCoords);
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        }

        void release() {
            GLES20.glDeleteProgram(program);
            program = -1;
        }
    }

    /**
     * Scale, rotation (degrees) and pulse with which a source is drawn in the mask. A pulse of p
     * enlarges it by p percent.
     */
    protected static class SourceDrawer {
        private float scale = 1f;
        private float rotation;
        private final Map<ParamKey, Float> params = new EnumMap<>(ParamKey.class);

        SourceDrawer() {
            // PULSE is seeded with 0 so getDrawScale always finds a value and starts at the plain
            // scale.
            params.put(ParamKey.PULSE, 0f);
        }

        public void setScale(float scale) {
            this.scale = scale;
        }

        public float getScale() {
            return scale;
        }

        public void setRotation(float degrees) {
            rotation = degrees;
        }

        public void setPulse(float pulse) {
            params.put(ParamKey.PULSE, pulse);
        }

        /**
         * Returns the live map, so entries written through it change getDrawScale.
         */
        public Map<ParamKey, Float> getParams() {
            return params;
        }

        float getDrawScale() {
            // Scale 1.2 with pulse 10 gives 1.2 × 1.1 = 1.32.
            return scale * (1f + params.get(ParamKey.PULSE) / 100f);
        }
    }

    /**
     * Lets updates through at most fps times a second.
     */
    protected static class FrameLimiter {
        private final long intervalNs;
        private long lastUpdate;

        FrameLimiter(int fps) {
            // Integer division: fps 0 throws ArithmeticException.
            intervalNs = 1_000_000_000L / fps;
        }

        /**
         * The interval is measured from the last call that returned true, so skipped calls do not
         * push the next update back. For example, at 30 fps with calls 20 ms apart, the results
         * are true, false, true (40 ms).
         */
        public boolean shouldUpdate() {
            long now = System.nanoTime();
            if (now - lastUpdate < intervalNs) {
                return false;
            }
            lastUpdate = now;
            return true;
        }
    }
}
