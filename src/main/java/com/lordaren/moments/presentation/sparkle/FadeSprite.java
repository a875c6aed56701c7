/*
 * Sprite that, after its delay, rises from just below the bottom edge to y = -0.4, then sinks back
 * while shrinking, marks itself finished and returns to its start. A finished sprite ignores
 * update until setFinished(false) is called, and reset clears neither finished nor the delay.
 */
package com.lordaren.moments.presentation.sparkle;

import com.lordaren.moments.graphics.AnimatedSprite;
import com.lordaren.moments.graphics.TextureRegion;

import java.util.List;

/**
 * 星光效果，上浮然后下沉消失
 */
class FadeSprite extends AnimatedSprite {

    /**
     * 起始位置
     */
    private final float startX;

    /**
     * 是否改变方向，向下运动
     */
    private boolean reversing;

    /**
     * 移动速度
     */
    private float speed;

    /**
     * 加速度
     */
    private float acceleration;

    /**
     * 减速度
     */
    private float deceleration;

    /**
     * 缩小比例
     */
    private float scaleDecay;

    /**
     * 是否结束播放
     */
    private boolean finished;

    /**
     * 延迟时间
     */
    private long delay;

    FadeSprite(TextureRegion textureRegion, List<Frame> frames, float width, float height, float startX) {
        super(textureRegion, frames, width, height);
        this.startX = startX;
        setColor(1, 1, 1, 1);
        reset();
    }

    private void reset() {
        setScale(1);
        // The start is one unit plus half the height below center, fully hidden. Speeds are units
        // per nanosecond, so 8.6e-10 is 0.86 units per second.
        float startY = -1 - getHeight() / 2;
        setPosition(startX, startY, -1);
        speed = 8.6e-10f;
        acceleration = 4e-11f;
        deceleration = -1e-11f;
        scaleDecay = 2e-10f;
        reversing = false;
    }

    @Override
    public void update(long deltaTime) {
        if (finished) {
            return;
        }
        if (delay > 0) {
            delay -= deltaTime;
            return;
        }
        float moveY = speed * deltaTime;

        float y = getY();
        if (!reversing) {
            // Speed changes by a fixed step per update call, not per nanosecond, and never drops
            // below 0.05 units per second while rising.
            speed += deceleration;
            // 速度达到最小值时保持最小
            speed = Math.max(speed, 5e-11f);
            // Clamping to -0.4 makes the equality test below exact, so the turn to sinking is
            // reached.
            y = Math.min(-0.4f, y + moveY);
            setY(y);
            if (y == -0.4f) {
                reversing = true;
            }
        } else {
            speed += acceleration;
            // While sinking, speed grows each call and scale falls by 0.2 per second down to 0.5,
            // which takes 2.5 seconds.
            float minY = -1 - getHeight() / 2;
            y = Math.max(minY, y - moveY);
            setY(y);
            // 缩小到原始的1/2时保持
            setScale(Math.max(0.5f, getScale() - scaleDecay * deltaTime));
            if (y == minY) {
                finished = true;
                reset();
            }
        }
        super.update(deltaTime);
    }

    void setFinished(boolean finished) {
        this.finished = finished;
    }

    @Override
    protected int getFrameRate() {
        return 25;
    }

    void setDelay(long delay) {
        this.delay = delay * 1_000_000;
    }

    boolean isFinished() {
        return finished;
    }
}
