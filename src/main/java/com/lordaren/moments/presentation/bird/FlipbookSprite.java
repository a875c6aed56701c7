package com.lordaren.moments.presentation.bird;

import com.lordaren.moments.graphics.AnimatedSprite;
import com.lordaren.moments.graphics.TextureRegion;
import com.lordaren.moments.math.RandomUtil;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Animated sprite that plays a few frames of its sprite sheet, then pauses for a random delay.
 */
public class FlipbookSprite extends AnimatedSprite {

    /**
     * Counts frames advanced in the current burst. The burst ends when this reaches frameCount.
     */
    private int frameIndex;
    private int frameCount;
    private long delayNanos;

    /**
     * Creates a sprite with texture coordinates provided by {@code frames}.
     */
    FlipbookSprite(TextureRegion textureRegion, List<Frame> frames, float width, float height) {
        super(textureRegion, frames, width, height);
        resetFrame();
    }

    /**
     * Starts a new burst: no frames played yet, a random burst length, and a 2.5–4.5 s pause
     * before it plays.
     */
    private void resetFrame() {
        frameIndex = 0;
        frameCount = RandomUtil.randomInt(2, 5);
        this.delayNanos = TimeUnit.MILLISECONDS.toNanos(RandomUtil.randomInt(2500, 4500));
    }

    @Override
    protected void advance() {
        super.advance();
        // After frameCount advances, a new pause and burst length are drawn.
        if (++frameIndex == frameCount) {
            resetFrame();
        }
    }

    @Override
    public void update(long elapsed) {
        // While paused the base update is skipped, so no frames advance. elapsed is in
        // nanoseconds, the same unit as delayNanos.
        if (delayNanos > 0) {
            delayNanos -= elapsed;
        } else {
            super.update(elapsed);
        }
    }

    @Override protected int getFrameRate() {
        return 10;
    }
}
