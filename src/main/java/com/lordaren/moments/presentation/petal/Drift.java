/*
 * Moves a sprite across the view on a cubic Bézier path, from beyond one side edge to beyond the
 * other, spinning as it goes. randomize draws a new path, speed, spin, scale and start delay.
 * update calls randomize again once progress reaches 1, so each instance keeps starting new
 * passes. Time moves on only through update, which PetalEffect feeds the elapsed nanoseconds of
 * each frame.
 */
package com.lordaren.moments.presentation.petal;

import com.lordaren.moments.math.RandomUtil;

import java.util.concurrent.TimeUnit;

class Drift extends com.lordaren.moments.graphics.sprite.Sprite {

    private float spinStep;
    private float progressStep;
    private float progress;

    private float startX;
    private float startY;
    private float controlOneX;
    private float controlOneY;
    private float controlTwoX;
    private float controlTwoY;
    private float endX;
    private float endY;

    private final boolean fromRight;
    private final boolean swaying;

    /**
     * Counts down before motion starts; update moves the sprite only after this has dropped below
     * zero.
     */
    private float delayNanos;

    Drift(com.lordaren.moments.graphics.TextureRegion region, float widthRatio, float heightRatio, boolean fromRight, boolean swaying) {
        this.fromRight = fromRight;
        this.swaying = swaying;
        setRegion(region);
        setSize(widthRatio, heightRatio);
        setColor(1f, 1f, 1f, 1f);

        randomize();
        // Replaces the 0–10 s delay that randomize has just set, so the first pass waits 2–12 s.
        setDelay(RandomUtil.randomInt(2000, 12000));
    }

    private void randomize() {
        // A swaying drift sits deeper by half its larger side, and x pushes start and end outward
        // by that same amount. For example, a 0.24 by 0.2625 drift coming from the right gets z
        // -1.13125, x 0.13125 and startX 1.2625.
        float z = swaying ? -1 - (Math.max(getWidth(), getHeight()) / 2) : -1;
        float x = -1 - z;

        if (fromRight) {
            // When fromRight is set, the sprite starts beyond the +1 x edge and ends beyond the -1
            // edge, and the control points pull it across the middle.
            this.startX = 1 + (getHeight() / 2) + x;
            this.startY = RandomUtil.randomFloat(-0.63f, 0.7f);
            this.controlOneX = RandomUtil.randomFloat(0f, 1f);
            this.controlOneY = RandomUtil.randomFloat(-0.63f, 0.7f);
            this.controlTwoX = RandomUtil.randomFloat(-1f, 0f);
            this.controlTwoY = RandomUtil.randomFloat(-0.63f, 0.7f);
            this.endX = -1 - (getWidth() / 2) - x;
            this.endY = RandomUtil.randomFloat(-0.4f, 0.6f);
        } else {
            this.startX = -1 - (getHeight() / 2) - x;
            this.startY = RandomUtil.randomFloat(-0.63f, 0.7f);
            this.controlOneX = RandomUtil.randomFloat(-1f, 0f);
            this.controlOneY = RandomUtil.randomFloat(-0.63f, 0.7f);
            this.controlTwoX = RandomUtil.randomFloat(0f, 1f);
            this.controlTwoY = RandomUtil.randomFloat(-0.63f, 0.7f);
            this.endX = 1 + (getWidth() / 2) + x;
            this.endY = RandomUtil.randomFloat(-0.63f, 0.7f);
        }

        // These are per-nanosecond rates. Progress gains 0.12–0.18 per second, so one pass lasts
        // about 5.6 to 8.3 s, and spin is -120 to 120 per second.
        this.progressStep = RandomUtil.randomFloat(0.12f, 0.18f) / 1000000000f;
        this.spinStep = RandomUtil.randomFloat(-120f, 120f) / 1000000000f;

        setScale(RandomUtil.randomFloat(0.45f, 1f));
        setDelay(RandomUtil.randomInt(0, 10000));

        setColor(1f, 1f, 1f, 1f);
        setPosition(startX, startY, z);
        progress = 0;
    }

    private void setDelay(long delay) {
        this.delayNanos = TimeUnit.MILLISECONDS.toNanos(delay);
    }

    void update(long timeNanos) {
        if (this.delayNanos >= 0) {
            delayNanos -= timeNanos;
            return;
        }

        this.progress += (progressStep * timeNanos);
        float angle = spinStep * timeNanos;
        rotate(angle);

        if (swaying) {
            rotateX(angle);
            rotateY(angle);
        }

        // This is a cubic Bézier in progress. At progress 0.5 the four points weigh 0.125, 0.375,
        // 0.375 and 0.125.
        float currentX = (1f - progress) * (1f - progress) * (1f - progress) * startX
                + 3 * progress * (1f - progress) * (1f - progress) * controlOneX
                + 3 * progress * progress * (1f - progress) * controlTwoX
                + progress * progress * progress * endX;

        float currentY = (1f - progress) * (1f - progress) * (1f - progress) * startY
                + 3 * progress * (1f - progress) * (1f - progress) * controlOneY
                + 3 * progress * progress * (1f - progress) * controlTwoY
                + progress * progress * progress * endY;

        setX(currentX);
        setY(currentY);

        // The last step can overshoot 1, so for one frame the position may lie slightly past endX
        // before randomize moves the sprite to its new start.
        if (this.progress >= 1) {
            randomize();
        }
    }
}
