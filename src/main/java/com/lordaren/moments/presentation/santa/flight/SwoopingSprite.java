/*
 * Moves a flyer at a fixed depth across the view in a chain of short cubic segments, all heading
 * toward one side. reset() either respawns the flyer beyond the opposite edge with a new speed and
 * a 0 to 15 s delay, or, while it is still in bounds, starts the next segment where the last one
 * ended. update() moves the flyer along the current segment and calls reset() at its end.
 */
package com.lordaren.moments.presentation.santa.flight;

import com.lordaren.moments.graphics.TextureRegion;
import com.lordaren.moments.graphics.sprite.Sprite;
import com.lordaren.moments.math.RandomUtil;

import java.util.concurrent.TimeUnit;

class SwoopingSprite extends Sprite {

    enum Side {
        LEFT,
        RIGHT
    }

    private final Side side;
    private final float depth;

    private float startX, startY;
    private float control1X, control1Y;
    private float control2X, control2Y;
    private float endX, endY;

    private float progress;
    private float speed;

    private long delayNanos;

    /**
     * False until the first reset(), which forces the respawn branch whatever the initial
     * position.
     */
    private boolean active;

    SwoopingSprite(TextureRegion region, float width, float height, float depth, Side side) {
        super();
        this.depth = depth;
        this.side = side;
        setRegion(region);
        setSize(width, height);
        setColor(1f, 1f, 1f, 1f);
        reset();
    }

    private void reset() {
        float currentX = getX();
        float currentY = getY();

        // Deeper flyers get wider bounds. Depth -3 gives zDistance 2, so a LEFT flyer 0.2 wide
        // spawns at x 3.1 and respawns once x is at or below -3.1.
        float zDistance = -1.f - depth;
        boolean outOfBounds = side == Side.LEFT
                ? currentX <= -1f - (getWidth() / 2f) - zDistance
                : currentX >= (getWidth() / 2f) + 1f + zDistance;

        if (!active || outOfBounds) {
            active = true;
            // A speed of 3.5 to 5 per second makes one segment take 0.2 to about 0.29 s. The speed
            // stays fixed until the next respawn.
            speed = RandomUtil.randomFloat(3.5f, 5f) / 1000000000f;
            delayNanos = TimeUnit.MILLISECONDS.toNanos(RandomUtil.randomInt(0, 15000));
            switch (side) {
                case LEFT:
                    startX = (getWidth() / 2f) + 1f + zDistance;
                    break;
                case RIGHT:
                    startX = -1f - (getWidth() / 2f) - zDistance;
                    break;
            }
            startY = RandomUtil.randomFloat(-1f - zDistance, zDistance + 2.5f);
        } else {
            startX = currentX;
            startY = currentY;
        }
        // Each of the three steps moves 0.075 to 0.17 toward the travel side and -0.2 to 0.05 in
        // y. A whole segment therefore shifts x by 0.225 to 0.51 and mostly drifts downward.
        float min = side == Side.LEFT ? -0.17f : 0.075f;
        float max = side == Side.LEFT ? -0.075f : 0.17f;
        control1X = startX + RandomUtil.randomFloat(min, max);
        control1Y = startY + RandomUtil.randomFloat(-0.2f, 0.05f);
        control2X = control1X + RandomUtil.randomFloat(min, max);
        control2Y = control1Y + RandomUtil.randomFloat(-0.2f, 0.05f);
        endX = control2X + RandomUtil.randomFloat(min, max);
        endY = control2Y + RandomUtil.randomFloat(-0.2f, 0.05f);
        progress = 0f;
        setPosition(startX, startY, depth);
    }

    void update(long elapsedNanos) {
        // A delay of exactly 0 still takes one update to go negative before motion starts.
        if (delayNanos < 0) {
            progress += speed * elapsedNanos;
            float t = progress;
            float inv = 1f - t;
            // cubic bezier point at the current progress
            float x = startX * inv * inv * inv + t * 3f * inv * inv * control1X
                    + t * 3f * t * inv * control2X + t * t * t * endX;
            float y = inv * inv * inv * startY + t * 3f * inv * inv * control1Y
                    + 3f * t * t * inv * control2Y + t * t * t * endY;
            setX(x);
            setY(y);
            if (progress >= 1f) {
                reset();
            }
        } else {
            delayNanos -= elapsedNanos;
        }
    }

}
