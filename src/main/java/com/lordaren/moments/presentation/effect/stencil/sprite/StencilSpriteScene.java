/*
 * Renders a layered sprite effect on top of StencilBlurRenderer, drawing animated smoke, an
 * archway sprite-sheet, three drifting glows, three sparkles and 75 floaters from two texture
 * atlases. onSizeChanged loads both atlases and rebuilds every sprite and batch, so it must run
 * before onPreDraw or onAfterDraw touch those fields. onPreDraw draws the smoke, and onAfterDraw
 * draws the archway, glows, sparkles and floaters. Sprites advance by the elapsed value only while
 * cameraController.isObjectsEnabled() is true. releaseScene deletes the textures and releases the
 * batches.
 */
package com.lordaren.moments.presentation.effect.stencil.sprite;

import android.graphics.PointF;
import android.opengl.GLES20;
import android.util.Pair;

import com.lordaren.moments.R;
import com.lordaren.moments.graphics.AnimatedSprite;
import com.lordaren.moments.graphics.TextureRegion;
import com.lordaren.moments.graphics.sprite.SpriteBatch;
import com.lordaren.moments.math.RandomUtil;
import com.lordaren.moments.presentation.TextureInfo;
import com.lordaren.moments.presentation.scene.StencilBlurRenderer;
import com.lordaren.moments.gl.GlUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 精灵特效
 */
public class StencilSpriteScene extends StencilBlurRenderer {

    /**
     * Shared atlas for the smoke, glows, sparkles and floaters; it is replaced on every
     * onSizeChanged and deleted in releaseScene.
     */
    private TextureInfo atlasTexture;
    private SpriteBatch movingBatch;
    /**
     * The only sprite in movingBatch, drawn in onPreDraw.
     */
    private DriftSprite smokeEffect;

    private TextureInfo archwayTexture;
    /**
     * Drawn directly with its own draw call rather than through a SpriteBatch, bound to
     * archwayTexture.
     */
    private CycleSprite archwayAnimation;

    private SpriteBatch glowBatch;
    /**
     * Kept beside glowBatch so onAfterDraw can call update on each glow after the batch draws
     * them.
     */
    private List<DriftSprite2> glows;

    /**
     * Each entry pairs an atlas region with its on-screen width and height. The sizes are the
     * pixel sizes divided by 800, so 160x207 px gives 0.2 x 0.25875, stored as 0.2587.
     */
    private List<Pair<TextureRegion, PointF>> spawnPoints;
    /**
     * These instances are reused: onAfterDraw calls setup on them again once every one reports
     * isFinished.
     */
    private List<CurveSprite> sparkles;
    private List<BounceSprite> floaters;
    private SpriteBatch sparkleBatch;

    /**
     * Builds the five spawn pairs and numSprites bare CurveSprite instances; their regions and
     * sizes come later, from setup in onAfterDraw.
     */
    private void setupSparkles(TextureInfo atlasTexture, int numSprites) {
        spawnPoints = new ArrayList<>();
        spawnPoints.add(new Pair<>(toTextureRegion(atlasTexture, 1344, 0, 160, 207),
                new PointF(0.2f, 0.2587f)));
        spawnPoints.add(new Pair<>(toTextureRegion(atlasTexture, 1504, 0, 160, 200),
                new PointF(0.2f, 0.25f)));
        spawnPoints.add(new Pair<>(toTextureRegion(atlasTexture, 1664, 0, 160, 217),
                new PointF(0.2f, 0.2712f)));
        spawnPoints.add(new Pair<>(toTextureRegion(atlasTexture, 0, 369, 160, 220),
                new PointF(0.2f, 0.275f)));
        spawnPoints.add(new Pair<>(toTextureRegion(atlasTexture, 160, 369, 160, 215),
                new PointF(0.2f, 0.2687f)));

        sparkles = new ArrayList<>();
        for (int i = 0; i < numSprites; i++) {
            sparkles.add(new CurveSprite());
        }
    }

