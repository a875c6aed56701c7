/*
 * Rocks a sprite about its own centre. After a pause it turns 5 degrees one way at 25 per second,
 * turns back to rest, and waits again with a new random direction. hitLimit turns true at the far
 * end of each swing and stays true until the owner calls setHitLimit(false).
 */
package com.lordaren.moments.presentation.effects;

import com.lordaren.moments.graphics.TextureRegion;
import com.lordaren.moments.graphics.sprite.Sprite;
import com.lordaren.moments.math.RandomUtil;
import com.lordaren.moments.math.Vector2;
import com.lordaren.moments.math.Vector3;

import java.util.concurrent.TimeUnit;

class SweepRing extends Sprite {
    private long delayNanos;
    private float speed;
    private float sweepLimit;
    private boolean forward;
    private boolean hitLimit;

    SweepRing(TextureRegion textureRegion, float width, float height) {
        setRegion(textureRegion);
        setSize(width, height);
        setColor(1.f, 1.f, 1.f, 1.f);

        // 旋转中心为自身中心
        pivot = new Vector2(width / 2, height / 2);

        reset();
        // 初始延迟
        delayNanos = TimeUnit.MILLISECONDS.toNanos(RandomUtil.randomInt(3000, 4000));
    }

    private void reset() {
        sweepLimit = 5.f;
        delayNanos = TimeUnit.MILLISECONDS.toNanos(RandomUtil.randomInt(5000, 8000));
        forward = RandomUtil.randomBoolean();
        speed = (forward ? 25.f : -25.f) / 1E09F;
    }

    void update(long interval) {
        if (delayNanos > 0) {
            delayNanos -= interval;
            return;
        }

        float delta = speed * interval;
        float currentAngle = getRotation().getAngleAround(Vector3.UNIT_Z);

        // The angle is clamped to [0, 5]. From 4.9 with delta 0.25 it becomes 5, speed flips and
        // hitLimit is set. Back at 0 with negative speed, reset starts the next pause.
        if (forward) {
            float angle = Math.max(0, Math.min(sweepLimit, currentAngle + delta));
            setRotation(angle);
            if (angle == sweepLimit) {
                speed *= -1;
                hitLimit = true;
            }

            if (angle == 0 && speed < 0) {
                reset();
            }
        } else {
            float oldAngle = currentAngle;
            // 0 度按 360 度处理
            if (oldAngle == 0) {
                oldAngle = 360;
            }
            float angle = Math.min(360, Math.max(360 - sweepLimit, oldAngle + delta));
            setRotation(angle);
            if (angle == 360 - sweepLimit) {
                speed *= -1;
                hitLimit = true;
            }

            if (angle == 360 && speed > 0) {
                reset();
            }
        }
    }

    void setHitLimit(boolean hitLimit) {
        this.hitLimit = hitLimit;
    }

    boolean getHitLimit() {
        return hitLimit;
    }
}
