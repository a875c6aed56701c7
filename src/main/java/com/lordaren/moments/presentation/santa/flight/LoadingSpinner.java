/*
 * A sprite that rocks about the pivot (0, -height/2) in swings that shrink until they die out,
 * then pauses and starts a new cycle with a random direction and decay. update() moves progress
 * from 0 to 1 and back, eases it with an accelerate-decelerate curve and multiplies it by the
 * current sweep angle. restart() runs at the end of each swing.
 */
package com.lordaren.moments.presentation.santa.flight;

import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

import com.lordaren.moments.graphics.TextureRegion;
import com.lordaren.moments.graphics.sprite.Sprite;
import com.lordaren.moments.math.RandomUtil;
import com.lordaren.moments.math.Vector2;

import java.util.concurrent.TimeUnit;

class LoadingSpinner extends Sprite {

    private float sweepAngle;
    private float sweepDecay;
    private float angularSpeed;
    private float progress;
    private long delayNanos;
    private Interpolator interpolator;
    private boolean clockwise;

    LoadingSpinner(TextureRegion region, float width, float height) {
        setRegion(region);
        setSize(width, height);
        setColor(1.0f, 1.0f, 1.0f, 1.f);
        interpolator = new AccelerateDecelerateInterpolator();
        pivot = new Vector2(0, -height / 2);
        restart();
        // This replaces the 1000–1500 ms delay that restart() just set with 0–1000 ms, so each
        // spinner's first swing starts at a random time within the first second.
        delayNanos = TimeUnit.MILLISECONDS.toNanos(RandomUtil.randomInt(0, 1000));
    }

    // Each swing is smaller than the last; once it has died out a new swing starts after a pause.
    private void restart() {
        // With decay 0.5, swings run 3.5, 3.0, … 0.5, then one of 0, and then this branch starts a
        // new cycle.
        if (sweepAngle == 0) {
            sweepAngle = 3.5f;
            clockwise = RandomUtil.randomBoolean();
            delayNanos = TimeUnit.MILLISECONDS.toNanos(RandomUtil.randomInt(1000, 1500));
            sweepDecay = RandomUtil.randomFloat(0.35f, 0.55f);
        } else {
            sweepAngle = Math.max(0, sweepAngle - sweepDecay);
        }

        // Positive after each restart; at 1e-9 per ns, going from 0 to 1 takes one second, so out
        // and back takes two.
        angularSpeed = 0.000000001f;
    }

    void update(long diffNanos) {
        if (delayNanos <= 0) {
            progress += angularSpeed * diffNanos;
            // The clamp makes a long frame stop exactly at 1 or 0, so the equality checks below
            // still fire.
            progress = Math.max(0, Math.min(1, progress));
            // Counterclockwise swings use 360 minus the angle, the mirrored tilt kept within
            // 0–360.
            setRotation(clockwise ? +interpolator.getInterpolation(progress) * sweepAngle : 360 - interpolator.getInterpolation(progress) * sweepAngle);
            if (progress == 1) {
                angularSpeed *= -1;
            }
            // A return to 0 while moving backward ends the swing; the speed check stops a
            // zero-length first step from restarting.
            if (progress == 0 && angularSpeed <= 0) {
                restart();
            }
        } else {
            delayNanos -= diffNanos;
        }
    }



}
