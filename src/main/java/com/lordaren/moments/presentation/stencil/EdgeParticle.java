/*
 * Spawns a particle just inside one of four randomly chosen screen edges and gives it a drift away
 * from that edge, a random spin and a random starting scale. Each update then moves, rotates and
 * fades it in until it passes an enlarged bounds box and flags itself finished. All rates are
 * stored per nanosecond, so update expects dt in nanoseconds. The renderer polls isFinished to
 * drop the particle.
 */
package com.lordaren.moments.presentation.stencil;

import com.lordaren.moments.graphics.TextureRegion;
import com.lordaren.moments.graphics.sprite.Sprite;
import com.lordaren.moments.math.RandomUtil;

// 边缘粒子
class EdgeParticle extends Sprite {
    /**
     * Velocities are per nanosecond: a drift of 0.3 per second becomes 3e-10, so a 16,000,000 ns
     * frame moves the particle 0.0048.
     */
    private float velocityX;
    private float velocityY;
    private float angularVelocity; // 角速度
    private float fadeInRate; // 淡入速率
    private boolean finished;
    private long delayNanos;
    private float radius;

    EdgeParticle(TextureRegion region, float width, float height) {
        setRegion(region);
        setSize(width, height);

        Edge[] edges = Edge.values();
        Edge edge = edges[RandomUtil.randomInt(0, edges.length)];

        // 反映上下左右四个边缘的 位置 和 运动方向
        float posX = 0f;
        float posY = 0f;
        // Each case places the particle near its edge and makes the velocity component across that
        // edge point outward, positive Y for TOP and negative X for LEFT. The other component is a
        // random sideways drift.
        switch (edge) {
            case TOP:
                posX = RandomUtil.randomFloat(-0.75f, 0.75f);
                posY = RandomUtil.randomFloat(0.65f, 0.75f);
                velocityX = RandomUtil.randomFloat(-0.3f, 0.3f) / 1_000_000_000f;
                velocityY = RandomUtil.randomFloat(0.25f, 0.35f) / 1_000_000_000f;
                break;
            case BOTTOM:
                posX = RandomUtil.randomFloat(-0.65f, 0.65f);
                posY = RandomUtil.randomFloat(-0.3f, -0.4f);
                velocityX = RandomUtil.randomFloat(-0.3f, 0.3f) / 1_000_000_000f;
                velocityY = -RandomUtil.randomFloat(0.25f, 0.35f) / 1_000_000_000f;
                break;
            case LEFT:
                posX = RandomUtil.randomFloat(-0.6f, -0.5f);
                posY = RandomUtil.randomFloat(-0.3f, 0.75f);
                velocityX = -RandomUtil.randomFloat(0.25f, 0.35f) / 1_000_000_000f;
                velocityY = RandomUtil.randomFloat(-0.3f, 0.3f) / 1_000_000_000f;
                break;
            case RIGHT:
                posX = RandomUtil.randomFloat(0.5f, 0.6f);
                posY = RandomUtil.randomFloat(-0.3f, 0.75f);
                velocityX = RandomUtil.randomFloat(0.25f, 0.35f) / 1_000_000_000f;
                velocityY = RandomUtil.randomFloat(-0.3f, 0.3f) / 1_000_000_000f;
                break;
        }
        // 粒子旋转
        angularVelocity = RandomUtil.randomFloat(-180.0f, 180.0f) / 1_000_000_000f;
        // 每纳秒透明度增长的速率
        fadeInRate = 0.75f / 1_000_000_000f;
        // 随机初始缩放
        setScale(RandomUtil.randomFloat(0.4f, 0.9f));
        // The particle starts fully transparent, so it appears gradually through the fade-in in
        // update.
        setAlpha(0);
        setPosition(posX, posY, -1);
        // 取宽高中较大者作为半径
        radius = Math.max(getWidth(), getHeight());
    }

    void update(long dt) {
        // 等待步骤
        if (delayNanos > 0) {
            // While a delay remains, the particle neither moves nor fades and keeps the alpha of 0
            // set in the constructor.
            delayNanos -= dt;
        } else {
            float deltaX = velocityX * dt;
            float deltaY = velocityY * dt;
            float deltaAngle = angularVelocity * dt;

            translate(deltaX, deltaY, 0);
            rotate(deltaAngle);

            // 透明度未到1时继续淡入
            if (color.alpha < 1) {
                float alpha = Math.min(color.alpha + fadeInRate * dt, 1f);
                setAlpha(alpha);
            }

            // 边界外留出的余量
            float margin = radius + 1.0f;

            // The margin is radius plus 1, so with a radius of 0.3337 the x limits are -2.3337 and
            // 2.3337.
            float cx = getX();
            float cy = getY();
            // 粒子移出边界范围后标记为结束
            if (cx <= -1.0f - margin || cx >= 1.0f + margin || cy <= -1.0f - radius || cy >= margin) {
                // finished is never cleared, so once set the particle stays expired until the
                // renderer removes it from its list and batch.
                finished = true;
            }
        }
    }

    public boolean isFinished() {
        return finished;
    }

    private enum Edge {
        LEFT, TOP, RIGHT, BOTTOM
    }
}
