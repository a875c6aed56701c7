/*
 * Flies one larger sprite across the view on a random quadratic Bézier from the left, right or
 * bottom edge to the far side, after a 4 to 6 s delay, turning it along its path and pulsing its
 * scale between 1.25 and 1.5. update advances progress and sets position, rotation and scale.
 * advanceSteps, called after it, reports how many 0.005 progress steps have passed and stores a
 * point a little back along the path, which the caller reads through getTrailX and getTrailY. Once
 * progress reaches 1 the sprite stays finished until restart re-randomises the path.
 */
package com.lordaren.moments.presentation.particles;

import com.lordaren.moments.graphics.TextureRegion;
import com.lordaren.moments.graphics.sprite.Sprite2;
import com.lordaren.moments.math.RandomUtil;

import java.util.concurrent.TimeUnit;

class EdgeSprite extends Sprite2
{
    private enum Origin
    {
        FROM_LEFT,
        FROM_RIGHT,
        FROM_BOTTOM
    }

    private float startX, startY, controlX, controlY, endX, endY, progress, progressSpeed;
    private float growSpeed, shrinkSpeed;
    /**
     * These fields hold the trail point; update declares locals of the same names, so only
     * advanceSteps writes them.
     */
    private float currentX, currentY, lastStep;
    private float delayNanos, pauseTimer;
    private boolean growing = true, finished;

    EdgeSprite(TextureRegion textureRegion, float x, float y)
    {
        //initialize random position
        super(textureRegion, x, y);
        initRandom();
    }

    private void setDelay(long delayMillis)
    {
        delayNanos = TimeUnit.MILLISECONDS.toNanos(delayMillis);
    }

    private void initRandom()
    {
        progress = 0;
        // Resetting lastStep with progress makes the next run count steps from zero rather than
        // from the old run's end.
        lastStep = progress;

        //calculate our sprite width
        float maxRadius = ((getWidth() * getScale()) > (getHeight() * getScale())) ? (getWidth() * getScale()) : (getHeight() * getScale());

        //choose randomly from which direction the sprite comes
        Origin origin = Origin.values()[RandomUtil.randomInt(Origin.values().length)];
        switch (origin)
        {
            case FROM_LEFT:
                // Starts past x = -1 by half the larger scaled side: a 0.2 by 0.165 sprite at
                // scale 1 starts at -1.1.
                startX = -1 - (maxRadius / 2);
                startY = RandomUtil.randomFloat(-0.85f, 0.60f);
                controlX = RandomUtil.randomFloat(-0.75f, 0.75f);
                controlY = RandomUtil.randomFloat(-1f, 1f);
                endX = 1 + (maxRadius / 2);
                if (startY > 1)
                {
                    endY = RandomUtil.randomFloat(0.4f, 0.8f);
                }
                else
                {
                    endY = RandomUtil.randomFloat(1f, 1.5f);
                }
                break;
            case FROM_RIGHT:
                startX = 1 + (maxRadius / 2);
                startY = RandomUtil.randomFloat(-0.85f, 0.60f);
                controlX = RandomUtil.randomFloat(-0.75f, 0.75f);
                controlY = RandomUtil.randomFloat(-1f, 1f);
                endX = -1 - (maxRadius / 2);
                if (startY > 1)
                {
                    endY = RandomUtil.randomFloat(0.4f, 0.8f);
                }
                else
                {
                    endY = RandomUtil.randomFloat(1f, 1.5f);
                }
                break;
            case FROM_BOTTOM:
                startX = RandomUtil.randomFloat(-1.1f, 1.1f);
                startY = -1 - (maxRadius / 2);
                controlX = RandomUtil.randomFloat(-0.75f, 0.75f);
                controlY = RandomUtil.randomFloat(-0.75f, 0.75f);
                endX = RandomUtil.randomFloat(-1.1f, 1.1f);
                endY = 1 + (maxRadius / 2);
                break;
        }

        //draw and animate values
        growSpeed = 0.0000000015f;
        // Both speeds are 1.5 scale units per second; growing and pauseTimer are not reset here,
        // so a restarted sprite resumes its pulse where it stood.
        shrinkSpeed = growSpeed;
        // Roughly 0.235 to 0.267 progress per second, so a crossing lasts about 3.75 to 4.25 s.
        progressSpeed = (RandomUtil.randomFloat(0.2666f, 0.2352f)) / 1000000000f;
        setRotation(0f);
        setColor(1f, 1f, 1f, 1f);
        setPosition(startX, startY, -1f);
        // update returns early until these 4 to 6 s have been used up.
        setDelay(RandomUtil.randomInt(4000, 6000));
    }

