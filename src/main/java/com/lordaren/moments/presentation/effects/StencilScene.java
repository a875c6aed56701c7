/*
 * Renders a scene in which the photo or camera frame shows only inside a stencil mask. Around it
 * are a full-view background, a ripple or static overlay, and atlas particles drawn in
 * SpriteBatches. prepareScene builds the stencil program and the Rippler. onSizeChanged loads the
 * textures and builds the sparkle, petal and ring batches, and onSizeSet builds the flakes.
 * drawFrame draws the layers in a fixed order and then advances them, following the camera
 * controller's switches for objects and background effects. Each time the sweep ring reaches its
 * swing limit, a burst of petals is spawned.
 */
package com.lordaren.moments.presentation.effects;

import android.graphics.PointF;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.util.Pair;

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

public class StencilScene extends BaseRenderer {

    /**
     * -1 means the stencil program is not built yet. prepareScene builds it only then, and
     * releaseScene puts the -1 back after deleting it.
     */
    private int program = -1, uProjTrans = -1, aPosition = -1, aColor = -1, aTexCoord = -1;

    /**
     * Null before the first onSizeChanged and after releaseScene; onSizeChanged uses that to
     * decide whether there are old textures to delete.
     */
    private TextureInfo atlasTexture;

    /**
     * Each pair holds an atlas region and the sprite's width and height. createPairs sets them and
     * spawnPetals reads them.
     */
    private Pair<TextureRegion, PointF> leftPair;
    private Pair<TextureRegion, PointF> rightPair;
    private Pair<TextureRegion, PointF> centerPair;

    private Sprite2 backgroundSprite;

    private Sprite2 overlaySprite;

    private Rippler rippler;

    private Sprite2 stencilMask;

    // 旋转环
    private SweepRing sweepRing;

    private List<Sparkle> sparkles;
    private SpriteBatch pointBatch;

    private List<Petal> petals;
    private SpriteBatch petalBatch;

    private List<CurvedFlake> flakes;
    private SpriteBatch flakeBatch;

    private List<Petal> finishedPetals;

    private SpriteBatch sweepBatch;

    /**
     * The stencil mask is drawn with its own program, so its own attribute and uniform locations
     * are cached here, and drawFrame passes those instead of the main program's.
     */
    private void prepareStencilProgram() {
        program = programFactory.createProgramFromShaders(R.raw.vertex_shader, R.raw.stencil_fragment_shader);

        aPosition = GLES20.glGetAttribLocation(program, "a_position");
        GlUtil.checkLocation(aPosition, "a_position");
        GLES20.glEnableVertexAttribArray(aPosition);

        aColor = GLES20.glGetAttribLocation(program, "a_color");
        GlUtil.checkLocation(aColor, "a_color");
        GLES20.glEnableVertexAttribArray(aColor);

        aTexCoord = GLES20.glGetAttribLocation(program, "a_texCoord");
        GlUtil.checkLocation(aTexCoord, "a_texCoord");
        GLES20.glEnableVertexAttribArray(aTexCoord);

        uProjTrans = GLES20.glGetUniformLocation(program, "u_projTrans");
        GlUtil.checkLocation(uProjTrans, "u_projTrans");
    }

    /**
     * The mask is sized as a fraction of the view and placed at the offset getters. A view width
     * of 2 would give 2 × 0.363 = 0.726. Its texture is loaded again on every call, which is why
     * onSizeChanged deletes the old one.
     */
    private void createStencilMask() {
        TextureInfo info = programFactory.loadResource(R.drawable.f19_stencil);
        TextureRegion region = new TextureRegion(
                info.textureId,
                info.width,
                info.height,
                0.f, 0.f,
                info.width, info.height);
        float w = getWidthRatio() * getViewWidth();
        float h = getHeightRatio() * getViewHeight();
        stencilMask = new Sprite2(region, w, h);
        stencilMask.setPosition(getOffsetX(), getOffsetY(), -1.f);
    }

    /**
     * Each size is the last two region arguments times 0.00125, e.g. 130 × 0.00125 = 0.1625 and 72
     * × 0.00125 = 0.09. The sparkle and flake regions use the same scale.
     */
    private void createPairs(TextureInfo info) {
        // 边上标志
        TextureRegion textureRegion = toTextureRegion(info, 180, 0, 130, 72);
        PointF size = new PointF(0.1625f, 0.09f);
        leftPair = new Pair<>(textureRegion, size);
        textureRegion = toTextureRegion(info, 60, 0, 120, 71);
        size = new PointF(0.150f, 0.0887f);
        rightPair = new Pair<>(textureRegion, size);
        textureRegion = toTextureRegion(info, 0, 0, 60, 63);
        size = new PointF(0.075f, 0.0787f);
        centerPair = new Pair<>(textureRegion, size);
    }

