/*
 * Moves a sprite along a quadratic Bezier curve from its origin through one control point to an
 * end point, then back along the same curve. Each time it returns it picks a new random curve,
 * speed and start delay. update advances progress by speed times the elapsed nanoseconds, clamps
 * it to 0..1 and places the sprite at the curve point for that progress. Reaching 1 reverses the
 * speed.
 */
package com.lordaren.moments.presentation.bird;

import com.lordaren.moments.graphics.TextureRegion;
import com.lordaren.moments.graphics.sprite.Sprite;
import com.lordaren.moments.math.RandomUtil;

import java.util.concurrent.TimeUnit;

/**
 * 2D sprite that flies along a randomly generated quadratic Bezier curve.
 */
public class BezierFlyer extends Sprite {

    private long delayNanos;
    // Sprite move speed. Negative states the move direction is backward
    private float speed;
    // Current progress
    private float progress;
    private float originX;
    private float originY;
    private float controlX1;
    private float controlY1;
    private float controlX2;
    private float controlY2;

    BezierFlyer(TextureRegion textureRegion, float width, float height, float ox, float oy) {
        super();
        setRegion(textureRegion);
        setSize(width, height);
        setColor(1, 1, 1, 1);
        originX = ox;
        originY = oy;
        randomizePath();
    }

    private void randomizePath() {
        delayNanos = TimeUnit.MILLISECONDS.toNanos(RandomUtil.randomInt(0, 4000));
        // Speed is progress per nanosecond: 0.15 to 0.25 per second, so one leg takes about 4 to
        // 6.7 seconds.
        speed = RandomUtil.randomFloat(0.15f, 0.25f) / 1000000000f;
        controlX1 = originX + RandomUtil.randomFloat(0.03f, 0.06f);
        controlY1 = originY - RandomUtil.randomFloat(0.03f, 0.06f);
        // Each step moves right and down by 0.03 to 0.06, so the end point lies 0.06 to 0.12 right
        // of and below the origin.
        controlX2 = controlX1 + RandomUtil.randomFloat(0.03f, 0.06f);
        controlY2 = controlY1 - RandomUtil.randomFloat(0.03f, 0.06f);

        setPosition(originX, originY, -1);
    }

    public void update(long elapsed) {
        if (delayNanos > 0) {
            delayNanos -= elapsed;
            return;
        }

        progress += (speed * elapsed);
        progress = Math.max(0, Math.min(1, progress));

        float x = (1 - progress) * (1 - progress) * originX
                + (1 - progress) * 2 * progress * controlX1
                + progress * progress * controlX2;
        float y = (1 - progress) * (1 - progress) * originY
                + (1 - progress) * 2 * progress * controlY1
                + progress * progress * controlY2;
        setX(x);
        setY(y);

        // Progress is also 0 at the very start, but speed is positive then, so the path is only
        // rerolled on the way back; the new speed is positive again.
        if (progress == 0 && speed < 0) {
            randomizePath();
        }

        if (progress == 1) {
            speed *= -1;
        }
    }
}
