/*
 * Renders a layered effect each frame: a background animation, a batch of star and cloud sprites
 * from one atlas, the camera frame or still image cut to a stencil shape, a full-view overlay, and
 * then a cycler animation and a batch of words on top. The stencil shape is drawn with its own
 * shader program into the stencil buffer only, and the later image or camera draw is limited to
 * the area where that shape wrote 1. onSizeChanged builds every sized sprite, batch and atlas
 * texture, and onSizeSet builds the background; drawFrame reads all of them, so both must have run
 * before it. prepareScene and releaseScene pair up to create and free the stencil program and the
 * loaded textures. releaseScene also clears the fields that guard deletion, so a later rebuild
 * does not free the same ids again.
 */
package com.lordaren.moments.presentation.effect;

import android.graphics.PointF;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.util.Pair;

import com.lordaren.moments.R;
import com.lordaren.moments.graphics.AnimatedSprite;
import com.lordaren.moments.graphics.TextureRegion;
import com.lordaren.moments.graphics.sprite.SpriteBatch;
import com.lordaren.moments.graphics.sprite.Sprite2;
import com.lordaren.moments.math.Vector3;
import com.lordaren.moments.presentation.TextureInfo;
import com.lordaren.moments.presentation.scene.BaseRenderer;

import java.util.ArrayList;
import java.util.List;

import static android.opengl.GLES20.*;
import static com.lordaren.moments.gl.GlUtil.checkGlError;
import static com.lordaren.moments.gl.GlUtil.checkLocation;
import static com.lordaren.moments.math.RandomUtil.randomInt;

public class StencilScene extends BaseRenderer {

    /**
     * -1 means the stencil program has not been built. prepareScene builds it only while this
     * holds, and releaseScene sets it back to -1.
     */
    private int program = -1;
    /**
     * These locations belong to the stencil program and are used only for the stencil sprite.
     * Every other draw here uses mainProgram with the base class's locations.
     */
    private int projTransLocation = -1;
    private int positionLocation = -1;
    private int colorLocation = -1;
    private int texCoordLocation = -1;

    /**
     * Null until onSizeChanged loads it. Being non-null also tells onSizeChanged and releaseScene
     * that the stencil, overlay and atlas texture ids exist and can be deleted.
     */
    private TextureInfo atlasTexture;
    private TextureInfo wordsTexture;

    /**
     * Null after releaseScene. createBackground reads the old instance's rotation before replacing
     * it.
     */
    private PulseScaleAnimation backgroundSprite;

    private Sprite2 stencilSprite;
    private Sprite2 overlaySprite;

    private List<ScaleMoveAnimation> clouds;
    private CurvedFlyAnimation cycler;
    private List<DriftAnimation> stars;
    private OvershootPopAnimation wordLayer;

    private SpriteBatch atlasBatch;
    private SpriteBatch wordsBatch;

    /**
     * Builds the program from the shared vertex shader and the stencil fragment shader, then looks
     * up its three attributes and one uniform. The attribute arrays are enabled here, so drawFrame
     * only has to switch programs and pass these locations.
     */
    private void prepareStencilProgram() {
        program = programFactory.createProgramFromShaders(R.raw.vertex_shader, R.raw.stencil_fragment_shader);

        positionLocation = GLES20.glGetAttribLocation(program, "a_position");
        checkLocation(positionLocation, "a_position");
        glEnableVertexAttribArray(positionLocation);

        colorLocation = GLES20.glGetAttribLocation(program, "a_color");
        checkLocation(colorLocation, "a_color");
        glEnableVertexAttribArray(colorLocation);

        texCoordLocation = GLES20.glGetAttribLocation(program, "a_texCoord");
        checkLocation(texCoordLocation, "a_texCoord");
        glEnableVertexAttribArray(texCoordLocation);

        projTransLocation = GLES20.glGetUniformLocation(program, "u_projTrans");
        checkLocation(projTransLocation, "u_projTrans");
    }

    @Override
    public boolean isReadyForCamera() {
        // Reports ready unconditionally, whether or not any texture has been loaded yet.
        return true;
    }

