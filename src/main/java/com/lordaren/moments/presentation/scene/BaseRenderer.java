/*
 * Abstract base for a GL scene that shows either the live camera preview or a still image, with a
 * perspective projection sized to the view's aspect ratio. setupScene must come after prepareScene
 * has built the two shader programs: it stores the view size, builds the projection, fills the
 * camera quad buffers and creates the image and frame sprites. The gesture methods only move or
 * scale imageSprite while the source is IMAGE. Subclasses supply drawFrame and onSizeChanged and
 * can override the layout hooks (ratios, offsets, source region, camera readiness).
 */
package com.lordaren.moments.presentation.scene;

import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.lordaren.moments.R;
import com.lordaren.moments.gl.GlUtil;
import com.lordaren.moments.graphics.TextureRegion;
import com.lordaren.moments.graphics.sprite.Sprite2;
import com.lordaren.moments.math.Vector3;
import com.lordaren.moments.presentation.TextureInfo;
import com.lordaren.moments.presentation.core.App;
import com.lordaren.moments.presentation.core.SessionState;
import com.lordaren.moments.presentation.core.TextureLoader;
import timber.log.Timber;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public abstract class BaseRenderer implements SceneController {

    /**
     * Direct, native-order buffers sized for 8 floats (4 vertices of x,y), so GL can read them
     * straight from the vertex attribute pointers.
     */
    protected final FloatBuffer positionBuffer;
    protected final FloatBuffer texCoordBuffer;

    protected float[] projectionMatrix = new float[16];
    protected float[] textureMatrix = new float[16];

    /**
     * Injected via the app component in the constructor; supplies the media URI and the camera
     * preview size.
     */
    protected SessionState cameraController;
    protected TextureLoader programFactory;

    // rendered image
    protected Sprite2 imageSprite;
    protected Sprite2 frameSprite;

    /**
     * Chosen in setupScene from whether a media URI exists, and switched by setImage and
     * resetToCamera; gestures act only in IMAGE mode.
     */
    protected SourceType source;

    protected int viewWidth;
    protected int viewHeight;

    /**
     * World-space bounds of the frustum's near plane, set in setupProjection; pan clamps against
     * them and getViewWidth/getViewHeight derive from them.
     */
    protected float left;
    protected float right;
    protected float bottom;
    protected float top;
    protected float near;
    protected float far;

    /**
     * -1 means "not created"; prepareScene builds a program only while its handle is -1, and
     * releaseScene puts the handles back to -1.
     */
    protected int cameraProgram = -1;
    protected int cameraPositionLoc = -1;
    protected int cameraTexCoordLoc = -1;
    protected int cameraTransformLoc = -1;

    protected int mainProgram = -1;
    protected int projTransLoc = -1;
    protected int positionLoc = -1;
    protected int colorLoc = -1;
    protected int texCoordLoc = -1;

    public BaseRenderer() {
        App.getInstance().getAppComponent().inject(this);
        positionBuffer = ByteBuffer.allocateDirect(8 * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();

        texCoordBuffer = ByteBuffer.allocateDirect(8 * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
    }

    private void prepareMainProgram() {
        Timber.d("prepare main program");
        mainProgram = programFactory.createProgramFromShaders(R.raw.vertex_shader, R.raw.fragment_shader);

        positionLoc = GLES20.glGetAttribLocation(mainProgram, "a_position");
        GlUtil.checkLocation(positionLoc, "a_position");
        GLES20.glEnableVertexAttribArray(positionLoc);

        colorLoc = GLES20.glGetAttribLocation(mainProgram, "a_color");
        GlUtil.checkLocation(colorLoc, "a_color");
        GLES20.glEnableVertexAttribArray(colorLoc);

        texCoordLoc = GLES20.glGetAttribLocation(mainProgram, "a_texCoord");
        GlUtil.checkLocation(texCoordLoc, "a_texCoord");
        GLES20.glEnableVertexAttribArray(texCoordLoc);

        projTransLoc = GLES20.glGetUniformLocation(mainProgram, "u_projTrans");
        GlUtil.checkLocation(projTransLoc, "u_projTrans");
    }

    /**
     * Half-height is fixed at 1 and half-width is the aspect ratio, so for 1080x1920 left/right
     * are ±0.5625. With near = 1, sprites placed at z = -1 lie on the near plane and world units
     * match these bounds.
     */
    private void setupProjection(float width, int height) {
        final float ratio = width / height;
        left = -ratio;
        right = ratio;
        bottom = -1.0f;
        top = 1.0f;
        near = 1.0f;
        far = 50.0f;
        Matrix.setIdentityM(projectionMatrix, 0);
        Matrix.frustumM(projectionMatrix, 0, left, right, bottom, top, near, far);
    }

    private void prepareCameraProgram() {
        Timber.d("prepare camera program");
        cameraProgram = programFactory.createProgramFromShaders(R.raw.camera_vertex_shader, R.raw.camera_fragment_shader);
        cameraTransformLoc = GLES20.glGetUniformLocation(cameraProgram, "uTransformM");
        GlUtil.checkLocation(cameraTransformLoc, "uTransformM");
        cameraTexCoordLoc = GLES20.glGetAttribLocation(cameraProgram, "aTexCoords");
        GlUtil.checkLocation(cameraTexCoordLoc, "aTexCoords");
        GLES20.glEnableVertexAttribArray(cameraTexCoordLoc);
        cameraPositionLoc = GLES20.glGetAttribLocation(cameraProgram, "aPosition");
        GlUtil.checkLocation(cameraPositionLoc, "aPosition");
        GLES20.glEnableVertexAttribArray(cameraPositionLoc);
    }

    /**
     * Creates the overlay sprite once, sized to the whole visible world area; skipped while the
     * subclass returns no region from createSourceRegion.
     */
    private void ensureFrameSprite() {
        if (frameSprite != null) {
            return;
        }

        TextureRegion region = createSourceRegion();
        if (region == null) {
            return;
        }
        float w = getViewWidth();
        float h = getViewHeight();

        frameSprite = new Sprite2(region, w, h);
        frameSprite.setPosition(0, 0, -1);
    }

    /**
     * Divides x, y, w and h by textureInfo.scale and builds the region from the texture's id and
     * full size.
     */
    protected TextureRegion toTextureRegion(TextureInfo textureInfo, int x, int y, int w, int h) {
        return new TextureRegion(
                textureInfo.textureId,
                textureInfo.width,
                textureInfo.height,
                x / textureInfo.scale,
                y / textureInfo.scale,
                w / textureInfo.scale,
                h / textureInfo.scale);
    }

    @Override
    public void rotate(float angle) {
        if (source == SourceType.IMAGE && imageSprite != null) {
            imageSprite.rotate(angle);
        }
    }

    /**
     * Converts pixel drags to world units and clamps so the sprite's position never leaves [left,
     * right] × [bottom, top].
     */
    @Override
    public void pan(float deltaX, float deltaY) {
        if (source != SourceType.IMAGE || (deltaX == 0 && deltaY == 0)) {
            return;
        }

        if (imageSprite != null) {
            Vector3 position = imageSprite.getPosition();
            float px = position.x;
            float py = position.y;

            // 1.5 world units per view width of drag; Y is negated because screen Y grows downward
            // while world Y grows upward. E.g. 360 px on a 1080 px view gives 0.5.
            deltaX = deltaX * 1.5f / viewWidth;
            deltaY = -(deltaY * 1.5f) / viewHeight;

            // With px = 0.3, right = 0.5625 and deltaX = 0.5, the move is cut to 0.2625 so the
            // position lands on the right edge.
            deltaX = Math.max(Math.min(deltaX, right - px), left - px);
            deltaY = Math.max(Math.min(deltaY, top - py), bottom - py);

            imageSprite.translate(deltaX, deltaY, 0);
        }
    }

    protected abstract void onSizeChanged(int width, int height);

    /**
     * Latches the newest camera frame when a texture is given; otherwise the last stored transform
     * is reused.
     */
    public void drawCameraFrame(SurfaceTexture cameraTexture) {
        GLES20.glUseProgram(cameraProgram);

        if (cameraTexture != null) {
            cameraTexture.updateTexImage();
            cameraTexture.getTransformMatrix(textureMatrix);
        }

        // Drawing is skipped whenever the transform equals the identity matrix.
        if (!isIdentity(textureMatrix)) {
            GLES20.glUniformMatrix4fv(cameraTransformLoc, 1, false, textureMatrix, 0);

            GLES20.glVertexAttribPointer(cameraPositionLoc, 2, GLES20.GL_FLOAT,
                    false, 0, positionBuffer);

            GLES20.glVertexAttribPointer(cameraTexCoordLoc, 2, GLES20.GL_FLOAT,
                    false, 0, texCoordBuffer);

            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        }

    }

    @Override
    public void setImage(TextureInfo image) {
        source = SourceType.IMAGE;
        fitImage(image, viewWidth, viewHeight);
    }

    /**
     * Scales the image to cover the rect (viewWidth·widthRatio × viewHeight·heightRatio) and
     * converts pixels to world units. E.g. view 1080x1920, image 1000x1000: imgScale = max(1.08,
     * 1.92) = 1.92, world per pixel = 1.125/1080 and 2/1920, so the sprite is about 2.0 × 2.0 and
     * covers the 1.125 × 2 view.
     */
    protected void fitImage(TextureInfo image, int viewWidth, int viewHeight) {
        if (image == null) {
            return;
        }
        int imageWidth = image.width;
        int imageHeight = image.height;
        int rectWidth = Math.round(viewWidth * getWidthRatio());
        int rectHeight = Math.round(viewHeight * getHeightRatio());
        float imgScale = Math.max(rectWidth / (float) imageWidth, rectHeight / (float) imageHeight);

        float invScaleX = getViewWidth() / viewWidth;
        float invScaleY = getViewHeight() / viewHeight;

        float w = imageWidth * invScaleX;
        float h = imageHeight * invScaleY;

        TextureRegion textureRegion = new TextureRegion(image.textureId, imageWidth, imageHeight, 0, 0, imageWidth, imageHeight);

        imageSprite = new Sprite2(textureRegion, w * imgScale, h * imgScale);
        imageSprite.setPosition(getOffsetX(), getOffsetY(), -1);
    }

    /**
     * Texture coordinates in the same top-left, bottom-left, top-right, bottom-right order as
     * fillQuad, so each corner of the quad samples the matching corner of the frame.
     */
    void fillFullQuad(FloatBuffer quadPositions) {
        float[] quad = new float[]{
                0f, 1f, // top left
                0f, 0f, // bottom left
                1f, 1f, // top right
                1f, 0f  // bottom right
        };
        quadPositions.clear();
        quadPositions.put(quad);
        quadPositions.flip();
        quadPositions.position(0);
    }

    /**
     * Same cover-scaling as fitImage, but writes the quad's four corners directly into the buffer
     * in triangle-strip order, centered on (offsetX, offsetY).
     */
    void fillQuad(FloatBuffer quadVertices, int imageWidth, int imageHeight, int viewWidth,
                  int viewHeight, float rectWidthRatio, float rectHeightRatio,
                  float offsetX, float offsetY) {

        int rectWidth = Math.round(viewWidth * rectWidthRatio);
        int rectHeight = Math.round(viewHeight * rectHeightRatio);
        float imgScale = Math.max(rectWidth / (float) imageWidth, rectHeight / (float) imageHeight);

        float invScaleX = getViewWidth() / viewWidth;
        float invScaleY = getViewHeight() / viewHeight;

        float w = imageWidth * invScaleX;
        float h = imageHeight * invScaleY;

        float[] quad = new float[]{
                -w * imgScale / 2 + offsetX, h * imgScale / 2 + offsetY,   // top left
                -w * imgScale / 2 + offsetX, -h * imgScale / 2 + offsetY,  // bottom left
                w * imgScale / 2 + offsetX, h * imgScale / 2 + offsetY,    // top right
                w * imgScale / 2 + offsetX, -h * imgScale / 2 + offsetY    // bottom right
        };
        // clear/put/flip leave the buffer holding exactly the 8 floats with position 0, ready for
        // glVertexAttribPointer.
        quadVertices.clear();
        quadVertices.put(quad);
        quadVertices.flip();
        quadVertices.position(0);
    }

    @Override
    public void onOrientationChanged(boolean isPortrait) {
        // Only a switch to portrait re-runs the subclass layout, using the stored view size.
        if (isPortrait) {
            onSizeChanged(viewWidth, viewHeight);
        }
    }

    protected boolean isIdentity(float[] m) {
        return m[0] == 1 && m[1] == 0 && m[2] == 0 && m[3] == 0 &&
                m[4] == 0 && m[5] == 1 && m[6] == 0 && m[7] == 0 &&
                m[8] == 0 && m[9] == 0 && m[10] == 1 && m[11] == 0 &&
                m[12] == 0 && m[13] == 0 && m[14] == 0 && m[15] == 1;
    }

    @Override
    public void zoom(float amount) {
        if (source != SourceType.IMAGE || imageSprite == null) {
            return;
        }

        float scaleX = imageSprite.getWidth();
        float scaleY = imageSprite.getHeight();
        float scale = imageSprite.getScale();

        // Despite its name, maxScale is the lower bound: the scale at which the sprite's width or
        // height still fills the rect.
        float maxScale = Math.max(getWidthRatio() * getViewWidth() / scaleX, getHeightRatio() * getViewHeight() / scaleY);
        // The product is capped at 3 first and then raised to maxScale, so the cover requirement
        // wins if it exceeds 3.
        scale = Math.max(maxScale, Math.min(scale * amount, 3f));

        imageSprite.setScale(scale, scale);
    }

    @Override
    public void setupScene(TextureInfo sourceTexture, int width, int height) {
        Timber.d("Setup scene");

        // Stored first because updateCameraParams, fitImage and pan all read the view size.
        viewWidth = width;
        viewHeight = height;

        GLES20.glViewport(0, 0, width, height);

        source = (cameraController.getMediaUri() == null) ? SourceType.CAMERA : SourceType.IMAGE;
        // The projection must exist before updateCameraParams and ensureFrameSprite, which rely on
        // getViewWidth/getViewHeight.
        setupProjection(width, height);

        updateCameraParams();
        onSizeChanged(width, height);
        if (isReadyForCamera()) {
            onSizeSet(width, height);
        }

        fitImage(sourceTexture, width, height);
        ensureFrameSprite();
    }

    /**
     * Hook for subclasses; called only when isReadyForCamera returns true, which the base never
     * does.
     */
    protected void onSizeSet(int width, int height) {

    }

    @Override
    public void onFrameReady(boolean sizeChanged) {
        if (sizeChanged) {
            if (isReadyForCamera()) {
                onSizeSet(viewWidth, viewHeight);
            }
        }
    }

    @Override
    public void updateCameraParams() {
        // Before setupScene the view size is 0x0 and there is nothing to lay out.
        if(viewWidth == 0 && viewHeight == 0) {
            return;
        }
        Timber.d("Update camera params");
        fillFullQuad(texCoordBuffer);
        fillQuad(positionBuffer,
                cameraController.getPreviewWidth(),
                cameraController.getPreviewHeight(),
                viewWidth,
                viewHeight,
                getWidthRatio(),
                getHeightRatio(),
                getOffsetX(),
                getOffsetY());
    }

    @Override
    public void prepareScene() {
        if (mainProgram == -1) {
            prepareMainProgram();
        }

        if (cameraProgram == -1) {
            prepareCameraProgram();
        }
    }

    /**
     * Deletes both programs and the frame texture, then puts every handle and location back to -1
     * so the next prepareScene rebuilds them.
     */
    @Override
    public void releaseScene() {
        Timber.i("Release scene");
        GLES20.glDeleteProgram(mainProgram);
        GlUtil.checkGlError("Delete main program");
        GLES20.glDeleteProgram(cameraProgram);
        GlUtil.checkGlError("Delete camera program");
        int textures[] = new int[1];
        if (frameSprite != null) {
            textures[0] = frameSprite.getRegion().getTextureId();
            GLES20.glDeleteTextures(1, textures, 0);
            GlUtil.checkGlError("Delete frame");
        }
        mainProgram = -1;
        cameraProgram = -1;

        mainProgram = -1;
        projTransLoc = -1;
        positionLoc = -1;
        colorLoc = -1;
        texCoordLoc = -1;

        cameraProgram = -1;
        cameraPositionLoc = -1;
        cameraTransformLoc = -1;
        cameraTexCoordLoc = -1;

        imageSprite = null;
        frameSprite = null;
    }

    /**
     * Drops the image sprite and recomputes the camera quad so the preview fills the layout again.
     */
    @Override
    public void resetToCamera() {
        source = SourceType.CAMERA;
        imageSprite = null;
        updateCameraParams();
    }

    protected TextureRegion createSourceRegion() {
        return null;
    }

    protected float getWidthRatio() {
        return 1f;
    }

    protected float getHeightRatio() {
        return 1f;
    }

    protected float getOffsetX() {
        return 0f;
    }

    protected float getOffsetY() {
        return 0f;
    }

    public enum SourceType {CAMERA, IMAGE}

    /**
     * World width of the visible area, i.e. twice the aspect ratio (1.125 for 1080x1920);
     * getViewHeight is always 2.
     */
    protected final float getViewWidth() {
        return right - left;
    }

    protected final float getViewHeight() {
        return top - bottom;
    }

    /**
     * cos(π/4)·-1 + sin(π/4)·0 ≈ -0.7071, so the result is about 1.414 (√2).
     */
    protected float getDiagonalScale() {
        double angle = Math.PI / 4;
        float cos = (float) Math.cos(angle);
        float sin = (float) Math.sin(angle);

        return -1 / (cos * -1 + sin * 0);
    }

    @Override
    public float getCenterX() {
        if (imageSprite != null) {
            // Maps the sprite's world x to pixels: x = 0.5625 on a 1080 px view gives 540 +
            // 0.5·1080 = 1080; -1 is returned when there is no image.
            return viewWidth / 2 + imageSprite.getPosition().x / getViewWidth() * viewWidth;
        }
        return -1;
    }

    @Override
    public float getCenterY() {
        if (imageSprite != null) {
            return viewHeight / 2 + imageSprite.getPosition().y / getViewHeight() * viewHeight;
        }
        return -1;
    }

    @Override
    public boolean isReadyForCamera() {
        return false;
    }

    /**
     * Both sprites draw with the main program's locations and the projection matrix, so
     * prepareScene must have run.
     */
    protected void drawImageSprite() {
        if (imageSprite == null) {
            return;
        }
        imageSprite.draw(projTransLoc, projectionMatrix, positionLoc, texCoordLoc, colorLoc);
    }

    protected void drawFrameSprite() {
        if (frameSprite == null) {
            return;
        }
        frameSprite.draw(projTransLoc, projectionMatrix, positionLoc, texCoordLoc, colorLoc);
    }
}
