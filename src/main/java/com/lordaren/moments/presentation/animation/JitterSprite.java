/*
 * Drifts a sprite slowly within ±0.04 of the origin on both axes; update() moves it by a random
 * velocity and draws a new one whenever either axis is clamped to a bound.
 */
package com.lordaren.moments.presentation.animation;

import com.lordaren.moments.graphics.TextureRegion;
import com.lordaren.moments.graphics.sprite.Sprite2;
import com.lordaren.moments.math.RandomUtil;

class JitterSprite extends Sprite2 {
    private float velocityX;
    private float velocityY;

    JitterSprite(TextureRegion region, float cameraWidth, float cameraHeight) {
        super(region, cameraWidth, cameraHeight);
        randomizeVelocity();
    }

    private void randomizeVelocity() {
        // 0.0125 to 0.03125 units per second, turned into per nanosecond, with a random sign for
        // each axis.
        velocityX = RandomUtil.randomFloat(0.0125f, 0.03125f) / 1_000_000_000;
        velocityX *= RandomUtil.randomBoolean() ? -1 : 1;
        velocityY = RandomUtil.randomFloat(0.0125f, 0.03125f) / 1_000_000_000;
        velocityY *= RandomUtil.randomBoolean() ? -1 : 1;
    }

    void update(long deltaTime) {
        final float deltaX = velocityX * deltaTime;
        final float deltaY = velocityY * deltaTime;
        final float newX = Math.min(0.04f, Math.max(-0.04f, getX() + deltaX));
        final float newY = Math.min(0.04f, Math.max(-0.04f, getY() + deltaY));
        setX(newX);
        setY(newY);
        // Equality works because the clamp returns the bound constant itself; while a new velocity
        // still points outward the sprite stays clamped and re-rolls each frame.
        if (newX == -0.04f || newX == 0.04f || newY == -0.04f || newY == 0.04f) {
            randomizeVelocity();
        }
    }
}