    /**
     * Each DriftSprite2 takes width, height, startX, startY, drift, spin and bound. For the first
     * glow, x starts at 0.75 and is clamped to [0.74, 0.76]. Drift 0.02 per 1e9 elapsed units
     * reaches 0.76 after 0.5e9 units, then drift and spin both reverse.
     */
    private void setupGlows(TextureInfo atlasTexture) {
        glows = new ArrayList<>();

        TextureRegion b8Region = toTextureRegion(atlasTexture, 320, 369, 165, 176);
        DriftSprite2 b8Drift = new DriftSprite2(b8Region, 0.2062f, 0.22f, 0.75f,
                -0.8f, 0.02f, -35f, 0.01f);
        glows.add(b8Drift);

        // Same atlas rectangle as the fifth sparkle spawn point, used here as a static glow.
        TextureRegion b9Region = toTextureRegion(atlasTexture, 160, 369, 160, 215);
        DriftSprite2 b9Drift = new DriftSprite2(b9Region, 0.2f, 0.2687f, 0.47f,
                -0.73f, 0.015f, -25f, 0.01f);
        b9Drift.setAlpha(0.9f);
        glows.add(b9Drift);

        // Same rectangle as the third sparkle spawn point. It uses a smaller bound (0.005) and
        // slower drift and spin than the other two glows.
        TextureRegion b7Region = toTextureRegion(atlasTexture, 1664, 0, 160, 217);
        DriftSprite2 b7Drift = new DriftSprite2(b7Region, 0.2f, 0.2712f, -0.56f,
                0.4f, 0.01f, -15f, 0.005f);
        b7Drift.setAlpha(0.9f);
        glows.add(b7Drift);
    }

    /**
     * Lists 14 frames on a two-column grid: x is 0 or 698, and y steps by 217 over seven rows.
     * Each frame's index is the list size before it is added, giving indices 0 through 13. The
     * offsets are divided by the texture's integer scale using integer division, so with scale 3,
     * 698 becomes 232.
     */
    private void setupArchway(TextureInfo archwayTexture) {
        int scale = archwayTexture.scale;
        List<AnimatedSprite.Frame> archwayFrames = new ArrayList<>();
        archwayFrames.add(new AnimatedSprite.Frame(archwayFrames.size(), 0 / scale, 0 / scale));
        archwayFrames.add(new AnimatedSprite.Frame(archwayFrames.size(), 698 / scale, 0 / scale));
        archwayFrames.add(new AnimatedSprite.Frame(archwayFrames.size(), 0 / scale, 217 / scale));
        archwayFrames.add(new AnimatedSprite.Frame(archwayFrames.size(), 698 / scale, 217 / scale));
        archwayFrames.add(new AnimatedSprite.Frame(archwayFrames.size(), 0 / scale, 434 / scale));
        archwayFrames.add(new AnimatedSprite.Frame(archwayFrames.size(), 698 / scale, 434 / scale));
        archwayFrames.add(new AnimatedSprite.Frame(archwayFrames.size(), 0 / scale, 651 / scale));
        archwayFrames.add(new AnimatedSprite.Frame(archwayFrames.size(), 698 / scale, 651 / scale));
        archwayFrames.add(new AnimatedSprite.Frame(archwayFrames.size(), 0 / scale, 868 / scale));
        archwayFrames.add(new AnimatedSprite.Frame(archwayFrames.size(), 698 / scale, 868 / scale));
        archwayFrames.add(new AnimatedSprite.Frame(archwayFrames.size(), 0 / scale, 1085 / scale));
        archwayFrames.add(new AnimatedSprite.Frame(archwayFrames.size(), 698 / scale, 1085 / scale));
        archwayFrames.add(new AnimatedSprite.Frame(archwayFrames.size(), 0 / scale, 1302 / scale));
        archwayFrames.add(new AnimatedSprite.Frame(archwayFrames.size(), 698 / scale, 1302 / scale));

        TextureRegion placeholder = toTextureRegion(archwayTexture, 0, 0, 698, 217);
        archwayAnimation = new CycleSprite(placeholder, archwayFrames, 1.68f, 0.4612f);
    }

    /**
     * The size 0.375 x 0.2312 follows the same divide-by-800 rule as the other sprites: 300x185
     * px.
     */
    private void setupSmoke(TextureInfo atlasTexture) {
        TextureRegion smokeRegion = toTextureRegion(atlasTexture, 485, 369, 300, 185);
        smokeEffect = new DriftSprite(smokeRegion, 0.375f, 0.2312f);
    }

