/*
 * After a random 5 to 8 second wait, tips a sprite around its base from 360 down to 350 and back.
 * update turns the current Z-axis angle by velocity times step and clamps it to that range. It
 * flips direction at 350 and sets the bounced flag, which callers read and clear. On returning to
 * 360 it waits again.
 */
package com.lordaren.moments.presentation.effects.particles;

import com.lordaren.moments.graphics.TextureRegion;
import com.lordaren.moments.graphics.sprite.Sprite;
import com.lordaren.moments.math.RandomUtil;
import com.lordaren.moments.math.Vector2;
import com.lordaren.moments.math.Vector3;
import java.util.concurrent.TimeUnit;

class RotatingSprite extends Sprite {

    private float limit;
    private float velocity;
    private long delayNanos;
    private boolean bounced;

    RotatingSprite(TextureRegion textureRegion, float width, float height) {
        setRegion(textureRegion);
        setSize(width, height);
        setColor(1f, 1f, 1f, 1f);
        pivot = new Vector2(0f, -height / 2f);
        // The sprite swings through the 10 units between this lower limit and 360.
        limit = 350f;
        delayNanos = TimeUnit.MILLISECONDS.toNanos(RandomUtil.randomInt(5000, 8000));
        velocity = -5e-08f;
    }

    void update(long timeStep) {
        if (delayNanos > 0) {
            delayNanos -= timeStep;
            return;
        }

        float w = velocity * timeStep;
        float rotated = getRotation().getAngleAround(Vector3.UNIT_Z);
        // A reading of 0 is treated as 360, so the first step goes down from 360. For example,
        // with velocity -5e-8 per ns and a 16 ms step, 360 becomes 359.2. Clamping keeps the angle
        // within 350 to 360.
        float angle = Math.min(360, Math.max(limit, (rotated == 0f ? 360f : rotated) + w));
        setRotation(angle);

        // bounced stays true until setBounced(false) is called.
        if (angle == limit) {
            velocity *= -1;
            bounced = true;
        }
        // The velocity check matters: at 360 before the downward swing, velocity is already
        // negative and nothing resets.
        if (angle == 360 && velocity > 0) {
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
