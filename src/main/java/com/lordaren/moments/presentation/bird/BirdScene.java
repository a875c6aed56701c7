/*
 * Renders the bird effects around the stencil-blur base: sparkles in onPreDraw, and feathers, two
 * dive birds, a Bezier flyer and two flocks in onAfterDraw. onSizeChanged loads the textures and
 * builds the sprites and batches; onSizeSet then builds the sparkles from mainTexture, which must
 * already be loaded. Each frame draws the current state first and then advances it by the elapsed
 * nanoseconds, and it only advances while cameraController reports objects enabled. One dive bird
 * is active at a time: when its first flap ends it spawns a burst of feathers, and when it is done
 * a bird is chosen again at random.
 */
package com.lordaren.moments.presentation.bird;

import android.graphics.PointF;
import android.opengl.GLES20;
import android.util.Pair;

import com.lordaren.moments.R;
import com.lordaren.moments.gl.GlUtil;
import com.lordaren.moments.graphics.AnimatedSprite;
import com.lordaren.moments.graphics.TextureRegion;
import com.lordaren.moments.graphics.sprite.SpriteBatch;
import com.lordaren.moments.math.RandomUtil;
import com.lordaren.moments.presentation.TextureInfo;
import com.lordaren.moments.presentation.scene.LoopingCurveAnimation;
import com.lordaren.moments.presentation.scene.StencilBlurRenderer;

import java.util.ArrayList;
import java.util.List;

/**
 * Scene that draws the animated bird effects.
 */
public class BirdScene extends StencilBlurRenderer {

    /**
     * Both flocks play a few frames of their own atlas and then pause; they are drawn every frame
     * but updated only while objects are enabled.
     */
    private FlipbookSprite topFlock;
    private FlipbookSprite bottomFlock;

    private TextureInfo topAtlas;
    private TextureInfo bottomAtlas;
    private TextureInfo mainTexture;

    /**
     * Each dive bird idles until restarted; resetDiveBird restarts one, and onAfterDraw updates
     * only the one selected by useLeftBird.
     */
    private WingFlapper leftDiveBird;
    private WingFlapper rightDiveBird;

    private BezierFlyer bezierFlyer;

    /**
     * finishedFeathers gathers feathers that finish during the update loop so they are removed
     * after it, since removing from feathers while iterating it would throw
     * ConcurrentModificationException.
     */
    private List<Feather> feathers;
    private List<Feather> finishedFeathers;

    private List<LoopingCurveAnimation> sparkles;

    /**
     * overlayBatch holds the sparkles, featherBatch the live feathers, and flyerBatch the two dive
     * birds and the Bezier flyer; all draw with the main texture bound.
     */
    private SpriteBatch overlayBatch;
    private SpriteBatch featherBatch;
    private SpriteBatch flyerBatch;

    // Feather frames
    private Pair<TextureRegion, PointF> tinyFeather, largeFeather, mediumFeatherA, mediumFeatherB, mediumFeatherC, smallFeatherA, smallFeatherB;

    /**
     * Starts false, so the first animating frame updates the right bird; that bird is still done
     * from construction, so resetDiveBird runs at once and picks the first active bird.
     */
    private boolean useLeftBird;

    /**
     * Picks a side with a fair coin and restarts that bird, which rerolls its flap count and waits
     * its 5 to 8 second delay.
     */
    private void resetDiveBird() {
        useLeftBird = RandomUtil.randomBoolean();
        final WingFlapper next = useLeftBird ? leftDiveBird : rightDiveBird;
        next.restart();
    }