    @SuppressWarnings("all")
    @Override
    public void drawFrame(long timeNanos, SurfaceTexture texture) {

        // Clearing the stencil buffer every frame drops the previous frame's mask before the
        // stencil sprite writes a new one.
        glClear(GL_COLOR_BUFFER_BIT | GL_STENCIL_BUFFER_BIT);

        glUseProgram(mainProgram);
        // When background effects are off, the background is still drawn, but it is not advanced.
        if (cameraController.isBackgroundEffectsEnabled()) {
            backgroundSprite.update(timeNanos);
        }
        backgroundSprite.draw(projTransLoc, projectionMatrix, positionLoc, texCoordLoc, colorLoc);

        // write the stencil mask without touching the color buffer
        glEnable(GL_STENCIL_TEST);
        glColorMask(false, false, false, false);
        // Every fragment of the stencil sprite passes the test. Where it also passes the depth
        // stage, its stencil value is replaced by 1, and everywhere else the cleared value stays.
        // The result is that only the shape's area ends up as 1.
        glStencilFunc(GL_ALWAYS, 1, 0xFF);
        glStencilOp(GL_KEEP, GL_KEEP, GL_REPLACE);

        // The stencil sprite uses its own program and its own attribute and uniform locations,
        // unlike every other draw in this method.
        glUseProgram(program);
        stencilSprite.draw(projTransLocation, projectionMatrix, positionLocation, texCoordLocation, colorLocation);

        glColorMask(true, true, true, true);
        // These settings take effect only when the test is enabled again before the image or
        // camera draw. GL keeps them while the test is off, so that draw passes only where the
        // mask is 1 and leaves the mask unchanged.
        glStencilFunc(GL_EQUAL, 1, 0xFF);
        glStencilOp(GL_KEEP, GL_KEEP, GL_KEEP);

        // The test is turned off so the star and cloud batch draws across the whole view, not just
        // inside the mask.
        glDisable(GL_STENCIL_TEST);

        glUseProgram(mainProgram);
        // The batch draw is given no texture, so the atlas must be bound first. The words batch
        // below binds its own texture the same way.
        glBindTexture(GL_TEXTURE_2D, atlasTexture.textureId);
        atlasBatch.draw(projTransLoc, projectionMatrix);
        // Stars and clouds are updated after the batch has drawn them, so their changes show on
        // the next frame. With objects off, the batch still draws them, frozen at their last
        // state, while the cycler and words below are skipped entirely.
        if (cameraController.isObjectsEnabled()) {
            // Starts true and is cleared by any cloud still running, so the restart below happens
            // only once all three clouds have finished.
            boolean allFinished = true;
            for (DriftAnimation it : stars) {
                it.update(timeNanos);
            }
            for (ScaleMoveAnimation it : clouds) {
                it.update(timeNanos);
                if (!it.isFinished()) {
                    allFinished = false;
                }
            }
            if (allFinished) {
                // One random value between 2000 and 4000 is shared by every cloud, so they restart
                // together rather than one by one.
                long delay = randomInt(2000, 4000);
                for (ScaleMoveAnimation it : clouds) {
                    it.setDelayNanos(delay);
                    it.setFinished(false);
                }
            }
        }

        // The test is re-enabled with the GL_EQUAL and 1 rule set above, so the image or camera
        // frame shows only inside the stencil shape.
        glEnable(GL_STENCIL_TEST);
        if (source == SourceType.IMAGE) {
            glUseProgram(mainProgram);
            drawImageSprite();
        } else {
            drawCameraFrame(texture);
        }
        glDisable(GL_STENCIL_TEST);

        glUseProgram(mainProgram);
        // The overlay covers the full view and is drawn after the masked image, so it sits above
        // it.
        overlaySprite.draw(projTransLoc, projectionMatrix, positionLoc, texCoordLoc, colorLoc);

        if (cameraController.isObjectsEnabled()) {
            // Unlike the stars, clouds and words, the cycler is updated before it draws, so it
            // shows this frame's state.
            cycler.update(timeNanos);
            cycler.draw(projTransLoc, projectionMatrix, positionLoc, texCoordLoc, colorLoc);

            glBindTexture(GL_TEXTURE_2D, wordsTexture.textureId);
            wordsBatch.draw(projTransLoc, projectionMatrix);

            // Updated after the words batch has drawn, so the change appears on the next frame.
            wordLayer.update(timeNanos);
        }
    }

