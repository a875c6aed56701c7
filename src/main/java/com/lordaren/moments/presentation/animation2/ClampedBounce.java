/*
 * Slides a sprite back and forth within startX ± variance while it spins about z and tilts about
 * x. The constructor turns the per-second rates into per-nanosecond rates. Each time advance
 * clamps X to a bound, the slide, spin and tilt rates all change sign, so the motion runs back the
 * other way.
 */
package com.lordaren.moments.presentation.animation2;

import com.lordaren.moments.graphics.TextureRegion;
import com.lordaren.moments.graphics.sprite.Sprite;

class ClampedBounce extends Sprite {

    private final float lowerBound;
    private final float upperBound;

    /**
     * The tilt rate is per nanosecond, which equals 15 per second.
     */
    private float tiltSpeed = (float) 1.5e-8;
    private float speed;
    private float spin;

    ClampedBounce(TextureRegion textureRegion, float width, float height, float startX, float startY, float xSpeed, float rotation, float variance) {
        speed = xSpeed / 1_000_000_000f;
        spin = rotation / 1_000_000_000f;
        this.lowerBound = startX - variance;
        this.upperBound = startX + variance;

        setRegion(textureRegion);
        setSize(width, height);
        setColor(1f, 1f, 1f, 1f);
        // Depth is -1 minus half the larger side, so a 0.4 by 0.2 sprite sits at -1.2.
        setPosition(startX, startY, -1f - Math.max(width, height) / 2);
    }

    void advance(long nanos) {
        float rot = spin * nanos;
        float tilt = tiltSpeed * nanos;
        rotate(rot);
        rotateX(tilt);
        float newX = speed * nanos;
        newX = getX() + newX;
        // Clamping puts X exactly on a bound, so the equality test hits. With variance 0 both
        // bounds are equal and the rates flip on every call.
        newX = Math.max(lowerBound, Math.min(upperBound, newX));
        setX(newX);
        // Reverse all motion when a bound is reached
        if(newX == upperBound ||
            newX == lowerBound) {
            speed = -speed;
            spin = -spin;
            tiltSpeed = -tiltSpeed;
        }
    }
}
