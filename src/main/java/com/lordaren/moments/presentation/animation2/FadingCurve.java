/*
 * Moves an animated sprite along a random quadratic Bezier curve that starts below the view and
 * recedes in depth from -1 to -4, fading out near the end. Reset pauses it and hides it until the
 * owner calls setPaused(false). Update then waits out the delay, places the sprite, raises
 * progress and fades the alpha. It steps the frames until progress reaches 1 and reset runs again.
 * The constructor begins the first run at progress 0.12 with no wait.
 */
package com.lordaren.moments.presentation.animation2;

import com.lordaren.moments.graphics.AnimatedSprite;
import com.lordaren.moments.graphics.AnimatedSprite.Frame;
import com.lordaren.moments.graphics.TextureRegion;
import com.lordaren.moments.math.RandomUtil;
import java.util.List;
import java.util.concurrent.TimeUnit;

class FadingCurve extends AnimatedSprite {

    private final float timeScale;
    private float progress;
    private boolean paused;

    private float startX, startY;
    private float controlX, controlY;
    private float endX, endY;

    private float startDepth, offset;

    private float delayNanos;

    FadingCurve(TextureRegion textureRegion, List<Frame> frames, float width, float height, float timeScaleNanos) {
        super(textureRegion, frames, width, height);
        // Converts a per-second rate to per nanosecond. For example, 0.25 makes the full curve
        // take 4 seconds.
        this.timeScale = timeScaleNanos / 1_000_000_000;
        reset();
        progress = 0.12f;
        setDelay(0);
    }

    private void setDelay(long millis) {
        delayNanos = TimeUnit.MILLISECONDS.toNanos(millis);
    }

    private void reset() {
        paused = true;
        startDepth = -1f;
        offset = -4f;
        startX = RandomUtil.randomFloat(-1f, 1f);
        startY = -1 - getHeight();
        controlX = startX + RandomUtil.randomFloat(-0.75f, 0.75f);
        controlY = startY + RandomUtil.randomFloat(-0.8f, -0.5f);
        // Offset is -4, so the end lands 4 units past the control point on the side it leans
        // toward. With startX 0 and controlX 0.3, endX is 4.3.
        endX = controlX > startX ? controlX - offset : controlX + offset;
        endY = -1.5f;
        setPosition(startX, startY, startDepth);
        setAlpha(1f);
        progress = 0;
        // A negative scaleX mirrors the image when the curve runs toward larger x.
        setScaleX(startX > endX ? 1.25f: -1.25f);
        setScaleY(1.25f);
        setDelay(RandomUtil.randomInt(1000, 2500));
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
            return;
        } else {
            float delta = timeScale * nanos;
            // Quadratic Bezier point for the current progress, moving away in depth
            float px = (1 - progress) * (1 - progress) * startX +
                2 * (1 - progress) * progress * controlX +
                progress * progress * endX;
            float py = (1 - progress) * (1 - progress) * startY +
                2 * (1 - progress) * progress * controlY +
                progress * progress * endY;
            // Position uses progress from before this step. Depth goes linearly from -1 to -4, so
            // progress 0.5 gives -2.5.
            setPosition(px, py, startDepth + (offset - startDepth) * progress);

            progress += delta;

            // Fade out over the last part of the curve
            if (progress >= 0.8f) {
                // Alpha falls from 1 at progress 0.8 to about 0 at 1. For example, progress 0.9
                // gives 0.5.
                setAlpha(1.0f - ((progress - 0.8f) / 0.19999999f));
            }
            if (progress >= 1) {
                // Reset restores alpha and progress, and it pauses the sprite until
                // setPaused(false).
                reset();
            }
        }
        super.update(nanos);
    }

    void setPaused(boolean paused) {
        this.paused = paused;
    }


    @Override
    protected int getFrameRate() {
        return 25;
    }

    boolean isPaused() {
        return paused;
    }
}