    /**
     * Runs when the sweep ring hits its limit. It adds at least 1 and at most 4 centre petals
     * spinning within ±225, then at least 7 and at most 13 side petals at scale 0.95 spinning
     * within ±180. All start at (1, 1), and one burst adds at most 17 to the 100-slot batch.
     */
    private void spawnPetals() {
        int numbers = RandomUtil.randomInt(1, 4);
        for (int i = 0; i < numbers; i++) {
            TextureRegion textureRegion = centerPair.first;
            float width = centerPair.second.x;
            float height = centerPair.second.y;
            Petal petal = new Petal(textureRegion, width, height, 1.f, 1.f, -225.f, 225.f);
            petals.add(petal);
            petalBatch.add(petal);
        }

        numbers = RandomUtil.randomInt(7, 13);
        for (int i = 0; i < numbers; i++) {
            // The right-side region is used only when randomInt(6) returns 0; any other result
            // uses the left.
            boolean whichSide = RandomUtil.randomInt(6) == 0;
            Pair<TextureRegion, PointF> pair = whichSide ? rightPair : leftPair;
            TextureRegion textureRegion = pair.first;
            float width = pair.second.x;
            float height = pair.second.y;
            Petal petal = new Petal(textureRegion, width, height, 1.f, 1.f, -180.f, 180.f);
            petal.setScale(0.95f);
            petals.add(petal);
            petalBatch.add(petal);
        }
    }

    private List<Sparkle> createSparkles(Pair<TextureRegion, PointF> pair, int number, float min, float max) {
        List<Sparkle> patternList = new ArrayList<>();
        for (int i = 0; i < number; i++) {
            TextureRegion region = pair.first;
            float width = pair.second.x;
            float height = pair.second.y;
            Sparkle pattern = new Sparkle(region, width, height);
            pattern.setScale(RandomUtil.randomFloat(min, max));
            patternList.add(pattern);
        }
        return patternList;
    }

    /**
     * Eight regions with 14 sparkles each give 112, and that number sets the point batch capacity.
     * The first four are 100 × 100 regions scaled 0.65 to 0.95; the last four are 90 × 87 regions
     * scaled 0.5 to 0.8.
     */
    private void createSparkleSprites(TextureInfo info) {
        List<Pair<TextureRegion, PointF>> pairList = new ArrayList<>(8);

        TextureRegion textureRegion = toTextureRegion(info, 100, 100, 100, 100);
        PointF size = new PointF(0.125f, 0.125f);
        pairList.add(new Pair<>(textureRegion, size));

        textureRegion = toTextureRegion(info, 0, 100, 100, 100);
        size = new PointF(0.125f, 0.125f);
        pairList.add(new Pair<>(textureRegion, size));

        textureRegion = toTextureRegion(info, 670, 0, 100, 100);
        size = new PointF(0.125f, 0.125f);
        pairList.add(new Pair<>(textureRegion, size));

        textureRegion = toTextureRegion(info, 770, 0, 100, 100);
        size = new PointF(0.125f, 0.125f);
        pairList.add(new Pair<>(textureRegion, size));

        textureRegion = toTextureRegion(info, 310, 0, 90, 87);
        size = new PointF(0.1125f, 0.1087f);
        pairList.add(new Pair<>(textureRegion, size));

        textureRegion = toTextureRegion(info, 490, 0, 90, 87);
        size = new PointF(0.1125f, 0.1087f);
        pairList.add(new Pair<>(textureRegion, size));

        textureRegion = toTextureRegion(info, 400, 0, 90, 87);
        size = new PointF(0.1125f, 0.1087f);
        pairList.add(new Pair<>(textureRegion, size));

        textureRegion = toTextureRegion(info, 580, 0, 90, 87);
        size = new PointF(0.1125f, 0.1087f);
        pairList.add(new Pair<>(textureRegion, size));

        sparkles = new ArrayList<>();

        int i;
        // 前4个大光点
        for (i = 0; i < 4; i++) {
            Pair<TextureRegion, PointF> pair = pairList.get(i);
            List<Sparkle> list = createSparkles(pair, 14, 0.65f, 0.95f);
            sparkles.addAll(list);
        }

        // 后4个小光点
        for (; i < pairList.size(); i++) {
            Pair<TextureRegion, PointF> pair = pairList.get(i);
            List<Sparkle> list = createSparkles(pair, 14, 0.5f, 0.8f);
            sparkles.addAll(list);
        }
    }

