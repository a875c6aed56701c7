/*
 * Moves a sprite horizontally at a constant rate and derives its Y from its X. The normalized
 * distance from the right bound maxX is mapped linearly from startValue to endValue. After the
 * sprite passes minX, advance puts it back at maxX with Y at startValue and waits 3 to 5 seconds.
 * Only the minX side is checked, so the return happens only for motion toward smaller X.
 */
package com.lordaren.moments.presentation.animation2;

import com.lordaren.moments.graphics.TextureRegion;
import com.lordaren.moments.graphics.sprite.Sprite;
import com.lordaren.moments.math.RandomUtil;
import java.util.concurrent.TimeUnit;

class TimedLerpMotion extends Sprite {

    private float minX, maxX;
    private float waitNanos;

    private final float endValue;
    private final float startValue;
    private final float timeScale;

    TimedLerpMotion(TextureRegion textureRegion, float width, float height, float startX,
                    float startValue, float endValue, float timeScaleNanos) {
        setRegion(textureRegion);
        setSize(width, height);
        setColor(1f, 1f, 1f, 1f);
        this.endValue = endValue;
        this.startValue = startValue;
        float halfWidth = width / 2f;
        // The bounds lie just outside ±1 by half the width. Width 0.4 gives -1.2 to 1.2, a range
        // of 2.4.
        minX = - 1 - halfWidth;
        maxX = + 1 + halfWidth;
        timeScale = timeScaleNanos / 1_000_000_000;

        // With startX 0 and a range of 2.4, the distance is 1.2 / 2.4 = 0.5, so Y starts halfway
        // between startValue and endValue.
        float nomValue = normalizedDistance(startX, maxX, Math.abs(minX - maxX));
        setPosition(startX, lerp(nomValue), -1);
    }

    private float normalizedDistance(float a, float b, float range) {
        // Gives 0 at b and 1 one full range away. Points beyond that give values over 1, which
        // lerp extrapolates.
        return Math.abs(a - b) / range;

    }

    private float lerp(float nomValue) {
        return startValue + (nomValue * (endValue - startValue));
    }

    void setDelay(long millis){
        waitNanos = TimeUnit.MILLISECONDS.toNanos(millis);
    }

    void advance(long nanos) {
        // Nothing moves while the wait runs.
        if(waitNanos > 0) {
            waitNanos -= nanos;
            return;
        }
        translate(nanos * timeScale, 0, 0);
        float currentX = getX();
        float range = Math.abs(minX - maxX);
        float nomValue = normalizedDistance(currentX, maxX, range);

        setY(lerp(nomValue));


        // Once off the left edge, restart from the right after a random pause
        if(currentX < minX) {
            setX(maxX);
            // At maxX the normalized distance is 0, so startValue matches what lerp would give.
            setY(startValue);
            setDelay(RandomUtil.randomInt(3000, 5000));
        }
    }
}
