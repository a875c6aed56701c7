/*
 * Spins a sprite without stopping while its scale pulses between a base value and 1.35 times that
 * value. update rotates the sprite on every call, then either counts down a pause or moves the
 * scale toward the current limit, reversing direction when the limit is reached. After two full
 * grow-and-shrink cycles it pauses for one second, and a one-second pause also comes before the
 * first cycle.
 */
package com.lordaren.moments.presentation.effect;

import com.lordaren.moments.graphics.TextureRegion;
import com.lordaren.moments.graphics.sprite.Sprite2;
import com.lordaren.moments.math.RandomUtil;

import java.util.concurrent.TimeUnit;

class PulseScaleAnimation extends Sprite2 {
    private final float minScale;
    private final float maxScale;
    private float rotationSpeed;
    private float growRate;
    private float shrinkRate;

    private int pulseCount;
    private float pauseNanos;
    private boolean growing = true;

    PulseScaleAnimation(TextureRegion region, float width, float height, float scale) {
        super(region, width, height);
        minScale = scale;
        maxScale = minScale * 1.35f;
        randomizeSpeeds();
        setScale(minScale);
        pauseNanos = TimeUnit.MILLISECONDS.toNanos(1000);
    }

    private void randomizeSpeeds() {
        // Rotation is 20 per second in a random direction and stays the same for the sprite's
        // life, because only the constructor calls this method.
        rotationSpeed = (RandomUtil.randomBoolean() ? -20f : 20f) / 1e9f;
        // Scale changes by 3 per second, so going from a base of 1 to 1.35 takes about 0.12
        // seconds.
        growRate = 3e-9f;
        shrinkRate = 3e-9f;
    }

    public void update(final long timeDiffNanos) {
        rotate(rotationSpeed * timeDiffNanos);
        if (pauseNanos > 0) {
            pauseNanos -= timeDiffNanos;
        } else {
            if (growing) {
                // Clamping to the limit makes the equality test exact, so the direction reverses
                // on the same frame that reaches the limit.
                final float scale = Math.min(maxScale, getScale() + growRate * timeDiffNanos);
                setScale(scale);
                if (scale == maxScale) {
                    growing = false;
                }
            } else {
                final float scale = Math.max(minScale, getScale() - shrinkRate * timeDiffNanos);
                setScale(scale);
                if (scale == minScale) {
                    growing = true;
                    // A pulse is counted only when the sprite shrinks back to the base, so the
                    // pause begins after the second full cycle.
                    if (++pulseCount == 2) {
                        pulseCount = 0;
                        pauseNanos = TimeUnit.MILLISECONDS.toNanos(1000);
                    }
                }
            }
        }
    }
}
