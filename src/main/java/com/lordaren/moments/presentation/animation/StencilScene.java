/*
 * Renders a scene in which the picture, either a still image or the camera frame, shows only
 * through a frame-shaped stencil, with a drifting overlay and animated atlas sprites on top.
 * onSizeChanged() builds every sprite and texture for the view size, prepareScene() builds the
 * stencil shader program once, and releaseScene() deletes both. Each drawFrame() draws the
 * background, writes the frame shape into the stencil buffer, draws the picture through it, draws
 * the overlay, and passes the overlay's drift on to the frame and the spin sprite. When objects
 * are enabled, it also draws and advances the batched atlas sprites and the curve sprite.
 */
package com.lordaren.moments.presentation.animation;

import android.graphics.PointF;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.util.Pair;

import com.lordaren.moments.R;
import com.lordaren.moments.gl.GlUtil;
import com.lordaren.moments.graphics.AnimatedSprite.Frame;
import com.lordaren.moments.graphics.TextureRegion;
import com.lordaren.moments.graphics.sprite.Sprite2;
import com.lordaren.moments.graphics.sprite.SpriteBatch;
import com.lordaren.moments.math.RandomUtil;
import com.lordaren.moments.presentation.TextureInfo;
import com.lordaren.moments.presentation.scene.BaseRenderer;

import java.util.ArrayList;
import java.util.List;

public class StencilScene extends BaseRenderer {
    /**
     * -1 means no stencil program exists; prepareScene() builds one only then, and releaseScene()
     * sets the field back to -1 after deleting it.
     */
    private int program = -1;
    private int projTransLocation = -1;
    private int aPositionLocation = -1;
    private int aColorLocation = -1;
    private int aTexCoordLocation = -1;

    private Sprite2 backgroundSprite;
    private Sprite2 stencilSprite;
    private JitterSprite overlaySprite;
    /**
     * Non-null only after onSizeChanged() has loaded the textures; onSizeChanged() and
     * releaseScene() test it to decide whether four textures need deleting.
     */
    private TextureInfo atlasTexture;

    private List<WanderSprite> wanderSprites;
    private SpriteBatch spriteRenderer;
    private BezierDrift curveSprite;
    private OvershootSprite pulseSprite;

    private SpinSprite spinSprite;
    /**
     * Base position of the spin sprite; drawFrame() adds the overlay offset to it each frame, so
     * the base has to be kept apart from the sprite's current position.
     */
    private float spinX;
    private float spinY;

    private void prepareStencilProgram() {
        // Pairs the shared vertex shader with the stencil fragment shader; the attribute and
        // uniform names looked up below must exist in that pair.
        program = programFactory.createProgramFromShaders(R.raw.vertex_shader, R.raw.stencil_fragment_shader);

        aPositionLocation = GLES20.glGetAttribLocation(program, "a_position");
        GlUtil.checkLocation(aPositionLocation, "a_position");
        GLES20.glEnableVertexAttribArray(aPositionLocation);

        aColorLocation = GLES20.glGetAttribLocation(program, "a_color");
        GlUtil.checkLocation(aColorLocation, "a_color");
        GLES20.glEnableVertexAttribArray(aColorLocation);

        aTexCoordLocation = GLES20.glGetAttribLocation(program, "a_texCoord");
        GlUtil.checkLocation(aTexCoordLocation, "a_texCoord");
        GLES20.glEnableVertexAttribArray(aTexCoordLocation);

        projTransLocation = GLES20.glGetUniformLocation(program, "u_projTrans");
        GlUtil.checkLocation(projTransLocation, "u_projTrans");
    }

    private void createOverlay() {
        TextureInfo textureInfo = programFactory.loadResource(R.drawable.f10_overlay);
        final int texture = textureInfo.textureId;
        final int width = textureInfo.width;
        final int height = textureInfo.height;

        TextureRegion textureRegion = new TextureRegion(texture, width, height, 0, 0, width, height);
        final float cameraWidth = getViewWidth();
        final float cameraHeight = getViewHeight();

        overlaySprite = new JitterSprite(textureRegion, cameraWidth, cameraHeight);
        // Widens the overlay by 0.08 in total: with a view 2 wide the scale is 2.08 / 2 = 1.04.
        // The extra 0.04 on each side equals the ±0.04 range JitterSprite moves within.
        final float scale = (cameraWidth + 0.08f) / cameraWidth;
        overlaySprite.setScale(scale);
        overlaySprite.setPosition(0, 0, -1);
    }