    /**
     * The overlay covers the whole view and is drawn only while the ripple effect is off.
     */
    private void createOverlay() {
        TextureInfo info = programFactory.loadResource(R.drawable.f19_overlay);
        TextureRegion region = new TextureRegion(
                info.textureId,
                info.width,
                info.height,
                0.f, 0.f,
                info.width, info.height
        );

        float w = getViewWidth();
        float h = getViewHeight();
        overlaySprite = new Sprite2(region, w, h);
        overlaySprite.setPosition(0.f, 0.f, -1.f);
    }

    /**
     * All ten regions share a height of 0.2, which is 160 × 0.00125. Twenty flakes each take a
     * random region and a scale from 0.5 to 0.7. They all share one direction drawn once per call,
     * so each onSizeSet may reverse the whole flow.
     */
    private void createFlakes(TextureInfo info) {
        List<Pair<TextureRegion, PointF>> pairList = new ArrayList<>();
        TextureRegion textureRegion = toTextureRegion(info, 523, 100, 176, 160);
        // 0.22
        PointF size = new PointF(0.2200f, 0.2000f);
        pairList.add(new Pair<>(textureRegion, size));

        textureRegion = toTextureRegion(info, 357, 100, 166, 160);
        // 0.2075
        size = new PointF(0.2075f, 0.2000f);
        pairList.add(new Pair<>(textureRegion, size));

        textureRegion = toTextureRegion(info, 0, 420, 177, 160);
        // 0.2212
        size = new PointF(0.2212f, 0.2000f);
        pairList.add(new Pair<>(textureRegion, size));

        textureRegion = toTextureRegion(info, 664, 260, 163, 160);
        // 0.2037
        size = new PointF(0.2037f, 0.2000f);
        pairList.add(new Pair<>(textureRegion, size));

        textureRegion = toTextureRegion(info, 341, 260, 164, 160);
        // 0.205
        size = new PointF(0.2050f, 0.2000f);
        pairList.add(new Pair<>(textureRegion, size));

        textureRegion = toTextureRegion(info, 699, 100, 168, 160);
        // 0.21
        size = new PointF(0.2100f, 0.2000f);
        pairList.add(new Pair<>(textureRegion, size));

        textureRegion = toTextureRegion(info, 0, 260, 172, 160);
        // 0.215
        size = new PointF(0.2150f, 0.2000f);
        pairList.add(new Pair<>(textureRegion, size));

        textureRegion = toTextureRegion(info, 172, 260, 169, 160);
        // 0.2112
        size = new PointF(0.2112f, 0.2000f);
        pairList.add(new Pair<>(textureRegion, size));

        textureRegion = toTextureRegion(info, 505, 260, 159, 160);
        // 0.1987
        size = new PointF(0.1987f, 0.2000f);
        pairList.add(new Pair<>(textureRegion, size));

        textureRegion = toTextureRegion(info, 200, 100, 157, 160);
        // 0.1962
        size = new PointF(0.1962f, 0.2000f);
        pairList.add(new Pair<>(textureRegion, size));

        flakes = new ArrayList<>();

        // 整体朝向
        boolean whichSide = RandomUtil.randomBoolean();
        for (int i = 0; i < 20; i++) {
            int index = RandomUtil.randomInt(pairList.size());
            Pair<TextureRegion, PointF> pair = pairList.get(index);
            TextureRegion region = pair.first;
            float width = pair.second.x;
            float height = pair.second.y;
            CurvedFlake flake = new CurvedFlake(region, width, height, whichSide);
            flake.setScale(RandomUtil.randomFloat(0.5f, 0.7f));
            flakes.add(flake);
        }
    }

    private void createBackground() {
        TextureInfo info = programFactory.loadResource(R.drawable.f19_background);
        TextureRegion region = new TextureRegion(
                info.textureId,
                info.width,
                info.height,
                0.f, 0.f,
                info.width, info.height
        );
        float w = getViewWidth();
        float h = getViewHeight();
        backgroundSprite = new Sprite2(region, w, h);
        backgroundSprite.setPosition(0.f, 0.f, -1.f);
    }

