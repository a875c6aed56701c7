/*
 * Runs one pass per start. The constructor and reset place the sprite at (startX, startY) and make
 * it transparent; update then waits out a 1 to 2 second delay before it fades in, spins and moves
 * along X at a speed that rises by speedStep on each call. Once the sprite passes endX it returns
 * to the start and sets finished, and update does nothing more until setFinished(false) is called.
 */
package com.lordaren.moments.presentation.effect;

import com.lordaren.moments.graphics.TextureRegion;
import com.lordaren.moments.graphics.sprite.Sprite;
import com.lordaren.moments.math.RandomUtil;

import java.util.concurrent.TimeUnit;

/**
 * Moves along X from startX toward endX, setting Y by distance covered and fading in,
 * then marks itself finished.
 */
class ScaleMoveAnimation extends Sprite {
    private final float startX;
    private final float endX;
    private final float startY;
    private final float endY;
    /**
     * Speeds are given per second and stored per nanosecond.
     */
    private final float startSpeed;
    private final float speedStep;
    private float rotationSpeed;
    private float fadeRate;
    private float velocity;

    private boolean finished;
    private float delayNanos;

    ScaleMoveAnimation(TextureRegion region, float width, float height, float startX,
                       float endX, float startY, float endY, float speed,
                       float speedStep) {
        this.startX = startX;
        this.endX = endX;
        this.startY = startY;
        this.endY = endY;
        setRegion(region);
        setSize(width, height);
        setColor(1, 1, 1, 1);
        setDelayNanos(RandomUtil.randomInt(1000, 2000));
        startSpeed = speed / 1e9f;
        this.speedStep = speedStep / 1e9f;
        reset();
    }

    private void reset() {
        velocity = startSpeed;
        rotationSpeed = (RandomUtil.randomBoolean() ? 450f : -450f) / 1e9f;
        fadeRate = 7.5e-10f;
        setAlpha(0f);
        setPosition(startX, startY, -1f);
    }

    /**
     * The argument is in milliseconds and is stored as nanoseconds. After a finish the delay is
     * already used up, so a restart through setFinished(false) begins moving at once unless this
     * method is called again.
     */
    void setDelayNanos(long milliseconds) {
        delayNanos = TimeUnit.MILLISECONDS.toNanos(milliseconds);
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    public boolean isFinished() {
        return finished;
    }

    void update(final long timeDiffNanos) {
        if (finished) {
            return;
        }
        if (delayNanos > 0) {
            delayNanos -= timeDiffNanos;
            return;
        }
        if (color.alpha < 1f) {
            final float alpha = Math.min(1f, color.alpha + fadeRate * timeDiffNanos);
            setAlpha(alpha);
        }
        rotate(rotationSpeed * timeDiffNanos);
        final float speed = velocity;
        // The step is added once per call, not scaled by the elapsed time, and this frame moves at
        // the speed from before the increment.
        velocity += speedStep;
        final float displacement = speed * timeDiffNanos;
        translate(displacement, 0, 0);

        final float position = getX();
        final float distance = Math.abs(endX - startX);
        // Progress is the absolute distance from startX, so Y follows the same rule whichever way
        // the sprite travels.
        final float progress = Math.abs(position - startX) / distance;
        // Linear in distance covered: from 0 to 10 with y 1 and 2, x = 5 gives y 1.5.
        setY(startY + progress * (endY - startY));

        // The direction comes from the sign of startSpeed; with a start speed of 0 neither test
        // can hold, so the animation never finishes.
        if ((startSpeed > 0 && position > endX) || (startSpeed < 0 && position < endX)) {
            // reset runs before finished is set, so the sprite goes back to its start point,
            // transparent and at the start speed, ready for a restart.
            reset();
            finished = true;
        }
    }
}
