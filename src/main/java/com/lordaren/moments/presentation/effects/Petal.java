/*
 * Drifts a sprite down and to the left from its start point, spinning at a rate drawn from the
 * constructor's range, and marks it finished once it leaves the view bounds. The owner calls
 * update with elapsed nanoseconds each frame and drops the petal when getFinished turns true; the
 * flag is never cleared.
 */
package com.lordaren.moments.presentation.effects;

import com.lordaren.moments.graphics.TextureRegion;
import com.lordaren.moments.graphics.sprite.Sprite;
import com.lordaren.moments.math.RandomUtil;

class Petal extends Sprite {

    private float minSpin;
    private float maxSpin;

    private float fallSpeed;
    private float drift;
    private float spin;

    private long delayNanos;
    private boolean finished;

    private float minX;
    private float minY;
    private float maxY;

    Petal(TextureRegion textureRegion, float width, float height, float startX, float startY, float min, float max) {
        minSpin = min;
        maxSpin = max;

        setRegion(textureRegion);
        setSize(width, height);

        reset(startX, startY);
    }

    private void reset(float x, float y) {
        // The speeds here and the spin below are per nanosecond.
        fallSpeed = -RandomUtil.randomFloat(0.20f, 0.55f) / 1E09F;
        drift = RandomUtil.randomFloat(-0.6f, 0.0f) / 1E09F;

        setColor(1.f, 1.f, 1.f, 1.f);

        // Bounds lie half a sprite beyond ±1, so the petal is fully out before it counts as
        // finished. There is no right-hand bound because drift is never positive.
        minX = -1 - getWidth() / 2.f;
        minY = -1 - getHeight() / 2.f;
        maxY = 1 + getHeight() / 2.f;
        spin = RandomUtil.randomFloat(minSpin, maxSpin) / 1E09F;
        setPosition(x, y, -1);
    }

    void update(long interval) {
        if (delayNanos > 0) {
            delayNanos -= interval;
            return;
        }

        translate(drift * interval, fallSpeed * interval, 0f);
        rotate(spin * interval);
        float currentY = getY();

        // 落出屏幕
        if (getX() <= minX || currentY <= minY || currentY >= maxY) {
            finished = true;
        }
    }

    public boolean getFinished() {
        return finished;
    }
}
