/*
 * After a random 5 to 8 second wait, sways a sprite around its base from angle 0 up to 10 and back
 * to 0. update adds velocity times step to the current Z-axis angle and clamps it to 0 to 10. It
 * reverses at 10 and sets bounced, which callers read and clear. Back at 0 it waits again before
 * the next sway.
 */
package com.lordaren.moments.presentation.effects.particles;

import com.lordaren.moments.graphics.TextureRegion;
import com.lordaren.moments.graphics.sprite.Sprite;
import com.lordaren.moments.math.RandomUtil;
import com.lordaren.moments.math.Vector2;
import com.lordaren.moments.math.Vector3;
import java.util.concurrent.TimeUnit;

class SwayingSprite extends Sprite {

    private float limit;
    private float velocity;
    private long delayNanos;
    private boolean bounced;

    SwayingSprite(TextureRegion textureRegion, float width, float height) {
        setRegion(textureRegion);
        setSize(width, height);
        setColor(1f, 1f, 1f, 1f);
        pivot = new Vector2(0f, -height / 2f);
        // The sway covers 10 units, at 5e-8 per nanosecond, which is 50 per second, so each
        // half-swing takes about 0.2 seconds.
        limit = 10f;
        delayNanos = TimeUnit.MILLISECONDS.toNanos(RandomUtil.randomInt(5000, 8000));
        velocity = 5e-08f;
    }

    void update(long timeStep) {
        if (delayNanos > 0) {
            delayNanos -= timeStep;
            return;
        }

        float w = velocity * timeStep;
        float rotated = getRotation().getAngleAround(Vector3.UNIT_Z);
        // Clamping lets the bound checks below use exact equality.
        float angle = Math.max(0, Math.min(limit, rotated + w));
        setRotation(angle);

        // bounced stays true until a caller resets it with setBounced(false).
        if (angle == limit) {
            velocity *= -1;
            bounced = true;
        }
        // The negative-velocity check skips the start state, where the angle is 0 but the sprite
        // is about to rise.
        if (angle == 0 && velocity < 0) {
            velocity *= -1;
            delayNanos = TimeUnit.MILLISECONDS.toNanos(RandomUtil.randomInt(5000, 8000));
        }
    }

    void setBounced(boolean bounced) {
        this.bounced = bounced;
    }

    boolean isBounced() {
        return bounced;
    }

}
