/*
 * Spins a sprite in place at a constant random speed and direction, chosen once in the
 * constructor; update() turns it by that speed times the elapsed nanoseconds.
 */
package com.lordaren.moments.presentation.animation;

import com.lordaren.moments.graphics.TextureRegion;
import com.lordaren.moments.graphics.sprite.Sprite;
import com.lordaren.moments.math.RandomUtil;

class SpinSprite extends Sprite {
    private float angularSpeed;

    SpinSprite(TextureRegion region, float width, float height) {
        setRegion(region);
        setSize(width, height);
        setColor(1, 1, 1, 1);
        randomizeSpin();
    }

    private void randomizeSpin() {
        // 13 to 19 rotation units per second, negated half the time, then divided by 1e9 to give a
        // rate per nanosecond.
        float direction = RandomUtil.randomBoolean() ? RandomUtil.randomFloat(13f, 19f) : -RandomUtil.randomFloat(13f, 19f);
        angularSpeed = direction / 1_000_000_000;
    }

    void update(long deltaTime) {
        rotate(angularSpeed * deltaTime);
    }
}
