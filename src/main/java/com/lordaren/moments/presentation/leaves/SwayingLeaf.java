/*
 * Makes a leaf sprite wait 3 to 8 s, then sweep along a random cubic Bezier curve while spinning.
 * The curve runs from above y = 1 to half a leaf height below y = -1. The leaf then starts over
 * with a new curve and delay. Its scale grows from 0.7 to targetScale and then shrinks back toward
 * 0.7 at the curve's progress rate.
 */
package com.lordaren.moments.presentation.leaves;

import com.lordaren.moments.graphics.TextureRegion;
import com.lordaren.moments.graphics.sprite.Sprite;
import com.lordaren.moments.math.RandomUtil;

import java.util.concurrent.TimeUnit;

class SwayingLeaf extends Sprite {

    protected float delayNanos;
    protected float startX;
    protected float startY;
    protected float control1X;
    protected float control1Y;
    protected float control2X;
    protected float control2Y;
    protected float endX;
    protected float endY;
    protected float progress;
    protected float progressRate;
    protected float rotationSpeed;
    /**
     * update reaches this exactly because Math.min clamps to it, which the equality test there
     * needs.
     */
    protected float targetScale = 1.0f;
    protected boolean reachedTarget;

    SwayingLeaf(TextureRegion region, float scaleX, float scaleY) {
        setRegion(region);
        setSize(scaleX, scaleY);
        reset();
    }

    protected void reset() {
        float w = getWidth() / 2f;
        float h = getHeight() / 2f;
        // Depth depends only on leaf size: startFixZ comes out equal to max(w, h).
        float z = -1 - Math.max(w, h);
        float startFixZ = -1 - z;
        // The two branches mirror each other. Start and end lie on one side and the first control
        // point on the other. The second control point's x comes from randomInt(-1, 0) or
        // randomInt(0, 1).
        if (RandomUtil.randomBoolean()) {
            startX = RandomUtil.randomFloat(0.5f, 1.5f);
            startY = RandomUtil.randomFloat(h + 1f + startFixZ, h + 1.25f + startFixZ);
            control1X = RandomUtil.randomFloat(-1.5f, -0.5f);
            control1Y = RandomUtil.randomFloat(-1.5f, -0.5f);
            control2X = RandomUtil.randomInt(-1, 0);
            // A second control point at y 2.0 to 2.75 pulls the later part of the path upward
            // before it drops to the end.
            control2Y = RandomUtil.randomFloat(2.0f, 2.75f);
            endX = RandomUtil.randomFloat(0.5f, 1.5f);
        } else {
            startX = RandomUtil.randomFloat(-1.5f, -0.5f);
            startY = RandomUtil.randomFloat(h + 1f + startFixZ, h + 1.25f + startFixZ);
            control1X = RandomUtil.randomFloat(0.5f, 1.5f);
            control1Y = RandomUtil.randomFloat(-1.5f, -0.5f);
            control2X = RandomUtil.randomInt(0, 1);
            control2Y = RandomUtil.randomFloat(2.0f, 2.75f);
            endX = RandomUtil.randomFloat(-1.5f, -0.5f);
        }
        // Both bounds are -1 - getHeight()/2, which puts the end half a leaf height below y = -1.
        endY = RandomUtil.randomFloat(-1f - getHeight() / 2, -1 - getHeight() / 2);
        delayNanos = TimeUnit.MILLISECONDS.toNanos(RandomUtil.randomInt(3000, 8000));
        // At 0.15 to 0.22 per second, a sweep takes about 4.5 to 6.7 s.
        progressRate = RandomUtil.randomFloat(0.15f, 0.22f) / 1e9f;
        rotationSpeed = RandomUtil.randomFloat(-150, 150) / 1e9f;
        setRotation(0);
        setColor(1, 1, 1, 1);
        setPosition(startX, startY, z);
        // Every cycle restarts at 0.7, which is also the floor for the shrink step.
        setScale(0.7f);
        setAlpha(1f);
        reachedTarget = false;
        progress = 0;
    }

    void update(long ts) {
        if (delayNanos > 0) {
            delayNanos -= ts;
        } else {
            progress += progressRate * ts;
            float t = progress;
            float omt = 1 - t;
            float x = omt * omt * omt * startX +
                    3 * omt * omt * t * control1X +
                    3 * omt * t * t * control2X +
                    t * t * t * endX;

            float y = omt * omt * omt * startY +
                    3 * omt * omt * t * control1Y +
                    3 * omt * t * t * control2Y +
                    t * t * t * endY;

            float gradY = rotationSpeed * ts;
            rotateX(gradY);
            rotateY(gradY);
            rotate(gradY);
            setX(x);
            setY(y);
            // reset overwrites the position just set, so no point past t = 1 is drawn. The scale
            // step below then runs on the freshly reset leaf.
            if (progress >= 1) {
                reset();
            }
            if (!reachedTarget) {
                // The scale grows by 2e-10 per nanosecond, so going from 0.7 to 1.0 takes 1.5 s.
                float newScale = getScale() + ts * 2e-10f;
                newScale = Math.min(targetScale, newScale);
                setScale(newScale);
                if (newScale == targetScale) {
                    reachedTarget = true;
                }
            } else {
                // The scale shrinks by progressRate per nanosecond. At 0.15 per second, 1.0 falls
                // to the 0.7 floor in 2 s.
                setScale(Math.max(0.7f, getScale() - progressRate * ts));
            }
        }
    }
}