    @Override
    protected void onSizeChanged(int width, int height) {
        // The stencil and overlay sprites take the current view size. The star and cloud lists
        // must exist before the batch is sized from them. The textures of an earlier size are
        // deleted before loading anew.
        if (atlasTexture != null) {
            // Frees the four ids loaded by the previous call. The null check skips this on the
            // first call, and also after releaseScene, which has already freed these ids.
            glDeleteTextures(4, new int[]{atlasTexture.textureId, wordsTexture.textureId,
                    stencilSprite.getRegion().getTextureId(), overlaySprite.getRegion().getTextureId()}, 0);
        }
        createStencilSprite();
        createOverlay();

        // The clouds, cycler and stars below are cut from this atlas, so it must be loaded before
        // they are built.
        atlasTexture = programFactory.loadResource(R.drawable.f20_atlas);
        wordsTexture = programFactory.loadResource(R.drawable.f20_words_atlas);

        createClouds(atlasTexture);
        createCycler(atlasTexture);
        createStars(atlasTexture);

        atlasBatch = new SpriteBatch(positionLoc, texCoordLoc, colorLoc);
        // Capacity matches the exact count: 165 stars plus 3 clouds gives 168.
        atlasBatch.setCapacity(stars.size() + clouds.size());
        atlasBatch.addAll(stars);
        atlasBatch.addAll(clouds);

        createWords(wordsTexture);

        wordsBatch = new SpriteBatch(positionLoc, texCoordLoc, colorLoc);
        // Holds only the single word layer.
        wordsBatch.setCapacity(1);
        wordsBatch.add(wordLayer);
    }

    @Override
    protected void onSizeSet(int width, int height) {
        createBackground();
    }

    /**
     * Loads the background texture as one full-size region and wraps it in a new animation sized
     * to the view, placed at z -1.
     */
    private void createBackground() {
        // The background of an earlier call is deleted before loading anew.
        if (backgroundSprite != null) {
            glDeleteTextures(1, new int[]{backgroundSprite.getRegion().getTextureId()}, 0);
        }
        TextureInfo texture = programFactory.loadResource(R.drawable.f20_background);
        TextureRegion region = new TextureRegion(texture.textureId, texture.width, texture.height, 0, 0, texture.width, texture.height);

        float diagonalScale = getDiagonalScale();

        // Keeps the previous background's rotation around Z so a size change does not reset it. It
        // is 0 on the first call and on the first after a release.
        float rotation = backgroundSprite != null ? backgroundSprite.getRotation().getAngleAround(Vector3.UNIT_Z) : 0;

        backgroundSprite = new PulseScaleAnimation(region, getViewWidth(), getViewHeight(), diagonalScale);
        backgroundSprite.setRotation(rotation);
        backgroundSprite.setPosition(0, 0, -1);
    }

    /**
     * Builds 165 star animations, 55 for each of three adjacent 86 by 83 atlas regions at x 1447,
     * 1533 and 1619. The sizes match 86/800 = 0.1075 and 83/800 = 0.10375, the same pixel-over-800
     * rule the cloud and cycler sizes follow.
     */
    private void createStars(TextureInfo atlas) {
        TextureRegion driftRegionA = toTextureRegion(atlas, 1447, 0, 86, 83);
        TextureRegion driftRegionB = toTextureRegion(atlas, 1533, 0, 86, 83);
        TextureRegion driftRegionC = toTextureRegion(atlas, 1619, 0, 86, 83);

        stars = new ArrayList<>();
        for (int i = 0; i < 55; i++) {
            stars.add(new DriftAnimation(driftRegionA, 0.1075f, 0.1037f));
        }
        for (int i = 0; i < 55; i++) {
            stars.add(new DriftAnimation(driftRegionB, 0.1075f, 0.1037f));
        }
        for (int i = 0; i < 55; i++) {
            stars.add(new DriftAnimation(driftRegionC, 0.1075f, 0.1037f));
        }
    }

