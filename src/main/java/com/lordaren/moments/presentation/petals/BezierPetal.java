/*
 * Moves one petal across the screen as a chain of short quadratic Bezier curves at a fixed depth,
 * and fades it in and out as it goes. The constructor plans the first curve. Each advance call
 * counts down a start delay, moves along the current curve by elapsed time, steps the alpha cycle,
 * and plans the next curve once the current one ends. A new curve starts where the petal stands.
 * If the petal has crossed the screen bound for its depth, it instead gets a new random start and
 * a new delay.
 */
package com.lordaren.moments.presentation.petals;

import com.lordaren.moments.graphics.TextureRegion;
import com.lordaren.moments.graphics.sprite.Sprite;
import com.lordaren.moments.math.RandomUtil;

import java.util.concurrent.TimeUnit;

class BezierPetal extends Sprite {
    /**
     * Direction of travel: RIGHT curves step toward positive x, LEFT toward negative x, and both
     * climb in y.
     */
    enum Side {LEFT, RIGHT}

    private final Side side;
    /**
     * Depth of the petal, used as its z position; the renderer passes values from -3 to -1, and
     * the magnitude sets both the speed and the screen bounds.
     */
    private final float size;

    private float startX;
    private float startY;
    private float controlX;
    private float controlY;
    private float endX;
    private float endY;
    /**
     * Position along the current curve, from 0 at the start point to 1 at the end point.
     */
    private float progress;
    /**
     * Progress gained per nanosecond.
     */
    private float speed;
    /**
     * Alpha change per nanosecond during fades.
     */
    private float easeStep;
    private long delayTimer;
    /**
     * Hold at full alpha before fading out, and hold at zero alpha before fading in, in
     * nanoseconds.
     */
    private long forwardWait;
    private long backWait;
    /**
     * True while the petal is holding at full alpha or fading out.
     */
    private boolean reversing;
    /**
     * False until the first plan, which forces a random start because no earlier position exists.
     */
    private boolean initialized;

    BezierPetal(TextureRegion texRegion, float width, float height, float size, Side side) {
        this.side = side;
        this.size = size;
        setRegion(texRegion);
        setSize(width, height);
        setColor(1.f, 1.f, 1.f, 1.f);
        planPath();
    }

    private void planPath() {
        float x = getX();
        float y = getY();
        float w = getWidth();
        float h = getHeight();
        // screen bounds shift with the petal's depth
        float offset = -1F - size;

        boolean isOutOfScreen = false;
        if (side == Side.RIGHT) {
            // For RIGHT the petal is out once x reaches |size| + w/2 or y reaches |size| + h/2;
            // with size -2, offset is 1 and both limits are 2 plus half the petal.
            if (x >= offset + 1F + w / 2F || y >= offset + 1F + h / 2F)
                isOutOfScreen = true;
        } else {
            // LEFT mirrors the x limit to -|size| - w/2; both sides leave the screen upward.
            if (x <= -1F - offset - w / 2F || y >= offset + 1F + h / 2F)
                isOutOfScreen = true;
        }

        if (!initialized || isOutOfScreen) {
            initialized = true;
            // With easeStep at 2 to 3 alpha per second, a full fade takes a third to a half
            // second. Speed is 1.2/|size| progress per second, so one curve takes 0.83 s at size
            // -1 and 2.5 s at size -3.
            easeStep = RandomUtil.randomFloat(2f, 3f) / 1000000000f;
            speed = (1.2f / Math.abs(size)) / 1000000000f;
            // Each restart waits up to 15 s before moving again, which spreads the petals out in
            // time.
            delayTimer = TimeUnit.MILLISECONDS.toNanos(RandomUtil.randomInt(0, 15000));

            switch (side) {
                case LEFT:
                    // LEFT petals start right of or below the screen. With size -2, startX falls
                    // in 0.2..3. Past the right limit 2 + w/2, startY is picked within the
                    // vertical span; otherwise it is placed below the bottom limit so the petal
                    // rises into view.
                    startX = RandomUtil.randomFloat(-0.8F + offset, offset + 2F);
                    if (startX > 1F + offset + w / 2F)
                        startY = RandomUtil.randomFloat(-1.15F - offset, 0.8F - offset);
                    else
                        startY = RandomUtil.randomFloat(-2.5F - offset, -1F - offset - h / 2F);
                    break;
                case RIGHT:
                    // RIGHT mirrors this, starting left of or below the screen.
                    startX = RandomUtil.randomFloat(-2F - offset, 0.8F - offset);
                    if (startX < -1F - offset - w / 2F)
                        startY = RandomUtil.randomFloat(-1.15F - offset, 0.8F - offset);
                    else
                        startY = RandomUtil.randomFloat(-2.5F - offset, -1F - offset - h / 2F);
                    break;
            }
        } else {
            // continue the next curve from the current position
            startX = x;
            startY = y;
        }

        // The control point and the end point each shift 0.13 to 0.18 in x in the side's direction
        // and 0 to 0.2 up in y. One curve therefore spans at most 0.36 by 0.4, and a crossing
        // chains many curves.
        float minW = side == Side.RIGHT ? 0.13f : -0.18f;
        float maxW = side == Side.RIGHT ? 0.18f : -0.13f;
        controlX = startX + RandomUtil.randomFloat(minW, maxW);
        controlY = startY + RandomUtil.randomFloat(0.0f, 0.2f);
        endX = controlX + RandomUtil.randomFloat(minW, maxW);
        endY = controlY + RandomUtil.randomFloat(0.0f, 0.2f);

        progress = 0;
        // z is set to size here, and advance writes only x and y afterwards.
        setPosition(startX, startY, size);
    }

    void advance(long elapsedNanos) {
        // Frames are consumed while the delay is zero or more; the petal stays still and its alpha
        // is left untouched.
        if (delayTimer >= 0) {
            delayTimer -= elapsedNanos;
            return;
        }

        // Progress can pass 1 on the last frame, so the point lands slightly beyond the end point
        // and the next curve continues from there.
        progress += speed * elapsedNanos;
        // quadratic Bezier through start, control and end points
        float u = (1 - progress) * (1 - progress) * startX + (1 - progress) * 2 * progress * controlX + progress * progress * endX;
        float v = (1 - progress) * (1 - progress) * startY + (1 - progress) * 2 * progress * controlY + progress * progress * endY;
        setX(u);
        setY(v);

        // Alpha cycles apart from the path. It starts at full, holds 25 to 100 ms, falls to 0,
        // holds 25 to 100 ms, rises back to 1, and repeats.
        if (reversing) {
            if (forwardWait > 0)
                forwardWait -= elapsedNanos;
            else {
                if (color.alpha > 0)
                    setAlpha(Math.max(0f, color.alpha - (easeStep * elapsedNanos)));
                else {
                    reversing = false;
                    backWait = TimeUnit.MILLISECONDS.toNanos(RandomUtil.randomInt(25, 100));
                }
            }
        } else {
            if (backWait > 0)
                backWait -= elapsedNanos;
            else {
                if (color.alpha < 1)
                    setAlpha(Math.min(1f, color.alpha + (easeStep * elapsedNanos)));
                else {
                    reversing = true;
                    forwardWait = TimeUnit.MILLISECONDS.toNanos(RandomUtil.randomInt(25, 100));
                }
            }
        }

        // Checked after moving, so planPath tests the final position against the bounds.
        if (progress >= 1)
            planPath();
    }
}