    /**
     * The ring uses 1/540 per pixel instead of 0.00125: 595 / 540 ≈ 1.1018 and 504 / 540 ≈ 0.9333.
     */
    private void createSweepRing(TextureInfo info) {
        TextureRegion textureRegion = toTextureRegion(info, 177, 420, 595, 504);
        sweepRing = new SweepRing(textureRegion, 1.1018f, 0.9333f);
        sweepRing.setPosition(0.86f, 0.67f, -1.f);
    }

    @Override
    protected void onSizeChanged(int width, int height) {
        // Must be loaded before the create calls below, which cut their regions from it. onSizeSet
        // also reads it. The previous one, and the mask, background and overlay loaded with it, are
        // deleted first.
        if (atlasTexture != null) {
            // All three sprites are non-null here because they are created in the same call that
            // first set atlasTexture.
            GLES20.glDeleteTextures(4, new int[]{atlasTexture.textureId, stencilMask.getRegion().getTextureId(),
                    backgroundSprite.getRegion().getTextureId(), overlaySprite.getRegion().getTextureId()}, 0);
        }
        atlasTexture = programFactory.loadResource(R.drawable.f19_atlas);

        createStencilMask();

        createBackground();

        createOverlay();

        createSparkleSprites(atlasTexture);
        // positionLoc, texCoordLoc and colorLoc are the main program's, so every batch is drawn
        // with mainProgram in use.
        pointBatch = new SpriteBatch(positionLoc, texCoordLoc, colorLoc);
        pointBatch.setCapacity(sparkles.size());
        pointBatch.addAll(sparkles);

        createPairs(atlasTexture);
        // A new list each time, so petals still falling are dropped when the size changes.
        petals = new ArrayList<>();
        finishedPetals = new ArrayList<>();

        petalBatch = new SpriteBatch(positionLoc, texCoordLoc, colorLoc);
        // Starts empty; spawnPetals fills it when the sweep ring reaches a limit.
        petalBatch.setCapacity(100);

        createSweepRing(atlasTexture);
        sweepBatch = new SpriteBatch(positionLoc, texCoordLoc, colorLoc);
        sweepBatch.setCapacity(1);
        sweepBatch.add(sweepRing);
    }

    @Override
    protected void onSizeSet(int width, int height) {
        super.onSizeSet(width, height);
        rippler.resetHeightMaps();
        // Needs the atlas that onSizeChanged loaded.
        createFlakes(atlasTexture);
        flakeBatch = new SpriteBatch(positionLoc, texCoordLoc, colorLoc);
        flakeBatch.setCapacity(flakes.size());
        flakeBatch.addAll(flakes);
    }

    @Override
    public void setupScene(TextureInfo info, int width, int height) {
        super.setupScene(info, width, height);
        // The rippler gets the same overlay drawable that createOverlay loads, and drawFrame draws
        // one or the other.
        rippler.initialize(width, height, R.drawable.f19_overlay);
    }

    /**
     * offset is the elapsed nanoseconds handed to every update. Each layer is drawn before it is
     * updated, so a frame shows the state left by the previous call.
     */
    @Override
    public void drawFrame(long offset, SurfaceTexture cameraTexture) {
        // 清除颜色和模版缓冲
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_STENCIL_BUFFER_BIT);

        boolean playParticles = cameraController.isObjectsEnabled();
        boolean playRipple = cameraController.isBackgroundEffectsEnabled();

        GLES20.glUseProgram(mainProgram);
        // 绘制背景
        backgroundSprite.draw(projTransLoc, projectionMatrix, positionLoc, texCoordLoc, colorLoc);

        // 启动模版测试
        GLES20.glEnable(GLES20.GL_STENCIL_TEST);
        // 不影响颜色缓冲
        GLES20.glColorMask(false, false, false, false);
        // GL_ALWAYS with GL_REPLACE writes 1 wherever the mask program outputs a fragment, and the
        // closed color mask keeps it invisible.
        GLES20.glStencilFunc(GLES20.GL_ALWAYS, 1, 0xFF);
        GLES20.glStencilOp(GLES20.GL_KEEP, GLES20.GL_KEEP, GLES20.GL_REPLACE);

        // 写入模版
        GLES20.glUseProgram(program);
        stencilMask.draw(uProjTrans, projectionMatrix, aPosition, aTexCoord, aColor);