    int advanceSteps()
    {
        // Counts whole 0.005 steps: progress 0.100 to 0.112 gives 2, and the leftover 0.002 is
        // dropped because lastStep jumps to progress.
        int stepInTime = (int) ((progress - lastStep) / 0.005f);
        if (stepInTime > 0)
        {
            lastStep = progress;
            float step = this.progress;

            //point on the curve slightly behind the current progress
            float oneMinusStep = 1f - (step - 0.04f);
            // While progress is under 0.04 the parameter is negative, so the point extends back
            // past the start.
            float oneMinusStepSquared = oneMinusStep * oneMinusStep;
            float stepSquared = (step - 0.04f) * (step - 0.04f);
            currentX = oneMinusStepSquared * (startX) + 2
                    * oneMinusStep
                    * (step - 0.04f) * controlX + stepSquared * endX;
            currentY = oneMinusStepSquared * (startY) + 2
                    * oneMinusStep
                    * (step - 0.04f) * controlY + stepSquared * endY;
        }
        return stepInTime;
    }

    void update(long tick)
    {
        if (finished)
        {
            return;
        }
        else if (delayNanos > 0)
        {
            delayNanos -= tick;
            return;
        }
        else
        {
            progress += progressSpeed * tick;
        }
        float step = progress;
        float oneMinusStep = 1f - progress;
        float oneMinusStepSquared = oneMinusStep * oneMinusStep;
        float stepSquared = step * step;
        float currentX = oneMinusStepSquared * (startX) + 2 * oneMinusStep * step * controlX + stepSquared * endX;
        float currentY = oneMinusStepSquared * (startY) + 2 * oneMinusStep * step * controlY + stepSquared * endY;


        //calculate the next point, by advancing a small step
        float step1 = step + 0.3f;
        // Once progress passes 0.7 this lookahead parameter exceeds 1 and follows the curve's
        // extension past the end point.
        float oneMinusStep1 = 1f - step1;
        float oneMinusStepSquared1 = oneMinusStep1 * oneMinusStep1;
        float stepSquared1 = step1 * step1;
        float currentX1 = oneMinusStepSquared1 * (startX) + 2 * oneMinusStep1 * step1 * controlX + stepSquared1 * endX;
        float currentY1 = oneMinusStepSquared1 * (startY) + 2 * oneMinusStep1 * step1 * controlY + stepSquared1 * endY;


        //angle of the direction of travel
        float angle = RandomUtil.angleBetween(currentX, currentY, currentX, currentY1, currentX, currentY, currentX1, currentY1);
        // The two segments share the current point, one vertical to the lookahead's height and one
        // to the lookahead point; a zero angle leaves the rotation unchanged.
        if (angle != 0)
        {
            //when moving downwards the angle is flipped by 180 degrees
            if (currentY1 >= currentY)
            {
                // Lookahead at or above the current point: the angle is only negated.
                angle = -angle;
            }
            else
            {
                angle = -angle + 180;
            }
            setRotation(angle);
        }


        // After each shrink to 1.25 the scale holds for 700 ms; at 1.5 per second one swing
        // between 1.25 and 1.5 takes about 0.17 s.
        if (pauseTimer > 0)
        {
            pauseTimer -= tick;
        }
        else if (growing)
        {
            float growth = growSpeed * tick;
            float clampedGrowth = Math.min(1.5f, getScale() + growth);
            setScale(clampedGrowth);
            if (clampedGrowth == 1.5f)
            {
                growing = false;
            }
        }
        else
        {
            float shrink = shrinkSpeed * tick;
            float clampedShrink = Math.max(1.25f, getScale() - shrink);
            setScale(clampedShrink);
            if (clampedShrink == 1.25f)
            {
                growing = true;
                pauseTimer = TimeUnit.MILLISECONDS.toNanos(700);
            }
        }

        setX(currentX);
        setY(currentY);


        // Set after this frame's position, so the last point shown is at progress 1 or slightly
        // past; later updates return at once.
        if (progress >= 1)
        {
            finished = true;
        }
    }

    boolean isFinished()
    {
        return finished;
    }

    /**
     * Re-randomises path, delay, rotation and colour; the caller decides when.
     */
    void restart()
    {
        finished = false;
        initRandom();
    }

    float getTrailX()
    {
        return currentX;
    }

    float getTrailY()
    {
        return currentY;
    }
}
