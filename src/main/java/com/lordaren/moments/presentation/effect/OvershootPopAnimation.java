/*
 * Pops a sprite into place near one edge of the area and fades it out, then repeats with a new
 * sprite picked at random from a list of regions and sizes. reset chooses the sprite, the edge,
 * the spin and the timings, and leaves the sprite at scale 0 and full alpha. update then runs four
 * phases in order: a delay, a scale-up along an overshoot curve with optional turning, a hold of 2
 * to 2.8 seconds, and a fade to alpha 0 that calls reset again.
 */
package com.lordaren.moments.presentation.effect;

import android.graphics.PointF;
import android.util.Pair;
import android.view.animation.Interpolator;
import android.view.animation.OvershootInterpolator;

import com.lordaren.moments.graphics.TextureRegion;
import com.lordaren.moments.graphics.sprite.Sprite;
import com.lordaren.moments.math.RandomUtil;

import java.util.List;
import java.util.concurrent.TimeUnit;

class OvershootPopAnimation extends Sprite {
    /**
     * Each pair holds a region, with its width as the point's x and its height as the point's y.
     */
    private final List<Pair<TextureRegion, PointF>> targets;
    private float progress;
    /**
     * Progress per nanosecond, which is 1.75 per second, so the pop lasts about 0.57 seconds.
     */
    private float progressStep;
    private float spin;
    private boolean turns;
    private float fadeRate;
    private Interpolator interpolator;

    private float delayNanos;
    private float holdNanos;
    /**
     * Becomes true when the pop reaches progress 1, which moves update on to the hold and fade
     * phase until reset clears it.
     */
    private boolean finishedInPhase;

    OvershootPopAnimation(List<Pair<TextureRegion, PointF>> targets) {
        this.targets = targets;
        reset();
        interpolator = new OvershootInterpolator(2.5f);
        // Replaces the 3 to 5 second delay that reset set, so the first pop always waits exactly 3
        // seconds; later pops keep the random delay.
        setDelayNanos(3000);
    }

    private enum Edge {LEFT, TOP, RIGHT, BOTTOM}

    private void reset() {
        final Pair<TextureRegion, PointF> data = targets.get(RandomUtil.randomInt(targets.size()));
        final TextureRegion textureRegion = data.first;
        final float width = data.second.x;
        final float height = data.second.y;
        setRegion(textureRegion);
        setSize(width, height);
        final Edge spawnEdge = Edge.values()[RandomUtil.randomInt(Edge.values().length)];
        final float offsetX;
        final float offsetY;
        final float margin = .07f;
        // The larger side serves as the extent for the margin: (0.4, 0.3) gives half-width
        // 0.2 and an X range of -0.73 to 0.73.
        final float size = Math.max(width, height);
        switch (spawnEdge) {
            case TOP: {
                final float halfWidth = size / 2;
                // The sprite's edge stays 0.07 inside ±1 on X: TOP and BOTTOM spread the sprite
                // along X, while LEFT and RIGHT place it at a fixed X with a random Y.
                offsetX = RandomUtil.randomFloat(-1 + halfWidth + margin, 1 - halfWidth - margin);
                offsetY = RandomUtil.randomFloat(.5f, .6f);
                break;
            }
            case RIGHT: {
                final float halfWidth = size / 2;
                offsetX = 1 - halfWidth - margin;
                offsetY = RandomUtil.randomFloat(-.4f, .4f);
                break;
            }
            case LEFT: {
                final float halfWidth = size / 2;
                offsetX = -1 + halfWidth + margin;
                offsetY = RandomUtil.randomFloat(-.5f, .5f);
                break;
            }
            case BOTTOM: {
                final float halfWidth = size / 2;
                offsetX = RandomUtil.randomFloat(-1 + halfWidth + margin, 1 - halfWidth - margin);
                offsetY = RandomUtil.randomFloat(-.5f, -.4f);
                break;
            }
            default:
                throw new IllegalArgumentException();
        }
        setPosition(offsetX, offsetY, -1f);
        setScale(0f);
        setAlpha(1f);
        progress = 0f;
        finishedInPhase = false;
        progressStep = 1.75e-9f;
        // 325 to 360 degrees over the pop, either direction; applied only when turns is set,
        // otherwise the sprite pops without turning.
        spin = RandomUtil.randomBoolean() ? RandomUtil.randomFloat(325f, 360f) : RandomUtil.randomFloat(-360f, -325f);
        setRotation(0);
        turns = RandomUtil.randomBoolean();
        fadeRate = 2e-9f;
        // The hold time is converted from milliseconds to nanoseconds by multiplication, while the
        // delay goes through TimeUnit.
        holdNanos = RandomUtil.randomInt(2000, 2800) * 1000000L;
        setDelayNanos(RandomUtil.randomInt(3000, 5000));
    }

    private void setDelayNanos(final long millis) {
        delayNanos = TimeUnit.MILLISECONDS.toNanos(millis);
    }

    void update(final long timeDiffNanos) {
        if (delayNanos > 0) {
            delayNanos -= timeDiffNanos;
            return;
        }
        if (!finishedInPhase) {
            progress += progressStep * timeDiffNanos;
            // Clamping makes progress land on exactly 1, and the equality test below needs that to
            // end the pop.
            progress = Math.max(0, Math.min(1, progress));
            if (turns) {
                setRotation(spin * progress);
            }
            // The overshoot curve with tension 2.5 goes above 1 before it settles: at progress 0.8
            // it gives (-0.2)^2 * (3.5 * -0.2 + 2.5) + 1 = 1.072, and at progress 1 it gives
            // exactly 1.
            setScale(interpolator.getInterpolation(progress));
            if (progress == 1f) {
                finishedInPhase = true;
            }
        } else {
            if (holdNanos > 0) {
                holdNanos -= timeDiffNanos;
                return;
            }
            // A fadeRate of 2 per second takes alpha from 1 to 0 in half a second, and clamping at
            // 0 lets the equality test trigger reset.
            final float alpha = Math.max(0f, color.alpha - fadeRate * timeDiffNanos);
            setAlpha(alpha);
            if (alpha == 0) {
                reset();
            }
        }
    }
}
