/*
 * Draws a layered petal scene each frame. The layers are a background quad, the source image or
 * camera frame, then either a ripple effect or a flat overlay, then 500 swaying petals from one
 * atlas and nine large falling petals from two textures. The camera controller flags pick which
 * petal layers run, and a layer's petals move only while it is shown. prepareScene must run first
 * because it creates the ripple effect that later methods use. onSizeSet builds the swaying
 * petals, onSizeChanged builds the background, overlay and falling petals, and releaseScene
 * deletes the loaded textures.
 */
package com.lordaren.moments.presentation.petals;

import android.graphics.PointF;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.support.v4.util.Pair;

import com.lordaren.moments.R;
import com.lordaren.moments.gl.GlUtil;
import com.lordaren.moments.graphics.TextureRegion;
import com.lordaren.moments.graphics.sprite.Sprite2;
import com.lordaren.moments.graphics.sprite.SpriteBatch;
import com.lordaren.moments.math.RandomUtil;
import com.lordaren.moments.presentation.Rippler;
import com.lordaren.moments.presentation.TextureInfo;
import com.lordaren.moments.presentation.scene.BaseRenderer;

import java.util.ArrayList;
import java.util.List;

public class PetalRenderer extends BaseRenderer {

    /**
     * Width and height of the five square atlas petals. The 86 by 87 pixel region is scaled from
     * the same 90-pixel base: 86/90 × 0.1125 ≈ 0.1075 and 87/90 × 0.1125 ≈ 0.1087.
     */
    private final static float SWAY_RATIO = 0.1125f;

    private Sprite2 backgroundQuad;
    private Rippler ripples;
    private Sprite2 overlayQuad;
    private TextureInfo atlasTexture;
    private SpriteBatch swayingBatch;
    private TextureInfo redPetalsTexture;
    private TextureInfo pinkPetalsTexture;
    private SpriteBatch redBatch;
    private SpriteBatch pinkBatch;
    /**
     * All nine falling petals, red and pink together; the batches draw them and this list advances
     * them.
     */
    private List<FallingPetal> fallingPetals;
    private List<BezierPetal> swayingPetals;

    @Override
    public boolean isReadyForCamera() {
        return true;
    }

    @Override
    public void drawFrame(long elapsedNanos, SurfaceTexture cameraTexture) {
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

        // isObjectsEnabled gates the falling petals, while isBackgroundEffectsEnabled gates both
        // the ripples and the swaying petals.
        final boolean showSway = cameraController.isObjectsEnabled();
        GLES20.glUseProgram(mainProgram);
        // Layers are drawn in call order, background first and falling petals last.
        backgroundQuad.draw(projTransLoc, projectionMatrix, positionLoc, texCoordLoc, colorLoc);

        if (source == SourceType.IMAGE) {
            GLES20.glUseProgram(mainProgram);
            drawImageSprite();
        } else
            drawCameraFrame(cameraTexture);

        // mainProgram is selected again before each stage, so it is current whatever the previous
        // stage left bound.
        GLES20.glUseProgram(mainProgram);
        // With effects on, the ripples take the overlay's place; setupScene gives them the same
        // overlay drawable.
        if (cameraController.isBackgroundEffectsEnabled())
            ripples.draw();
        else
            overlayQuad.draw(projTransLoc, projectionMatrix, positionLoc, texCoordLoc, colorLoc);

        if (cameraController.isBackgroundEffectsEnabled()) {
            GLES20.glUseProgram(mainProgram);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, atlasTexture.textureId);
            swayingBatch.draw(projTransLoc, projectionMatrix);

            // Petals move after their batch is drawn, and they stay in place while effects are
            // off.
            for (BezierPetal p : swayingPetals)
                p.advance(elapsedNanos);
        }

