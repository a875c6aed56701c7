/*
 * Flies an animated sprite along a random quadratic Bezier curve across the low band of the view
 * (y from -1 to -0.4) while it shrinks. The sprite stays hidden and still after each reset, until
 * the owner calls setPaused(false). Then update waits out the delay, moves along the curve,
 * shrinks the scale and steps the frames. At the end of the curve, reset pauses it again.
 */
package com.lordaren.moments.presentation.animation2;

import com.lordaren.moments.graphics.AnimatedSprite;
import com.lordaren.moments.graphics.AnimatedSprite.Frame;
import com.lordaren.moments.graphics.TextureRegion;
import com.lordaren.moments.math.RandomUtil;
import java.util.List;
import java.util.concurrent.TimeUnit;

class BezierWander extends AnimatedSprite {


    protected float startX, startY;
    protected float controlX, controlY;
    protected float endX, endY;
    protected float delayNanos;

    /**
     * Fraction of the curve covered, from 0 to 1. It is kept private and cleared by update rather
     * than by reset.
     */
    private float progress;
    protected float progressSpeed;
    protected float decayRate;
    private boolean paused;

    BezierWander(TextureRegion textureRegion, List<Frame> frames, float width, float height) {
        super(textureRegion, frames, width, height);
        reset();
    }

    private void reset() {
        // Reset always pauses, so every new flight needs setPaused(false) before it draws or
        // moves.
        paused = true;
        float halfWidth = getWidth() / 2f;
        boolean left = RandomUtil.randomBoolean();

        // One branch starts between 1 + halfWidth and 2 and ends on the negative side; the other
        // mirrors it.
        startX = left ? RandomUtil.randomFloat(1 + halfWidth, 2) : RandomUtil.randomFloat(-2, -1 - halfWidth);
        startY = RandomUtil.randomFloat(-1, -0.4f);
        controlX = left ? RandomUtil.randomFloat(0, 0.5f) : RandomUtil.randomFloat(-0.5f, 0);
        controlY = RandomUtil.randomFloat(-1, -0.4f);
        endX = left ? RandomUtil.randomFloat(-1 - getWidth(), -1 - halfWidth) : RandomUtil.randomFloat(1 + halfWidth, getWidth() + 1);
        endY = RandomUtil.randomFloat(-1, -0.4f);

        // The sign of scaleX mirrors the image for the chosen direction, and update keeps that
        // sign while it shrinks.
        setScaleX(left ? 1f : -1f);
        setScaleY(1);

        setPosition(startX, startY, -1);
        setDelay(RandomUtil.randomInt(1000, 2500));
        // Both rates are per nanosecond: 0.21 progress and 0.13 scale per second. A flight lasts
        // about 4.8 seconds and ends at a scale near 0.38, above the 0.1 floor.
        decayRate = 1.3e-10f;
        progressSpeed = 2.0999999e-10f;
    }

    @Override
    public void draw(int projTransLoc, float[] projMatrix, int positionLoc, int texCoordLoc, int colorLoc) {
        if(paused) {
            return;
        }
        super.draw(projTransLoc, projMatrix, positionLoc, texCoordLoc, colorLoc);
    }

    @Override
    public void update(long nanos) {
        if(paused) {
            return;
        }
        if (delayNanos > 0) {
            delayNanos -= nanos;
            // Returning here skips super.update, so frames do not advance during the delay.
            return;
        } else {
            progress += progressSpeed * nanos;
            // Quadratic Bezier point for the current progress
            float px = (1 - progress) * (1 - progress) * startX +
                2 * (1 - progress) * progress * controlX +
                progress * progress * endX;
            float py = (1 - progress) * (1 - progress) * startY +
                2 * (1 - progress) * progress * controlY +
                progress * progress * endY;
            setX(px);
            setY(py);

            // Shrink towards 0.1 while keeping the horizontal flip
            float scale = getScaleY();
            if (scale > 0.1f) {
                scale = Math.max(0.1f, scale - decayRate * nanos);
                setScaleX(getScaleX() < 0 ? -scale : scale);
                setScaleY(scale);
            }

            if (progress >= 1) {
                reset();
                // Reset does not clear progress, so it is cleared here. Otherwise the next flight
                // would begin at progress 1 or more and reset at once.
                progress = 0;
            }
        }
        super.update(nanos);
    }

    void setPaused(boolean paused) {
        this.paused = paused;
    }


    @Override
    protected int getFrameRate() {
        return 30;
    }

    protected void setDelay(long millis) {
        delayNanos = TimeUnit.MILLISECONDS.toNanos(millis);
    }

    boolean isPaused() {
        return paused;
    }
}
