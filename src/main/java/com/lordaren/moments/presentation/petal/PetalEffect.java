/*
 * Renders a layered scene: a frame sprite, a field of blossoms, the image or camera frame cut out
 * by a stencil mask, then a swinging twirl, drifting sprites and two falling petals on top.
 * onSizeChanged loads the mask and the atlas and rebuilds every animated object from regions of
 * that atlas. drawFrame writes the mask into the stencil buffer with colour writes off, then draws
 * each layer and advances it by the elapsed time. drawFrame starts one petal only when both are
 * stopped. prepareScene builds the mask program once and picks the drift direction; releaseScene
 * deletes the program and the textures.
 */
package com.lordaren.moments.presentation.petal;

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
import com.lordaren.moments.presentation.scene.CurveFadeAnimation;

import java.util.ArrayList;
import java.util.List;

public class PetalEffect extends BaseRenderer {

    /**
     * Program and locations used only to draw the mask. A value of -1 means the program is not
     * built, which prepareScene checks.
     */
    private int program = -1;
    private int projTransLocation = -1;
    private int positionLocation = -1;
    private int colorLocation = -1;
    private int texCoordLocation = -1;

    /**
     * Atlas texture shared by every batch and both petals. While it is non-null, its texture and
     * the mask texture are deleted on the next size change or release.
     */
    private TextureInfo atlas;

    private SpriteBatch twirlBatch;
    private SpriteBatch blossomBatch;
    private SpriteBatch driftBatch;

    private Twirl twirl;
    private List<CurveFadeAnimation> blossoms;
    private List<Drift> drifts;
    private Sprite2 stencil;
    private Petal frontPetals;
    private Petal backPetals;
    /**
     * Picked in prepareScene. Every Drift built afterwards starts on the right when this is true.
     */
    private boolean mirrored;
    /**
     * Decides which petal starts next. It is read for the start delays and picked again after each
     * start.
     */
    private boolean swapPetals;
    /**
     * Guards starting a petal and picking swapPetals again.
     */
    private final Object lock = new Object();

    /**
     * Makes count blossoms from the same region and size, and each one gets its own random 8–10 s
     * delay.
     */
    private List<CurveFadeAnimation> createBlossoms(Pair<TextureRegion, PointF> pair, int count, float scale) {
        List<CurveFadeAnimation> blossoms = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            CurveFadeAnimation blossom = new CurveFadeAnimation(
                    pair.first,
                    pair.second.x,
                    pair.second.y);

            blossom.setSpeedRange(0.09f, 0.12f);
            blossom.setScale(scale);
            blossom.setDelay(RandomUtil.randomInt(8000, 10000));
            blossoms.add(blossom);
        }

