/*
 * Pulses a sprite's scale to read as flapping, driven by update with elapsed nanoseconds. It
 * starts done and idle; restart picks a random cycle limit and a 5 to 8 second delay. After the
 * delay the scale rises to 1.03 and falls back to 1.0, and each return to 1.0 counts one cycle.
 * The first cycle sets started, which the caller must clear, and reaching the limit sets done.
 */
package com.lordaren.moments.presentation.bird;

import com.lordaren.moments.graphics.TextureRegion;
import com.lordaren.moments.graphics.sprite.Sprite;
import com.lordaren.moments.math.RandomUtil;

import java.util.concurrent.TimeUnit;

/**
 * 2D sprite that scales repeatedly to simulate wing flapping.
 */
class WingFlapper extends Sprite {

    private boolean done = true;
    private boolean started;

    private int cycleCount;
    private int cycleLimit;

    private long timerNanos;

    private float riseSpeed;
    private float fallSpeed;

    private boolean rising = true;

    WingFlapper(TextureRegion textureRegion, float width, float height) {
        super();
        setRegion(textureRegion);
        setSize(width, height);
        setColor(1, 1, 1, 1);
        reset();
    }

    private void reset() {
        this.cycleLimit = RandomUtil.randomInt(2, 5);
        this.cycleCount = 0;

        // Rates per nanosecond are 0.35 and 0.2 scale per second, so the 0.03 rise takes about 86
        // ms and the fall 150 ms.
        riseSpeed = 0.00000000035f;
        fallSpeed = 0.0000000002f;

        timerNanos = TimeUnit.MILLISECONDS.toNanos(RandomUtil.randomInt(5000, 8000));
    }

    void update(long elapsed) {
        if (done) {
            return;
        }

        if (timerNanos > 0) {
            timerNanos -= elapsed;
            return;
        }

        if (rising) {
            float scale = Math.min(1.03f, getScale() + (riseSpeed * elapsed));
            setScale(scale);
            // The equality is exact because Math.min returns the 1.03f literal itself once the
            // clamp applies.
            if (scale == 1.03f) {
                rising = false;
            }

        } else {
            float scale = Math.max(1.0f, getScale() - (fallSpeed * elapsed));
            setScale(scale);
            if (scale == 1.0f) {
                // Set started once the first flap cycle completes.
                if (cycleCount == 0) {
                    started = true;
                }

                cycleCount++;
                rising = true;

                if (cycleCount == cycleLimit) {
                    done = true;
                }

            }
        }
    }

    void setStarted(boolean started) {
        this.started = started;
    }

    boolean isDone() {
        return done;
    }

    void restart() {
        done = false;
        reset();
    }

    boolean isStarted() {
        return started;
    }
}
