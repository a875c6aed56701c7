/*
 * Swings a sprite about a pivot set to (0, -heightRatio/2). progress rises from 0 to 1 at 1 per
 * second, and an accelerate-decelerate curve turns it into an angle of up to sweepAngle. progress
 * then falls back to 0, so one swing out and back takes 2 s. Each return to 0 calls reset, which
 * shrinks the amplitude.
 */
package com.lordaren.moments.presentation.petal;

import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

import java.util.concurrent.TimeUnit;

class Twirl extends com.lordaren.moments.graphics.sprite.Sprite {

    private Interpolator easing;
    private float sweepAngle;
    private float angleStep;
    private boolean clockwise;
    private float decay;
    private float progress;
    private long delayNanos;

    Twirl(com.lordaren.moments.graphics.TextureRegion region, float widthRatio, float heightRatio) {
        setRegion(region);
        setSize(widthRatio, heightRatio);
        setColor(1f, 1f, 1f, 1f);

        easing = new AccelerateDecelerateInterpolator();
        pivot = new com.lordaren.moments.math.Vector2(0, -heightRatio / 2f);

        reset();
        // Overrides the 2.5–3.5 s pause that reset chose for the first series, so the twirl starts
        // swinging at once.
        delayNanos = TimeUnit.MILLISECONDS.toNanos(0);
    }

    private void reset() {
        // A zero angle starts a new series: 5 degrees, a random direction, a 2.5–3.5 s pause and a
        // decay. Later resets lower the amplitude by the decay until it reaches 0. For example,
        // decay 0.5 gives 10 swings.
        if (sweepAngle == 0) {
            sweepAngle = 5.0f;
            clockwise = com.lordaren.moments.math.RandomUtil.randomBoolean();
            delayNanos = TimeUnit.MILLISECONDS.toNanos(com.lordaren.moments.math.RandomUtil.randomInt(2500, 3500));
            decay = com.lordaren.moments.math.RandomUtil.randomFloat(0.4f, 0.7f);
        } else {
            sweepAngle = Math.max(0f, sweepAngle - decay);
        }

        angleStep = 0.000000001f;
    }

    void update(long nanos) {
        if (delayNanos > 0f) {
            delayNanos -= nanos;
            return;
        }

        float delta = angleStep * nanos;
        progress += delta;
        progress = Math.max(0, Math.min(1, progress));
        float angle = clockwise ? sweepAngle * easing.getInterpolation(progress) : 360 - sweepAngle * easing.getInterpolation(progress);
        setRotation(angle);

        if (progress == 1) {
            angleStep *= -1;
        }

        // Clamping makes the exact 0 and 1 checks reachable, and the step sign keeps a swing that
        // is just starting from resetting. Once sweepAngle is 0, one flat 2 s swing runs before
        // the next series.
        if (progress == 0 && angleStep <= 0) {
            reset();
        }
    }
}