    private void initFeatherPairs() {
        // Each region comes from the main texture row at y 669, and its scene size is its pixel
        // size over 800, e.g. 37 by 100 pixels gives 0.0462 by 0.125.
        smallFeatherA = new Pair<>(toTextureRegion(mainTexture, 250, 669, 37, 100), new PointF(0.0462f, 0.125f));
        smallFeatherB = new Pair<>(toTextureRegion(mainTexture, 287, 669, 37, 100), new PointF(0.0462f, 0.125f));
        mediumFeatherA = new Pair<>(toTextureRegion(mainTexture, 1004, 669, 70, 99), new PointF(0.0875f, 0.1237f));
        mediumFeatherB = new Pair<>(toTextureRegion(mainTexture, 1074, 669, 70, 89), new PointF(0.0875f, 0.1112f));
        mediumFeatherC = new Pair<>(toTextureRegion(mainTexture, 1144, 669, 70, 97), new PointF(0.0875f, 0.1212f));
        largeFeather = new Pair<>(toTextureRegion(mainTexture, 0, 669, 170, 165), new PointF(0.2125f, 0.2062f));
        tinyFeather = new Pair<>(toTextureRegion(mainTexture, 170, 669, 80, 83), new PointF(0.1f, 0.1037f));
    }

    /**
     * Spawns three groups at the same point (large or tiny, small, and medium feathers), each with
     * its own random count, scale and spin range.
     */
    private void spawnFeathers(float ox, float oy, boolean leftward) {
        final int largeAndTinyCount = RandomUtil.randomInt(2, 5);
        for (int i = 0; i < largeAndTinyCount; i++) {
            boolean large = RandomUtil.randomBoolean();
            // Large feathers draw at 0.8 scale with spin up to 225 either way; tiny ones at 0.9
            // with up to 315.
            spawnFeather(large ? largeFeather : tinyFeather, ox, oy, large ? 0.8f : 0.9f, large ? -225f : -315f, large ? 225f : 315f, leftward);
        }

        final int smallFeatherCount = RandomUtil.randomInt(2, 7);
        for (int i = 0; i < smallFeatherCount; i++) {
            spawnFeather(RandomUtil.randomBoolean() ? smallFeatherA : smallFeatherB, ox, oy, 1.2f, -180f, 180f, leftward);
        }

        final int mediumFeatherCount = RandomUtil.randomInt(4, 8);
        for (int i = 0; i < mediumFeatherCount; i++) {
            // mediumFeatherA is picked half the time, and B and C a quarter each.
            spawnFeather(RandomUtil.randomBoolean()
                    ? mediumFeatherA
                    : RandomUtil.randomBoolean()
                    ? mediumFeatherB : mediumFeatherC, ox, oy, 0.8f, -480f, 480f, leftward);
        }
    }

    /**
     * Each feather goes into feathers, which drives its update and removal, and into featherBatch,
     * which draws it, so both must be changed together.
     */
    private void spawnFeather(Pair<TextureRegion, PointF> feather, float px, float py, float scale, float spinMin, float spinMax, boolean leftward) {
        final TextureRegion tr = feather.first;
        final PointF pf = feather.second;
        final Feather sprite = new Feather(tr, pf.x, pf.y, px, py, leftward, spinMin, spinMax);
        sprite.setScale(scale);
        feathers.add(sprite);
        featherBatch.add(sprite);
    }

    /**
     * Only scale and delay are randomised per sparkle; region and size are shared, and each
     * sparkle is appended to the given list.
     */
    private void spawnSparkles(List<LoopingCurveAnimation> sparkles, Pair<TextureRegion, PointF> sparkle, int count) {
        for (int i = 0; i < count; i++) {
            final TextureRegion textureRegion = sparkle.first;
            final PointF pf = sparkle.second;
            final LoopingCurveAnimation lca = new LoopingCurveAnimation(textureRegion, pf.x, pf.y,
                    250, 750, 100, 300, 1.0f, 2.0f);
            lca.setScale(RandomUtil.randomFloat(0.6f, 1.0f));
            lca.setDelay(RandomUtil.randomInt(3500, 10500));
            sparkles.add(lca);
        }
    }

