/*
 * A sprite that drifts along a random quadratic Bézier curve, fading in over the first quarter and
 * out over the last quarter of its path, then picks a new path. update must be called with elapsed
 * time in nanoseconds, since the start delay is stored in nanoseconds and speed is progress per
 * nanosecond. Far sprites (depth near -2) get wider paths than near ones (depth near -1).
 */
package com.lordaren.moments.presentation.scene;

import java.util.concurrent.TimeUnit;

import com.lordaren.moments.graphics.TextureRegion;
import com.lordaren.moments.graphics.sprite.Sprite;
import com.lordaren.moments.math.RandomUtil;

public class CurveFadeAnimation extends Sprite {

    protected float startX, startY;
    protected float controlX, controlY;
    protected float endX, endY;
    protected float speed;
    protected long delayNanos;
    protected float progress;

    protected float minSpeed = 0.025f;
    protected float maxSpeed = 0.075f;

    public CurveFadeAnimation(TextureRegion region, float width, float height) {
        setRegion(region);
        setSize(width, height);
        randomizePath();
    }

    protected void randomizePath() {
        // a is the sprite's z depth; spread = -1 - a grows from 0 to 1 as the sprite moves deeper.
        // E.g. a = -1.5 gives spread 0.5, start in [-1.5, 1.5] and control/end offsets in [-1.25,
        // 1.25].
        float a = RandomUtil.randomFloat(-2f, -1f);
        float spread = -1 - a;
        float t = -1 - spread;
        float t2 = spread + 1;

        startX = RandomUtil.randomFloat(t, t2);
        startY = RandomUtil.randomFloat(t, t2);

        t = -0.75f - spread;
        t2 = spread + 0.75f;

        controlX = startX + RandomUtil.randomFloat(t, t2);
        controlY = startY + RandomUtil.randomFloat(t, t2);

        endX = startX + RandomUtil.randomFloat(t, t2);
        endY = startY + RandomUtil.randomFloat(t, t2);

        setDelay(RandomUtil.randomInt(0, 3000));
        // Per-nanosecond progress: 0.025–0.075 per second by default, so one path takes roughly
        // 13–40 seconds.
        speed = RandomUtil.randomFloat(minSpeed, maxSpeed) / 1E9f;

        setRotation(0.0f);
        setColor(1.0f, 1.0f, 1.0f, 1.0f);

        setPosition(startX, startY, a);
        setAlpha(0f);

        progress = 0f;
    }

    public void update(long dt) {
        // While the delay lasts, the sprite stays at its start point with alpha 0.
        if (delayNanos > 0) {
            delayNanos -= dt;
            return;
        }

        progress += speed * dt;
        float u = progress;
        float invU = 1 - u;

        // Quadratic Bézier: start at u = 0, end at u = 1, pulled toward the control point in
        // between.
        float x = invU * invU * startX + 2 * invU * u * controlX + u * u * endX;
        float y = invU * invU * startY + 2 * invU * u * controlY + u * u * endY;

        setX(x);
        setY(y);

        if (progress <= 0.25f) {
            setAlpha(progress / 0.25f);
        }

        if (progress >= 0.75f) {
            setAlpha(1 - (progress - 0.75f) / 0.25f);
        }

        if (progress >= 1) {
            randomizePath();
        }
    }

    public void setDelay(long millis) {
        this.delayNanos = TimeUnit.MILLISECONDS.toNanos(millis);
    }

    /**
     * Re-randomizes at once so the new range applies to the current path.
     */
    public void setSpeedRange(float minSpeed, float maxSpeed) {
        this.minSpeed = minSpeed;
        this.maxSpeed = maxSpeed;
        randomizePath();
    }
}
