/*
 * Moves one sprite along a quadratic Bezier curve from a random start near (0.7, 0.07), past a
 * control point with negative y, to an end half a sprite height below y = -1. It restarts through
 * reset() once progress reaches 1. reset() picks the curve, the speed and a 0–8 s start delay.
 * update(dt), given elapsed nanoseconds, waits out the delay, then moves, turns, fades in and
 * shrinks the sprite.
 */
package com.lordaren.moments.presentation.effect.sparkle2;

import com.lordaren.moments.graphics.TextureRegion;
import com.lordaren.moments.graphics.sprite.Sprite;
import com.lordaren.moments.math.RandomUtil;

import java.util.concurrent.TimeUnit;

final class CurveSprite extends Sprite {

    private float fadeRate;
    private float shrinkRate;

    private float delayNanos;

    private float startX;
    private float startY;
    private float endX;
    private float endY;
    private float controlX;
    private float controlY;

    private float progress;
    private float progressRate;

    CurveSprite(TextureRegion region, float width, float height) {
        setRegion(region);
        setSize(width, height);
        reset();
    }

    protected void reset() {

        startX = RandomUtil.randomFloat(0.68f, 0.75f);
        startY = RandomUtil.randomFloat(0.05f, 0.10f);

        controlX = RandomUtil.randomFloat(0.72f, 1f);
        controlY = RandomUtil.randomFloat(-0.7f, -0.4f);

        endX = RandomUtil.randomFloat(-1f, 1.25f);
        endY = -1f - getHeight() / 2f;

        // These rates are per nanosecond: alpha rises from 0 to 1 in about 0.3 s, and scale drops
        // 0.1 per second, so it falls from 1 to its 0.25 floor in 7.5 s.
        fadeRate = 3.3299998e-09f;

        shrinkRate = 1e-10f;

        this.delayNanos = TimeUnit.MILLISECONDS.toNanos(RandomUtil.randomInt(0, 8000));

        // 运行周期
        float dis = RandomUtil.distance(startX, startY, controlX, controlY);
        dis = dis / 2f;
        // Progress gains half the start-to-control distance per second. A distance of 0.6 gives
        // 0.3e-9 per nanosecond, so one pass takes about 3.3 s.
        progressRate = (dis / 1f) / 1E09f;

        // 初始透明度
        setColor(1f, 1f, 1f, 1f);
        setPosition(startX, startY, -1f);
        // This runs after setColor, so every channel starts at 0 and the sprite stays invisible
        // through its delay.
        setAlpha(0f);
        setScale(1f); // 初始大小为最大
        progress = 0;
    }

    void update(long dt) {

        // While the delay lasts, the sprite neither moves nor fades in.
        if (delayNanos > 0) {
            delayNanos -= dt;
            return;
        }

        progress += progressRate * dt;

        float t = progress;

        float x0 = startX;
        float y0 = startY;

        float x1 = controlX;
        float y1 = controlY;

        float x2 = endX;
        float y2 = endY;

        float xx = (1 - t) * (1 - t) * x0 + 2 * (1 - t) * t * x1 + t * t * x2;
        float yy = (1 - t) * (1 - t) * y0 + 2 * (1 - t) * t * y1 + t * t * y2;

        float dt2 = 0.3f;

        // A second point 0.3 further along in t gives the direction of travel that the rotation
        // below is taken from.
        float tt = t + dt2;

        float xx2 = (1 - tt) * (1 - tt) * x0 + 2 * (1 - tt) * tt * x1 + tt * tt * x2;
        float yy2 = (1 - tt) * (1 - tt) * y0 + 2 * (1 - tt) * tt * y1 + tt * tt * y2;

        // 旋转角度
        float rotate = RandomUtil.angleBetween(xx, yy, xx, yy2, xx, yy, xx2, yy2);
        setRotation(-(rotate - 30));

        setX(xx);
        setY(yy);

        // 透明度增加
        float fadeDelta = fadeRate * dt;
        float opacity = color.alpha;
        if (opacity < 1) {
            opacity = Math.min(1f, opacity + fadeDelta);
            setAlpha(opacity);
        }

        // 大小缩小
        float sca = shrinkRate * dt;
        float scale = getScale();
        setScale(Math.max(0.25f, scale - sca));

        if (progress >= 1f) {
            reset();
        }
    }

    @Override
    public void setAlpha(float opacity) {
        // RGB is scaled by the same opacity, so the sprite darkens as it turns transparent.
        float colorRatio = 1f * opacity; // 背景亮度
        setColor(colorRatio, colorRatio, colorRatio, opacity);
    }
}
