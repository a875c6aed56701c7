/*
 * Trail particle that starts at a given point, wanders along a short random Bézier at 0.3 progress
 * per second, fades over the last fifth of its path, and pulses its scale in a band that steps
 * down after each pulse. update sets finished once scale is 0 or progress is 1, for the caller to
 * remove it.
 */
package com.lordaren.moments.presentation.particles;

import com.lordaren.moments.graphics.TextureRegion;
import com.lordaren.moments.graphics.sprite.Sprite;
import com.lordaren.moments.math.RandomUtil;

import java.util.concurrent.TimeUnit;

public class FadeSprite extends Sprite
{
    private boolean rising, finished;
    private float progress, progressSpeed, growSpeed, shrinkSpeed;
    private float startX, startY, controlX, controlY, endX, endY;
    private float wobble, minScale, maxScale, pauseTimer;

    FadeSprite(TextureRegion textureRegion, float x, float y, float startX, float startY)
    {
        setRegion(textureRegion);
        setSize(x, y);
        setColor(1f, 1f, 1f, 1f);
        setPosition(startX, startY, -1f);

        progressSpeed = 3.0000002e-10f;
        growSpeed = 0.0000000015f;
        shrinkSpeed = 0.0000000015f;

        this.startX = startX;
        this.startY = startY;

        // Control and end each lie within 0.2 per axis of the previous point, so the path ends
        // within 0.4 of the start.
        controlX = this.startX + RandomUtil.randomFloat(-0.2f, 0.2f);
        controlY = this.startY + RandomUtil.randomFloat(-0.2f, 0.2f);
        endX = controlX + RandomUtil.randomFloat(-0.2f, 0.2f);
        endY = controlY + RandomUtil.randomFloat(-0.2f, 0.2f);

        wobble = 0.15f;
        minScale = 0.75f - wobble;
        maxScale = 0.75f + wobble;
        setScale(0.75f);
        rising = true;

        setRotation(RandomUtil.randomFloat(0f, 360f));
    }

    void update(long elapsedNanos)
    {
        progress += progressSpeed * elapsedNanos;

        //clamp between [0f, 1f]
        progress = Math.max(0f, Math.min(1f, progress));

        float currentX = (1f - progress) * (1f - progress) * startX
                + 2f * (1f - progress) * progress * controlX
                + progress * progress * endX;
        float currentY = (1f - progress) * (1f - progress) * startY
                + 2f * (1f - progress) * progress * controlY
                + progress * progress * endY;

        setX(currentX);
        setY(currentY);

        //fade out
        if (progress >= 0.8f)
        {
            // Progress 0.9 gives alpha about 0.5, and progress 1 about 0.
            setAlpha(1 - (progress - 0.8f) / 0.19999999f);
        }

        if (pauseTimer > 0)
        {
            pauseTimer -= elapsedNanos;
        }
        else if (rising)
        {
            float growth = growSpeed * elapsedNanos;
            float clampedGrowth = Math.min(maxScale, getScale() + growth);
            setScale(clampedGrowth);
            if (clampedGrowth == maxScale)
            {
                rising = false;
            }
        }
        else
        {
            float shrink = shrinkSpeed * elapsedNanos;
            float clampedShrink = Math.max(minScale, getScale() - shrink);
            setScale(clampedShrink);
            if (clampedShrink == minScale)
            {
                rising = true;
                pauseTimer = TimeUnit.MILLISECONDS.toNanos(650);
                // The band goes 0.6–0.9, then 0.45–0.75, then 0.3–0.6, and lower after each pulse.
                minScale -= wobble;
                maxScale -= wobble;
            }
        }

        // progress is clamped, so it reaches exactly 1 and ends the sprite even if scale never
        // shrank to 0.
        if (getScale() == 0f || progress >= 1f)
        {
            finished = true;
        }
    }

    public boolean isFinished()
    {
        return finished;
    }
}
