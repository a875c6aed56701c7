/*
 * Drifts a sprite leftward from just past x 1 to just past x -1, raising it 0.5 in y in proportion
 * to how far it has travelled. reset picks a new speed and height and a 4 to 6 second delay. It
 * runs at construction and again each time the sprite passes the left end.
 */
package com.lordaren.moments.presentation.effect.stencil.sprite;

import com.lordaren.moments.graphics.TextureRegion;
import com.lordaren.moments.graphics.sprite.Sprite;

import java.util.concurrent.TimeUnit;

import static com.lordaren.moments.math.RandomUtil.randomFloat;
import static com.lordaren.moments.math.RandomUtil.randomInt;

class DriftSprite extends Sprite {

    private float startX;
    private float endX;
    private float currentY;
    private float targetY;
    private float speed;
    private float delayNanos;

    DriftSprite(TextureRegion region, float width, float height) {
        setRegion(region);
        setSize(width, height);
        setColor(1, 1, 1, 1);
        reset();
    }

    private void reset() {
        // Each end sits half the width beyond the edge. For example, width 0.1 gives a run from
        // 1.05 to -1.05.
        startX = getWidth()/ 2 + 1;
        endX = -1 - getWidth()/ 2;

        // The speed is negative so translate moves left. At 0.12 per second, crossing 2.1 units
        // takes 17.5 seconds.
        speed = -randomFloat(0.11f, 0.13f) / 1_000_000_000f;

        currentY = randomFloat(-1.0f, 0.2f);
        targetY = currentY + 0.5f;

        delayNanos = TimeUnit.MILLISECONDS.toNanos(randomInt(4000, 6000));

        setPosition(startX, currentY, -1);
    }

    public void update(long timeNanos) {
        if (delayNanos > 0) {
            delayNanos -= timeNanos;
            return;
        }

        translate(speed * timeNanos, 0, 0);
        float x = getX();

        // This is the fraction of the run covered so far. With start 1.05 and end -1.05, x 0 gives
        // 0.5, so y has risen by 0.25.
        float progress = Math.abs(x - startX) / Math.abs(endX - startX);
        setY(currentY + progress * (targetY - currentY));

        if (x < endX) {
            reset();
        }
    }
}
