/*
 * Moves a bird sprite along a cubic Bezier curve that starts at y = -1 less half its height, bends
 * up and right, and ends far to the left. It restarts with a fresh random curve when progress
 * reaches 1. update runs it in phases: it waits out the delay, flies to 40% of the curve, stops
 * while the scale grows from 0.35 to 1, and holds for half a second. It then shrinks toward 0.5
 * while flying on from rest. Every rate is multiplied by the nanoseconds passed to update.
 */
package com.lordaren.moments.presentation.birds;

import com.lordaren.moments.graphics.TextureRegion;
import com.lordaren.moments.graphics.sprite.Sprite;
import com.lordaren.moments.math.RandomUtil;

class BezierSprite extends Sprite {
    /**
     * Restored to 5e8, half a second, on every reset.
     */
    private float holdNanos = 5e8f; // hold current scale
    /**
     * Scale gain per nanosecond. It rises by 2.5e-9 on each growth call, so with 16 ms steps the
     * first call adds 0.016 and the second 0.056.
     */
    private float rampRate = 1e-9f; // acceleration
    private float progress;
    private float baseSpeed;
    private float speed;
    /**
     * Counts down only before the first flight, because reset never touches it; later curves start
     * at once.
     */
    private float delayNanos;
    private boolean finished;

    // Starting point and control point P1
    private float startX;
    private float startY;
    private float controlX1;
    private float controlY1;

    // Control point P2 and end point
    private float controlX2;
    private float controlY2;
    private float endX;
    private float endY;

    BezierSprite(TextureRegion region, float scaleX, float scaleY) {
        setRegion(region);
        setSize(scaleX, scaleY);
        setColor(1, 1, 1, 1);
        reset();
    }

    private void reset() {
        float speedVal = RandomUtil.randomFloat(0.4f, 0.7f);
        // Starting point
        startX = RandomUtil.randomFloat(0f, 0.8f);
        startY = -1f - getHeight() / 2;

        // Control point 1: up right
        controlX1 = startX + RandomUtil.randomFloat(0.75f, 1.25f);
        controlY1 = RandomUtil.randomFloat(-0.15f, 0.45f);

        // Control point 2: down left
        controlX2 = RandomUtil.randomFloat(-0.75f, -0.45f);
        controlY2 = RandomUtil.randomFloat(-1.25f, -0.5f);

        // End point: far left
        endX = RandomUtil.randomFloat(-1.35f, -1.15f);
        endY = RandomUtil.randomFloat(-0.90f, -0.20f);

        // Curve progress per nanosecond. A speedVal of 0.5 crosses the whole curve in 2 s of
        // elapsed time.
        baseSpeed = speedVal / 1e9f;
        speed = baseSpeed;
        progress = 0f;
        holdNanos = 5e8f;
        finished = false;
        rampRate = 1e-9f;

        setPosition(startX, startY, -1);
        setScale(0.35f);
    }

    void update(long elapsedNanos) {
        if (delayNanos >= 0) {
            delayNanos -= elapsedNanos;
            return;
        }

        if (progress >= 0.4) {
            if (!finished) {
                float rate = rampRate;
                rampRate += 2.5e-9f; // accelerate scaling
                // Growth happens with the bird standing still because of the return below.
                // Math.min makes the scale land exactly on 1, which the equality test needs.
                float newScale = Math.min(1f, getScale() + elapsedNanos * rate);
                setScale(newScale);
                if (newScale == 1f) {
                    finished = true;
                    speed = 0f; // restart slowly from rest
                }
                return;
            } else {
                // Hold phase
                if (holdNanos >= 0) {
                    holdNanos -= elapsedNanos;
                    return;
                }

                // Shrink after hold time
                setScale(Math.max(0.5f, getScale() - elapsedNanos * 2e-10f));
            }
        }


        // Accelerate slowly along the curve
        if (speed < baseSpeed) {
            // The step is per call, not per nanosecond. With baseSpeed 5e-10 the bird regains full
            // speed after 50 calls.
            speed += 1e-11f;
            speed = Math.min(baseSpeed, speed);
        }

        // Increase progress
        progress += speed * elapsedNanos;

        // Compute position using Bezier formula
        float t = progress;
        float omt = 1 - t;

        float x = omt * omt * omt * startX +
                3 * omt * omt * t * controlX1 +
                3 * omt * t * t * controlX2 +
                t * t * t * endX;

        float y = omt * omt * omt * startY +
                3 * omt * omt * t * controlY1 +
                3 * omt * t * t * controlY2 +
                t * t * t * endY;

        setX(x);
        setY(y);

        // reset overwrites the position just set, so a point past t = 1 is never drawn.
        if (progress >= 1) {
            reset();
        }
    }

    void setDelay(float delaySeconds) {
        delayNanos = delaySeconds * 1e9f;
    }
}
