/*
 * Flies a sprite along a randomized quadratic Bezier curve across the view, either right to left
 * or left to right. The constructor and every completed flight call randomizePath. That method
 * picks the start, control and end points, the speed, the spin, the shrink rate, the start delay
 * and the fade window. update advances progress from 0 to 1 using nanosecond time steps, then
 * rotates, shrinks, moves and fades the sprite.
 */
package com.lordaren.moments.presentation.effects.particles;

import com.lordaren.moments.graphics.TextureRegion;
import com.lordaren.moments.graphics.sprite.Sprite;
import com.lordaren.moments.math.RandomUtil;
import java.util.concurrent.TimeUnit;

class BezierFlyer extends Sprite {

    private float controlX;
    private float controlY;
    private float startX;
    private float startY;
    private float endX;
    private float endY;
    private float progress;
    private float progressRate;
    private float spin;
    private float decay;
    private float delayNanos;
    private float fadeStart;
    private float fadeEnd;
    private final boolean leftward;

    BezierFlyer(TextureRegion textureRegion, float width, float height, boolean leftward) {
        this.leftward = leftward;
        setRegion(textureRegion);
        setSize(width, height);
        setColor(1f, 1f, 1f, 1f);
        randomizePath();
    }

    /**
     * Start and end X are placed just past ±1, offset by half the sprite width, so the sprite
     * enters and leaves beyond that range. The control point stays inside it and bends the curve.
     */
    private void randomizePath() {
        if (leftward) {
            startX = RandomUtil.randomFloat(1f + getWidth() / 2f, 2f);
            startY = RandomUtil.randomFloat(-2f, 0.75f);
            controlX = RandomUtil.randomFloat(-1.5f, 1f);
            controlY = RandomUtil.randomFloat(-1.5f, 1.25f);
            endX = RandomUtil.randomFloat(-1.5f, -1f - getWidth() / 2f);
        } else {
            startX = RandomUtil.randomFloat(-2f, -1f - getWidth() / 2f);
            startY = RandomUtil.randomFloat(-2f, 0.75f);
            controlX = RandomUtil.randomFloat(-1.5f, 1f);
            controlY = RandomUtil.randomFloat(-1.5f, 1.25f);
            endX = RandomUtil.randomFloat(1f + getWidth() / 2f, 1.5f);
        }
        endY = RandomUtil.randomFloat(-0.5f, 2f);
        setPosition(startX, startY, -1f);
        // The rate is converted from per second to per nanosecond. At 0.065 to 0.1 per second, one
        // flight lasts about 10 to 15.4 seconds.
        progressRate = RandomUtil.randomFloat(0.065f, 0.1f) / TimeUnit.SECONDS.toNanos(1);
        setScale(1f);
        decay = RandomUtil.randomFloat(0.02f, 0.06f) / TimeUnit.SECONDS.toNanos(1);
        // Each new flight, including one after a reset, waits 0 to 10 seconds before moving.
        delayNanos = TimeUnit.MILLISECONDS.toNanos(RandomUtil.randomInt(0, 10000));
        // This picks one of two ranges, so spin is either -90 to -60 or 60 to 90 per second, never
        // near zero.
        float l = RandomUtil.randomBoolean() ? -90 : 60;
        float r = l == -90 ? -60 : 90;
        spin = RandomUtil.randomFloat(l, r) / TimeUnit.SECONDS.toNanos(1);
        fadeStart = RandomUtil.randomFloat(0.75f, 0.85f);
        fadeEnd = fadeStart + RandomUtil.randomFloat(0.1f, 0.25f);
        setAlpha(1f);
        progress = 0;
    }

    public void update(long timeStep) {
        // A step that overshoots the delay is dropped rather than applied to progress.
        if (delayNanos > 0) {
            delayNanos -= timeStep;
            return;
        }
        // progress rises by the rate times the step. For example, 0.08 per second over a 16 ms
        // step adds 0.00128.
        progress += progressRate * timeStep;

        float scale = getScale();
        float decay = this.decay * timeStep;
        float rotation = spin * timeStep;

        //rotation
        rotate(rotation);

        //size
        setScale(Math.max(0.4f, scale - decay));

        //movement
        float newX = (1 - progress) * (1 - progress) * startX + (1 - progress) * 2 * progress * controlX + progress * progress * endX;
        // X on the line above and Y here use the same quadratic Bezier blend of start, control and
        // end points, weighted by progress.
        float newY = (1 - progress) * (1 - progress) * startY + (1 - progress) * 2 * progress * controlY + progress * progress * endY;
        setX(newX);
        setY(newY);

        //fade
        if (progress >= fadeStart) {
            // Alpha falls linearly across the fade window. With fadeStart 0.8 and fadeEnd 1.0,
            // progress 0.9 gives 1 - 0.1/0.2 = 0.5. fadeEnd can reach 1.1, so alpha may still be
            // above zero at reset.
            setAlpha(Math.max(0f, 1f - (progress - fadeStart) / (fadeEnd - fadeStart)));
        }

        //reset
        if (progress >= 1f) {
            // Reaching the end starts a fresh randomized flight, which restores scale 1 and alpha
            // 1.
            randomizePath();
        }
    }

}