    /**
     * Sizes the mask from the ratio getters times the view size and shifts it by the offset
     * getters. For example, a 1080 by 1920 view gives 0.8 × 1080 = 864 by 0.63 × 1920 = 1209.6.
     */
    private void createStencilSprite() {
        // Frame
        TextureInfo frameInfo = programFactory.loadResource(R.drawable.f20_stencil);
        TextureRegion frameRegion = new TextureRegion(frameInfo.textureId,
                frameInfo.width, frameInfo.height,
                0, 0, frameInfo.width, frameInfo.height);
        stencilSprite = new Sprite2(
                frameRegion,
                getWidthRatio() * getViewWidth(),
                getHeightRatio() * getViewHeight()
        );
        stencilSprite.setPosition(getOffsetX(), getOffsetY(), -1);
    }

    /**
     * The three cloud regions sit side by side in the atlas top row, spanning x 1112 to 1447,
     * where the star regions begin. Each width and height is the region's pixel size over 800, for
     * example 105/800 = 0.13125 and 119/800 = 0.14875. The other six numbers per cloud are passed
     * to ScaleMoveAnimation as given.
     */
    private void createClouds(TextureInfo atlas) {
        clouds = new ArrayList<>();
        TextureRegion cloud01Region = toTextureRegion(atlas, 1112, 0, 105, 119);
        clouds.add(new ScaleMoveAnimation(
                        cloud01Region,
                        0.1312f,
                        0.1487f,
                        0.46f,
                        1.0656f,
                        0.55f,
                        1.75f,
                        0.1f,
                        0.01f
                )
        );
        TextureRegion cloud02Region = toTextureRegion(atlas, 1217, 0, 114, 106);
        clouds.add(new ScaleMoveAnimation(
                cloud02Region,
                0.1425f,
                0.1325f,
                -0.7f,
                -1.07125f,
                0.2f,
                0.5f,
                -0.1f,
                -0.008f
        ));
        TextureRegion cloud03Region = toTextureRegion(atlas, 1331, 0, 116, 108);
        clouds.add(new ScaleMoveAnimation(
                cloud03Region,
                0.145f,
                0.135f,
                0.4f,
                1.0725f,
                -0.45f,
                -1.5f,
                0.1f,
                0.012f
        ));
    }

    /**
     * Sizes the whole overlay texture to the full view, unlike the stencil sprite, which is scaled
     * by the ratio getters.
     */
    private void createOverlay() {
        TextureInfo overlayInfo = programFactory.loadResource(R.drawable.f20_overlay);
        TextureRegion overlayRegion = new TextureRegion(overlayInfo.textureId,
                overlayInfo.width, overlayInfo.height,
                0, 0, overlayInfo.width, overlayInfo.height);
        overlaySprite = new Sprite2(overlayRegion, getViewWidth(), getViewHeight());
        overlaySprite.setPosition(0, 0, -1);
    }

    @SuppressWarnings({"SuspiciousNameCombination", "UnnecessaryLocalVariable"})
    private void createCycler(TextureInfo atlas) {
        // Integer division turns the pixel offsets below into frame offsets in atlas-scale units.
        // With scale 2, for example, they become 0, 139, 278 and 417; a scale of 0 would throw an
        // ArithmeticException.
        int scale = atlas.scale;

        TextureRegion cycleRegion = toTextureRegion(atlas, 0, 0, 278, 432);

        List<AnimatedSprite.Frame> cycleFrames = new ArrayList<>();
        int y = 0;
        // Each frame's index is the list size before it is added, so the four frames get indexes 0
        // to 3, stepping 278 pixels across the strip.
        cycleFrames.add(new AnimatedSprite.Frame(cycleFrames.size(), 0 / scale, y));
        cycleFrames.add(new AnimatedSprite.Frame(cycleFrames.size(), 278 / scale, y));
        cycleFrames.add(new AnimatedSprite.Frame(cycleFrames.size(), 556 / scale, y));
        cycleFrames.add(new AnimatedSprite.Frame(cycleFrames.size(), 834 / scale, y));

        // These are 278/800 and 432/800, the same pixel-over-800 sizing used for the clouds.
        float cycleWidthScaled = 0.3475f;
        float cycleHeightScaled = 0.54f;

        cycler = new CurvedFlyAnimation(cycleRegion, cycleFrames, cycleWidthScaled, cycleHeightScaled);
    }

