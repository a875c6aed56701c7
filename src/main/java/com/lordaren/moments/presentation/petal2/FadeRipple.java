/*
 * Animates one sprite in a repeating cycle: wait out a delay, fade in at an accelerating rate
 * until fully opaque, follow a fixed quadratic Bezier curve while dimming toward 0.35, then fade
 * to zero and call resetState to start over. advance must be called once per frame with an elapsed
 * nanosecond count, since every rate is per nanosecond.
 */
package com.lordaren.moments.presentation.petal2;

import com.lordaren.moments.graphics.TextureRegion;
import com.lordaren.moments.graphics.sprite.Sprite2;
import com.lordaren.moments.math.RandomUtil;

import java.util.concurrent.TimeUnit;

class FadeRipple extends Sprite2 {

    private float startX, startY;
    private float controlX, controlY;
    private float endX, endY;
    private float speed;

    private float fadeRate;
    private float fadeAccel;
    private float alphaStep;
    private float fadeOutRate;

    private float delayNanos;
    private float progress;
    private boolean finished;


    FadeRipple(TextureRegion region, float width, float height) {
        super(region, width, height);
        resetState();
        // Overrides resetState's random 1000–2000 ms delay, so the first cycle starts after one
        // advance call; later cycles keep the random delay.
        setDelay(0);
    }

    // 调整部分参数
    private void resetState() {
        startX = -0.41f;
        startY = -0.32f;
        controlX = -0.55f;
        controlY = -0.5f;
        endX = -0.54f;
        endY = -0.79f;
        // Progress per nanosecond: a draw of 0.4 gives 4E-10, so one pass along the curve takes
        // about 2.5 s of summed dm.
        speed = RandomUtil.randomFloat(0.35f, 0.45f) / 1000_000_000f;
        fadeRate = 2.5E-10f;
        fadeAccel = 2.0E-11f;
        alphaStep = fadeRate;
        fadeOutRate = 2.5E-10f;
        finished = false;
        setDelay(RandomUtil.randomInt(1000, 2000));
        progress = 0;
        setColor(1.0F, 1.0F, 1.0F, 1.0F);
        setAlpha(0f);
        setPosition(startX, startY, -1f);
    }

    private void setDelay(long delayMill) {
        delayNanos = TimeUnit.MILLISECONDS.toNanos(delayMill);
    }

    void advance(long dm) {
        if (delayNanos >= 0) {
            delayNanos -= dm;
            return;
        }
        if (!finished) {
            // alphaStep grows by fadeAccel on each call; with dm of 16,000,000 the first gain is
            // 0.004 and the second 0.00432.
            float nextAlpha = Math.min(1f, getAlpha() + alphaStep * dm);
            alphaStep += fadeAccel;
            setAlpha(nextAlpha);
            if (nextAlpha != 1) {
                return;
            }
            finished = true;
        }

        if (progress < 1) {
            progress += speed * dm;
            float deltaX = (1 - progress) * (1 - progress) * startX
                    + 2 * (1 - progress) * progress * controlX + progress * progress * endX;
            float deltaY = (1 - progress) * (1 - progress) * startY
                    + 2 * (1 - progress) * progress * controlY + progress * progress * endY;
            setX(deltaX);
            setY(deltaY);
            // Dims while moving but stops at 0.35, which is reached from 1 after 2.6 s.
            float nextAlpha = Math.max(0.35f, getAlpha() - fadeOutRate * dm);
            setAlpha(nextAlpha);
        } else {
            if (getAlpha() > 0) {
                float nextAlpha = Math.max(0, getAlpha() - fadeOutRate * dm);
                setAlpha(nextAlpha);

            } else {
                resetState();
            }
        }
    }
}
