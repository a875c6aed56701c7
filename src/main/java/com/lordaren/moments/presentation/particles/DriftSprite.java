/*
 * Moves one small background particle along a quadratic Bézier curve whose control and end points
 * step sideways and up, and respawns it when the curve ends, while its alpha blinks out and back
 * in. The constructor sets size and colour and then calls respawn, which picks a start point and
 * builds the curve from it. Each update first burns down a random start delay, then advances
 * progress by elapsed nanoseconds, places the sprite on the curve, steps the blink state, and
 * calls respawn once progress reaches 1.
 */
package com.lordaren.moments.presentation.particles;

import com.lordaren.moments.graphics.TextureRegion;
import com.lordaren.moments.graphics.sprite.Sprite;
import com.lordaren.moments.math.RandomUtil;

import java.util.concurrent.TimeUnit;

class DriftSprite extends Sprite
{
    enum Direction
    {
        LEFT,
        RIGHT
    }

    private float startX, startY, controlX, controlY, endX, endY;
    /**
     * progress runs from 0 to 1 along the curve and progressSpeed is progress per nanosecond;
     * speedBase also becomes the z passed to setPosition.
     */
    private float progress, progressSpeed, speedBase;
    private float alphaStep;
    private long pauseUp, pauseDown;
    /**
     * Only a fresh spawn sets this, so after an in-view respawn it stays negative and the sprite
     * moves on without waiting.
     */
    private long delayNanos;
    private boolean fading;
    /**
     * False until the first respawn, so the constructor's call always takes the fresh-spawn
     * branch.
     */
    private boolean reset;
    private final Direction direction;

    DriftSprite(TextureRegion textureRegion, float x, float y, float speedBase, Direction direction)
    {
        this.direction = direction;
        this.speedBase = speedBase;
        setRegion(textureRegion);
        // Size must be set before respawn, which reads it for its margins.
        setSize(x, y);
        setColor(1f, 1f, 1f, 1f);
        respawn();
    }

    private void respawn()
    {
        float currentX = getX();
        float currentY = getY();
        float width = getWidth();
        float height = getHeight();

        // tGap widens the margins with depth: speedBase -1 gives 0, speedBase -3 gives 2.
        float tGap = -1f - speedBase;
        boolean inView;
        if (direction == Direction.RIGHT)
        {
            //rightwards...
            //check from center to right edge, if out of view, then restart
            inView = currentX < tGap + 1 + width / 2 && currentY < tGap + 1 + height / 2;

        }
        else
        {
            //leftwards...
            //center to left edge
            inView = currentX > -1 - tGap - (width / 2) && currentY < tGap + 1 + (height / 2);
        }

        //if already spawned and still in view just update the control and end points,
        //otherwise generate a new origin point from outside the view
        if (reset && inView)
        {
            startX = currentX;
            startY = currentY;
        }
        else
        {
            reset = true;
            // Alpha change per nanosecond, 2 to 3 per second, so one fade from 1 to 0 lasts a
            // third to half a second.
            alphaStep = RandomUtil.randomFloat(2f, 3f) / 1000000000f;

            // speedBase -2 gives 0.6 progress per second, so one curve takes about 1.7 s; more
            // negative values move more slowly.
            progressSpeed = 1.2f / Math.abs(speedBase) / 1000000000f;
            delayNanos = TimeUnit.MILLISECONDS.toNanos(RandomUtil.randomInt(0, 15000));
            switch (direction)
            {
                case LEFT:
                    startX = RandomUtil.randomFloat(-0.8f + tGap, tGap + 2f);
                    // Beyond x = 1 + tGap + width/2 the start y comes from a side band; otherwise
                    // it lies below y = -1 - tGap - height/2.
                    if (startX > 1 + tGap + (width / 2))
                    {
                        startY = RandomUtil.randomFloat(-1.15f - tGap, 0.8f - tGap);
                    }
                    else
                    {
                        startY = RandomUtil.randomFloat(-2.5f - tGap, -1f - tGap - height / 2);
                    }
                    break;
                case RIGHT:
                    startX = RandomUtil.randomFloat(-2f - tGap, 0.8f - tGap);
                    // Mirror of the LEFT case, using the side band only left of -1 - tGap -
                    // width/2.
                    if (startX < -1 - tGap - (width / 2))
                    {
                        startY = RandomUtil.randomFloat(-1.15f - tGap, 0.8f - tGap);
                    }
                    else
                    {
                        startY = RandomUtil.randomFloat(-2.5f - tGap, -1f - tGap - height / 2);
                    }
                    break;
            }
        }

        // Each leg moves x 0.13 to 0.18 in the travel direction and y up by 0 to 0.2, so the end
        // sits 0.26 to 0.36 across and at most 0.4 above the start.
        float minFx = (direction == Direction.RIGHT) ? 0.13f : -0.18f;
        float maxFx = (direction == Direction.RIGHT) ? 0.18f : -0.13f;
        controlX = startX + RandomUtil.randomFloat(minFx, maxFx);
        controlY = startY + RandomUtil.randomFloat(0f, 0.2f);
        endX = controlX + RandomUtil.randomFloat(minFx, maxFx);
        endY = controlY + RandomUtil.randomFloat(0f, 0.2f);
        progress = 0f;
        // Overwrites the position update just set, so the sprite jumps straight to the new start.
        setPosition(startX, startY, speedBase);
    }

    void update(long elapsedNanos)
    {
        // Zero still counts as waiting, so even a zero delay skips one update.
        if (delayNanos >= 0)
        {
            delayNanos -= elapsedNanos;
            return;
        }
        else
        {
            progress += progressSpeed * elapsedNanos;
        }

        // At progress 0.5 the point is 0.25 start + 0.5 control + 0.25 end.
        float currentX = (1f - progress) * (1f - progress) * startX
                + 2f * (1f - progress) * progress * controlX
                + progress * progress * endX;
        float currentY = (1f - progress) * (1f - progress) * startY
                + 2f * (1f - progress) * progress * controlY
                + progress * progress * endY;

        setX(currentX);
        setY(currentY);

        //alpha fades out and in with short random pauses in between
        float alpha = color.alpha;
        // While fading is true, alpha falls to 0. After a 25–100 ms pause it rises back to 1,
        // followed by another short pause.
        if (fading)
        {
            if (pauseUp > 0)
            {
                pauseUp -= elapsedNanos;
            }
            else
            {
                if (alpha > 0f)
                {
                    alpha = Math.max(0f, alpha - alphaStep * elapsedNanos);
                    setAlpha(alpha);
                }
                else
                {
                    fading = false;
                    pauseDown = TimeUnit.MILLISECONDS.toNanos(RandomUtil.randomInt(25, 100));
                }
            }
        }
        else
        {
            if (pauseDown > 0)
            {
                pauseDown -= elapsedNanos;
            }
            else
            {
                if (alpha < 1f)
                {
                    alpha = Math.min(1f, alpha + alphaStep * elapsedNanos);
                    setAlpha(alpha);
                }
                else
                {
                    fading = true;
                    pauseUp = TimeUnit.MILLISECONDS.toNanos(RandomUtil.randomInt(25, 100));
                }
            }
        }

        // Position is already set to the end here, so an in-view respawn continues from the point
        // just reached.
        if (progress >= 1f)
        {
            respawn();
        }
    }
}
