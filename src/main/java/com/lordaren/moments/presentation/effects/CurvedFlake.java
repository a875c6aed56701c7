/*
 * Moves a sprite along a random quadratic Bézier curve across the view, spinning it and fading it
 * out near the end, then starts a new random path. resetPath picks the control points, speed,
 * start delay, spin and fade window. update takes the elapsed nanoseconds each frame and moves
 * progress from 0 to 1, and the leftSide flag fixes the direction of every path.
 */
package com.lordaren.moments.presentation.effects;

import com.lordaren.moments.graphics.TextureRegion;
import com.lordaren.moments.graphics.sprite.Sprite;
import com.lordaren.moments.math.RandomUtil;

import java.util.concurrent.TimeUnit;

class CurvedFlake extends Sprite {
    private final boolean leftSide;
    private float delayNanos;
    private float progress;
    private float progressSpeed;

    private float startX, startY;
    private float controlX, controlY;
    private float endX, endY;

    private float spin;

    private float fadeStart;
    private float fadeEnd;

    CurvedFlake(TextureRegion textureRegion, float width, float height, boolean leftHand) {
        leftSide = leftHand;

        setRegion(textureRegion);
        setSize(width, height);

        setColor(1.f, 1.f, 1.f, 1.f);
        resetPath();
    }

    /**
     * Must run after setSize, because the x bounds use getHeight. With leftSide, x starts between
     * 1 + height/2 and 2 and ends between -1.5 and -1 - height/2, so the flake crosses right to
     * left; otherwise left to right. Rotation is not reset, so spin carries on across paths.
     */
    private void resetPath() {
        if (leftSide) {
            startX = RandomUtil.randomFloat(getHeight() / 2 + 1, 2.f);
            startY = RandomUtil.randomFloat(-2f, 0.75f);
            controlX = RandomUtil.randomFloat(-1.5f, 1.f);
            controlY = RandomUtil.randomFloat(-1.5f, 1.25f);
            endX = RandomUtil.randomFloat(-1.5f, -1f - getHeight() / 2);
        } else {
            startX = RandomUtil.randomFloat(-2f, -1 - getHeight() / 2);
            startY = RandomUtil.randomFloat(-2f, 0.75f);
            controlX = RandomUtil.randomFloat(-1.5f, 1.f);
            controlY = RandomUtil.randomFloat(-1.5f, 1.25f);
            endX = RandomUtil.randomFloat(getHeight() / 2 + 1, 1.5f);
        }
        endY = RandomUtil.randomFloat(-0.5f, 2.0f);
        setPosition(startX, startY, -1);

        // Per nanosecond: 0.066 to 0.1 of the path per second, so a path takes about 10 to 15
        // seconds after a delay of up to about 10 s.
        progressSpeed = RandomUtil.randomFloat(0.066f, 0.100f) / 1E09F;
        delayNanos = TimeUnit.MILLISECONDS.toNanos(RandomUtil.randomInt(0, 10000));
        spin = RandomUtil.randomFloat(-135.f, 135.f) / 1E09F;
        fadeStart = RandomUtil.randomFloat(0.75f, 0.85f);
        // fadeEnd can pass 1: with fadeStart 0.8 and fadeEnd 1.05, alpha is still 1 - 0.2/0.25 =
        // 0.2 when the path resets at progress 1.
        fadeEnd = fadeStart + RandomUtil.randomFloat(0.1f, 0.25f);

        setAlpha(1.f);
        progress = 0.f;
    }

    public void update(long interval) {
        if (delayNanos > 0) {
            delayNanos -= interval;
            return;
        }

        progress += progressSpeed * interval;

        rotate(spin * interval);

        float t = progress;

        // 二次贝塞尔曲线
        float x = (1 - t) * (1 - t) * startX
                + 2 * (1 - t) * t * controlX
                + t * t * endX;

        float y = (1 - t) * (1 - t) * startY
                + 2 * (1 - t) * t * controlY
                + t * t * endY;

        setX(x);
        setY(y);

        if (progress >= fadeStart) {
            float fade = (progress - fadeStart) / (fadeEnd - fadeStart);
            setAlpha(Math.max(0.f, 1.f - fade));
        }

        if (progress >= 1.f) {
            resetPath();
        }
    }
}
