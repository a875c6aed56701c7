/*
 * Drops a spinning sprite along a random quadratic Bezier curve from above the top of the view to
 * below its bottom, then starts over. reset() picks the speed, spin, side, curve points and a
 * delay; update() waits out the delay, turns and places the sprite, and calls reset() once
 * progress reaches 1 or alpha is 0.
 */
package com.lordaren.moments.presentation.animation;

import com.lordaren.moments.graphics.TextureRegion;
import com.lordaren.moments.graphics.sprite.Sprite;
import com.lordaren.moments.math.RandomUtil;

import java.util.concurrent.TimeUnit;

class WanderSprite extends Sprite {
    private float progressStep;
    private float spinSpeed;
    private float startX;
    private float startY;
    private float controlX;
    private float controlY;
    private float endX;
    private float endY;
    private float progress;
    private float delayNanos;

    WanderSprite(TextureRegion region, float width, float height) {
        setRegion(region);
        setSize(width, height);
        reset();
        // Overrides the 0 to 10000 ms delay from reset(), so the first falls are spread over 4 to
        // 14 s.
        delayNanos = TimeUnit.MILLISECONDS.toNanos(RandomUtil.randomInt(4000, 14000));
    }

    protected void reset() {
        float baseSpeed = RandomUtil.randomFloat(0.1111f, 0.2f);
        progressStep = baseSpeed / 1_000_000_000;
        // Spin is tied to speed: a base of 0.2 gives a 5 s fall at 180 units per second, and
        // 0.1111 gives about 9 s at 100, so each fall turns about 900 units in all.
        spinSpeed = (baseSpeed * 900) / 1_000_000_000;
        if (RandomUtil.randomBoolean()) spinSpeed *= -1;

        final boolean leftToRight = RandomUtil.randomBoolean();

        final float startRangeLeft;
        final float startRangeRight;
        // When leftToRight is true, every x picked here is at most 0 and the start lies between -1
        // and -0.4; otherwise every x is at least 0 and the start lies between 0.4 and 1.
        if (leftToRight) {
            startRangeLeft = getWidth() / 2f + -1;
            startRangeRight = -0.4f - getWidth() / 2f;
        } else {
            startRangeLeft = getWidth() / 2f + 0.4f;
            startRangeRight = 1f - getWidth() / 2f;
        }

        startX = RandomUtil.randomFloat(startRangeLeft, startRangeRight);
        // Starts between half a height above y = 1 and 1.5; endY below puts the sprite at least
        // half a height below y = -1.
        startY = RandomUtil.randomFloat(getHeight() / 2f + 1f, 1.5f);
        controlX = leftToRight ? RandomUtil.randomFloat(-1.25f, 0f) : RandomUtil.randomFloat(0f, 1.25f);
        controlY = startY - RandomUtil.randomFloat(0.1f, 0.4f);
        endX = leftToRight ? RandomUtil.randomFloat(-1.25f, -0.75f - getWidth() / 2f) : RandomUtil.randomFloat(getWidth() / 2f + 0.75f, 1.25f);
        endY = RandomUtil.randomFloat(-1 - getHeight(), -1 - getHeight() / 2f);

        setColor(1, 1, 1, 1);

        setPosition(startX, startY, -1);
        setAlpha(1);

        delayNanos = TimeUnit.MILLISECONDS.toNanos(RandomUtil.randomInt(0, 10000));

        progress = 0;
    }

    void update(long deltaTime) {
        if (delayNanos > 0) {
            delayNanos -= deltaTime;
            return;
        }

        rotate(spinSpeed * deltaTime);
        progress += (deltaTime * progressStep);

        final float bezierX = getBezierX();
        final float bezierY = getBezierY();

        setX(bezierX);
        setY(bezierY);

        if (progress >= 1 || color.alpha == 0) {
            reset();
        }
    }

    /**
     * Quadratic Bezier with weights (1-t)², 2t(1-t) and t²; progress can pass 1 by one step before
     * the reset, which places the sprite slightly past the end point.
     */
    private float getBezierX() {
        final float a = (1 - progress);
        final float a2 = a * a;
        final float b = a * 2 * progress;
        final float c = progress * progress;
        return a2 * startX + b * controlX + c * endX;
    }

    private float getBezierY() {
        final float a = (1 - progress);
        final float a2 = a * a;
        final float b = a * 2 * progress;
        final float c = progress * progress;
        return a2 * startY + b * controlY + c * endY;
    }
}
