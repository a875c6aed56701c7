/*
 * Moves one petal sprite along a fixed quadratic Bezier curve from its left or right start point
 * down below y = -1, turning it along the curve and fading it in, then restarts from the same
 * start. setDelay holds back only the first pass, and advance is called once per frame with
 * elapsed nanoseconds.
 */
package com.lordaren.moments.presentation.petal2;

import com.lordaren.moments.graphics.TextureRegion;
import com.lordaren.moments.graphics.sprite.Sprite;
import com.lordaren.moments.math.RandomUtil;

import java.util.concurrent.TimeUnit;

class PetalPath extends Sprite {

    // 二阶贝塞尔路径的起点、控制点与终点
    private float startX, startY;
    private float controlX, controlY;
    private float endX, endY;

    private float speed;

    private float fadeSpeed;

    private float delayNanos;

    private float progress;

    // 是否来自左边
    private final boolean fromLeft;

    PetalPath(TextureRegion region, float width, float height, boolean fromLeft) {
        super();

        this.fromLeft = fromLeft;
        setRegion(region);
        setSize(width, height);
        setColor(1, 1, 1, 1);
        resetPath();
    }

    private void resetPath() {
        if (fromLeft) {
            startX = -0.6f;
            startY = -0.04f;
            controlX = -0.9f;
            controlY = -0.4f;
            endX = -1.0f;
            // Ends half the sprite height below y = -1, the same margin on both sides.
            endY = -1.0f - getHeight() / 2;
            // Negative x scale mirrors the texture for petals from the left.
            setScaleX(-1.0f);
        } else {
            startX = 0.5f;
            startY = -0.1f;
            controlX = 0.8f;
            controlY = -0.65f;
            endX = 0.9f;
            endY = -1.0f - getHeight() / 2;
            setScaleX(1.0f);
        }
        // At 3E-10 per nanosecond one pass takes about 3.3 s; fading in at 1E-9 reaches full alpha
        // after 1 s.
        speed = 3.0000002E-10f;
        fadeSpeed = 1E-9f;

        progress = 0f;
        setColor(1.0F, 1.0F, 1.0F, 1.0F);
        setAlpha(0.0f);
        setPosition(startX, startY, -1f);
    }

    void setDelay(long delayMill) {
        delayNanos = TimeUnit.MILLISECONDS.toNanos(delayMill);
    }

    void advance(long dm) {
        // resetPath leaves delayNanos negative, so only the first pass waits and later passes
        // restart at once.
        if (delayNanos >= 0) {
            delayNanos -= dm;
            return;
        }
        progress += speed * dm;
        float deltaX = (1 - progress) * (1 - progress) * startX
                + 2 * (1 - progress) * progress * controlX + progress * progress * endX;
        float deltaY = (1 - progress) * (1 - progress) * startY
                + 2 * (1 - progress) * progress * controlY + progress * progress * endY;


        // 取曲线前方一点，计算花瓣沿路径的朝向
        float x2 = progress + 0.3f;
        float tanX = (1 - x2) * (1 - x2) * startX
                + 2 * (1 - x2) * x2 * controlX + x2 * x2 * endX;
        float tanY = (1 - x2) * (1 - x2) * startY
                + 2 * (1 - x2) * x2 * controlY + x2 * x2 * endY;

        setRotation(-RandomUtil.angleBetween(deltaX, deltaY, deltaX, tanY, deltaX, deltaY, tanX, tanY));
        setX(deltaX);
        setY(deltaY);
        if (color.alpha < 1f) {
            setAlpha(Math.min(1f, color.alpha + fadeSpeed * dm));
        }
        if (progress >= 1) {
            resetPath();
        }
    }

}
