/*
 * Moves one small spinning spark that waits 0–5 s, fades in over 0.25 s and drifts left at
 * 0.25–0.5 units per second. Its vertical speed is -0.65 to 0.3 per second, and update(dt) takes
 * nanoseconds.
 */
package com.lordaren.moments.presentation.effect.sparkle2;

import com.lordaren.moments.graphics.TextureRegion;
import com.lordaren.moments.graphics.sprite.Sprite;
import com.lordaren.moments.math.RandomUtil;

import java.util.concurrent.TimeUnit;

final class Spark extends Sprite {

    private float velocityX;
    private float velocityY;
    private float fadeRate;

    private float delayNanos;

    private float spin;

    Spark(TextureRegion region, float width, float height) {
        setRegion(region);
        setSize(width, height);
        reset();
    }

    protected void reset() {

        float x = RandomUtil.randomFloat(0.3f, 0.8f);
        float y = RandomUtil.randomFloat(-0.65f, -0.4f); // 初始垂直偏移

        float velX = RandomUtil.randomFloat(-0.5f, -0.25f);
        float velY = RandomUtil.randomFloat(-0.65f, 0.3f);
        // Spin is chosen in -250..250 per second and converted to per nanosecond below, like the
        // velocities.
        float rotationSpeed = RandomUtil.randomInt(-250, 250);

        this.velocityX = velX / 1E09f;
        this.velocityY = velY / 1E09f;

        this.fadeRate = 4e-09f;
        this.spin = rotationSpeed / 1E09f;

        // 初始透明度
        setColor(1f, 1f, 1f, 1f);
        setPosition(x, y, -1f);
        setRotation(0);
        // This runs after setColor, so every channel starts at 0 and the spark is invisible during
        // its delay.
        setAlpha(0f);

        this.delayNanos = TimeUnit.MILLISECONDS.toNanos(RandomUtil.randomInt(0, 5000));
    }

    void update(long dt) {

        if (delayNanos > 0) {
            delayNanos -= dt;
            return;
        }

        // 更新旋转
        rotate(spin * dt);

        // 计算位移
        float dx = velocityX * dt;
        float dy = velocityY * dt;

        // 应用变换
        translate(dx, 0, 0);
        translate(0, dy, 0);

        // 计算透明度变化
        float y = getY();
        float fadeDelta = fadeRate * dt;

        // 更新透明度
        float opacity = color.alpha;
        if (opacity < 1) {
            opacity = Math.min(1f, opacity + fadeDelta);
            setAlpha(opacity);
        }

        // 移出底部或左边时重置
        if (y <= -1f - getHeight() / 2f || getX() <= -1f - getWidth() / 2f) {
            // The spark respawns once it is half its height below y = -1 or half its width left of
            // x = -1, with a new position, speed and delay.
            reset();
        }
    }
}
