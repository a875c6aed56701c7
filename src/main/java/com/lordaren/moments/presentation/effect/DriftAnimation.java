/*
 * Drifts a sprite in a straight line with a steady spin while it fades in, and respawns it once it
 * has moved past ±1 plus half its size on either axis. respawn sets a random position near the
 * centre, a direction taken from one of four edges, a spin, a scale and a pause of up to 5
 * seconds. update waits out the pause, then moves, rotates and fades the sprite, and checks the
 * bounds last.
 */
package com.lordaren.moments.presentation.effect;

import com.lordaren.moments.graphics.TextureRegion;
import com.lordaren.moments.graphics.sprite.Sprite;
import com.lordaren.moments.math.RandomUtil;

import java.util.concurrent.TimeUnit;

class DriftAnimation extends Sprite {
    private float velocityX;
    private float velocityY;
    private float spinSpeed;
    private float fadeRate;
    private float pauseNanos;

    DriftAnimation(TextureRegion region, float width, float height) {
        setRegion(region);
        setSize(width, height);
        setColor(1, 1, 1, 1);
        respawn();
        // Overrides the pause that respawn just set, so the first drift starts at once; later
        // respawns wait 0 to 5 seconds.
        pauseNanos = 0;
    }

    private enum Edge {LEFT, TOP, RIGHT, BOTTOM}

    private void respawn() {
        // The edge only sets the direction of travel, not the spawn point: LEFT gives a negative X
        // velocity, so the sprite heads toward -X from somewhere within -0.5..0.5.
        final Edge spawnEdge = Edge.values()[RandomUtil.randomInt(0, Edge.values().length)];
        final float worldX = RandomUtil.randomFloat(-0.5f, 0.5f);
        final float worldY = RandomUtil.randomFloat(-0.5f, 0.5f);
        switch (spawnEdge) {
            case LEFT:
                // Velocities are units per second divided by 1e9: a value of -0.15 moves the
                // sprite -0.0024 over a 16 ms frame.
                velocityX = RandomUtil.randomFloat(-0.2f, -0.1f) / 1e9f;
                velocityY = RandomUtil.randomFloat(-0.2f, 0.2f) / 1e9f;
                break;
            case RIGHT:
                velocityX = RandomUtil.randomFloat(0.1f, 0.2f) / 1e9f;
                velocityY = RandomUtil.randomFloat(-0.2f, 0.2f) / 1e9f;
                break;
            case TOP:
                velocityX = RandomUtil.randomFloat(-0.2f, 0.2f) / 1e9f;
                velocityY = RandomUtil.randomFloat(-0.2f, -0.1f) / 1e9f;
                break;
            case BOTTOM:
                velocityX = RandomUtil.randomFloat(-0.2f, 0.2f) / 1e9f;
                velocityY = RandomUtil.randomFloat(0.1f, 0.2f) / 1e9f;
                break;
        }
        spinSpeed = RandomUtil.randomFloat(-180f, 180f) / 1e9f;
        // Alpha gain per nanosecond, which is 0.3 per second, so a full fade-in from 0 takes about
        // 3.3 seconds.
        fadeRate = 3.0000002e-10f;
        setScale(RandomUtil.randomFloat(.4f, 1f));
        pauseNanos = TimeUnit.MILLISECONDS.toNanos(RandomUtil.randomInt(0, 5000));
        setPosition(worldX, worldY, -1f);
        setAlpha(0f);
    }

    void update(final long timeDiffNanos) {
        if (pauseNanos > 0) {
            pauseNanos -= timeDiffNanos;
            return;
        }
        translate(velocityX * timeDiffNanos, velocityY * timeDiffNanos, 0f);
        rotate(spinSpeed * timeDiffNanos);
        if(color.alpha < 1f) {
            setAlpha(Math.min(color.alpha + fadeRate * timeDiffNanos, 1f));
        }

        //once it has left the screen, respawn it
        final float halfWidth = getWidth() / 2f;
        final float halfHeight = getHeight() / 2f;
        final float x = getX();
        final float y = getY();
        // The bounds use the unscaled width and height, with a margin of half that size beyond ±1.
        if (x <= -1f - halfWidth || x >= halfWidth + 1f || y <= -1f - halfHeight || y >= halfHeight + 1f) {
            respawn();
        }
    }
}
