/*
 * Drifts a spinning sprite down the screen along chained cubic Bézier segments. Each segment ends
 * 0.6 to 0.9 below its start, so a particle spawned above the top runs several segments. When
 * progress reaches 1, reset starts a new segment from the current position. Only once the particle
 * is below the screen does it respawn above it after a random wait.
 */
package com.lordaren.moments.presentation.effect.sparkle;

import com.lordaren.moments.graphics.TextureRegion;
import com.lordaren.moments.graphics.sprite.Sprite;
import com.lordaren.moments.math.RandomUtil;

import java.util.concurrent.TimeUnit;

class FloatingParticle extends Sprite {

    private enum Side {
        LEFT, RIGHT, BOTTOM
    }

    private float startX;
    private float startY;
    private float ctrl1X;
    private float ctrl1Y;
    private float ctrl2X;
    private float ctrl2Y;
    private float endX;
    private float endY;

    private float speed;
    private float progress;
    private float spinSpeed;

    private long delayNanos;
    private float offset;

    private final boolean wobbles;
    private Side side;
    private boolean initialized;

    FloatingParticle(TextureRegion texture, float width, float height, boolean wobbles) {
        this.wobbles = wobbles;
        setRegion(texture);
        setSize(width, height);
        setColor(1, 1, 1, 1);
        // offset is the particle's depth, clamped to at most -1 - max(width, height) / 2, so
        // margin = -1 - offset in reset is at least half the larger side; offset -2 gives margin
        // 1.
        offset = RandomUtil.randomFloat(-3f, 0);
        offset = Math.min(offset, -1 - Math.max(getWidth(), getHeight()) / 2);
        boolean right = RandomUtil.randomBoolean();
        side = Side.BOTTOM;
        // When randomInt(5) returns 1, the particle uses a side band instead of the full width.
        boolean isRare = RandomUtil.randomInt(5) == 1;
        if (isRare) {
            side = RandomUtil.randomBoolean() ? Side.LEFT : Side.RIGHT;
        }
        // Spin direction is random, 140 to 175 units per second either way, converted to per
        // nanosecond.
        float minAngle = right ? -175f : 140f;
        float maxAngle = right ? -140f : 175f;
        spinSpeed = RandomUtil.randomFloat(minAngle, maxAngle) / 1e9f;

        reset();
    }

    private void reset() {
        float x = getX();
        float y = getY();
        // A deeper particle gets a larger margin, which widens the spawn band and pushes the spawn
        // and off-screen lines outward. With margin 1, a BOTTOM particle starts at x in [-2, 2]
        // and y = height / 2 + 2, and counts as gone at y <= -2 - height / 2.
        float margin = -1 - offset;
        boolean offScreen = y <= -1 - getHeight() / 2 - margin;

        // On the first run or once below the screen, respawn above it; otherwise continue from the current position
        if (!initialized || offScreen) {
            initialized = true;
            // Speed 0.5 to 1.0 per second makes each segment take 1 to 2 s; a respawned particle
            // waits 0 to 15 s before moving.
            speed = RandomUtil.randomFloat(0.5f, 1.0f) / 1e9f;
            delayNanos = TimeUnit.MILLISECONDS.toNanos(RandomUtil.randomInt(0, 15_000));
            switch (side) {
                // LEFT starts in the band 0.5 - margin to 1 + margin and drifts toward smaller x;
                // RIGHT starts in -1 - margin to -0.5 + margin and drifts toward larger x.
                case LEFT:
                    startX = RandomUtil.randomFloat(0.5f - margin, margin + 1);
                    break;
                case RIGHT:
                    startX = RandomUtil.randomFloat(-1 - margin, -0.5f + margin);
                    break;
                case BOTTOM:
                    startX = RandomUtil.randomFloat(-1 - margin, margin + 1);
                    break;
            }
            startY = getHeight() / 2 + 1 + margin;
            setRotation(0, 0, 0);
        } else {
            startX = x;
            startY = y;
        }
        float minX = 0.03f;
        float maxX = 0.1f;
        switch (side) {
            case LEFT:
                minX = -0.1f;
                maxX = -0.03f;
                break;
            case RIGHT:
                break;
            case BOTTOM:
                // BOTTOM particles choose the drift direction anew for each segment.
                boolean reversed = RandomUtil.randomBoolean();
                if (reversed) {
                    minX = -0.1f;
                }
                if (reversed) {
                    maxX = -0.03f;
                }
                break;
            default:
                minX = 0;
                maxX = 0;
                break;
        }
        ctrl1X = startX + RandomUtil.randomFloat(minX, maxX);
        ctrl1Y = startY + RandomUtil.randomFloat(-0.3f, -0.2f);

        ctrl2X = ctrl1X + RandomUtil.randomFloat(minX, maxX);
        ctrl2Y = ctrl1Y + RandomUtil.randomFloat(-0.3f, -0.2f);

        endX = ctrl2X + RandomUtil.randomFloat(minX, maxX);
        endY = ctrl2Y + RandomUtil.randomFloat(-0.3f, -0.2f);

        progress = 0;
        setPosition(startX, startY, offset);
    }

    void update(long dt) {
        if (delayNanos >= 0) {
            delayNanos -= dt;
            return;
        }
        float delta = speed * dt;
        progress += delta;
        float t = progress;
        float x = (1 - t) * (1 - t) * (1 - t) * startX + 3 * (1 - t) * (1 - t) * t
                * ctrl1X + 3 * (1 - t) * t * t * ctrl2X + t * t * t * endX;
        float y = (1 - t) * (1 - t) * (1 - t) * startY + 3 * (1 - t) * (1 - t) * t
                * ctrl1Y + 3 * (1 - t) * t * t * ctrl2Y + t * t * t * endY;

        float moveAngle = spinSpeed * dt;
        rotate(moveAngle);
        if (wobbles) {
            rotateX(moveAngle);
            rotateY(moveAngle);
        }
        setX(x);
        setY(y);
        if (progress >= 1) {
            reset();
        }
    }
}
