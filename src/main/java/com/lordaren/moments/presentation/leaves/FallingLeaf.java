/*
 * Makes a leaf sprite fall from above y = 1 with a sideways drift while spinning about three axes.
 * It restarts with new random values once it passes the bottom or either side. Each reset picks a
 * depth, and the start and exit bounds grow with how far that depth lies beyond z = -1. flipped
 * fixes the drift direction: leftward when set, rightward otherwise.
 */
package com.lordaren.moments.presentation.leaves;

import com.lordaren.moments.graphics.TextureRegion;
import com.lordaren.moments.graphics.sprite.Sprite;
import com.lordaren.moments.math.RandomUtil;

import java.util.concurrent.TimeUnit;

class FallingLeaf extends Sprite {
    private final boolean flipped;
    private float speedX;
    private float speedY;
    private long delayNanos;
    private float minY;
    private float rotationSpeed;
    private float minX;
    private float maxX;

    FallingLeaf(TextureRegion region, float scaleX, float scaleY, boolean flipped) {
        this.flipped = flipped;
        setRegion(region);
        setSize(scaleX, scaleY);
        reset();
    }

    private void reset() {
        float w = getWidth() / 2f;
        float h = getHeight() / 2f;
        float z = RandomUtil.randomFloat(-2, -1 - Math.max(w, h));
        // startFixZ is how far the leaf sits beyond z = -1. For example, z = -1.5 gives 0.5, so a
        // leaf of height 0.36 starts at y = 1.78 and resets below y = -1.68.
        float startFixZ = -1 - z;
        // The value is negative, so the leaf falls. Speeds are stored per nanosecond, here 0.25 to
        // 0.85 units per second.
        speedY = -RandomUtil.randomFloat(0.25F, 0.85F) / 1e9f;
        speedX = (flipped ? RandomUtil.randomFloat(-0.75f, 0) : RandomUtil.randomFloat(0.00f, 0.75f)) / 1e9f;
        float startX = flipped ? RandomUtil.randomFloat(startFixZ + 0.25f, w + 1 + startFixZ) : RandomUtil.randomFloat(-1 - w - startFixZ, -0.25f - startFixZ);
        int startI = RandomUtil.randomInt(10);
        // When randomInt(10) returns 1, the leaf starts higher and nearer the middle, with a
        // narrower drift of 0.25 to 0.35 per second.
        boolean special = startI == 1;
        float startY = 1.1f + h + startFixZ;
        if (special) {
            startY = h + 2f + startFixZ;
            startX = flipped ? RandomUtil.randomFloat(0.35f, 0.6f) - startFixZ : RandomUtil.randomFloat(-0.6f, -0.35f) + startFixZ;
            speedX = (flipped ? RandomUtil.randomFloat(-0.35f, -0.25f) : RandomUtil.randomFloat(0.25f, 0.35f)) / 1e9f;
        }
        setColor(1, 1, 1, 1);
        minY = -1f - startFixZ - getHeight() / 2;
        // A new 0 to 10 s delay is drawn on every reset, so each leaf pauses between falls.
        delayNanos = TimeUnit.MILLISECONDS.toNanos(RandomUtil.randomInt(0, 10000));
        minX = -1f - startFixZ - getWidth() / 2;
        maxX = 1f + startFixZ + getWidth() / 2;
        rotationSpeed = RandomUtil.randomFloat(-150, 150) / 1e9f;
        setPosition(startX, startY, z);
    }

    void update(long ts) {
        if (delayNanos > 0) {
            // The call that ends the delay does not move the leaf; motion starts on the next call.
            delayNanos -= ts;
        } else {
            translate(speedX * ts, speedY * ts, 0);
            float gradY = rotationSpeed * ts;
            rotateX(gradY);
            rotateY(gradY);
            rotate(gradY);
            float x = getX();
            // Leaving through the bottom or either side restarts the leaf; the top needs no check
            // because speedY is always negative.
            if (getY() <= minY || x <= minX || x >= maxX) {
                reset();
            }
        }
    }
}