    private void createSpinSprite(TextureInfo textureInfo) {
        List<Pair<TextureRegion, PointF>> points = new ArrayList<>();
        // Region rectangles in atlas pixels, each paired with an on-screen size; one is chosen at
        // random on each size change.
        points.add(new Pair<>(toTextureRegion(textureInfo, 540, 659, 413, 408), new PointF(0.7648f, 0.7555f)));
        points.add(new Pair<>(toTextureRegion(textureInfo, 0, 1069, 411, 410), new PointF(0.7611f, 0.7592f)));
        points.add(new Pair<>(toTextureRegion(textureInfo, 823, 1070, 406, 409), new PointF(0.7537f, 0.7592f)));

        final int index = RandomUtil.randomInt(points.size());
        final Pair<TextureRegion, PointF> point = points.get(index);
        final TextureRegion region = point.first;
        float width = point.second.x;
        float height = point.second.y;

        final float cameraWidth = overlaySprite.getWidth();
        spinSprite = new SpinSprite(region, width, height);
        // The same widening as the overlay plus 0.03: with an overlay 2 wide it is 1.04 + 0.03 =
        // 1.07. Reading overlaySprite here needs createOverlay() to have run first.
        final float spinScale = (cameraWidth + 0.08f) / cameraWidth + 0.03f;
        spinSprite.setScale(spinScale);

        spinX = 0.53f;
        spinY = 0.63f;
        spinSprite.setPosition(spinX, spinY, -1);
    }

    /**
     * Must run after createOverlay(), because it reads the overlay's width.
     */
    private void createStencilSprite() {
        TextureInfo textureInfo = programFactory.loadResource(R.drawable.f10_stencil);
        final int width = textureInfo.width;
        final int height = textureInfo.height;

        final TextureRegion textureRegion = new TextureRegion(textureInfo.textureId, width, height, 0, 0, width, height);
        // The frame covers a share of the view set by getWidthRatio() and getHeightRatio(); a view
        // 2 wide gives a frame 2 × 0.70 = 1.4 wide.
        final float frameWidth = getViewWidth() * getWidthRatio();
        final float frameHeight = getViewHeight() * getHeightRatio();
        final float cameraWidth = overlaySprite.getWidth() + 0.08f;
        stencilSprite = new Sprite2(textureRegion, frameWidth, frameHeight);

        // Equals the overlay's scale factor, so the frame grows by the same amount as the overlay
        // it drifts with.
        final float frameScale = cameraWidth / overlaySprite.getWidth();
        stencilSprite.setScale(frameScale);
        // Base position only; drawFrame() later sets it to the overlay offset plus getOffsetX()
        // and getOffsetY().
        stencilSprite.setPosition(getOffsetX(), getOffsetY(), -1);
    }