    /**
     * Collects seven word regions from the words atlas, each paired with its display size, and
     * hands the list to a single OvershootPopAnimation. That animation is the only sprite in the
     * words batch.
     */
    private void createWords(TextureInfo atlas) {
        List<Pair<TextureRegion, PointF>> words = new ArrayList<>();

        TextureRegion joyRegion = toTextureRegion(atlas, 1339, 0, 676, 700);
        words.add(new Pair<>(joyRegion, new PointF(0.845f, 0.9375f)));

        TextureRegion talkRegion = toTextureRegion(atlas, 0, 700, 750, 632);
        words.add(new Pair<>(talkRegion, new PointF(0.9375f, 0.79F)));

        TextureRegion egoRegion = toTextureRegion(atlas, 0, 1332, 750, 657);
        words.add(new Pair<>(egoRegion, new PointF(0.9375f, 0.8212f)));

        TextureRegion sweRegion = toTextureRegion(atlas, 750, 1332, 750, 709);
        words.add(new Pair<>(sweRegion, new PointF(0.9375f, 0.8862f)));

        TextureRegion talRegion = toTextureRegion(atlas, 750, 700, 750, 600);
        words.add(new Pair<>(talRegion, new PointF(0.9375f, 0.75f)));

        TextureRegion awwRegion = toTextureRegion(atlas, 0, 0, 663, 700);
        words.add(new Pair<>(awwRegion, new PointF(0.8287f, 0.9375f)));

        TextureRegion tearsRegion = toTextureRegion(atlas, 663, 0, 676, 700);
        words.add(new Pair<>(tearsRegion, new PointF(0.845f, 0.9375f)));

        wordLayer = new OvershootPopAnimation(words);
    }

    /**
     * The width ratio, height ratio and offsets place the stencil window. createStencilSprite uses
     * them here.
     */
    @Override
    protected float getWidthRatio() {
        return 0.8f;
    }

    @Override
    protected float getHeightRatio() {
        return 0.63f;
    }

    @Override
    protected float getOffsetX() {
        return -0.035f;
    }

    @Override
    protected float getOffsetY() {
        return -0.007f;
    }

    @Override
    public void prepareScene() {
        super.prepareScene();
        // Builds the program only if none exists, so repeated prepare calls do not create a second
        // one.
        if (program == -1) {
            prepareStencilProgram();
        }
    }

    @Override
    public void releaseScene() {
        super.releaseScene();

        // The base release runs first. Resetting program to -1 makes the next prepareScene build a
        // new program.
        glDeleteProgram(program);
        program = -1;

        // Holds at most the five texture ids. Only loaded textures are counted, and the delete is
        // skipped when none are.
        int[] resources = new int[5];
        int index = 0;
        // The stencil and overlay sprites are created just before the atlas in onSizeChanged, so a
        // loaded atlas means their ids exist as well.
        if (atlasTexture != null) {
            resources[index++] = atlasTexture.textureId;
            resources[index++] = stencilSprite.getRegion().getTextureId();
            resources[index++] = overlaySprite.getRegion().getTextureId();
        }
        if (backgroundSprite != null) {
            resources[index++] = backgroundSprite.getRegion().getTextureId();
        }
        if (wordsTexture != null) {
            resources[index++] = wordsTexture.textureId;
        }
        if (index != 0) {
            glDeleteTextures(index, resources, 0);
            checkGlError("Delete textures");
        }
        // Clearing these makes the next onSizeChanged and createBackground skip their deletes, so
        // freed ids are not deleted twice. It also resets the kept background rotation to 0.
        atlasTexture = null;
        wordsTexture = null;
        backgroundSprite = null;
    }
}
