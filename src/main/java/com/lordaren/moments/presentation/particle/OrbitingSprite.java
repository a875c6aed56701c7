/*
 * A sprite that, while spinning, turns at 60 rotation units per second in a direction chosen at
 * random when it is built. update() advances the rotation by the frame's elapsed nanoseconds.
 * setSpinning(false) stops the motion and snaps the rotation back to zero.
 */
package com.lordaren.moments.presentation.particle;

import com.lordaren.moments.graphics.TextureRegion;
import com.lordaren.moments.graphics.sprite.Sprite;
import com.lordaren.moments.math.RandomUtil;

class OrbitingSprite extends Sprite {

    private float angularSpeed;
    private long delayNanos;
    private boolean spinning = true;

    OrbitingSprite(TextureRegion region, float width, float height, float x, float y) {
        setRegion(region);
        setSize(width, height);
        setColor(1.0f, 1.0f, 1.0f, 1f);
        setPosition(x, y, -1);
        // 60 / 1e9 per nanosecond is 60 per second; e.g. a 16,666,667 ns frame turns the sprite by
        // about 1.
        angularSpeed = (RandomUtil.randomBoolean() ? +60f / 1000000000 : -60f / 1000000000);
    }

    void update(long diffNanos) {
        if (!spinning) {
            return;
        }
        if (delayNanos <= 0) {
            rotate(angularSpeed * diffNanos);
        } else {
            delayNanos -= diffNanos;
        }
    }

    void setSpinning(boolean spinning) {
        // Unchanged values return early, so the renderer can pass its flag every frame and the
        // rotation resets only when spinning turns off.
        if (this.spinning == spinning) return;
        this.spinning = spinning;
        if (!spinning) {
            setRotation(0);
        }
    }

}