    private void createCurves(TextureInfo textureInfo) {
        List<List<Frame>> frames = new ArrayList<>();
        // Atlas coordinates are written for scale 1 and divided by the texture's scale with
        // integer division; with scale 2, 410 becomes 205 and 1267 becomes 633, dropping the
        // remainder.
        final int scale = textureInfo.scale;

        int startY = 410 / scale;
        int endY = 205 / scale;

        List<Frame> pathLeft = new ArrayList<>();
        // Each frame's index is the list size before adding, so every path numbers its four frames
        // 0 to 3.
        pathLeft.add(new Frame(pathLeft.size(), 720 / scale, startY));
        pathLeft.add(new Frame(pathLeft.size(), 1200 / scale, startY));
        pathLeft.add(new Frame(pathLeft.size(), 0 / scale, endY));
        pathLeft.add(new Frame(pathLeft.size(), 1267 / scale, 0 / scale));

        List<Frame> psi = new ArrayList<>();
        psi.add(new Frame(psi.size(), 1507 / scale, 0 / scale));
        psi.add(new Frame(psi.size(), 1027 / scale, 0));
        psi.add(new Frame(psi.size(), 240 / scale, endY));
        psi.add(new Frame(psi.size(), 960 / scale, endY));

        List<Frame> delta = new ArrayList<>();
        delta.add(new Frame(delta.size(), 0 / scale, startY));
        delta.add(new Frame(delta.size(), 480 / scale, startY));
        delta.add(new Frame(delta.size(), 240 / scale, startY));
        delta.add(new Frame(delta.size(), 1440 / scale, endY));

        List<Frame> pathRight = new ArrayList<>();
        pathRight.add(new Frame(pathRight.size(), 1200 / scale, endY));
        pathRight.add(new Frame(pathRight.size(), 720 / scale, endY));
        pathRight.add(new Frame(pathRight.size(), 480 / scale, endY));
        pathRight.add(new Frame(pathRight.size(), 960 / scale, startY));

        // The first frame of pathLeft, multiplied back to scale-1 pixels, gives the starting
        // region; BezierDrift's constructor also starts on paths.get(0), which is pathLeft, before
        // reset() picks a random path.
        final TextureRegion textureRegion = toTextureRegion(textureInfo, pathLeft.get(0).x * scale, pathLeft.get(0).y * scale, 240, 205);
        frames.add(pathLeft);
        frames.add(delta);
        frames.add(pathRight);
        frames.add(psi);
        curveSprite = new BezierDrift(textureRegion, frames, 0.3f, 0.2562f);
    }

    private void createBackground() {
        TextureInfo textureInfo = programFactory.loadResource(R.drawable.f10_background);
        final int textureId = textureInfo.textureId;
        final int width = textureInfo.width;
        final int height = textureInfo.height;
        final TextureRegion textureRegion = new TextureRegion(textureId, width, height, 0, 0, width, height);
        backgroundSprite = new Sprite2(textureRegion, getViewWidth(), getViewHeight());
        backgroundSprite.setPosition(0, 0, -1);
    }

    private void createWanderers(TextureInfo textureInfo) {
        List<Pair<TextureRegion, PointF>> points = new ArrayList<>();
        points.add(new Pair<>(toTextureRegion(textureInfo, 411, 1069, 411, 410), new PointF(0.5137f, 0.5125f)));
        points.add(new Pair<>(toTextureRegion(textureInfo, 1361, 659, 407, 410), new PointF(0.5087f, 0.5125f)));
        points.add(new Pair<>(toTextureRegion(textureInfo, 953, 659, 408, 410), new PointF(0.51f, 0.5125f)));
        points.add(new Pair<>(toTextureRegion(textureInfo, 1229, 1069, 410, 410), new PointF(0.5125f, 0.5125f)));
        // Ten sprites, each with one of four regions picked at random; the batch capacity in
        // onSizeChanged() counts these ten plus two.
        wanderSprites = new ArrayList<>(10);
        for (int i = 0; i < 10; i++) {
            final int index = RandomUtil.randomInt(points.size());
            final Pair<TextureRegion, PointF> point = points.get(index);
            final TextureRegion sprite = point.first;
            float width = point.second.x;
            float height = point.second.y;
            final WanderSprite wanderSprite = new WanderSprite(sprite, width, height);
            wanderSprites.add(wanderSprite);
        }
    }

