/*
 * Moves a sprite along a random quadratic Bezier path from above y 1 to below y -1, growing and
 * then shrinking, and fading out near the end before it restarts on a new random path. reset picks
 * every random value; the constructor calls it, and so does update whenever the path completes or
 * alpha reaches 0. update treats its argument as the time since the previous call and only counts
 * down the start delay until that delay runs out. The sprite spins only after setSpeedRange is
 * called, because swirlSpeed is otherwise 0 and reset leaves it unchanged.
 */
package com.lordaren.moments.presentation.effect.stencil.sprite;

import com.lordaren.moments.graphics.TextureRegion;
import com.lordaren.moments.graphics.sprite.Sprite;

import java.util.concurrent.TimeUnit;

import static com.lordaren.moments.math.RandomUtil.randomFloat;
import static com.lordaren.moments.math.RandomUtil.randomInt;

class BounceSprite extends Sprite {

    private final boolean curved;

    private float startX, startY;
    private float ctrlX, ctrlY;
    private float endX, endY;
    private float progress;
    private float speed;
    private float swirlSpeed;
    private float fadeStart;
    private float fadeEnd;
    private float delayNanos;
    private boolean grown;

    private float maxScale = 1.0f;

    BounceSprite(TextureRegion region, float width, float height, boolean curved) {
        this.curved = curved;
        setRegion(region);
        setSize(width, height);
        reset();
    }

    protected void reset() {
        // Progress advances 0.125 to 0.2 per second, so one pass takes 5 to 8 seconds after its
        // delay.
        speed = randomFloat(0.125f, 0.2f) / 1_000_000_000f;

        // Curved sprites start farther back in z by half their larger side, and startY is raised
        // by the same amount. For example, width 0.2 and height 0.3 give minZ -1.15 and posZ 0.15.
        float minZ = curved ? -1.0f - Math.max(getWidth(), getHeight()) / 2 : -1;
        float posZ = -1.0f - minZ;

        startX = randomFloat(-1f, 1f);
        startY = randomFloat(1.0f + posZ + getHeight() / 2, 1.5f);

        ctrlX = startX + randomFloat(-0.75f, 0.75f);
        ctrlY = startY - randomFloat(0.1f, 0.4f);

        // The end lands 0.75 back on the other side of the control point. For example, start 0.2
        // and control 0.5 give an end of -0.25.
        endX = ctrlX > startX ? ctrlX - 0.75f : ctrlX + 0.75f;
        endY = randomFloat(-1.35f, -1.0f);

        fadeStart = randomFloat(0.75f, 0.85f);
        // fadeEnd can reach 1.1, past the point where progress 1 resets the sprite, so some passes
        // end before alpha reaches 0.
        fadeEnd = fadeStart + randomFloat(0.1f, 0.25f);

        setColor(1, 1, 1, 1);
        setPosition(startX, startY, minZ);
        setScale(0.4f);
        setAlpha(1);

        delayNanos = TimeUnit.MILLISECONDS.toNanos(randomInt(0, 6000));
        grown = false;
        progress = 0;
    }

    void setSpeedRange(int minRotationSpeed, int maxRotationSpeed) {
        swirlSpeed = randomInt(minRotationSpeed, maxRotationSpeed) / 1_000_000_000f;
    }

    void update(long timeNanos) {
        if (delayNanos > 0) {
            // The call that uses up the delay still returns without moving the sprite.
            delayNanos -= timeNanos;
            return;
        }

        float angle = swirlSpeed * timeNanos;
        rotate(angle);

        if (curved) {
            rotateX(angle);
            rotateY(angle);
        }

        progress += speed * timeNanos;

        // quadratic Bezier curve from start to end
        float u = 1 - progress;
        float uu = u * u;
        float tt = progress * progress;
        float x = uu * startX + 2 * u * progress * ctrlX + tt * endX;
        float y = uu * startY + 2 * u * progress * ctrlY + tt * endY;
        setX(x);
        setY(y);

        if (!grown) {
            // Scale grows by 0.2 per second, so going from 0.4 to 1.0 takes 3 seconds. Math.min
            // returns maxScale exactly when it clamps, which makes the equality test below hold.
            float scale = getScale() + timeNanos * 2e-10f;
            scale = Math.min(maxScale, scale);

            setScale(scale);

            if (scale == maxScale) {
                grown = true;
            }
        } else {
            // Once full size is reached, the sprite shrinks at the path speed back down to its
            // starting scale of 0.4.
            setScale(Math.max(0.4f, getScale() - speed * timeNanos));
        }

        if (progress >= fadeStart) {
            // For example, with fadeStart 0.8 and fadeEnd 1.0, progress 0.9 gives alpha 0.5.
            float fadeProgress = (progress - fadeStart) / (fadeEnd - fadeStart);
            setAlpha(Math.max(0.0f, 1.0f - fadeProgress));
        }

        // Also restarts at once whenever color.alpha is 0.
        if (progress >= 1 || color.alpha == 0) {
            reset();
        }
    }
}
