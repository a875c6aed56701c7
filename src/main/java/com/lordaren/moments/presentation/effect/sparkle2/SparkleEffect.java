/*
 * Draws a sparkle layer from one texture atlas over the StencilBlurRenderer scene. onSizeChanged
 * rebuilds all sprites and two batches. frontBatch, drawn in onPreDraw, holds half the spinning
 * sparks. backBatch, drawn in onAfterDraw, holds the other sparks, the curve sprites and the
 * curved sparkles. A pulse value in imageDrawer climbs to pulseMax and falls back, then pauses for
 * a random time, and each peak spawns a burst of curved sparkles. Finished sparkles are taken out
 * of backBatch. While cameraController reports objects disabled, none of these sprites are drawn
 * or updated and the pulse is held at 0.
 */
package com.lordaren.moments.presentation.effect.sparkle2;

import android.opengl.GLES20;

import com.lordaren.moments.R;
import com.lordaren.moments.gl.GlUtil;
import com.lordaren.moments.graphics.TextureRegion;
import com.lordaren.moments.graphics.sprite.SpriteBatch;
import com.lordaren.moments.math.ParamKey;
import com.lordaren.moments.math.RandomUtil;
import com.lordaren.moments.presentation.TextureInfo;
import com.lordaren.moments.presentation.scene.StencilBlurRenderer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class SparkleEffect extends StencilBlurRenderer {

    private TextureInfo atlas;

    private SpriteBatch backBatch;
    private SpriteBatch frontBatch;
    private TextureRegion mainRegion;
    private TextureRegion leftRegion;
    private TextureRegion rightRegion;
    private List<Spark> spinners;

    private List<CurveSprite> flickers;
    private List<CurvedSparkle> curvedSparkles;
    /**
     * This buffer is reused to collect the sparkles found finished in one update pass.
     */
    private List<CurvedSparkle> finishedSparkles;

    private long delayNanos;
    private float pulseRate;
    private float pulseMax;

    private void createSpinners(TextureInfo atlas, SpriteBatch batch1, SpriteBatch batch2) {

        List<TextureRegion> textures = new ArrayList<>();
        textures.add(toTextureRegion(atlas, 141, 0, 47, 46));
        textures.add(toTextureRegion(atlas, 235, 0, 47, 46));
        textures.add(toTextureRegion(atlas, 188, 0, 47, 46));
        textures.add(toTextureRegion(atlas, 47, 0, 47, 46));
        textures.add(toTextureRegion(atlas, 0, 0, 47, 46));
        textures.add(toTextureRegion(atlas, 94, 0, 47, 46));

        spinners = new ArrayList<>();

        // Creates 28 sparks; even indices go to batch1 and odd ones to batch2, 14 each.
        for (int i = 0; i < 56 / 2; i++) {

            TextureRegion region = textures.get(RandomUtil.randomInt(textures.size())); // 随机1个区域
            Spark sprite = new Spark(region, 0.0587f, 0.0575f);

            spinners.add(sprite);

            if (i % 2 == 0) {
                batch1.add(sprite);
            } else {
                batch2.add(sprite);
            }
        }
    }

    private void createFlickers(TextureInfo atlas) {

        List<TextureRegion> textures = new ArrayList<>();

        textures.add(toTextureRegion(atlas, 147, 430, 147, 215));
        textures.add(toTextureRegion(atlas, 294, 215, 147, 215));
        textures.add(toTextureRegion(atlas, 282, 0, 147, 215));
        textures.add(toTextureRegion(atlas, 0, 215, 147, 215));
        textures.add(toTextureRegion(atlas, 147, 215, 147, 215));
        textures.add(toTextureRegion(atlas, 0, 430, 147, 215));

        flickers = new ArrayList<>(6);

        // These eight curve sprites join no batch here; onSizeChanged adds them to backBatch.
        for (int i = 0; i < 8; i++) {
            TextureRegion region = textures.get(RandomUtil.randomInt(textures.size())); // 随机1个区域
            CurveSprite sprite = new CurveSprite(region, 0.18370f, 0.26870f);
            flickers.add(sprite);
        }
    }

    private void spawnSparkles() {
        float u = 0.55f;
        float v = 0.4f;
        float x = 0.21250f;
        float y = 0.27750f;
        // Every sparkle in a burst starts at (0.55, 0.4). Each main sparkle is mirrored with even
        // odds. One left-region and one right-region sparkle, never mirrored, join each burst.
        int rNum = RandomUtil.randomInt(6, 10);
        for (int i = 0; i < rNum; i++) {
            CurvedSparkle sparkle = new CurvedSparkle(mainRegion, x, y, u, v, RandomUtil.randomBoolean());
            curvedSparkles.add(sparkle);
            backBatch.add(sparkle);
        }

        float u2 = 0.55f;
        float v2 = 0.4f;
        float x2 = 0.2525f;
        float y2 = 0.15f;

        CurvedSparkle sp = new CurvedSparkle(leftRegion, x2, y2, u2, v2, false);
        CurvedSparkle sp2 = new CurvedSparkle(rightRegion, x2, y2, u2, v2, false);
        curvedSparkles.add(sp);
        curvedSparkles.add(sp2);

        backBatch.add(sp);
        backBatch.add(sp2);
    }

    @Override
    protected int getStencilDrawable() {
        return R.drawable.f6_stencil;
    }

    @Override
    protected float getWidthRatio() {
        return 0.6935f;
    }

    @Override
    protected float getHeightRatio() {
        return 0.5175f;
    }

    @Override
    protected float getOffsetX() {
        return -0.1518f;
    }

    @Override
    protected float getOffsetY() {
        return -0.0648f;
    }

    @Override
    protected void onSizeChanged(int surfaceWidth, int surfaceHeight) {
        super.onSizeChanged(surfaceWidth, surfaceHeight);

        // Each size change makes new batches and lists, so earlier sprites, including live curved
        // sparkles, are dropped.
        frontBatch = new SpriteBatch(positionLoc, texCoordLoc, colorLoc);
        backBatch = new SpriteBatch(positionLoc, texCoordLoc, colorLoc);
        // The atlas of an earlier size is deleted first.
        if (atlas != null) {
            GLES20.glDeleteTextures(1, new int[]{atlas.textureId}, 0);
        }
        atlas = programFactory.loadResource(R.drawable.f6_atlas);

        mainRegion = toTextureRegion(atlas, 294, 430, 170, 222);
        leftRegion = toTextureRegion(atlas, 0, 652, 202, 120);
        rightRegion = toTextureRegion(atlas, 202, 652, 202, 120);

        curvedSparkles = new ArrayList<>();
        finishedSparkles = new ArrayList<>();

        createFlickers(atlas);
        createSpinners(atlas, frontBatch, backBatch);

        // frontBatch gets 14 (half of the 28 sparks) and backBatch gets 8 + 14 + 50 = 72.
        frontBatch.setCapacity(spinners.size() / 2);
        backBatch.setCapacity(flickers.size() + spinners.size() / 2 + 50);

        // curvedSparkles is still empty here; sparkles join backBatch only through
        // spawnSparkles.
        backBatch.addAll(curvedSparkles);
        backBatch.addAll(flickers);

        pulseMax = 8;
        // The first pulse starts after 3–4 s. At 4.2e-8 per nanosecond the pulse climbs from 0 to
        // 8 in about 0.19 s and falls back just as fast.
        delayNanos = TimeUnit.MILLISECONDS.toNanos(RandomUtil.randomInt(3000, 4000));

        pulseRate = 4.2e-08f;
    }

    @Override
    protected void onPreDraw(long frameDeltaTime) {
        super.onPreDraw(frameDeltaTime);

        // When not ready, the pulse is forced to 0, but delayNanos and pulseRate keep their
        // values.
        boolean ready = cameraController.isObjectsEnabled();
        // 启动时不绘制该层
        if (ready) {
            GLES20.glUseProgram(mainProgram);

            // 绑定纹理
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, atlas.textureId);

            // 绘制底层
            frontBatch.draw(projTransLoc, projectionMatrix);

            // Sparks are updated after the draw, so each frame shows the positions from the
            // previous update.
            for (Spark spinner : spinners) {
                spinner.update(frameDeltaTime);
            }
        }

        if (!ready) {
            imageDrawer.setPulse(0f);
        } else {
            if (delayNanos > 0) {
                delayNanos -= frameDeltaTime;
            } else {
                float upDelta = pulseRate * frameDeltaTime;
                float pulse = imageDrawer.getParams().get(ParamKey.PULSE);
                pulse += upDelta;

                // 范围
                pulse = Math.min(pulse, pulseMax);
                pulse = Math.max(0f, pulse);

                imageDrawer.setPulse(pulse);

                // At the peak the direction flips, so the spawn happens once per cycle.
                if (pulse == pulseMax) {
                    pulseRate *= -1;
                    spawnSparkles();
                }

                // 归位
                if (pulse == 0f && pulseRate < 0) {
                    pulseRate *= -1;
                    delayNanos = TimeUnit.MILLISECONDS.toNanos(RandomUtil.randomInt(5000, 8000));
                }
            }
        }
    }

    @Override
    protected int getOverlayDrawable() {
        return R.drawable.f6;
    }

    @Override
    protected void onAfterDraw(long frameDeltaTime) {
        super.onAfterDraw(frameDeltaTime);

        // 启动时不绘制该层
        if (cameraController.isObjectsEnabled()) {
            GLES20.glUseProgram(mainProgram);

            // 绑定纹理
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, atlas.textureId);

            backBatch.draw(projTransLoc, projectionMatrix);

            // 更新闪片
            for (CurvedSparkle sparkle : curvedSparkles) {
                sparkle.update(frameDeltaTime);
                if (sparkle.isFinished()) {
                    finishedSparkles.add(sparkle);
                }
            }

            // Removal waits until after the loop, because removing from curvedSparkles while
            // iterating it would throw ConcurrentModificationException.
            if (!finishedSparkles.isEmpty()) {
                curvedSparkles.removeAll(finishedSparkles);
                backBatch.removeAll(finishedSparkles);
                finishedSparkles.clear();
            }

            for (CurveSprite flicker : flickers) {
                flicker.update(frameDeltaTime);
            }
        }
    }

    @Override
    protected TextureRegion createSourceRegion() {
        TextureInfo main = programFactory.loadResource(R.drawable.f6);
        // This region covers the whole texture of the overlay image.
        return new TextureRegion(main.textureId, main.width, main.height, 0, 0, main.width, main.height);
    }

    @Override
    public void releaseScene() {
        super.releaseScene();
        if (atlas != null) {
            int[] textureIds = new int[1];
            textureIds[0] = atlas.textureId;
            GLES20.glDeleteTextures(1, textureIds, 0);
            GlUtil.checkGlError("Delete offscreen texture");
            // Cleared, so a later size change does not delete the id again.
            atlas = null;
        }
    }
}
