/*
 * Moves a sprite back and forth along X between bounds centered on its starting X. It spins in the
 * view plane and tilts around X at the same time. All three motions reverse together whenever the
 * clamped X reaches either bound.
 */
package com.lordaren.moments.presentation.effects.particles;

import com.lordaren.moments.graphics.TextureRegion;
import com.lordaren.moments.graphics.sprite.Sprite;

class BouncingSprite extends Sprite {

    private float spinSpeed;
    private float tiltSpeed;
    private float speed;
    private final float minBound;
    private final float maxBound;

    BouncingSprite(TextureRegion textureRegion, float width, float height, float x, float y, float speedPerSec, float spinPerSec, float bounds) {
        // Speeds are stored per nanosecond because update multiplies them by nanosecond steps.
        this.tiltSpeed = 1.5e-08f;
        this.speed = speedPerSec / 1000000000;
        this.spinSpeed = spinPerSec / 1000000000;
        this.minBound = x - bounds;
        this.maxBound = x + bounds;
        setRegion(textureRegion);
        setSize(width, height);
        setColor(1f, 1f, 1f, 1f);
        // Depth is pushed back by half the larger side, so the tilting sprite stays behind the -1
        // plane.
        setPosition(x, y, -1f - Math.max(width, height) / 2f);
    }

    void update(long timeStep) {
        float spin = spinSpeed * timeStep;
        float tilt = tiltSpeed * timeStep;
        rotate(spin);
        rotateX(tilt);
        float newX = speed * timeStep;

        float newXCoord = getX() + newX;
        newXCoord = Math.max(minBound, Math.min(maxBound, newXCoord));
        setX(newXCoord);
        // Clamping makes an exact match with a bound the signal to reverse all three speeds.
        if (newXCoord == maxBound || newXCoord == minBound) {
            speed *= -1;
            spinSpeed *= -1;
            tiltSpeed *= -1;
        }
    }

}
