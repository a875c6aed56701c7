/*
 * Particle that waits a random delay at scale 0 near one edge, then drifts outward while growing.
 * When randomInt(25) returns 1 it is a bouncing particle that grows to scale 1 and resets once it
 * leaves the area. Otherwise it grows to 1.25, fades out between scale 1 and 1.25, and resets when
 * fully transparent. update takes nanosecond deltas and does nothing while paused.
 */
package com.lordaren.moments.presentation.sparkle;

import com.lordaren.moments.graphics.TextureRegion;
import com.lordaren.moments.graphics.sprite.Sprite;
import com.lordaren.moments.math.RandomUtil;

import java.util.concurrent.TimeUnit;

/**
 * 边缘星光，图片向边缘飘动，移出边界或放大淡出后重新出现
 */
class EdgeSprite extends Sprite {

    // 纵坐标速度
    private float velocityY;
    // 是否暂停移动
    private boolean paused;
    // 是否移出边界后重新出现，否则放大后淡出
    private boolean bouncing;
    // 横坐标速度
    private float velocityX;
    // 缩放速度
    private float growth;
    // 延时出现
    private float delay;
    // 最大缩放倍数
    private float maxScale;

    private enum Edge {
        LEFT,
        TOP,
        RIGHT,
        BOTTOM
    }

    EdgeSprite(TextureRegion textureRegion, float width, float height) {
        setRegion(textureRegion);
        setSize(width, height);
        reset();
    }

    private void reset() {
        bouncing = RandomUtil.randomInt(25) == 1;

        float startX = 0, startY = 0;
        // Each edge case puts the start in a band just inside that edge and sets an outward speed
        // of 0.1–0.2 units per second on its axis, with up to ±0.2 sideways.
        Edge side = Edge.values()[RandomUtil.randomInt(0, Edge.values().length)];
        switch (side) {
            case LEFT:
                startX = RandomUtil.randomFloat(-0.6f, -0.45f);
                startY = RandomUtil.randomFloat(-0.5f, 0.5f);
                velocityX = RandomUtil.randomFloat(-0.2f, -0.1f) / 1_000_000_000f;
                velocityY = RandomUtil.randomFloat(-0.2f, 0.2f) / 1_000_000_000f;
                break;
            case TOP:
                startX = RandomUtil.randomFloat(-0.5f, 0.5f);
                startY = RandomUtil.randomFloat(0.45f, 0.6f);
                velocityX = RandomUtil.randomFloat(-0.2f, 0.2f) / 1_000_000_000f;
                velocityY = RandomUtil.randomFloat(0.1f, 0.2f) / 1_000_000_000f;
                break;
            case RIGHT:
                startX = RandomUtil.randomFloat(0.45f, 0.6f);
                startY = RandomUtil.randomFloat(-0.5f, 0.5f);
                velocityX = RandomUtil.randomFloat(0.1f, 0.2f) / 1_000_000_000f;
                velocityY = RandomUtil.randomFloat(-0.2f, 0.2f) / 1_000_000_000f;
                break;
            case BOTTOM:
                startX = RandomUtil.randomFloat(-0.5f, 0.5f);
                startY = RandomUtil.randomFloat(-0.6f, -0.45f);
                velocityX = RandomUtil.randomFloat(-0.2f, 0.2f) / 1_000_000_000f;
                velocityY = RandomUtil.randomFloat(-0.2f, -0.1f) / 1_000_000_000f;
                break;
            default:
                break;
        }
        // Scale grows by 1e-9 per nanosecond, one unit per second: scale 1 after one second, 1.25
        // after 1.25 seconds.
        growth = 0.000000001f;
        // A delay of up to 10 seconds staggers the particles, and scale 0 keeps each one invisible
        // until it starts.
        delay = TimeUnit.MILLISECONDS.toNanos(RandomUtil.randomInt(0, 10000));
        maxScale = bouncing ? 1.0f : 1.25f;
        setAlpha(1.0f);
        setScale(0);
        setPosition(startX, startY, -1);
    }

    void update(long deltaTime) {
        // Pausing also stops the delay countdown, so waiting particles keep waiting.
        if (paused) {
            return;
        }
        if (delay > 0) {
            delay -= deltaTime;
            return;
        }
        // 移动位置
        translate(velocityX * deltaTime, velocityY * deltaTime, 0);
        // 增大
        float scale = Math.min(maxScale, getScale() + growth * deltaTime);
        setScale(scale);
        // 判断是否移到边界
        if (bouncing) {
            float tx = getX(), ty = getY();
            // The particle has left once its center is more than one unit plus half its size out
            // on either axis; at the 0.155 size set by SparkleEffect that is ±1.0775.
            if (tx < -1 - getWidth() / 2 || tx > (getWidth() / 2 + 1) || ty > getHeight() / 2 + 1 || ty < -1 - getHeight() / 2) {
                reset();
            }
        } else {
            // 超过原始大小后淡出
            if (scale >= 1.0f) {
                // maxScale is 1.25 in this branch, so the divisor is 0.25: at scale 1.125 alpha is
                // 1 - 0.125 / 0.25 = 0.5. Scale is capped at maxScale, so alpha reaches exactly 0.
                float alpha = Math.max(0, 1 - ((scale - 1) / (maxScale - 1)));
                setAlpha(alpha);
                if (alpha == 0) {
                    reset();
                }
            }
        }
    }

    void setPaused(boolean paused) {
        this.paused = paused;
    }
}