    private void createPulse(TextureInfo textureInfo) {
        List<Pair<TextureRegion, PointF>> points = new ArrayList<>();
        points.add(new Pair<>(toTextureRegion(textureInfo, 180, 659, 180, 295), new PointF(0.225f, 0.3687f)));
        points.add(new Pair<>(toTextureRegion(textureInfo, 360, 659, 180, 299), new PointF(0.225f, 0.3687f)));
        points.add(new Pair<>(toTextureRegion(textureInfo, 747, 0, 280, 187), new PointF(0.35f, 0.2337f)));
        points.add(new Pair<>(toTextureRegion(textureInfo, 1670, 410, 195, 249), new PointF(0.2437f, 0.3112f)));
        points.add(new Pair<>(toTextureRegion(textureInfo, 0, 0, 249, 180), new PointF(0.3112f, 0.225f)));
        points.add(new Pair<>(toTextureRegion(textureInfo, 249, 0, 238, 180), new PointF(0.2975f, 0.225f)));
        points.add(new Pair<>(toTextureRegion(textureInfo, 487, 0, 260, 186), new PointF(0.325f, 0.2325f)));
        points.add(new Pair<>(toTextureRegion(textureInfo, 1440, 410, 230, 212), new PointF(0.2875f, 0.265f)));
        points.add(new Pair<>(toTextureRegion(textureInfo, 0, 659, 180, 256), new PointF(0.225f, 0.32f)));
        // OvershootSprite chooses among these nine regions again at each respawn.
        pulseSprite = new OvershootSprite(points);
    }

    /**
     * The order matters. The overlay must exist before the frame and spin sprites, which read its
     * width, and the atlas must be loaded before the sprite creators use it. The four textures of
     * an earlier size are deleted first.
     */
    @Override protected void onSizeChanged(int width, int height) {
        if (atlasTexture != null) {
            GLES20.glDeleteTextures(4, new int[]{atlasTexture.textureId, overlaySprite.getRegion().getTextureId(),
                    backgroundSprite.getRegion().getTextureId(), stencilSprite.getRegion().getTextureId()}, 0);
        }
        createOverlay();
        createBackground();
        createStencilSprite();
        atlasTexture = programFactory.loadResource(R.drawable.f10_atlas);
        createCurves(atlasTexture);
        createSpinSprite(atlasTexture);
        createPulse(atlasTexture);
        createWanderers(atlasTexture);

        // The batch uses the base renderer's attribute locations and holds the pulse, spin and ten
        // wander sprites, 12 in all; the curve, overlay, background and frame sprites are drawn on
        // their own in drawFrame().
        spriteRenderer = new SpriteBatch(positionLoc, texCoordLoc, colorLoc);
        spriteRenderer.setCapacity(wanderSprites.size() + 2);
        spriteRenderer.add(pulseSprite);
        spriteRenderer.add(spinSprite);
        spriteRenderer.addAll(wanderSprites);
    }

    @Override public void drawFrame(long deltaTime, final SurfaceTexture captureSurface) {
        // Clearing the stencil buffer each frame resets last frame's shape to 0, so only this
        // frame's stencil draw marks pixels.
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_STENCIL_BUFFER_BIT);
        final boolean animating = cameraController.isObjectsEnabled();

        GLES20.glUseProgram(mainProgram);
        // Drawn before the stencil test is enabled, so the background covers the whole view.
        backgroundSprite.draw(projTransLoc, projectionMatrix, positionLoc, texCoordLoc, colorLoc);

        // Write the frame shape into the stencil buffer without touching the colour buffer
        GLES20.glEnable(GLES20.GL_STENCIL_TEST);
        GLES20.glColorMask(false, false, false, false);
        GLES20.glStencilFunc(GLES20.GL_ALWAYS, 1, 0xFF);
        // The last argument writes the reference value 1 wherever a fragment of the stencil sprite
        // passes; the first case, stencil failure, cannot happen while the function is GL_ALWAYS.
        GLES20.glStencilOp(GLES20.GL_KEEP, GLES20.GL_KEEP, GLES20.GL_REPLACE);

        GLES20.glUseProgram(program);
        stencilSprite.draw(projTransLocation, projectionMatrix, aPositionLocation, aTexCoordLocation, aColorLocation);

        // Draw the picture only where the frame shape was written
        GLES20.glColorMask(true, true, true, true);
        GLES20.glStencilFunc(GLES20.GL_EQUAL, 1, 0xFF);
        GLES20.glStencilOp(GLES20.GL_KEEP, GLES20.GL_KEEP, GLES20.GL_KEEP);

