/*
 * Carries a sprite along a random cubic Bezier from below y -1 to above y 1, shrinking from scale
 * 0.9 to 0.6 on the way, and reports when the trip is done. It starts out finished. A caller runs
 * setup to choose the region, size and a new random path, optionally calls setDelay, then calls
 * updateCurve with the time since the previous call until isFinished returns true. setup can then
 * be called again to reuse the sprite.
 */
package com.lordaren.moments.presentation.effect.stencil.sprite;

import com.lordaren.moments.graphics.TextureRegion;
import com.lordaren.moments.graphics.sprite.Sprite;

import java.util.concurrent.TimeUnit;

import static com.lordaren.moments.math.RandomUtil.randomFloat;

class CurveSprite extends Sprite {

    private float startX, startY;
    private float ctrlX1, ctrlY1;
    private float ctrlX2, ctrlY2, endX, endY;
    private float progress;
    private float speed;
    private float delayNanos;
    private boolean finished;

    CurveSprite() {
        finished = true;
    }

    void setDelay(long delayMillis) {
        this.delayNanos = TimeUnit.MILLISECONDS.toNanos(delayMillis);
    }

    void setup(TextureRegion region, float width, float height) {
        finished = false;

        setScale(0.9f);
        setRegion(region);
        setSize(width, height);

        startX = randomFloat(-1.25f, 1.25f);
        startY = -1 - getHeight() / 2;

        ctrlX1 = randomFloat(-1.25f, 1.25f);
        ctrlY1 = randomFloat(-0.5f, 0.0f);
        ctrlX2 = randomFloat(-1.25f, 1.25f);
        ctrlY2 = randomFloat(0.0f, 0.5f);

        endX = randomFloat(-1.25f, 1.25f);
        endY = randomFloat(1.0f + getHeight() / 2, 2.0f);

        // Progress advances 0.166 to 0.25 per second, so a trip takes about 4 to 6 seconds.
        speed = randomFloat(0.166f, 0.25f) / 1_000_000_000f;

        setColor(1, 1, 1, 1);

        setPosition(startX, startY, -1);

        progress = 0;
    }

    public boolean isFinished() {
        return finished;
    }

    void updateCurve(long timeNanos) {
        // Because the check is >= 0, even a delay of 0 spends one call before motion starts.
        if (delayNanos >= 0) {
            delayNanos -= timeNanos;
            return;
        }

        float time = speed * timeNanos;

        progress += time;
        float u = 1f - progress;

        float uu = u * u;
        float uuu = uu * u;

        float t = progress;
        float tt = t * t;
        float ttt = tt * t;

        // cubic Bezier curve from start to end
        float x = uuu * startX + 3f * uu * t * ctrlX1 + 3f * u * tt * ctrlX2 + ttt * endX;
        float y = uuu * startY + 3f * uu * t * ctrlY1 + 3f * u * tt * ctrlY2 + ttt * endY;

        setX(x);
        setY(y);

        // The scale shrinks linearly: 0.9 at progress 0, about 0.75 at 0.5 and 0.6 at 1.
        setScale(0.6f + (1 - progress) * 0.29999995f);

        if (progress >= 1.0f) {
            finished = true;
        }
    }
}
