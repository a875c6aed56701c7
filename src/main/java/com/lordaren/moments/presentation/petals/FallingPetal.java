package com.lordaren.moments.presentation.petals;

import com.lordaren.moments.graphics.TextureRegion;
import com.lordaren.moments.graphics.sprite.Sprite;
import com.lordaren.moments.math.RandomUtil;

import java.util.concurrent.TimeUnit;

/**
 * A petal that waits, tumbles while its z stays above limitY, then fades out and respawns with new
 * random motion.
 */
class FallingPetal extends Sprite {
    private float velocityX;
    private float velocityY;
    private float gravity;
    private float spin;
    private float drag;
    private float limitY;
    private float lifetime;

    FallingPetal(TextureRegion texRegion, float width, float height) {
        setRegion(texRegion);
        setSize(width, height);
        setColor(1.f, 1.f, 1.f, 1.f);
        respawn();
        // This overrides the 0 to 5000 ms delay set by respawn, so only the first appearance waits
        // 3.5 to 8.5 s.
        lifetime = TimeUnit.MILLISECONDS.toNanos(RandomUtil.randomInt(3500, 8500));
    }

    private void respawn() {
        float ratio = RandomUtil.randomFloat(1.8f, 2.2f);
        float size = Math.max(getWidth() * ratio, getHeight() * ratio);
        float x = RandomUtil.randomFloat(-1 + size / 2F, size / 2F);
        limitY = size - 12F;
        float angle = RandomUtil.randomFloat(3f, -3f);
        float rotation = RandomUtil.randomFloat(3f, -3f);
        // Rates are rolled per second and divided down to per nanosecond to match elapsedNanos.
        spin = RandomUtil.randomFloat(-4f, -2.5f) / 1000000000f;
        velocityX = RandomUtil.randomFloat(-2f, 2f) / 1000000000f;
        velocityY = RandomUtil.randomFloat(-2f, 2f) / 1000000000f;
        gravity = RandomUtil.randomFloat(140f, 170f) / 1000000000f;
        // Alpha drops by 3.33e-9 per nanosecond, so a full fade from 1 takes about 0.3 s.
        drag = 3.3299998e-09F;
        lifetime = TimeUnit.MILLISECONDS.toNanos(RandomUtil.randomInt(0, 5000));
        setAlpha(1);
        setRotation(RandomUtil.randomFloat(25f, 50f), RandomUtil.randomFloat(25f, 50f), RandomUtil.randomFloat(25f, 50f));
        setScale(ratio);
        setPosition(angle, rotation, x);
    }

    void advance(long elapsedNanos) {
        if (lifetime >= 0) {
            lifetime -= elapsedNanos;
            return;
        }

        float currentY = getZ();
        // Both branches test the z read before translating, so one call either moves the petal or
        // fades it, never both.
        if (currentY > limitY) {
            translate(velocityX * elapsedNanos, velocityY * elapsedNanos, spin * elapsedNanos);

            float accel = gravity * elapsedNanos;
            rotateX(accel);
            rotateY(accel);
            rotate(accel);
        }

        // past the limit: fade out, then start over
        if (currentY <= limitY) {
            if (color.alpha > 0)
                setAlpha(Math.max(0f, color.alpha - elapsedNanos * drag));
            else
                respawn();
        }
    }
}