    /**
     * Fills floaters from three region pools: 50 sprites with speed range ±140, then 20 with ±270,
     * then 5 with ±480, for 75 in total. Each sprite takes a randomly chosen region from its pool.
     */
    private void setupFloaters(TextureInfo atlasTexture) {
        List<Pair<TextureRegion, PointF>> b0 = new ArrayList<>(6);
        b0.add(new Pair<>(toTextureRegion(atlasTexture, 1877, 369, 100, 97),
                new PointF(0.125f, 0.1212f)));
        b0.add(new Pair<>(toTextureRegion(atlasTexture, 0, 597, 100, 97),
                new PointF(0.125f, 0.1212f)));
        b0.add(new Pair<>(toTextureRegion(atlasTexture, 100, 597, 100, 97),
                new PointF(0.125f, 0.1212f)));
        b0.add(new Pair<>(toTextureRegion(atlasTexture, 200, 597, 100, 97),
                new PointF(0.125f, 0.1212f)));
        b0.add(new Pair<>(toTextureRegion(atlasTexture, 300, 597, 100, 97),
                new PointF(0.125f, 0.1212f)));
        b0.add(new Pair<>(toTextureRegion(atlasTexture, 400, 597, 100, 97),
                new PointF(0.125f, 0.1212f)));
        b0.add(new Pair<>(toTextureRegion(atlasTexture, 500, 597, 100, 97),
                new PointF(0.125f, 0.1212f)));
        floaters = new ArrayList<>();

        // The boolean argument is true only for the last 13 of these 50 sprites (i from 37 to 49).
        for (int i = 0; i < 50; i++) {
            Pair<TextureRegion, PointF> pair = b0.get(RandomUtil.randomInt(0, b0.size()));
            BounceSprite bounceSprite = new BounceSprite(pair.first, pair.second.x, pair.second.y, i >= 37);
            bounceSprite.setSpeedRange(-140, 140);
            floaters.add(bounceSprite);
        }

        List<Pair<TextureRegion, PointF>> b1 = new ArrayList<>(14);
        b1.add(new Pair<>(toTextureRegion(atlasTexture, 785, 369, 57, 50),
                new PointF(0.0712f, 0.0625f)));
        b1.add(new Pair<>(toTextureRegion(atlasTexture, 842, 369, 78, 50),
                new PointF(0.0975f, 0.0625f)));
        b1.add(new Pair<>(toTextureRegion(atlasTexture, 920, 369, 50, 88),
                new PointF(0.0625f, 0.11f)));
        b1.add(new Pair<>(toTextureRegion(atlasTexture, 970, 369, 83, 50),
                new PointF(0.1037f, 0.0625f)));
        b1.add(new Pair<>(toTextureRegion(atlasTexture, 1053, 369, 50, 53),
                new PointF(0.0625f, 0.0662f)));
        b1.add(new Pair<>(toTextureRegion(atlasTexture, 1103, 369, 66, 50),
                new PointF(0.0825f, 0.0625f)));
        b1.add(new Pair<>(toTextureRegion(atlasTexture, 1169, 369, 50, 114),
                new PointF(0.0625f, 0.1425f)));
        b1.add(new Pair<>(toTextureRegion(atlasTexture, 1219, 369, 50, 114),
                new PointF(0.0625f, 0.1425f)));
        b1.add(new Pair<>(toTextureRegion(atlasTexture, 1269, 369, 50, 114),
                new PointF(0.0625f, 0.1425f)));
        b1.add(new Pair<>(toTextureRegion(atlasTexture, 1319, 369, 50, 96),
                new PointF(0.0625f, 0.12f)));
        b1.add(new Pair<>(toTextureRegion(atlasTexture, 1369, 369, 50, 96),
                new PointF(0.0625f, 0.12f)));
        b1.add(new Pair<>(toTextureRegion(atlasTexture, 1419, 369, 50, 96),
                new PointF(0.0625f, 0.12f)));
        b1.add(new Pair<>(toTextureRegion(atlasTexture, 1469, 369, 50, 97),
                new PointF(0.0625f, 0.1212f)));
        b1.add(new Pair<>(toTextureRegion(atlasTexture, 1519, 369, 50, 97),
                new PointF(0.0625f, 0.1212f)));

        // Here the boolean is true only for the last 4 of the 20 sprites.
        for (int i = 0; i < 20; i++) {
            Pair<TextureRegion, PointF> pair = b1.get(RandomUtil.randomInt(0, b1.size()));
            BounceSprite bounceSprite = new BounceSprite(pair.first, pair.second.x, pair.second.y, i >= 16);
            bounceSprite.setSpeedRange(-270, 270);
            floaters.add(bounceSprite);
        }

        List<Pair<TextureRegion, PointF>> b2 = new ArrayList<>(7);
        b2.add(new Pair<>(toTextureRegion(atlasTexture, 1569, 369, 44, 228),
                new PointF(0.055f, 0.285f)));
        b2.add(new Pair<>(toTextureRegion(atlasTexture, 1613, 369, 44, 228),
                new PointF(0.055f, 0.285f)));
        b2.add(new Pair<>(toTextureRegion(atlasTexture, 1657, 369, 44, 152),
                new PointF(0.055f, 0.19f)));
        b2.add(new Pair<>(toTextureRegion(atlasTexture, 1701, 369, 44, 152),
                new PointF(0.055f, 0.19f)));
        b2.add(new Pair<>(toTextureRegion(atlasTexture, 1745, 369, 44, 152),
                new PointF(0.055f, 0.19f)));
        b2.add(new Pair<>(toTextureRegion(atlasTexture, 1789, 369, 44, 152),
                new PointF(0.055f, 0.19f)));
        b2.add(new Pair<>(toTextureRegion(atlasTexture, 1833, 369, 44, 152),
                new PointF(0.055f, 0.19f)));

        // Only the fifth and last sprite of this pool gets true.
        for (int i = 0; i < 5; i++) {
            Pair<TextureRegion, PointF> pair = b2.get(RandomUtil.randomInt(0, b2.size()));
            BounceSprite bounceSprite = new BounceSprite(pair.first, pair.second.x, pair.second.y, i >= 4);
            bounceSprite.setSpeedRange(-480, 480);
            floaters.add(bounceSprite);
        }
    }