        // A still image is drawn with the main program, while the camera frame is drawn through
        // the inherited drawCameraFrame().
        if (source == SourceType.IMAGE) {
            GLES20.glUseProgram(mainProgram);
            drawImageSprite();
        } else {
            drawCameraFrame(captureSurface);
        }
        // Disabled before the overlay, so the overlay and the sprites after it draw over the whole
        // view.
        GLES20.glDisable(GLES20.GL_STENCIL_TEST);

        GLES20.glUseProgram(mainProgram);
        overlaySprite.draw(projTransLoc, projectionMatrix, positionLoc, texCoordLoc, colorLoc);
        if (cameraController.isBackgroundEffectsEnabled()) {
            // The overlay has already been drawn at its old offset, so the drift from this update
            // shows from the next frame; the frame sprite, also already drawn, picks up the copied
            // offset next frame as well.
            overlaySprite.update(deltaTime);
        }
        // Copying the overlay offset keeps the frame and spin sprite moving with it; when
        // background effects are off the overlay stays put, and so do they.
        final float cameraOffsetX = overlaySprite.getX();
        final float cameraOffsetY = overlaySprite.getY();
        stencilSprite.setX(cameraOffsetX + getOffsetX());
        stencilSprite.setY(cameraOffsetY + getOffsetY());
        spinSprite.setX(cameraOffsetX + spinX);
        spinSprite.setY(cameraOffsetY + spinY);

        // Atlas sprites are drawn and advanced only while objects are enabled, so otherwise they
        // freeze in place. The atlas is bound once for the whole batch, and each sprite is drawn
        // before its update(), so its new state shows next frame.
        if (animating) {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, atlasTexture.textureId);
            spriteRenderer.draw(projTransLoc, projectionMatrix);
            pulseSprite.update(deltaTime);

            for (WanderSprite wanderSprite : wanderSprites) {
                wanderSprite.update(deltaTime);
            }

            spinSprite.update(deltaTime);

            // The curve sprite sits outside the batch and is drawn with its own call, using the
            // same locations.
            curveSprite.draw(projTransLoc, projectionMatrix, positionLoc, texCoordLoc, colorLoc);
            curveSprite.update(deltaTime);
        }
    }

    @Override public void onFrameReady(boolean cameraAnimating) {
        super.onFrameReady(cameraAnimating);
        // When the camera stops animating, the overlay drift returns to the origin; the next
        // drawFrame() moves the frame and spin sprite back to their base positions too.
        if (!cameraAnimating) {
            overlaySprite.setX(0);
            overlaySprite.setY(0);
        }
    }

    @Override public void prepareScene() {
        super.prepareScene();
        // Builds the stencil program only when none exists, so repeated calls reuse it until
        // releaseScene() resets the field to -1.
        if (program == -1) {
            prepareStencilProgram();
        }
    }

    @Override
    public void releaseScene() {
        super.releaseScene();
        GLES20.glDeleteProgram(program);
        program = -1;
        // The atlas is null if the scene is released before onSizeChanged() has run, which also
        // loads the overlay, background and mask. It is cleared, so a later size change does not
        // delete them again.
        if (atlasTexture != null) {
            GLES20.glDeleteTextures(4, new int[]{atlasTexture.textureId, overlaySprite.getRegion().getTextureId(),
                    backgroundSprite.getRegion().getTextureId(), stencilSprite.getRegion().getTextureId()}, 0);
            GlUtil.checkGlError("Release " + getClass().getSimpleName());
            atlasTexture = null;
        }
    }

    /**
     * The frame covers 0.70 of the view width and 0.86 of its height; createStencilSprite() uses
     * both ratios.
     */
    @Override protected float getWidthRatio() {
        return 0.70f;
    }

    @Override protected float getHeightRatio() {
        return 0.86f;
    }

    /**
     * Frame offset from the centre, used at creation and added to the overlay drift on every
     * frame.
     */
    @Override protected float getOffsetX() {
        return -0.05f;
    }

    @Override protected float getOffsetY() {
        return -0.055f;
    }

    @Override public boolean isReadyForCamera() {
        return true;
    }
}