        // 允许渲染
        GLES20.glColorMask(true, true, true, true);
        // 模版测试已经配置，只用判断相等就可以
        GLES20.glStencilFunc(GLES20.GL_EQUAL, 1, 0xFF);
        // When the test is enabled again later, only pixels marked 1 pass, and the stencil stays
        // unchanged.
        GLES20.glStencilOp(GLES20.GL_KEEP, GLES20.GL_KEEP, GLES20.GL_KEEP);

        // disable stencil test
        GLES20.glDisable(GLES20.GL_STENCIL_TEST);

        // Either layer covers the whole view, because the stencil test is off.
        if (playRipple) {
            rippler.draw();
        } else {
            GLES20.glUseProgram(mainProgram);
            // 绘制 overlay
            overlaySprite.draw(projTransLoc, projectionMatrix, positionLoc, texCoordLoc, colorLoc);
        }

        // Sparkles sit behind the masked image. They are neither drawn nor moved while objects are
        // disabled.
        if (playParticles) {
            GLES20.glUseProgram(mainProgram);
            // bind atlas texture
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, atlasTexture.textureId);
            // draw sparkle batch
            pointBatch.draw(projTransLoc, projectionMatrix);
            for (Sparkle sparkle : sparkles) {
                sparkle.update(offset);
            }
        }

        // enable stencil test
        GLES20.glEnable(GLES20.GL_STENCIL_TEST);

        // With the stencil test on, the image or camera frame shows only inside the mask.
        if (source == BaseRenderer.SourceType.IMAGE) {
            GLES20.glUseProgram(mainProgram);
            drawImageSprite();
        } else {
            drawCameraFrame(cameraTexture);
        }

        // disable stencil test
        GLES20.glDisable(GLES20.GL_STENCIL_TEST);

        GLES20.glUseProgram(mainProgram);
        // bind atlas texture
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, atlasTexture.textureId);

        // Flakes follow the background-effects switch, not the objects switch.
        if (playRipple) {
            flakeBatch.draw(projTransLoc, projectionMatrix);
            for (CurvedFlake flake : flakes) {
                flake.update(offset);
            }
        }

        if (playParticles) {
            // draw petal batch
            petalBatch.draw(projTransLoc, projectionMatrix);
            // Finished petals are removed after the loop, because removing from an ArrayList
            // inside its for-each would throw ConcurrentModificationException.
            for (Petal petal : petals) {
                petal.update(offset);
                if (petal.getFinished()) {
                    finishedPetals.add(petal);
                }
            }
            if (!finishedPetals.isEmpty()) {
                petals.removeAll(finishedPetals);
                petalBatch.removeAll(finishedPetals);
                finishedPetals.clear();
            }
        }
        // The ring is drawn every frame but only moves while objects are enabled.
        sweepBatch.draw(projTransLoc, projectionMatrix);

        if (playParticles) {
            sweepRing.update(offset);
            // hitLimit is cleared right after spawning, so each swing limit gives one burst.
            if (sweepRing.getHitLimit()) {
                // 摇摆旋转的花瓣
                spawnPetals();
                sweepRing.setHitLimit(false);
            }
        }
    }

    /**
     * The stencil program is built only if none exists. A new Rippler is made on every call, and
     * setupScene, onSizeSet and releaseScene use it, so this call must come first.
     */
    @Override
    public void prepareScene() {
        super.prepareScene();

        if (program == -1) {
            prepareStencilProgram();
        }

        rippler = new Rippler();
        rippler.setResourceManager(programFactory);
    }

    /**
     * Setting atlasTexture to null stops a later onSizeChanged from deleting the same four
     * textures again.
     */
    @Override
    public void releaseScene() {
        super.releaseScene();

        rippler.releaseProgram();

        GLES20.glDeleteProgram(program);
        program = -1;

        if (atlasTexture != null) {
            GLES20.glDeleteTextures(4, new int[]{atlasTexture.textureId, stencilMask.getRegion().getTextureId(),
                    backgroundSprite.getRegion().getTextureId(), overlaySprite.getRegion().getTextureId()}, 0);
            GlUtil.checkGlError("Release " + getClass().getSimpleName());
            atlasTexture = null;
        }
    }

    /**
     * These four values size the stencil mask as fractions of the view and give its position, all
     * read in createStencilMask.
     */
    @Override
    protected float getWidthRatio() {
        return 0.363f;
    }

    @Override
    protected float getHeightRatio() {
        return 0.423f;
    }

    @Override
    protected float getOffsetX() {
        return -0.144f;
    }

    @Override
    protected float getOffsetY() {
        return -0.105f;
    }

    @Override
    public boolean isReadyForCamera() {
        return true;
    }
}