    private void initDiveBirds(TextureInfo atlas) {
        // Dive bird and flyer sizes keep the pixel aspect at about 540 pixels per unit, e.g. 547
        // by 625 pixels gives 1.0129 by 1.1574.
        final TextureRegion leftTr = toTextureRegion(atlas, 0, 0, 547, 625);
        leftDiveBird = new WingFlapper(leftTr, 1.0129f, 1.1574f);
        leftDiveBird.setPosition(-0.49355f, 0.4213f, -1);
        final TextureRegion rightTr = toTextureRegion(atlas, 547, 0, 357, 417);
        rightDiveBird = new WingFlapper(rightTr, 0.6611f, 0.7722f);
        rightDiveBird.setPosition(0.66945004f, 0.6139f, -1);
        final TextureRegion flyerTr = toTextureRegion(atlas, 904, 0, 1053, 669);
        bezierFlyer = new BezierFlyer(flyerTr, 1.9481f, 1.2388f,
                0.025950015f, -0.38059998f);
    }

    private void initSparkles(TextureInfo atlas) {
        final Pair<TextureRegion, PointF> ulSparkle = new Pair<>(toTextureRegion(atlas, 1214, 669, 180, 180),
                new PointF(0.225f, 0.2237f));
        final Pair<TextureRegion, PointF> urSparkle = new Pair<>(toTextureRegion(atlas, 1394, 669, 180, 180),
                new PointF(0.225f, 0.2237f));
        // A new list on each call: 30 sparkles from each region, 60 in all, which onSizeSet uses
        // to size overlayBatch.
        sparkles = new ArrayList<>();
        spawnSparkles(sparkles, ulSparkle, 30);
        spawnSparkles(sparkles, urSparkle, 30);
    }

    /**
     * Seven frames in a grid of 474 by 310 pixel cells, four in the first row and three in the
     * second; the region covers one cell and the frame list gives each cell's offset.
     */
    private void createTopFlock() {
        topAtlas = programFactory.loadResource(R.drawable.f11_top_bird_atlas);
        final int width = topAtlas.scale;
        final List<AnimatedSprite.Frame> topFlockFrames = new ArrayList<>();
        topFlockFrames.add(new AnimatedSprite.Frame(topFlockFrames.size(),
                0 / width, 0 / width));
        topFlockFrames.add(new AnimatedSprite.Frame(topFlockFrames.size(),
                474 / width, 0 / width));
        topFlockFrames.add(new AnimatedSprite.Frame(topFlockFrames.size(),
                948 / width, 0 / width));
        topFlockFrames.add(new AnimatedSprite.Frame(topFlockFrames.size(),
                1422 / width, 0 / width));
        topFlockFrames.add(new AnimatedSprite.Frame(topFlockFrames.size(),
                0 / width, 310 / width));
        topFlockFrames.add(new AnimatedSprite.Frame(topFlockFrames.size(),
                474 / width, 310 / width));
        topFlockFrames.add(new AnimatedSprite.Frame(topFlockFrames.size(),
                948 / width, 310 / width));
        final TextureRegion tfTr = toTextureRegion(topAtlas, 0, 0, 474, 310);
        // 0.5925 by 0.3875 is 474 by 310 pixels at 800 pixels per unit.
        topFlock = new FlipbookSprite(tfTr, topFlockFrames, 0.5925f, 0.3875f);
        topFlock.setPosition(-0.35f, 0.58f, -1f);
    }