    @Override
    protected int getStencilDrawable() {
        return R.drawable.f3_stencil;
    }

    /**
     * Rebuilds every texture, sprite and batch, so sprite positions and animation state restart
     * whenever the surface size changes.
     */
    @Override
    protected void onSizeChanged(int width, int height) {
        super.onSizeChanged(width, height);
        movingBatch = new SpriteBatch(positionLoc, texCoordLoc, colorLoc);
        sparkleBatch = new SpriteBatch(positionLoc, texCoordLoc, colorLoc);

        // Both textures are loaded on every size change, the previous ones deleted first, and
        // releaseScene deletes the last.
        if (atlasTexture != null) {
            // Both ids are deleted together because atlasTexture and archwayTexture are always
            // loaded as a pair below. releaseScene nulls both, so this step is skipped after a
            // release.
            GLES20.glDeleteTextures(2, new int[]{atlasTexture.textureId, archwayTexture.textureId}, 0);
        }
        atlasTexture = programFactory.loadResource(R.drawable.f3_atlas);
        archwayTexture = programFactory.loadResource(R.drawable.f3_archway_atlas);

        // The setup calls must finish before the batches read them: glows is used at 264, and
        // sparkles and floaters at 273.
        setupArchway(archwayTexture);
        setupSmoke(atlasTexture);
        setupGlows(atlasTexture);

        glowBatch = new SpriteBatch(positionLoc, texCoordLoc, colorLoc);
        glowBatch.setCapacity(glows.size());
        glowBatch.addAll(glows);

        movingBatch.add(smokeEffect);
        movingBatch.setCapacity(1);

        setupSparkles(atlasTexture, 3);
        setupFloaters(atlasTexture);

        // Capacity is 3 sparkles plus 75 floaters, 78 in total. Both lists go into one batch so
        // they draw in a single call.
        sparkleBatch.setCapacity(sparkles.size() + floaters.size());
        sparkleBatch.addAll(sparkles);
        sparkleBatch.addAll(floaters);
    }

