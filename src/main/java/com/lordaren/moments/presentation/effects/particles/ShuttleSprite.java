/*
 * Shuttles a sprite between bounds around its start point, either along X with spin or along Y
 * without it. Callers choose the axis with setHorizontal, set how many bound hits to make with
 * setTarget, and clear the count with reset. update moves only while count differs from target,
 * and isDone reports when they match.
 */
package com.lordaren.moments.presentation.effects.particles;

import com.lordaren.moments.graphics.TextureRegion;
import com.lordaren.moments.graphics.sprite.Sprite;

class ShuttleSprite extends Sprite {

    private float speed;
    private float spinSpeed;
    private final float minX;
    private final float maxX;
    private final float minY;
    private final float maxY;
    private int count;
    private int target;
    private boolean horizontal;

    ShuttleSprite(TextureRegion textureRegion,
                  float width, float height, float startX, float startY, float speedPerSec, float spinPerSec, float bounds) {
        // Speeds become per nanosecond to match the nanosecond steps passed to update.
        speed = speedPerSec / 1000000000;
        spinSpeed = spinPerSec / 1000000000;
        minX = startX - bounds;
        maxX = startX + bounds;
        minY = startY - bounds;
        maxY = startY + bounds;
        setRegion(textureRegion);
        setSize(width, height);
        setColor(1f, 1f, 1f, 1f);
        setPosition(startX, startY, -1f);
    }

    void reset() {
        count = 0;
    }

    void setTarget(int target) {
        this.target = target;
    }

    void update(long timeStep) {
        // Both count and target start at 0, so the sprite stays still until setTarget gives a
        // different value.
        if (count == target) {
            return;
        }
        // horizontal defaults to false, so the sprite moves vertically unless setHorizontal(true)
        // is called.
        if (horizontal) {
            float spin = spinSpeed * timeStep;
            rotate(spin);

            float newX = speed * timeStep;

            float newXCoord = getX() + newX;
            newXCoord = Math.max(minX, Math.min(maxX, newXCoord));
            setX(newXCoord);
            if (newXCoord == maxX || newXCoord == minX) {
                // Each bound hit counts once. A target of 2 means one trip to a bound and one trip
                // back to the other.
                count++;
                speed *= -1;
                spinSpeed *= -1;
            }
        } else {
            float newX = speed * timeStep;

            float newY = getY() + newX;
            newY = Math.max(minY, Math.min(maxY, newY));
            setY(newY);
            // The vertical branch flips only the speed, since it never spins.
            if (newY == maxY || newY == minY) {
                count++;
                speed *= -1;
            }
        }
    }

    void setHorizontal(boolean horizontal) {
        this.horizontal = horizontal;
    }

    /**
     * The result is true before any target is set, because both values start at 0.
     */
    boolean isDone() {
        return count == target;
    }

}
