/*
 * Shows one pattern at a time. After a random delay it grows a randomly chosen atlas region from
 * scale 0 to a target scale along an overshoot curve, sometimes spinning, then holds it, fades it
 * to alpha 0, and reinitialises itself with a new random pattern and position. update runs the
 * delay, grow, hold and fade phases in that order from a nanosecond dt, tracked by delayNanos,
 * progress with reachedPeak, and holdNanos, and the cycle repeats for as long as update is called.
 */
package com.lordaren.moments.presentation.stencil;

import android.graphics.PointF;
import android.util.Pair;
import android.view.animation.Interpolator;
import android.view.animation.OvershootInterpolator;

import com.lordaren.moments.graphics.TextureRegion;
import com.lordaren.moments.graphics.sprite.Sprite;
import com.lordaren.moments.math.RandomUtil;

import java.util.List;
import java.util.concurrent.TimeUnit;

// 图案动画精灵：随机选取图案与位置，放大后停顿再淡出，然后重新开始
class PathAnimatedSprite extends Sprite {
    /**
     * Each pair holds an atlas region and its on-screen width and height. An index into the list
     * is passed straight to get, so the list must not be empty.
     */
    private final List<Pair<TextureRegion, PointF>> pathPoints;
    private Interpolator interpolator; // 缩放过程的插值器
    private float progressSpeed; // 动画速度
    private float progress; // 当前进度
    private float endScale; // 终点缩放比例
    private float fadeSpeed; // 淡出速率
    private float holdNanos; // 到达峰值后的停顿
    private float delayNanos; // 开始动画前的延迟
    private boolean rotating; // 放大时是否旋转
    private float rotationRange; // 旋转范围
    private boolean reachedPeak; // 是否到达动画效果峰值

    PathAnimatedSprite(List<Pair<TextureRegion, PointF>> pathPoints) {
        this.pathPoints = pathPoints;
        // resetToRandomPoint does not read the interpolator, so it can run before the interpolator
        // is assigned; update needs both to be set.
        resetToRandomPoint();
        interpolator = new OvershootInterpolator(2.5f);
    }

    // 重置精灵的位置等信息，准备开始新动画
    private void resetToRandomPoint() {
        // 随机选择图案
        int index = RandomUtil.randomInt(pathPoints.size());
        Pair<TextureRegion, PointF> pair = pathPoints.get(index);
        // 应用到实例
        TextureRegion region = pair.first;
        float width = pair.second.x;
        float height = pair.second.y;
        // 图片倍率大小，最后一张图放大倍率小一点
        endScale = index == pathPoints.size() - 1 ? 2.00f : 2.75f;
        // 图片赋值、尺寸赋值
        setRegion(region);
        setSize(width, height);
        // 获取缩放后渲染的一半宽高
        float halfWidth = Math.max(width, height) * endScale / 2;
        // Both halves use the larger side times endScale over 2. A 0.2 by 0.2 pattern at 2.75
        // gives 0.275, so the next line draws x from -0.725 to 0.725 and y from -0.725 to
        // max(-0.725, -0.375) = -0.375. The max keeps the y range from inverting once the half
        // size exceeds 0.45.
        float halfHeight = halfWidth;
        // 设置位置，初始化缩放和透明度，坐标均为NDC
        setPosition(RandomUtil.randomFloat(-1f + halfWidth, 1f - halfWidth), RandomUtil.randomFloat(-1f + halfHeight, Math.max(-1f + halfHeight, -0.1f - halfHeight)), -1);
        // Growth restarts from scale 0, and alpha returns to 1 after the previous fade ended at 0.
        setScale(0f);
        setAlpha(1f);
        // 初始倾斜角度0°
        setRotation(0f);

        progress = 0.0f;
        // Clearing reachedPeak sends update back into the grow phase. At the 1.75 per second set
        // below, progress reaches 1 in about 0.57 seconds.
        reachedPeak = false;
        // 设置进度步进
        progressSpeed = 1.75f / 1_000_000_000f;
        // 设置旋转范围，注意这里范围不包含0°
        boolean flag = RandomUtil.randomBoolean();
        // flag picks the direction: the range is 325 to 360 or -360 to -325, so a rotating pattern
        // turns nearly a full circle one way or the other while it grows.
        rotationRange = RandomUtil.randomFloat(flag ? 325f : -360f, flag ? 360f : -325f);
        setRotation(0f);
        // 是否在放大时旋转
        rotating = RandomUtil.randomBoolean();
        // 设置淡出速率（每纳秒）
        fadeSpeed = 2.5f / 1_000_000_000f;
        // 设置延时
        setDelayMillis(RandomUtil.randomInt(3000, 5000));
        // 设置停顿时间
        holdNanos = RandomUtil.randomInt(2000, 2800) * 1_000_000L;
    }

    private void setDelayMillis(long millis) {
        delayNanos = TimeUnit.MILLISECONDS.toNanos(millis);
    }

    // 更新当前图案精灵的运动属性
    void update(long dt) {
        // 若有延时
        if (delayNanos > 0) {
            // Nothing changes during the delay, so the sprite stays at scale 0 and cannot be seen.
            delayNanos -= dt;
            return;
        }
        // 若没达到效果峰值
        if (!reachedPeak) {
            // 按当前步进速率更新进度
            float progressIncrement = progressSpeed * dt;
            progress += progressIncrement;
            // Clamping makes progress land exactly on 1f, which the equality test below needs to
            // end the grow phase.
            progress = Math.max(0f, Math.min(1f, progress));
            if (rotating) {
                setRotation(progress * rotationRange);
            }
            // With tension 2.5 the overshoot interpolator passes 1 before settling back to 1, so
            // the pattern briefly grows past endScale and ends at exactly endScale.
            float scale = interpolator.getInterpolation(progress) * endScale;
            setScale(scale);
            if (progress == 1f) {
                reachedPeak = true;
            }
        } else {
            // 处理停顿
            if (holdNanos > 0) {
                holdNanos -= dt;
                return;
            }
            // 已到效果峰值，淡出到透明
            float alpha = Math.max(0, color.alpha - fadeSpeed * dt);
            setAlpha(alpha);
            if (alpha == 0) {
                // 完全透明后，重置精灵
                resetToRandomPoint();
            }
        }

    }

}
