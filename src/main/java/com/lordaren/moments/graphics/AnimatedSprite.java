package com.lordaren.moments.graphics;

import com.lordaren.moments.graphics.sprite.Sprite2;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * A sprite that steps through the cells of a sprite sheet at getFrameRate() frames per second. The
 * region keeps the cell size; each frame moves it to the cell's pixel offset.
 */
public class AnimatedSprite extends Sprite2 {

    /** A cell of the sheet at pixel offset x, y of the loaded texture. */
    public static class Frame {
        public final int index;
        public final int x, y;

        public Frame(int index, int x, int y) {
            this.index = index;
            this.x = x;
            this.y = y;
        }
    }

    protected List<Frame> frames;
    protected int currentIndex;
    protected long frameDuration;
    protected long frameTimeLeft;

    public AnimatedSprite(TextureRegion region, List<Frame> frames, float width, float height) {
        super(region, width, height);
        this.frames = frames;
        frameDuration = TimeUnit.SECONDS.toNanos(1) / getFrameRate();
        frameTimeLeft = frameDuration;
    }

    protected int getFrameRate() {
        return 30;
    }

    /** Counts down the frame time and steps a frame each time it runs out. */
    public void update(long elapsedNanos) {
        frameTimeLeft -= elapsedNanos;
        while (frameTimeLeft <= 0) {
            frameTimeLeft += frameDuration;
            advance();
        }
    }

    /** Steps to the next frame, back to the first after the last. */
    protected void advance() {
        if (++currentIndex >= frames.size()) {
            currentIndex = 0;
            onRestart();
        }
        showFrame(currentIndex);
    }

    protected void onRestart() {
    }

    protected void showFrame(int index) {
        Frame frame = frames.get(index);
        getRegion().setX(frame.x);
        getRegion().setY(frame.y);
    }

    public void setFrame(int index) {
        currentIndex = index;
        showFrame(index);
    }
}
