package com.lordaren.moments.presentation.effect;

import com.lordaren.moments.graphics.TextureRegion;
import com.lordaren.moments.graphics.sprite.Sprite;
import com.lordaren.moments.math.RandomUtil;

import java.util.concurrent.TimeUnit;

/**
 * Moves along X from startPosition toward endPosition, setting Y by distance covered and fading in,
 * then marks itself finished.
 */
class ScaleMoveAnimation extends Sprite {
    private final float startPosition;
    private final float endPosition;
    private final float startScale;
    private final float endScale;
    private final float maxSpeed;
    private final float fadeStep;
    private float rotationSpeed;
    private float acceleration;
    private float velocity;

    private boolean finished;
    private float delayNanos;

    ScaleMoveAnimation(TextureRegion region, float posX, float posY, float startPosition,
                       float endPosition, float startScale, float endScale, float speed,
                       float fadeStep) {
        this.startPosition = startPosition;
        this.endPosition = endPosition;
        this.startScale = startScale;
        this.endScale = endScale;
        setRegion(region);
        setSize(posX, posY);
        setColor(1, 1, 1, 1);
        setDelayNanos(RandomUtil.randomInt(1000, 2000));
        // Per-second speed turned into per-nanosecond; its sign picks the end test in update.
        maxSpeed = speed / 1e9f;
        // Added to the velocity once per update call, not scaled by elapsed time.
        this.fadeStep = fadeStep / 1e9f;
        reset();
    }

    private void reset() {
        velocity = maxSpeed;
        rotationSpeed = (RandomUtil.randomBoolean() ? 450f : -450f) / 1e9f;
        acceleration = 7.5e-10f;
        setAlpha(0f);
        setPosition(startPosition, startScale, -1f);
    }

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
        // A finished sprite stays still until setFinished(false).
        if (finished) {
            return;
        }
        if (delayNanos > 0) {
            delayNanos -= timeDiffNanos;
            return;
        }
        // 7.5e-10 per nanosecond reaches full opacity in about 1.33 s.
        if (color.alpha < 1f) {
            final float alpha = Math.min(1f, color.alpha + acceleration * timeDiffNanos);
            setAlpha(alpha);
        }
        rotate(rotationSpeed * timeDiffNanos);
        // This step moves by the velocity from before this update's increase.
        final float speed = velocity;
        velocity += fadeStep;
        final float displacement = speed * timeDiffNanos;
        translate(displacement, 0, 0);

        final float position = getX();
        final float distance = Math.abs(endPosition - startPosition);
        final float progress = Math.abs(position - startPosition) / distance;
        // Linear in distance covered: from 0 to 10 with y 1 and 2, x = 5 gives y 1.5.
        setY(startScale + progress * (endScale - startScale));

        // Back at the start and transparent, but held there until unfinished.
        if ((maxSpeed > 0 && position > endPosition) || (maxSpeed < 0 && position < endPosition)) {
            reset();
            finished = true;
        }
    }
}
