/*
 * Drives the frame index of an animated sprite. It steps forward one frame per frame duration up
 * to a random target index, holds that frame for one frame time, then steps back to index 0. It
 * then pauses for a random time and draws a new target. Only update() changes the index, through
 * the currentIndex, frameTimeLeft and frameDuration fields of AnimatedSprite.
 */
package com.lordaren.moments.presentation.santa.flight;

import com.lordaren.moments.graphics.AnimatedSprite;
import com.lordaren.moments.graphics.TextureRegion;
import com.lordaren.moments.math.RandomUtil;

import java.util.List;
import java.util.concurrent.TimeUnit;

// plays forward up to a random frame, back to the first one, then pauses
class FrameSequence extends AnimatedSprite {

    private boolean reversing;
    private int targetIndex;
    private long pauseRemaining;

    FrameSequence(TextureRegion region, List<Frame> frames, float width, float height) {
        super(region, frames, width, height);
        targetIndex = RandomUtil.randomInt(3, frames.size());
    }

    @Override
    protected int getFrameRate() {
        return 15;
    }

    @Override
    public void update(long elapsedNanos) {
        if (pauseRemaining > 0) {
            pauseRemaining -= elapsedNanos;
            return;
        }

        // At the target the frame is held until its remaining time runs out, and the first step
        // back happens on a later call.
        if (currentIndex == targetIndex && !reversing) {
            showFrame(currentIndex);
            frameTimeLeft -= elapsedNanos;
            if (frameTimeLeft <= 0) {
                reversing = true;
            }
        } else {
            frameTimeLeft -= elapsedNanos;
            if (frameTimeLeft <= 0) {
                frameTimeLeft = frameDuration;
                int frameIndex;
                if (reversing) {
                    frameIndex = currentIndex;
                    currentIndex = frameIndex - 1;
                } else {
                    frameIndex = currentIndex;
                    currentIndex = frameIndex + 1;
                }
                // frameIndex is the index from before the step, so frame 3 is shown as
                // currentIndex moves from 3 to 4.
                showFrame(frameIndex);
                if (currentIndex == 0) {
                    reversing = false;
                    // The pause is based on the old target, before a new one is drawn. A target
                    // below 7 pauses for randomInt(50) ms; any other target pauses for 0 to 2500
                    // ms.
                    pauseRemaining = TimeUnit.MILLISECONDS.toNanos(targetIndex < 7
                            ? RandomUtil.randomInt(50)
                            : RandomUtil.randomInt(0, 2500));
                    targetIndex = RandomUtil.randomInt(3, frames.size());
                }
            }
        }
    }
}
