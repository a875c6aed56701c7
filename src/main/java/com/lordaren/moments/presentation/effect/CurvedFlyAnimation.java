/*
 * Flies an animated sprite along a random quadratic Bezier curve that starts and ends just outside
 * the -1..1 area, then starts again on a new random curve. reset chooses the three curve points,
 * the facing, a 5 to 7 second wait and a speed. update counts down that wait, advances a 0..1
 * progress value, places the sprite on the curve, turns it toward a point further along the curve,
 * and calls reset once progress reaches 1. The parent's frame playback only advances after the
 * wait, because the waiting branch returns before super.update.
 */
package com.lordaren.moments.presentation.effect;

import com.lordaren.moments.graphics.AnimatedSprite;
import com.lordaren.moments.graphics.TextureRegion;
import com.lordaren.moments.math.RandomUtil;

import java.util.List;
import java.util.concurrent.TimeUnit;

class CurvedFlyAnimation extends AnimatedSprite {
    private float startX;
    private float startY;
    private float controlX;
    private float controlY;
    private float endX;
    private float endY;

    /**
     * Fraction of the curve covered per nanosecond; 0.375 to 0.6 per second gives a flight of
     * about 1.7 to 2.7 seconds.
     */
    private float progressPerNano;
    private float progress;

    private boolean fliesLeft;
    private float delayNanos;

    CurvedFlyAnimation(TextureRegion region, List<Frame> frames, final float width,
                       final float height) {
        super(region, frames, width, height);
        setRegion(region);
        setSize(width, height);
        reset();
    }

    @Override
    protected int getFrameRate() {
        return 30;
    }

    private enum Side {LEFT, RIGHT, TOP}

    protected void reset() {
        // Each side is picked with equal chance, and each case puts the start point and the far
        // coordinate of the end point half to one sprite size past ±1: TOP runs from below y = -1
        // to above y = 1, RIGHT moves toward +X and LEFT toward -X.
        final Side side = Side.values()[RandomUtil.randomInt(Side.values().length)];
        switch (side) {
            case TOP:
                startX = RandomUtil.randomFloat(-1, 1);
                startY = -1f - getHeight() / 2;
                controlX = RandomUtil.randomFloat(-.75f, .75f);
                controlY = RandomUtil.randomFloat(-.5f, .5f);
                endX = RandomUtil.randomFloat(RandomUtil.randomFloat(-1, 1));
                endY = RandomUtil.randomFloat(getHeight() / 2 + 1, getHeight() + 1);
                fliesLeft = startX > endX;
                break;
            case RIGHT:
                fliesLeft = false;
                startX = -1f - getWidth() / 2;
                startY = RandomUtil.randomFloat(-1, 1);
                controlX = RandomUtil.randomFloat(-.5f, .5f);
                controlY = RandomUtil.randomFloat(-.75f, .75f);
                endX = RandomUtil.randomFloat(getWidth() / 2 + 1, getWidth() + 1);
                endY = RandomUtil.randomFloat(-1, 1);
                break;
            case LEFT:
                fliesLeft = true;
                startX = 1f + getWidth() / 2;
                startY = RandomUtil.randomFloat(-1, 1);
                controlX = RandomUtil.randomFloat(-.5f, .5f);
                controlY = RandomUtil.randomFloat(-.75f, .75f);
                endX = RandomUtil.randomFloat(-1 - getWidth() / 2, -1 - getWidth());
                endY = RandomUtil.randomFloat(-1, 1);
                break;
        }
        // Mirrors the sprite horizontally when it flies right.
        setScaleX(fliesLeft ? 1 : -1);
        // Every flight waits 5 to 7 seconds before it moves, including the first one, which the
        // constructor starts.
        delayNanos = TimeUnit.MILLISECONDS.toNanos(RandomUtil.randomInt(5000, 7000));
        progressPerNano = RandomUtil.randomFloat(.375f, .6f) / 1e9f;
        setColor(1, 1, 1, 1);
        setRotation(0);
        // Moving the sprite back to the start and zeroing progress lets a call from update begin a
        // fresh flight.
        setPosition(startX, startY, -1f);
        progress = 0f;
    }

    @Override
    public void update(final long timeDiffNanos) {
        if (delayNanos > 0) {
            delayNanos -= timeDiffNanos;
            return;
        }
        progress += (progressPerNano * timeDiffNanos);

        // current point on the quadratic Bezier curve and a point further along it for the heading
        final float lookAhead = .3f;
        // Quadratic Bezier at t = progress: at t = 0.5 the point is 0.25 of the start, 0.5 of the
        // control point and 0.25 of the end.
        float x = (1 - progress) * (1 - progress) * startX + 2 * (1 - progress) * progress * controlX
                + progress * progress * endX;
        final float y = (1 - progress) * (1 - progress) * startY + 2 * (1 - progress) * progress * controlY
                + progress * progress * endY;
        // Once progress passes 0.7, the look-ahead parameter goes beyond 1 and the formula extends
        // the same parabola past the end, so a heading still exists on the last stretch.
        final float nextX = (1 - (progress + lookAhead)) * (1 - (progress + lookAhead)) * startX
                + 2 * (1 - (progress + lookAhead)) * (progress + lookAhead) * controlX
                + (progress + lookAhead) * (progress + lookAhead) * endX;
        final float nextY = (1 - (progress + lookAhead)) * (1 - (progress + lookAhead)) * startY
                + 2 * (1 - (progress + lookAhead)) * (progress + lookAhead) * controlY
                + (progress + lookAhead) * (progress + lookAhead) * endY;

        // The angle is measured at (x, y) between the vertical segment to (x, nextY) and the
        // segment to the look-ahead point; a result of zero leaves the previous rotation
        // unchanged.
        final float angle = RandomUtil.angleBetween(x, y, x, nextY, x, y, nextX, nextY);
        if (angle != 0) {
            final float rotation = angle + (fliesLeft ? +30 : -30);
            // The ±30 offset depends on which way the sprite faces, and when the look-ahead point
            // is lower in Y the negated rotation is turned a further 180.
            setRotation(nextY >= y ? -rotation : -rotation + 180);
        }
        setX(x);
        setY(y);
        // reset runs after the position is set, so on the last frame the sprite jumps to the new
        // start point, and the parent still advances its frame.
        if (progress >= 1f) {
            reset();
        }
        super.update(timeDiffNanos);
    }
}