    /**
     * Seven frames of 243 by 480 pixels in one row, matching 0.3037 by 0.6 at 800 pixels per unit.
     */
    private void createBottomFlock() {
        bottomAtlas = programFactory.loadResource(R.drawable.f11_bottom_bird_atlas);
        final int width = bottomAtlas.scale;
        final List<AnimatedSprite.Frame> bottomFlockFrames = new ArrayList<>();
        bottomFlockFrames.add(new AnimatedSprite.Frame(bottomFlockFrames.size(),
                0 / width, 0 / width));
        bottomFlockFrames.add(new AnimatedSprite.Frame(bottomFlockFrames.size(),
                243 / width, 0 / width));
        bottomFlockFrames.add(new AnimatedSprite.Frame(bottomFlockFrames.size(),
                486 / width, 0 / width));
        bottomFlockFrames.add(new AnimatedSprite.Frame(bottomFlockFrames.size(),
                729 / width, 0 / width));
        bottomFlockFrames.add(new AnimatedSprite.Frame(bottomFlockFrames.size(),
                972 / width, 0 / width));
        bottomFlockFrames.add(new AnimatedSprite.Frame(bottomFlockFrames.size(),
                1215 / width, 0 / width));
        bottomFlockFrames.add(new AnimatedSprite.Frame(bottomFlockFrames.size(),
                1458 / width, 0 / width));

        final TextureRegion bfTr = toTextureRegion(bottomAtlas, 0, 0, 243, 480);
        bottomFlock = new FlipbookSprite(bfTr, bottomFlockFrames, 0.3037f, 0.6f);
        bottomFlock.setPosition(0.4f, -0.61f, -1f);
    }

    @Override protected int getStencilDrawable() {
        return R.drawable.f11_stencil;
    }

    @Override protected void onSizeChanged(int width, int height) {
        super.onSizeChanged(width, height);
        // mainTexture must be loaded before initDiveBirds and initFeatherPairs, which cut regions
        // from it. The three textures of an earlier size are deleted first.
        if (mainTexture != null) {
            GLES20.glDeleteTextures(3, new int[]{mainTexture.textureId, topAtlas.textureId, bottomAtlas.textureId}, 0);
        }
        mainTexture = programFactory.loadResource(R.drawable.f11_atlas);
        createTopFlock();
        createBottomFlock();
        initDiveBirds(mainTexture);
        // A new batch is made on each size change with the new sprites; its capacity of 3 fits
        // exactly the three flyers.
        flyerBatch = new SpriteBatch(positionLoc, texCoordLoc, colorLoc);
        flyerBatch.setCapacity(3);
        flyerBatch.add(leftDiveBird);
        flyerBatch.add(rightDiveBird);
        flyerBatch.add(bezierFlyer);

        initFeatherPairs();
        // Feathers alive before a size change are dropped with the old lists and batch rather than
        // finishing.
        feathers = new ArrayList<>();
        finishedFeathers = new ArrayList<>();
        featherBatch = new SpriteBatch(positionLoc, texCoordLoc, colorLoc);
        // Feathers leave this batch only when they finish, and each dive adds one more burst.
        featherBatch.setCapacity(200);
    }

    @Override protected void onPreDraw(long elapsed) {
        // With objects disabled the sparkles are neither drawn nor updated.
        if (!cameraController.isObjectsEnabled()) {
            return;
        }
        GLES20.glUseProgram(mainProgram);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mainTexture.textureId);
        // Sparkles are drawn before being updated, so a frame shows the state from the previous
        // update.
        overlayBatch.draw(projTransLoc, projectionMatrix);

