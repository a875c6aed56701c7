/*
 * Moves along the same Bézier paths as CurveFadeAnimation but ignores the quarter-based fade;
 * alpha instead loops through fade in, hold for a random forward wait, fade out, hold for a random
 * back wait. movingForward starts false with no wait, so a new sprite first fades in from alpha 0.
 * randomizePath at the end of each path sets alpha back to 0 without changing the phase.
 */
package com.lordaren.moments.presentation.scene;

import java.util.concurrent.TimeUnit;

import com.lordaren.moments.graphics.TextureRegion;
import com.lordaren.moments.math.RandomUtil;

public class LoopingCurveAnimation extends CurveFadeAnimation {

    private boolean movingForward;
    private float rate;
    private int maxBackWaitMs;
    private int minBackWaitMs;
    private int maxForwardWaitMs;
    private int minForwardWaitMs;
    private long forwardWaitNanos;
    private long backwardWaitNanos;

    public LoopingCurveAnimation(TextureRegion region, float width, float height, int minBackWaitMs, int maxBackWaitMs, int minForwardWaitMs, int maxForwardWaitMs, float minRate, float maxRate) {
        super(region, width, height);
        this.minBackWaitMs = minBackWaitMs;
        this.maxBackWaitMs = maxBackWaitMs;

        this.minForwardWaitMs = minForwardWaitMs;
        this.maxForwardWaitMs = maxForwardWaitMs;

        // Alpha change per nanosecond; e.g. 0.5 per second makes a full fade take 2 seconds.
        rate = RandomUtil.randomFloat(minRate, maxRate) / 1E9f;
    }

    @Override
    public void update(long dt) {
        if (delayNanos > 0) {
            delayNanos -= dt;
            return;
        }

        progress += speed * dt;
        float u = progress;
        float invU = 1 - u;

        float x = invU * invU * startX + 2 * invU * u * controlX + u * u * endX;
        float y = invU * invU * startY + 2 * invU * u * controlY + u * u * endY;

        setX(x);
        setY(y);

        // Forward phase: wait, then fade to 0, then switch to the backward phase with a new back
        // wait.
        if (movingForward) {
            if (forwardWaitNanos > 0) {
                forwardWaitNanos -= dt;
            } else if (color.alpha > 0) {
                // Clamped at 0 so the next update sees alpha 0 and switches phase.
                float l = Math.max(0, color.alpha - rate * dt);
                setAlpha(l);
            } else {
                movingForward = false;
                backwardWaitNanos = TimeUnit.MILLISECONDS.toNanos(RandomUtil.randomInt(minBackWaitMs, maxBackWaitMs));
            }
        } else {
            // Backward phase: wait, then fade up to 1, then switch forward with a new forward
            // wait.
            if (backwardWaitNanos > 0) {
                backwardWaitNanos -= dt;
            } else if (color.alpha < 1) {
                float l = Math.min(1, color.alpha + rate * dt);
                setAlpha(l);
            } else {
                movingForward = true;
                forwardWaitNanos = TimeUnit.MILLISECONDS.toNanos(RandomUtil.randomInt(minForwardWaitMs, maxForwardWaitMs));
            }
        }

        if (progress >= 1) {
            randomizePath();
        }
    }
}
