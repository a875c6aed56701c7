/*
 * Moves an animated sprite along a quadratic Bézier from (startX, startY) through (ctrl1X, ctrl1Y)
 * to (endX, endY), with subclasses supplying the points and rates in initCurve. Each update first
 * counts down delayNanos. It then advances progress by speed times the nanosecond step, places the
 * sprite, spins it, shrinks it and fades it out over the last quarter. When progress reaches 1,
 * initCurve picks a new curve and the cycle repeats.
 */
package com.lordaren.moments.presentation.effect.sparkle;

import com.lordaren.moments.graphics.AnimatedSprite;
import com.lordaren.moments.graphics.AnimatedSprite.Frame;
import com.lordaren.moments.graphics.TextureRegion;
import com.lordaren.moments.math.RandomUtil;

import java.util.List;
import java.util.concurrent.TimeUnit;

abstract class BezierCurve extends AnimatedSprite {

    protected float startX;
    protected float startY;
    protected float ctrl1X;
    protected float ctrl1Y;
    protected float endX;
    protected float endY;

    protected float speed;
    protected float spin;
    protected float decay;

    protected float progress;
    protected final boolean loop;

    protected float delayNanos;

    /**
     * initCurve runs here, before the subclass constructor body, so a delay set in that body
     * replaces the random delay initCurve chose.
     */
    BezierCurve(TextureRegion texture, List<Frame> frames, float width, float height, boolean loop) {
        super(texture, frames, width, height);
        this.loop = loop;

        initCurve();
    }

    protected abstract void initCurve();

    @Override
    public void update(long dt) {
        if (delayNanos > 0) {
            delayNanos -= dt;
            return;
        }
        // Rates are per nanosecond: with speed 0.22e-9, one pass from progress 0 to 1 takes about
        // 4.5 s.
        float deltaProg = speed * dt;
        float deltaAngle = spin * dt;
        progress += deltaProg;
        float t = progress;
        float x = (1 - t) * (1 - t) * startX + 2 * (1 - t) * t * ctrl1X + t * t * endX;
        float y = (1 - t) * (1 - t) * startY + 2 * (1 - t) * t * ctrl1Y + t * t * endY;
        if (loop) {
            // Orient the sprite towards a point further along the curve
            t += 0.3f;
            float ny = (1 - t) * (1 - t) * startY + 2 * (1 - t) * t * ctrl1Y + t * t * endY;
            float nx = (1 - t) * (1 - t) * startX + 2 * (1 - t) * t * ctrl1X + t * t * endX;
            float angle = RandomUtil.angleBetween(x, y, x, ny, x, y, nx, ny);
            if (angle != 0) {
                setRotation(ny >= y ? -angle : -angle + 180);
            }
        }
        setX(x);
        setY(y);
        rotate(deltaAngle);

        float scale = getScale();
        if (scale > 0.1f) {
            scale -= decay * dt;
            setScale(Math.max(0.1f, scale));
        }
        // Alpha falls linearly over the last quarter, e.g. progress 0.875 gives (1 - 0.875) / 0.25
        // = 0.5.
        if (progress >= 0.75f) {
            float alpha = 1 - progress;
            setAlpha(alpha / 0.25f);
        }
        if (progress >= 1.0f) {
            initCurve();
            setAlpha(1);
            progress = 0;
        }
        super.update(dt);
    }

    protected abstract boolean isInFirstHalf();

    void setDelayMillis(long millis) {
        delayNanos = TimeUnit.MILLISECONDS.toNanos(millis);
    }
}
