/*
 * Wave sprite that, after its delay, slides sideways at a constant speed while bobbing between
 * baseY and maxY, resting for flipInterval at each end before reversing. finished is set once it
 * passes x = ±1.1 in its travel direction and is never cleared, so a fresh set is built for each
 * run.
 */
package com.lordaren.moments.presentation.sparkle;

import com.lordaren.moments.graphics.AnimatedSprite;
import com.lordaren.moments.graphics.TextureRegion;
import com.lordaren.moments.math.RandomUtil;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * 浪花效果
 */
class WaveSprite extends AnimatedSprite {

    /**
     * 横向移动基准值
     */
    private final float baseY;

    /**
     * 最高位置
     */
    private float maxY;

    /**
     * 移动速度
     */
    private float velocity;

    /**
     * 起伏速度
     */
    private float verticalVelocity;

    /**
     * 改变方向渐变时间
     */
    private final float flipInterval;

    /**
     * 改变方向前剩余时间
     */
    private float flipTimer;

    /**
     * 是否结束播放
     */
    private boolean finished;

    /**
     * 延迟时间
     */
    private float delay;

    /**
     * velocity and verticalVelocity arrive in units per second and flipTime in seconds; all become
     * per-nanosecond values. height is the sprite size and height2 the bob amplitude.
     */
    WaveSprite(TextureRegion textureRegion, List<Frame> frames, float width, float height, float baseX, float baseY,
               float velocity, float height2, float verticalVelocity, float flipTime) {
        super(textureRegion, frames, width, height);
        // A random start frame keeps the waves in a row from animating in step.
        setFrame(RandomUtil.randomInt(0, 4));
        this.baseY = baseY;
        this.velocity = velocity / 1_000_000_000;
        this.verticalVelocity = verticalVelocity / 1_000_000_000;
        this.flipInterval = flipTime * 1_000_000_000;
        this.flipTimer = flipInterval;

        this.maxY = height2 + baseY;

        setRegion(textureRegion);
        setColor(1, 1, 1, 1);
        setPosition(baseX, baseY, -1);
        setSize(width, height);
    }

    @Override
    public void update(long deltaTime) {
        // Nothing moves or animates until the delay has fallen below zero.
        if (delay >= 0) {
            delay -= deltaTime;
            return;
        }
        super.update(deltaTime);

        float y = getY() + verticalVelocity * deltaTime;

        y = Math.min(maxY, Math.max(baseY, y));
        // At either clamp the sprite's y is left as it is. flipTimer counts down, then the
        // direction reverses at the top or turns upward at the bottom. Example: 0.1 units per
        // second over a 0.05 amplitude climbs for half a second, then rests for the flip time.
        if (y == maxY) {
            if (flipTimer > 0) {
                flipTimer -= deltaTime;
            } else {
                flipTimer = flipInterval;
                verticalVelocity = -verticalVelocity;
            }
        } else if (y != baseY) {
            setY(y);
        } else {
            if (flipTimer > 0) {
                flipTimer -= deltaTime;
            } else {
                flipTimer = flipInterval;
                verticalVelocity = Math.abs(verticalVelocity);
            }
        }

        float x = getX() + velocity * deltaTime;
        setX(x);
        // 移出显示范围后结束播放
        if ((velocity < 0 && x < -1.1f) || (velocity > 0 && x > 1.1f)) {
            finished = true;
        }
    }

    @Override
    protected int getFrameRate() {
        return 30;
    }

    void setDelay(long delay) {
        this.delay = TimeUnit.MILLISECONDS.toNanos(delay);
    }

    public boolean isFinished() {
        return finished;
    }
}