        return blossoms;
    }

    /**
     * Builds the mask program from the shared vertex shader and the stencil fragment shader. It
     * then looks up and checks each attribute and the projection uniform; these are the locations
     * that stencil.draw receives in drawFrame.
     */
    private void prepareStencilProgram() {
        program = programFactory.createProgramFromShaders(
                R.raw.vertex_shader,
                R.raw.stencil_fragment_shader);

        // 定位小图写入位置/图片/色彩变量
        positionLocation = GLES20.glGetAttribLocation(program, "a_position");
        GlUtil.checkLocation(positionLocation, "a_position");
        GLES20.glEnableVertexAttribArray(positionLocation);
        colorLocation = GLES20.glGetAttribLocation(program, "a_color");
        GlUtil.checkLocation(colorLocation, "a_color");
        GLES20.glEnableVertexAttribArray(colorLocation);
        texCoordLocation = GLES20.glGetAttribLocation(program, "a_texCoord");
        GlUtil.checkLocation(texCoordLocation, "a_texCoord");
        GLES20.glEnableVertexAttribArray(texCoordLocation);
        projTransLocation = GLES20.glGetUniformLocation(program, "u_projTrans");
        GlUtil.checkLocation(projTransLocation, "u_projTrans");
    }

    /**
     * The last swayCount drifts of each group sway. With count 8 and swayCount 3, indices 5, 6 and
     * 7 sway, giving 11 swaying drifts out of 30 in loadDrifts.
     */
    private void createDrifts(Pair<TextureRegion, PointF> pair, int count, int swayCount) {
        for (int i = 0; i < count; i++) {
            drifts.add(new Drift(
                    pair.first,
                    pair.second.x,
                    pair.second.y,
                    mirrored, i >= count - swayCount));
        }
    }

    /**
     * The mask covers its whole texture. It is sized as the width and height ratios times the view
     * size and placed at the two offsets, at depth -1.
     */
    private void createStencil() {
        TextureInfo info = programFactory.loadResource(R.drawable.f12_stencil);
        int orgWidth = info.width;
        int orgHeight = info.height;
        TextureRegion region = new TextureRegion(info.textureId, orgWidth, orgHeight,
                0, 0, orgWidth, orgHeight);
        float widthRatio = getWidthRatio() * getViewWidth();
        float heightRatio = getHeightRatio() * getViewHeight();
        stencil = new Sprite2(region, widthRatio, heightRatio);
        stencil.setPosition(getOffsetX(), getOffsetY(), -1f);
    }

    /**
     * Builds 110 blossoms from four regions, 40 each of the two larger and 15 each of the two
     * smaller, in one batch sized to hold them all.
     */
    private void loadBlossoms(TextureInfo info) {
        // 0 424 89 91 0.1112
        Pair<TextureRegion, PointF> blossomA = new Pair<>(toTextureRegion(
                info, 0, 424, 89, 91),
                new PointF(0.1112f, 0.1137f));

        // 89 424 89 91
        Pair<TextureRegion, PointF> blossomB = new Pair<>(toTextureRegion(
                info, 89, 424, 89, 91),
                new PointF(0.1112f, 0.1137f));

        // 178 424 67 68
        Pair<TextureRegion, PointF> blossomC = new Pair<>(toTextureRegion(
                info, 178, 424, 67, 68),
                new PointF(0.0837f, 0.085f));

        // 245 424 67 67
        Pair<TextureRegion, PointF> blossomD = new Pair<>(toTextureRegion(
                info, 245, 424, 67, 67),
                new PointF(0.0837f, 0.0837f));

        blossoms = new ArrayList<>();
        blossoms.addAll(createBlossoms(blossomA, 40, 0.85f));
        blossoms.addAll(createBlossoms(blossomB, 40, 0.85f));
        blossoms.addAll(createBlossoms(blossomC, 15, 0.7f));
        blossoms.addAll(createBlossoms(blossomD, 15, 0.7f));
        // The batch uses the base class's main-program locations, not the locations of the mask
        // program.
        blossomBatch = new SpriteBatch(positionLoc, texCoordLoc, colorLoc);
        blossomBatch.setCapacity(blossoms.size());
        blossomBatch.addAll(blossoms);
    }

    private void loadFrontPetals(TextureInfo info) {
        int atlasSize = info.scale;

        // 0 214 225 210 0.2812
        TextureRegion region = toTextureRegion(
                info, 0, 214, 225, 210);

        List<Frame> petalFrames = new ArrayList<>();

        // Each frame's coordinates are the listed numbers divided by info.scale with integer
        // division; the front petal has ten frames.
        petalFrames.add(new Frame(petalFrames.size(), 900 / atlasSize, 0 / atlasSize));
        petalFrames.add(new Frame(petalFrames.size(), 1125 / atlasSize, 0 / atlasSize));
        petalFrames.add(new Frame(petalFrames.size(), 1350 / atlasSize, 0 / atlasSize));

        petalFrames.add(new Frame(petalFrames.size(), 0 / atlasSize, 214 / atlasSize));
        petalFrames.add(new Frame(petalFrames.size(), 225 / atlasSize, 214 / atlasSize));
        petalFrames.add(new Frame(petalFrames.size(), 450 / atlasSize, 214 / atlasSize));
        petalFrames.add(new Frame(petalFrames.size(), 675 / atlasSize, 214 / atlasSize));
        petalFrames.add(new Frame(petalFrames.size(), 900 / atlasSize, 214 / atlasSize));
        petalFrames.add(new Frame(petalFrames.size(), 1125 / atlasSize, 214 / atlasSize));
        petalFrames.add(new Frame(petalFrames.size(), 1350 / atlasSize, 214 / atlasSize));

        // Not turning, so this petal never follows its path's heading. swapPetals decides which
        // petal waits 3–5 s at the start.
        frontPetals = new GlidingPetal(region, petalFrames, 0.2812f, 0.2625f, false);
        frontPetals.setDelay(swapPetals ? RandomUtil.randomInt(3000, 5000) : 0);
    }

    private void loadBackPetals(TextureInfo info) {
        int atlasSize = info.scale;

        // 0 214 225 214 0.2812
        TextureRegion region = toTextureRegion(
                info, 0, 214, 225, 214);

        List<Frame> petalFrames = new ArrayList<>();

        petalFrames.add(new Frame(petalFrames.size(), 0 / atlasSize, 0 / atlasSize));
        petalFrames.add(new Frame(petalFrames.size(), 225 / atlasSize, 0 / atlasSize));
        petalFrames.add(new Frame(petalFrames.size(), 450 / atlasSize, 0 / atlasSize));
        petalFrames.add(new Frame(petalFrames.size(), 675 / atlasSize, 0 / atlasSize));

        // Turning, so this petal is rotated toward the path ahead. All four of its frames sit at y
        // 0.
        backPetals = new Petal(region, petalFrames, 0.2812f, 0.2675f, true);
        // Exactly one petal gets zero delay, and it is the one drawFrame starts first, because
        // both read the same swapPetals value.
        backPetals.setDelay(swapPetals ? 0 : RandomUtil.randomInt(3000, 5000));
    }

    private void loadDrifts(TextureInfo info) {
        // 785 424 192 210 0.2400
        Pair<TextureRegion, PointF> driftA = new Pair<>(toTextureRegion(
                info, 785, 424, 192, 210),
                new PointF(0.24f, 0.2625f));

        // 977 424 192 237 0.2400
        Pair<TextureRegion, PointF> driftB = new Pair<>(toTextureRegion(
                info, 977, 424, 192, 237),
                new PointF(0.24f, 0.2962f));

        // 1169 424 74 213 0.0925
        Pair<TextureRegion, PointF> driftC = new Pair<>(toTextureRegion(
                info, 1169, 424, 74, 213),
                new PointF(0.0925f, 0.2662f));

        // 1243 424 74 122 0.0925
        Pair<TextureRegion, PointF> driftD = new Pair<>(toTextureRegion(
                info, 1243, 424, 74, 122),
                new PointF(0.0925f, 0.1525f));

        // 1317 424 52 173 0.0650
        Pair<TextureRegion, PointF> driftE = new Pair<>(toTextureRegion(
                info, 1317, 424, 52, 173),
                new PointF(0.065f, 0.2162f));

        // 1369 424 192 226 0.2400
        Pair<TextureRegion, PointF> driftF = new Pair<>(toTextureRegion(
                info, 1369, 424, 192, 226),
                new PointF(0.24f, 0.2825f));

        // Rebuilt on every size change, replacing the drifts and the batch from an earlier size.
        drifts = new ArrayList<>();

        createDrifts(driftA, 8, 3);
        createDrifts(driftB, 8, 2);
        createDrifts(driftC, 8, 3);
        createDrifts(driftD, 2, 1);
        createDrifts(driftE, 2, 1);
        createDrifts(driftF, 2, 1);
        driftBatch = new SpriteBatch(positionLoc, texCoordLoc, colorLoc);
        driftBatch.setCapacity(drifts.size());
        driftBatch.addAll(drifts);
    }

    private void loadTwirl(TextureInfo info) {
        // 312 424 473 999
        TextureRegion twirlRegion = toTextureRegion(
                info, 312, 424, 473, 999);

        twirl = new Twirl(twirlRegion, 0.8759f, 1.85f);

        twirl.setPosition(-0.45f, -0.1f , -1f);

        twirlBatch = new SpriteBatch(positionLoc, texCoordLoc, colorLoc);
        twirlBatch.setCapacity(1);
        twirlBatch.add(twirl);
    }

    @Override
    protected void onSizeChanged(int width, int height) {
        // The atlas must be loaded before the loaders that cut regions from it. swapPetals must be
        // chosen before the two petal loaders, whose delays depend on it. The atlas and mask of an
        // earlier size are deleted first.
        if (atlas != null) {
            // Both ids are deleted in one call. stencil is always set when atlas is, because
            // createStencil runs before the atlas is loaded.
            GLES20.glDeleteTextures(2, new int[]{atlas.textureId, stencil.getRegion().getTextureId()}, 0);
        }
        createStencil();
        atlas = programFactory.loadResource(R.drawable.f12_atlas);
        loadBlossoms(atlas);
        swapPetals = RandomUtil.randomBoolean();
        loadFrontPetals(atlas);
        loadBackPetals(atlas);
        loadDrifts(atlas);
        loadTwirl(atlas);
    }

    @Override
    public void drawFrame(long nanos, SurfaceTexture surfaceTexture) {
        // Clearing the stencil buffer on each frame lets the mask be written again from scratch.
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_STENCIL_BUFFER_BIT);
        GLES20.glUseProgram(mainProgram);
        drawFrameSprite();

        // 启用模板测试
        GLES20.glEnable(GLES20.GL_STENCIL_TEST);

        // 禁止写入颜色
        GLES20.glColorMask(false, false, false, false);

        // 设置模板测试条件和stencil op
        GLES20.glStencilFunc(GLES20.GL_ALWAYS, 1, 0xff);
        // With ALWAYS, and REPLACE when the depth test passes, each mask fragment that reaches the
        // stencil stage writes 1.
        GLES20.glStencilOp(GLES20.GL_KEEP, GLES20.GL_KEEP, GLES20.GL_REPLACE);

        // 向模板缓冲点击写入图像
        GLES20.glUseProgram(program);
        stencil.draw(projTransLocation, projectionMatrix, positionLocation, texCoordLocation, colorLocation);

        // 再次启用颜色写入
        GLES20.glColorMask(true, true, true, true);
        // From here on, only pixels whose stencil value is 1 pass, which confines the image or
        // camera frame to the mask.
        GLES20.glStencilFunc(GLES20.GL_EQUAL, 1, 0xff);
        GLES20.glStencilOp(GLES20.GL_KEEP, GLES20.GL_KEEP, GLES20.GL_KEEP);

        if (cameraController.isObjectsEnabled()) {
            // Blossoms are drawn with the test off so they can cover the full view; the test is
            // turned back on for the image.
            GLES20.glDisable(GLES20.GL_STENCIL_TEST);

            GLES20.glUseProgram(mainProgram);

            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, atlas.textureId);

            blossomBatch.draw(projTransLoc, projectionMatrix);
            // Blossoms are drawn before they are updated, so each update shows on the next frame.
            for (CurveFadeAnimation blossom : blossoms) {
                blossom.update(nanos);
            }

            GLES20.glEnable(GLES20.GL_STENCIL_TEST);
        }

        // Either source is drawn after the blossoms, so it covers them wherever the mask allows.
        if (source == SourceType.IMAGE) {
            GLES20.glUseProgram(mainProgram);
            drawImageSprite();
        } else {
            drawCameraFrame(surfaceTexture);
        }

        GLES20.glDisable(GLES20.GL_STENCIL_TEST);

        GLES20.glUseProgram(mainProgram);

        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, atlas.textureId);

        // The twirl is always drawn, but it swings only while objects are enabled.
        twirlBatch.draw(projTransLoc, projectionMatrix);
        if (cameraController.isObjectsEnabled()) {
            twirl.update(nanos);
        }

        if (cameraController.isObjectsEnabled()) {
            driftBatch.draw(projTransLoc, projectionMatrix);
            for (Drift drift : drifts) {
                drift.update(nanos);
            }

            GLES20.glUseProgram(mainProgram);

            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, atlas.textureId);

            // When neither petal is running, one is started. The current swapPetals chooses which,
            // and it is then picked again for the next start.
            if (backPetals.isStopped() && frontPetals.isStopped()) {
                synchronized (lock) {
                    Petal activatePetal = swapPetals ? backPetals : frontPetals;
                    activatePetal.setStopped(false);
                    swapPetals = RandomUtil.randomBoolean();
                }
            }

            // The back petal is drawn first, so the front petal lands on top; a stopped petal
            // draws nothing.
            backPetals.draw(projTransLoc, projectionMatrix, positionLoc, texCoordLoc, colorLoc);
            backPetals.update(nanos);
            frontPetals.draw(projTransLoc, projectionMatrix, positionLoc, texCoordLoc, colorLoc);
            frontPetals.update(nanos);
        }
    }

    @Override
    public void prepareScene() {
        super.prepareScene();
        // The mask program is kept across prepareScene calls until releaseScene sets program back
        // to -1.
        if (program == -1) {
            prepareStencilProgram();
        }
        // createDrifts reads this, so drifts built after this call move in the chosen direction.
        mirrored = RandomUtil.randomBoolean();
    }

    @Override
    public void releaseScene() {
        super.releaseScene();
        GLES20.glDeleteProgram(program);
        program = -1;
        // The mask is loaded with the atlas. The field is cleared, so a later size change does not
        // delete them again.
        if (atlas != null) {
            int[] textures = new int[]{atlas.textureId, stencil.getRegion().getTextureId()};
            GLES20.glDeleteTextures(2, textures, 0);
            GlUtil.checkGlError("Release " + getClass().getSimpleName());
            atlas = null;
        }
    }

    @Override
    protected TextureRegion createSourceRegion() {
        // The background texture becomes the source region at full size.
        TextureInfo info = programFactory.loadResource(R.drawable.f12_background);
        return new TextureRegion(info.textureId, info.width, info.height,
                0, 0, info.width, info.height);
    }

    /**
     * createStencil uses these two ratios and the two offsets to size and place the mask.
     */
    @Override
    protected float getWidthRatio() {
        return 0.85f;
    }

    @Override
    protected float getHeightRatio() {
        return 0.62f;
    }

    @Override
    protected float getOffsetX() {
        return 0.028f;
    }

    @Override
    protected float getOffsetY() {
        return 0.18f;
    }
}
