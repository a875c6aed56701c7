package com.lordaren.moments.presentation.effect.stencil.sprite;

import com.lordaren.moments.graphics.TextureRegion;
import com.lordaren.moments.graphics.sprite.Sprite;

/**
 * 精灵飞舞
 */
class DriftSprite2 extends Sprite {

    private final float maxBound;
    private final float minBound;
    private float drift;
    private float spin;

    DriftSprite2(TextureRegion textureRegion, float width, float height, float startX,
                 float startY, float drift, float spin, float bound) {
        super();
        // Speeds are scaled by 1e-9 and then multiplied by timeNanos. For example, drift 0.02 over
        // 50,000,000 ns moves x by 0.001.
        this.drift = drift / 1e9f;
        this.spin = spin / 1e9f;
        minBound = startX - bound;
        maxBound = startX + bound;

        setRegion(textureRegion);
        setSize(width, height);
        setColor(1, 1, 1, 1);
        setPosition(startX, startY, -1 - (Math.max(width, height) / 2));
    }

    void update(long timeNanos) {
        rotate(spin * timeNanos);

        float nextX = getX() + drift * timeNanos;
        float clampedX = Math.max(minBound, Math.min(maxBound, nextX));

        setX(clampedX);

        // reverse direction when either bound is reached
        if (clampedX == maxBound || clampedX == minBound) {
            drift = -drift;
            spin = -spin;
        }
    }
}