    /**
     * Runs only while objects are enabled. The smoke is drawn before it is updated, so each frame
     * shows the position computed on the previous frame.
     */
    @Override
    protected void onPreDraw(long elapsed) {
        if (cameraController.isObjectsEnabled()) {
            // draw smoke effect
            GLES20.glUseProgram(mainProgram);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, atlasTexture.textureId);
            movingBatch.draw(projTransLoc, projectionMatrix);

            smokeEffect.update(elapsed);
        }
    }

    @Override
    protected int getOverlayDrawable() {
        return R.drawable.f3_overlay;
    }

    /**
     * The archway and glows are drawn on every call but move only when the camera reports objects
     * enabled. The sparkles and floaters are neither drawn nor updated otherwise.
     */
    @Override
    protected void onAfterDraw(long elapsed) {
        boolean cameraReady = cameraController.isObjectsEnabled();

        // draw archway sprite-sheet
        GLES20.glUseProgram(mainProgram);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, archwayTexture.textureId);
        archwayAnimation.draw(projTransLoc, projectionMatrix, positionLoc, texCoordLoc, colorLoc);

        if (cameraReady) {
            archwayAnimation.update(elapsed);
        }

        // draw glows
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, atlasTexture.textureId);
        glowBatch.draw(projTransLoc, projectionMatrix);

        if (cameraReady) {
            for (DriftSprite2 glow : glows) {
                glow.update(elapsed);
            }
        }

        if (cameraReady) {
            // draw sparkles and floaters
            sparkleBatch.draw(projTransLoc, projectionMatrix);

            for (BounceSprite floater : floaters) {
                floater.update(elapsed);
            }

            // Starts true and is ANDed with each sparkle's state, so all sparkles are respawned
            // together, and only once every one has finished.
            boolean allFinished = true;

            for (CurveSprite sparkle : sparkles) {
                sparkle.updateCurve(elapsed);
                allFinished &= sparkle.isFinished();
            }

            if (allFinished) {
                // A random starting spawn point; each following sparkle takes the next one and
                // wraps around. With 5 points and side 4, the three sparkles get points 4, 0 and
                // 1.
                int side = RandomUtil.randomInt(0, spawnPoints.size());
                long startDelay = 0;
                // Delays add up, so the sparkles start one after another. For example, a base of
                // 2500 plus steps of 1500, 1200 and 2000 gives delays of 4000, 5200 and 7200.
                startDelay += RandomUtil.randomInt(2000, 3000);

                for (int i = 0; i < sparkles.size(); i++) {
                    CurveSprite sparkle = sparkles.get(i);
                    Pair<TextureRegion, PointF> pair = spawnPoints.get(side);
                    sparkle.setup(pair.first, pair.second.x, pair.second.y);

                    if (side == spawnPoints.size() - 1) {
                        side = 0;
                    } else {
                        side++;
                    }

                    startDelay += RandomUtil.randomInt(1000, 2200);
                    sparkle.setDelay(startDelay);
                }
            }
        }
    }

    /**
     * Collects only non-null texture ids into the array, so a scene that never had its size set
     * deletes nothing. Nulling both fields afterwards keeps onSizeChanged from deleting them
     * again.
     */
    @Override
    public void releaseScene() {
        super.releaseScene();

        int count = 0;
        int[] textures = new int[2];

        if (atlasTexture != null) {
            textures[count++] = atlasTexture.textureId;
        }

        if (archwayTexture != null) {
            textures[count++] = archwayTexture.textureId;
        }

        if (count != 0) {
            GLES20.glDeleteTextures(count, textures, 0);
            GlUtil.checkGlError("Delete moving object texture");
        }
        atlasTexture = null;
        archwayTexture = null;

        // The three batches are created together in onSizeChanged, so a non-null movingBatch
        // stands for all of them.
        if (movingBatch != null) {
            movingBatch.release();
            movingBatch = null;
            glowBatch.release();
            sparkleBatch.release();
        }
    }

    /**
     * Fixed ratios and offsets returned to StencilBlurRenderer; they are constants that do not
     * depend on the surface size.
     */
    @Override
    protected float getWidthRatio() {
        return 0.8657f;
    }

    @Override
    protected float getHeightRatio() {
        return 0.5861f;
    }

    @Override
    protected float getOffsetX() {
        return -0.0037f;
    }

    @Override
    protected float getOffsetY() {
        return -0.1759f;
    }
}
