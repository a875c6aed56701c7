/*
 * Picks a random region and size from the shared points list, places it at a random spot, waits 3
 * to 5 s, then drives scale from 0 through an OvershootInterpolator while progress runs 0 to 1 at
 * 1.75 per second, sometimes spinning nearly one turn. After that, update alternates growing and
 * shrinking with 650 ms holds, lowering the band each time, and fades alpha on frames where scale
 * is at or under fadeScale. done is set when alpha reaches 0, and restart runs init again for a
 * fresh appearance.
 */
package com.lordaren.moments.presentation.particles;

import android.graphics.PointF;
import android.util.Pair;
import android.view.animation.Interpolator;
import android.view.animation.OvershootInterpolator;

import com.lordaren.moments.graphics.TextureRegion;
import com.lordaren.moments.graphics.sprite.Sprite;
import com.lordaren.moments.math.RandomUtil;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Sprite that pops in with an overshoot, then pulses in ever smaller steps. It fades out once the
 * pulses bring its scale to fadeScale or below. All times are in nanoseconds.
 */
class OvershootSprite extends Sprite
{
    private float spinAngle, fadeScale, progress, progressSpeed, fadeSpeed, delayNanos;
    private float riseSpeed, fallSpeed, pauseTimer, minScale, maxScale, scaleStep;

    private Interpolator interpolator;

    private boolean spinning, reachedEnd, rising, done;
    /**
     * init draws one entry on every start, so the list must not be empty; get on an empty list
     * throws.
     */
    private final List<Pair<TextureRegion, PointF>> points;

    OvershootSprite(List<Pair<TextureRegion, PointF>> points)
    {
        this.points = points;
        init();
        interpolator = new OvershootInterpolator(2.5f);
    }

    private void setDelay(long delayMillis)
    {
        delayNanos = TimeUnit.MILLISECONDS.toNanos(delayMillis);
    }

    private void init()
    {
        Pair<TextureRegion, PointF> p = points.get(RandomUtil.randomInt(points.size()));

        TextureRegion region = p.first;
        float width = p.second.x;
        float height = p.second.y;

        setRegion(region);
        setSize(width, height);

        float posX = RandomUtil.randomFloat(-0.36f, 0.36f);
        // With x under -0.1 the lower y bound drops from -0.33 to -0.62.
        float posY = RandomUtil.randomFloat(posX < -0.1f ? -0.62f: -0.33f, 0.39f);
        setPosition(posX, posY, -1f);

        setScale(0f);
        setAlpha(1f);

        //set up overshoot pulsing
        progress = 0f;
        // About 0.57 s for the pop-in.
        progressSpeed = 0.00000000175f;
        reachedEnd = false;
        fadeSpeed = 0.0000000015f;
        setDelay(RandomUtil.randomInt(3000, 5000));
        pauseTimer = TimeUnit.MILLISECONDS.toNanos(650);
        fadeScale = 0.5f;
        rising = true;
        riseSpeed = 0.0000000015f;
        fallSpeed = 0.0000000015f;
        scaleStep = 0.20f;
        // The band starts at 0.8 to 1.2 and falls by 0.2 after each completed pulse.
        minScale = 1f - scaleStep;
        maxScale = 1f + scaleStep;

        //set up random spin
        boolean clockwise = RandomUtil.randomBoolean();
        // 325 to 360 degrees either way, applied only when spinning is true.
        spinAngle = RandomUtil.randomFloat(clockwise ? 325f : -360f, clockwise ? 360f : -325f);
        spinning = RandomUtil.randomBoolean();

        setRotation(0f);
    }

    void update(long elapsedNanos)
    {
        if (done)
        {
            return;
        }
        else if (delayNanos > 0)
        {
            delayNanos -= elapsedNanos;
            return;
        }

        if (!reachedEnd)
        {
            progress += progressSpeed * elapsedNanos;

            //clamp between [0f, 1f]
            progress = Math.max(0f, Math.min(1f, progress));

            if (spinning)
            {
                setRotation(progress * spinAngle);
            }

            // With tension 2.5 the interpolator passes above 1 and returns to exactly 1 at
            // progress 1, so the pulses start from scale 1.
            setScale(interpolator.getInterpolation(progress));

            // The exact compare works because progress is clamped to 1.
            if (progress == 1f)
            {
                reachedEnd = true;
            }
        }
        else
        {
            // Trace: the bands go 0.8–1.2, 0.6–1.0, 0.4–0.8, and shrinking toward 0.4 first brings
            // scale to 0.5; the fade pauses whenever a pulse lifts scale back above it.
            if (getScale() <= fadeScale)
            {
                float fade = fadeSpeed * elapsedNanos;
                // 1.5 alpha per second, so a full fade takes about 0.67 s of such frames.
                float alpha = Math.max(0, color.alpha - fade);
                setAlpha(alpha);
                if (alpha == 0)
                {
                    done = true;
                }
            }

            if (pauseTimer > 0)
            {
                pauseTimer -= elapsedNanos;
            }
            else if (rising)
            {
                float growth = riseSpeed * elapsedNanos;
                float clampedGrowth = Math.min(maxScale, getScale() + growth);
                setScale(clampedGrowth);
                if (clampedGrowth == maxScale)
                {
                    rising = false;
                }
            }
            else
            {
                float shrink = fallSpeed * elapsedNanos;
                float clampedShrink = Math.max(minScale, getScale() - shrink);
                setScale(clampedShrink);
                if (clampedShrink == minScale)
                {
                    rising = true;
                    pauseTimer = TimeUnit.MILLISECONDS.toNanos(650);
                    minScale -= scaleStep;
                    maxScale -= scaleStep;
                }
            }
        }
    }

    boolean isDone()
    {
        return done;
    }

    /**
     * init resets region, position, delay, spin and the whole pulse state.
     */
    void restart()
    {
        done = false;
        init();
    }
}
