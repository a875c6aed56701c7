/*
 * Moves a sprite along a random quadratic Bezier curve from just outside one side of the view to
 * just outside the other, after a random wait. The constructor sets the look and calls reset,
 * which picks the curve, the delay and the speed. Each advance(nanos) call first spends the delay,
 * then raises progress and places the sprite on the curve. When progress reaches 1, reset starts a
 * new pass.
 */
package com.lordaren.moments.presentation.animation2;

import com.lordaren.moments.graphics.TextureRegion;
import com.lordaren.moments.graphics.sprite.Sprite;
import com.lordaren.moments.math.RandomUtil;
import java.util.concurrent.TimeUnit;

class BezierMotion extends Sprite {

    private float startX, startY;
    private float controlX, controlY;
    private float endX, endY;
    private float progress,speed;
    private float delayNanos;

    BezierMotion(TextureRegion textureRegion, float width, float height) {
        setRegion(textureRegion);
        setSize(width, height);
        setColor(1f, 1f, 1f, 1f);
        setScale(1.1f);

        reset();
    }

    // Picks a new off-screen curve from one side to the other and a delay before it starts
    private void reset() {
        boolean left = RandomUtil.randomBoolean();
        // The scaled width sets how far outside ±1 the ends lie. For example, width 0.2 at scale
        // 1.1 gives 0.22, so the start is at ±1.11.
        float distance = getWidth() * getScale();
        float endX1;
        float endX2;
        if (left) {
            startX = distance / 2f + 1;
            startY = RandomUtil.randomFloat(0.25f, 0.75f);
            controlX = RandomUtil.randomFloat(-0.75f, 0.75f);
            controlY = RandomUtil.randomFloat(0.5f, 1);
            endX1 = -distance / 2f - 1f;
            endX2 = -1 - distance;
        } else {
            startX = -distance / 2f - 1;
            startY = RandomUtil.randomFloat(0.25f, 0.75f);
            controlX = RandomUtil.randomFloat(-0.75f, 0.75f);
            controlY = RandomUtil.randomFloat(0.5f, 1);
            endX1 = 1 + (distance / 2f);
            endX2 = distance + 1;
        }
        // The end lies on the opposite side, between half and one full scaled width past the edge.
        // With 0.22 that is between -1.11 and -1.22.
        endX = RandomUtil.randomFloat(endX1, endX2);
        endY = RandomUtil.randomFloat(0, 1.5f);

        setRotation(0);
        setPosition(startX, startY, -1);
        // The wait is 6.5 to 8.5 seconds, converted to nanoseconds so it can be counted down by
        // advance.
        delayNanos = TimeUnit.MILLISECONDS.toNanos(
            RandomUtil.randomInt(6500, 8500));
        // Speed is progress per nanosecond, from 0.05 to 0.066 per second, so one pass takes about
        // 15 to 20 seconds.
        speed = RandomUtil.randomFloat(0.05f, 0.066f) / 1_000_000_000.0f;
        progress = 0;
    }

    public void advance(long nanos) {
        if (delayNanos > 0) {
            delayNanos -= nanos;
        } else {
            // Progress is not clamped, so the last position can lie slightly past the end point
            // before reset moves the sprite back.
            progress += speed * nanos;
            // Quadratic Bezier point for the current progress
            float px = (1 - progress) * (1 - progress) * startX +
                2 * (1 - progress) * progress * controlX +
                progress * progress * endX;
            float py = (1 - progress) * (1 - progress) * startY +
                2 * (1 - progress) * progress * controlY +
                progress * progress * endY;
            setX(px);
            setY(py);
            if (progress >= 1) {
                reset();
            }
        }
    }
}
