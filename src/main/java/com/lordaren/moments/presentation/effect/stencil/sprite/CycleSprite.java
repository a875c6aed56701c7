/*
 * Plays a strip of frames forward from frame 0 to a random target frame, holds there for one frame
 * duration, and plays back down to frame 0. It then waits a random delay and picks a new target.
 * reversing and targetIndex carry this cycle across update calls. currentIndex, frameTimeLeft,
 * frameDuration and frames are inherited from the base class.
 */
package com.lordaren.moments.presentation.effect.stencil.sprite;

import com.lordaren.moments.graphics.AnimatedSprite;
import com.lordaren.moments.graphics.TextureRegion;

import java.util.List;
import java.util.concurrent.TimeUnit;

import static com.lordaren.moments.math.RandomUtil.randomInt;

class CycleSprite extends AnimatedSprite {

    private boolean reversing;
    private int targetIndex;
    private long delayNanos;

    CycleSprite(TextureRegion region, List<AnimatedSprite.Frame> frames, float width, float height) {
        super(region, frames, width, height);
        targetIndex = randomInt(3, frames.size());
        // With a height of 0.54, the y position is 1 - 0.27 + 0.02 = 0.75.
        setPosition(0, 1 - height / 2 + 0.02f, -1);
    }

    @Override
    protected int getFrameRate() {
        return 7;
    }

    @Override
    public void update(long timeNanos) {
        if (delayNanos > 0) {
            delayNanos -= timeNanos;
            return;
        }

        if (currentIndex != targetIndex || reversing) {
            frameTimeLeft -= timeNanos;
            if (frameTimeLeft <= 0) {
                frameTimeLeft = frameDuration;

                int last = currentIndex;
                if (reversing) {
                    currentIndex--;
                } else {
                    currentIndex++;
                }
                showFrame(last);

                // Frame 0 is reached again only while reversing, because forward steps start at 0
                // and count up.
                if (currentIndex == 0) {
                    reversing = false;
                    // The wait depends on the old target: below 7 it is up to 50 milliseconds,
                    // otherwise 0 to 2500.
                    delayNanos = TimeUnit.MILLISECONDS.toNanos(targetIndex < 7 ? randomInt(50) : randomInt(0, 2500));
                    targetIndex = randomInt(3, frames.size());
                }
            }
        } else {
            // hold on the target frame, then play back towards the first one
            showFrame(currentIndex);
            // frameTimeLeft was reset on reaching the target, so the hold lasts one frame duration.
            frameTimeLeft -= timeNanos;
            if (frameTimeLeft <= 0) {
                // frameTimeLeft is already 0 or less here, so the first reverse step happens on
                // the very next update.
                reversing = true;
            }
        }

    }
}
