/*
 * Animates one large petal in 3D. After a delay it drifts at a constant velocity, mainly toward
 * negative z, while spinning about all three axes. Once its z reaches the limit chosen at respawn,
 * it fades to zero alpha and respawns at a new random place with new velocities, spin and delay.
 */
package com.lordaren.moments.presentation.petals;

import com.lordaren.moments.graphics.TextureRegion;
import com.lordaren.moments.graphics.sprite.Sprite;
import com.lordaren.moments.math.RandomUtil;

import java.util.concurrent.TimeUnit;

/**
 * A petal that waits, tumbles while its z stays above minZ, then fades out and respawns with new
 * random motion.
 */
class FallingPetal extends Sprite {
    /**
     * Velocities and spin are per nanosecond, so each advance scales them by the elapsed time.
     */
    private float velocityX;
    private float velocityY;
    private float spinSpeed;
    private float velocityZ;
    private float fadeRate;
    private float minZ;
    private float delayNanos;

    FallingPetal(TextureRegion texRegion, float width, float height) {
        setRegion(texRegion);
        setSize(width, height);
        setColor(1.f, 1.f, 1.f, 1.f);
        respawn();
        // Replaces the 0 to 5 s delay set by respawn, so the first appearance comes after 3.5 to
        // 8.5 s.
        delayNanos = TimeUnit.MILLISECONDS.toNanos(RandomUtil.randomInt(3500, 8500));
    }

    private void respawn() {
        float ratio = RandomUtil.randomFloat(1.8f, 2.2f);
        float size = Math.max(getWidth() * ratio, getHeight() * ratio);
        float z = RandomUtil.randomFloat(-1 + size / 2F, size / 2F);
        // For a 1 by 1.15 petal with ratio 2, size is 2.3, z starts between 0.15 and 1.15, and the
        // limit is -9.7. The petal travels about 9.9 to 10.9 units at 2.5 to 4 per second, roughly
        // 2.5 to 4.3 s.
        minZ = size - 12F;
        float x = RandomUtil.randomFloat(3f, -3f);
        float y = RandomUtil.randomFloat(3f, -3f);
        velocityZ = RandomUtil.randomFloat(-4f, -2.5f) / 1000000000f;
        velocityX = RandomUtil.randomFloat(-2f, 2f) / 1000000000f;
        velocityY = RandomUtil.randomFloat(-2f, 2f) / 1000000000f;
        spinSpeed = RandomUtil.randomFloat(140f, 170f) / 1000000000f;
        // Alpha taken away per nanosecond, applied only once the limit is reached.
        fadeRate = 3.3299998e-09F;
        delayNanos = TimeUnit.MILLISECONDS.toNanos(RandomUtil.randomInt(0, 5000));
        setAlpha(1);
        setRotation(RandomUtil.randomFloat(25f, 50f), RandomUtil.randomFloat(25f, 50f), RandomUtil.randomFloat(25f, 50f));
        setScale(ratio);
        setPosition(x, y, z);
    }

    void advance(long elapsedNanos) {
        if (delayNanos >= 0) {
            delayNanos -= elapsedNanos;
            return;
        }

        float currentZ = getZ();
        // z is read once before moving, so the frame that crosses the limit still moves and the
        // fade starts on the next frame.
        if (currentZ > minZ) {
            translate(velocityX * elapsedNanos, velocityY * elapsedNanos, velocityZ * elapsedNanos);

            float angle = spinSpeed * elapsedNanos;
            rotateX(angle);
            rotateY(angle);
            rotate(angle);
        }

        // past the limit: fade out, then start over
        if (currentZ <= minZ) {
            // respawn runs only after alpha reaches exactly 0, which the Math.max clamp ensures on
            // the last fade step.
            if (color.alpha > 0)
                setAlpha(Math.max(0f, color.alpha - elapsedNanos * fadeRate));
            else
                respawn();
        }
    }
}