        for (LoopingCurveAnimation lca : sparkles) {
            lca.update(elapsed);
        }
    }

    @Override protected int getOverlayDrawable() {
        return R.drawable.f11_overlay;
    }

    @Override protected void onSizeSet(int width, int height) {
        super.onSizeSet(width, height);
        // initSparkles cuts its regions from mainTexture, so onSizeChanged must have loaded it
        // before this runs.
        initSparkles(mainTexture);

        overlayBatch = new SpriteBatch(positionLoc, texCoordLoc, colorLoc);
        overlayBatch.setCapacity(sparkles.size());
        overlayBatch.addAll(sparkles);
    }

    @Override protected void onAfterDraw(long elapsed) {
        // Read once so feathers and dive birds agree within a frame; the flocks read the flag
        // again below.
        final boolean isAnimating = cameraController.isObjectsEnabled();

        GLES20.glUseProgram(mainProgram);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mainTexture.textureId);
        if (isAnimating) {
            // Feathers are drawn at their previous positions, then updated; the ones that finish
            // are removed before the next draw.
            featherBatch.draw(projTransLoc, projectionMatrix);
            for (Feather feather : feathers) {
                feather.update(elapsed);
                if (feather.isFinished()) {
                    finishedFeathers.add(feather);
                }
            }

            if (!finishedFeathers.isEmpty()) {
                feathers.removeAll(finishedFeathers);
                featherBatch.removeAll(finishedFeathers);
                finishedFeathers.clear();
            }
        }

        // The dive birds and flyer are drawn even while paused, holding their last pose.
        flyerBatch.draw(projTransLoc, projectionMatrix);
        if (isAnimating) {
            if (useLeftBird) {
                leftDiveBird.update(elapsed);
                if (leftDiveBird.isStarted()) {
                    // isStarted turns true when the bird's first flap cycle ends. Feathers burst
                    // from (-1, 1) drifting right, and the flag is cleared at once so each dive
                    // spawns one burst.
                    spawnFeathers(-1f, 1f, false);
                    leftDiveBird.setStarted(false);
                }

                if (leftDiveBird.isDone()) {
                    // resetDiveBird may pick the same side again.
                    resetDiveBird();
                }

            } else {
                rightDiveBird.update(elapsed);
                if (rightDiveBird.isStarted()) {
                    // The right bird's feathers start at (1, 1) and drift left.
                    spawnFeathers(1.0f, 1.0f, true);
                    rightDiveBird.setStarted(false);
                }

                if (rightDiveBird.isDone()) {
                    resetDiveBird();
                }
            }

            bezierFlyer.update(elapsed);
        }

        // The flocks draw themselves with the shader locations instead of through a SpriteBatch.
        topFlock.draw(projTransLoc, projectionMatrix, positionLoc, texCoordLoc, colorLoc);
        bottomFlock.draw(projTransLoc, projectionMatrix, positionLoc, texCoordLoc, colorLoc);

        if (cameraController.isObjectsEnabled()) {
            topFlock.update(elapsed);
            bottomFlock.update(elapsed);
        }
    }

    @Override public void releaseScene() {
        super.releaseScene();
        // idx counts the loaded textures and packs their ids at the front of ids, so only the
        // first idx entries are deleted; e.g. only mainTexture loaded gives idx 1.
        int idx = 0;
        int[] ids = new int[3];
        if (mainTexture != null) {
            ids[idx++] = mainTexture.textureId;
        }

        if (topAtlas != null) {
            ids[idx++] = topAtlas.textureId;
        }

        if (bottomAtlas != null) {
            ids[idx++] = bottomAtlas.textureId;
        }

        // The GL call is skipped when no texture was loaded. The fields are cleared, so a later
        // size change does not delete the ids again.
        if (idx != 0) {
            GLES20.glDeleteTextures(idx, ids, 0);
            GlUtil.checkGlError("Delete textures");
        }
        mainTexture = null;
        topAtlas = null;
        bottomAtlas = null;
    }

    @Override protected TextureRegion createSourceRegion() {
        // Loads the overlay image and returns a region covering its whole texture.
        final TextureInfo overlay = programFactory.loadResource(R.drawable.f11_overlay);
        return new TextureRegion(overlay.textureId, overlay.width, overlay.height, 0, 0, overlay.width, overlay.height);
    }

    /**
     * The same 0.5537 ratio is returned for width and height, with zero offsets.
     */
    @Override protected float getWidthRatio() {
        return 0.5537f;
    }

    @Override protected float getHeightRatio() {
        return 0.5537f;
    }

    @Override protected float getOffsetX() {
        return 0.0f;
    }

    @Override protected float getOffsetY() {
        return 0.0f;
    }

    @Override public boolean isReadyForCamera() {
        return true;
    }
}
