/*
 * Pops a randomly chosen sprite up at a random spot with y from -1 to -0.4, then holds and fades
 * it, in a loop. respawn() picks the region, size, place, angle and timings. update() runs four
 * phases in order: a delay; growth of the scale from 0 through an overshoot easing, rotating as
 * well when mirrored; a hold; and a fade whose zero alpha calls respawn().
 */
package com.lordaren.moments.presentation.animation;

import android.graphics.PointF;
import android.util.Pair;
import android.view.animation.Interpolator;
import android.view.animation.OvershootInterpolator;

import com.lordaren.moments.graphics.TextureRegion;
import com.lordaren.moments.graphics.sprite.Sprite;
import com.lordaren.moments.math.RandomUtil;

import java.util.List;
import java.util.concurrent.TimeUnit;

class OvershootSprite extends Sprite {
    /**
     * Each pair is a region and its on-screen size; respawn() picks one pair per appearance.
     */
    private final List<Pair<TextureRegion, PointF>> points;
    private Interpolator interpolator;
    private float progressStep;
    private float progress;
    private float delayNanos;
    private float holdNanos;
    private boolean finished;
    private float targetAngle;
    private boolean mirrored;
    private float fadeRate;

    OvershootSprite(List<Pair<TextureRegion, PointF>> points) {
        this.points = points;
        respawn();
        interpolator = new OvershootInterpolator(2.5f);
        // Replaces respawn()'s 2500 to 4500 ms delay, so the first appearance waits 2000 ms.
        setDelayMillis(2000);
    }

    private void respawn() {
        int index = RandomUtil.randomInt(points.size());
        Pair<TextureRegion, PointF> point = points.get(index);
        TextureRegion region = point.first;
        float width = point.second.x;
        float height = point.second.y;
        setRegion(region);
        setSize(width, height);
        float maxDimension = Math.max(getWidth(), getHeight());
        float radius = maxDimension / 2;
        float minX = -0.55f + radius;
        float maxX = 0.55f - radius;
        float minY = radius + -1;
        // The radius keeps the sprite's larger side inside these ranges. For a region 0.3687 high,
        // r is 0.18435 and y runs from -0.81565 to -0.58435; Math.max below collapses the y range
        // to minY when a sprite is too large to fit.
        float maxY = -0.4f - radius;

        setPosition(
                RandomUtil.randomFloat(minX, maxX),
                RandomUtil.randomFloat(minY, Math.max(minY, maxY)),
                -1
        );
        setScale(0);
        setAlpha(1);
        progress = 0;
        finished = false;
        // Growth takes 1/1.75 ≈ 0.57 s, and the fade at 2.5 per second takes 0.4 s from alpha 1.
        progressStep = 1.75f / 1_000_000_000;
        final boolean rotateLeft = RandomUtil.randomBoolean();
        targetAngle = RandomUtil.randomFloat(rotateLeft ? 325 : -360, rotateLeft ? 360 : -325);
        setRotation(0);
        mirrored = RandomUtil.randomBoolean();
        fadeRate = 2.5f / 1_000_000_000;
        setDelayMillis(RandomUtil.randomInt(2500, 4500));
        holdNanos = RandomUtil.randomInt(2000, 2800) * 1_000_000L;
    }

    private void setDelayMillis(long millis) {
        delayNanos = TimeUnit.MILLISECONDS.toNanos(millis);
    }

    void update(long deltaTime) {
        if (delayNanos > 0) {
            delayNanos -= deltaTime;
            return;
        }
        if (!finished) {
            progress += progressStep * deltaTime;
            // The clamp makes progress exactly 1 at the end, so the equality check below can end
            // the growth phase.
            progress = Math.max(0, Math.min(1, progress));
            if (mirrored) {
                setRotation(targetAngle * progress);
            }
            // OvershootInterpolator(2.5) goes above 1 before settling at 1, so the sprite briefly
            // exceeds full size.
            setScale(interpolator.getInterpolation(progress));
            if (progress == 1) {
                finished = true;
            }
        } else if (holdNanos > 0) {
            holdNanos -= deltaTime;
            return;
        } else {
            float alpha = Math.max(0, color.alpha - fadeRate * deltaTime);
            setAlpha(alpha);
            if (alpha == 0) {
                respawn();
            }
        }
    }
}