        if (showSway) {
            GLES20.glUseProgram(mainProgram);
            GLES20.glUniformMatrix4fv(projTransLoc, 1, false, projectionMatrix, 0);

            // Each batch is drawn with the texture its petals' regions come from, so the bind must
            // come before that batch.
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, redPetalsTexture.textureId);
            redBatch.draw(projTransLoc, projectionMatrix);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, pinkPetalsTexture.textureId);
            pinkBatch.draw(projTransLoc, projectionMatrix);

            for (FallingPetal p : fallingPetals)
                p.advance(elapsedNanos);
        }
    }

    @Override
    protected void onSizeSet(int width, int height) {
        super.onSizeSet(width, height);

        ripples.resetHeightMaps();

        // The atlas and the 500 swaying petals are created here. The batch capacity is taken from
        // the list size so the two always match. The atlas loaded before is deleted first.
        if (atlasTexture != null)
            GLES20.glDeleteTextures(1, new int[]{atlasTexture.textureId}, 0);
        atlasTexture = programFactory.loadResource(R.drawable.f4_atlas);
        createSwayingPetals(atlasTexture);
        // A new batch replaces the previous one on each call, built from the freshly created list.
        swayingBatch = new SpriteBatch(positionLoc, texCoordLoc, colorLoc);
        swayingBatch.setCapacity(swayingPetals.size());
        swayingBatch.addAll(swayingPetals);
    }

    @Override
    protected void onSizeChanged(int width, int height) {
        // Every size change rebuilds the background, the overlay and the falling petals, and
        // reloads their textures, deleting those of the earlier size first.
        if (redPetalsTexture != null) {
            GLES20.glDeleteTextures(4, new int[]{redPetalsTexture.textureId, pinkPetalsTexture.textureId,
                    backgroundQuad.getRegion().getTextureId(), overlayQuad.getRegion().getTextureId()}, 0);
        }
        createBackground();
        createOverlay();
        createFallingPetals();
    }

    @Override
    protected float getWidthRatio() {
        return 0.7574f;
    }

    @Override
    protected float getHeightRatio() {
        return 0.75f;
    }

    @Override
    protected float getOffsetX() {
        return 0.0888f;
    }

    @Override
    protected float getOffsetY() {
        return 0.1259f;
    }

    @Override
    public void setupScene(TextureInfo textureInfo, int outputWidth, int outputHeight) {
        super.setupScene(textureInfo, outputWidth, outputHeight);
        // ripples must already exist here, so prepareScene has to run before this.
        ripples.initialize(outputWidth, outputHeight, R.drawable.f4_overlay);
    }

    @Override
    public void prepareScene() {
        super.prepareScene();
        // The only place ripples is created; drawFrame, onSizeSet, setupScene and releaseScene all
        // dereference it.
        ripples = new Rippler();
        ripples.setResourceManager(programFactory);
    }

    @Override
    public void releaseScene() {
        super.releaseScene();
        ripples.releaseProgram();

        // There are five slots for the three textures this class keeps and the two its background
        // and overlay quads hold. Only loaded ones are deleted, and no GL call is made when none
        // are loaded. The fields are cleared, so a later size change does not delete them again.
        int[] textureIds = new int[5];
        int textureCount = 0;

        if (redPetalsTexture != null) {
            textureIds[textureCount++] = redPetalsTexture.textureId;
            textureIds[textureCount++] = backgroundQuad.getRegion().getTextureId();
            textureIds[textureCount++] = overlayQuad.getRegion().getTextureId();
        }
        if (pinkPetalsTexture != null)
            textureIds[textureCount++] = pinkPetalsTexture.textureId;
        if (atlasTexture != null)
            textureIds[textureCount++] = atlasTexture.textureId;
        if (textureCount != 0) {
            GLES20.glDeleteTextures(textureCount, textureIds, 0);
            GlUtil.checkGlError("Release " + getClass().getSimpleName());
        }
        redPetalsTexture = null;
        pinkPetalsTexture = null;
        atlasTexture = null;
    }

    private void createOverlay() {
        TextureInfo textureInfo = programFactory.loadResource(R.drawable.f4_overlay);
        TextureRegion texRegion = new TextureRegion(textureInfo.textureId, textureInfo.width, textureInfo.height, 0, 0, textureInfo.width, textureInfo.height);
        overlayQuad = new Sprite2(texRegion, getViewWidth(), getViewHeight());
        // Sized to the whole view and placed at z -1, the same as the background.
        overlayQuad.setPosition(0, 0, -1);
    }

    /**
     * Each petal joins the shared list, which drives its motion, and one batch, which sets the
     * texture it is drawn with. The pool index picks its region and size.
     */
    private void addPetal(List<FallingPetal> allPetals, List<Pair<TextureRegion, PointF>> pool, int index, SpriteBatch batch) {
        Pair<TextureRegion, PointF> pair = pool.get(index);
        TextureRegion texRegion = pair.first;
        float width = pair.second.x;
        float height = pair.second.y;
        FallingPetal petal = new FallingPetal(texRegion, width, height);
        allPetals.add(petal);
        batch.add(petal);
    }

    private void createBackground() {
        TextureInfo textureInfo = programFactory.loadResource(R.drawable.f4_background);
        TextureRegion texRegion = new TextureRegion(textureInfo.textureId, textureInfo.width, textureInfo.height, 0, 0, textureInfo.width, textureInfo.height);
        backgroundQuad = new Sprite2(texRegion, getViewWidth(), getViewHeight());
        backgroundQuad.setPosition(0, 0, -1);
    }

    private void createSwayingPetals(TextureInfo atlasTexInfo) {
        List<Pair<TextureRegion, PointF>> favorites = new ArrayList<>();
        favorites.add(new Pair<>(toTextureRegion(atlasTexInfo, 0, 0, 90, 90), new PointF(SWAY_RATIO, SWAY_RATIO)));
        favorites.add(new Pair<>(toTextureRegion(atlasTexInfo, 90, 0, 90, 90), new PointF(SWAY_RATIO, SWAY_RATIO)));
        favorites.add(new Pair<>(toTextureRegion(atlasTexInfo, 180, 0, 90, 90), new PointF(SWAY_RATIO, SWAY_RATIO)));
        favorites.add(new Pair<>(toTextureRegion(atlasTexInfo, 270, 0, 90, 90), new PointF(SWAY_RATIO, SWAY_RATIO)));
        favorites.add(new Pair<>(toTextureRegion(atlasTexInfo, 360, 0, 90, 90), new PointF(SWAY_RATIO, SWAY_RATIO)));

        Pair<TextureRegion, PointF> specialPetal = new Pair<>(toTextureRegion(atlasTexInfo, 450, 0, 86, 87), new PointF(0.1075f, 0.1087f));
        swayingPetals = new ArrayList<>();
        // The side is picked once, so all 500 petals drift the same way.
        final BezierPetal.Side side = RandomUtil.randomBoolean() ? BezierPetal.Side.RIGHT : BezierPetal.Side.LEFT;
        for (int i = 0; i < 500; i++) {
            // Depth from -3 to -1; the bands below split it at -1.1 and -1.5.
            float size = RandomUtil.randomFloat(-3f, -1f);
            Pair<TextureRegion, PointF> entry;
            float scale;
            // nearer petals are drawn larger; the far ones never use the special region
            if (size >= -1.1f) {
                scale = 0.84f;
                // The special region is taken when randomInt(3) returns 0; otherwise one of the
                // five favorites is used.
                entry = RandomUtil.randomInt(3) == 0 ? specialPetal : favorites.get(RandomUtil.randomInt(favorites.size()));
            } else if (size < -1.1f && size > -1.5f) {
                scale = 0.4f;
                entry = RandomUtil.randomInt(3) == 0 ? specialPetal : favorites.get(RandomUtil.randomInt(favorites.size()));
            } else {
                scale = 0.4f;
                entry = favorites.get(RandomUtil.randomInt(favorites.size()));
            }

            TextureRegion texRegion = entry.first;
            float width = entry.second.x;
            float height = entry.second.y;
            BezierPetal petal = new BezierPetal(texRegion, width, height, size, side);
            // 0.84 in the nearest band and 0.4 otherwise.
            petal.setScale(scale);
            swayingPetals.add(petal);
        }
    }

    private void createFallingPetals() {
        fallingPetals = new ArrayList<>();
        List<Pair<TextureRegion, PointF>> redPool = new ArrayList<>();
        List<Pair<TextureRegion, PointF>> pinkPool = new ArrayList<>();

        redPetalsTexture = programFactory.loadResource(R.drawable.f4_red_petals);
        // Sizes are pixel sizes divided by 800: 757/800 ≈ 0.9462 and 923/800 ≈ 1.1537, and the
        // pink width is 850/800 = 1.0625.
        redPool.add(new Pair<>(toTextureRegion(redPetalsTexture, 0, 0, 800, 757), new PointF(1, 0.9462f)));
        redPool.add(new Pair<>(toTextureRegion(redPetalsTexture, 800, 0, 800, 923), new PointF(1, 1.1537f)));
        redPool.add(new Pair<>(toTextureRegion(redPetalsTexture, 0, 923, 800, 898), new PointF(1, 1.1225f)));

        pinkPetalsTexture = programFactory.loadResource(R.drawable.f4_pink_petals);
        pinkPool.add(new Pair<>(toTextureRegion(pinkPetalsTexture, 0, 0, 850, 841), new PointF(1.0625f, 1.0512f)));
        pinkPool.add(new Pair<>(toTextureRegion(pinkPetalsTexture, 850, 0, 850, 861), new PointF(1.0625f, 1.0762f)));
        pinkPool.add(new Pair<>(toTextureRegion(pinkPetalsTexture, 0, 861, 850, 846), new PointF(1.0625f, 1.0575f)));

        redBatch = new SpriteBatch(positionLoc, texCoordLoc, colorLoc);
        // Capacities match the loop counts below, 3 red and 6 pink.
        redBatch.setCapacity(3);
        pinkBatch = new SpriteBatch(positionLoc, texCoordLoc, colorLoc);
        pinkBatch.setCapacity(6);

        for (int i = 0; i < 3; i++) {
            // the third red petal reuses the first region
            int index = i == 2 ? 0 : i;
            addPetal(fallingPetals, redPool, index, redBatch);
        }
        for (int i = 0; i < 6; i++) {
            // Pink regions are picked at random with the pool size as the upper bound, so the same
            // region can appear more than once.
            int petalIndex = RandomUtil.randomInt(0, pinkPool.size());
            addPetal(fallingPetals, pinkPool, petalIndex, pinkBatch);
        }
    }
}
