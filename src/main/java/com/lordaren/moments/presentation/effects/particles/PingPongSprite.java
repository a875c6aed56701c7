/*
 * Moves a sprite back and forth along X within bounds centered on its starting X while it spins.
 * update clamps X to the bounds and flips both speed and spin direction when X lands on either
 * bound.
 */
package com.lordaren.moments.presentation.effects.particles;

import com.lordaren.moments.graphics.TextureRegion;
import com.lordaren.moments.graphics.sprite.Sprite;
import com.lordaren.moments.math.Vector2;

class PingPongSprite extends Sprite {

    private float spinSpeed;
    private float speed;
    private final float minBound;
    private final float maxBound;

    PingPongSprite(TextureRegion textureRegion, float width, float height, float x, float y, float speedPerSec, float spinPerSec, float bounds) {
        this.speed = speedPerSec / 1000000000;
        this.spinSpeed = spinPerSec / 1000000000;
        this.minBound = x - bounds;
        this.maxBound = x + bounds;
        // The pivot sits at the bottom center, so the sprite rotates around its base rather than
        // its middle.
        pivot = new Vector2(0f, -height / 2f);
        setRegion(textureRegion);
        setSize(width, height);
        setColor(1f, 1f, 1f, 1f);
        setPosition(x, y, -1f);
    }

    void update(long timeStep) {
        float spin = spinSpeed * timeStep;
        rotate(spin);

        float newX = speed * timeStep;

        float newXCoord = getX() + newX;
        newXCoord = Math.max(minBound, Math.min(maxBound, newXCoord));
        setX(newXCoord);
        // Because the step is clamped, a bound is hit exactly and the movement reverses on the
        // next step.
        if (newXCoord == maxBound || newXCoord == minBound) {
            speed *= -1;
            spinSpeed *= -1;
        }
    }

}
