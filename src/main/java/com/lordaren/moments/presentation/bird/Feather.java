package com.lordaren.moments.presentation.bird;

import com.lordaren.moments.graphics.TextureRegion;
import com.lordaren.moments.graphics.sprite.Sprite;
import com.lordaren.moments.math.RandomUtil;

/**
 * 2D sprite that travels along a random trajectory while rotating.
 */
class Feather extends Sprite {

    private float leftBound, topBound, bottomBound;

    private float swaySpeed;
    private float fallSpeed;
    private float spinSpeed;
    private float spinMax;
    private float spinMin;

    // True when the spawning bird launches its feathers toward the left side of the frame.
    private final boolean leftward;

    private boolean finished;

    /**
     * Creates a feather spawned from the bird that launched it.
     */
    Feather(TextureRegion feather, float width, float height, float px, float py, boolean leftward, float spinMin, float spinMax) {
        // These must be set before initMotion, which reads them.
        this.leftward = leftward;
        this.spinMin = spinMin;
        this.spinMax = spinMax;

        setRegion(feather);
        setSize(width, height);
        initMotion(px, py);
    }

    private void initMotion(float px, float py) {
        // Speeds are per nanosecond. The fall is always downward at 0.2–0.55 units per second. The
        // sway goes left or right according to leftward, at up to 0.6 per second.
        fallSpeed = -RandomUtil.randomFloat(0.2f, 0.55f) / 1000000000f;
        swaySpeed = (leftward
                ? RandomUtil.randomFloat(-0.6f, 0.0f)
                : RandomUtil.randomFloat(0f, 0.6f)) / 1000000000f;

        setColor(1, 1, 1, 1);

        float z = -1;
        // Bounds are taken at depth -1 from the sprite's size: leftBound = -1 - width/2,
        // bottomBound = -1 - height/2, topBound = 1 + height/2.
        leftBound = z - getWidth() / 2;
        bottomBound = z - getHeight() / 2;
        topBound = getHeight() / 2 - z;
        spinSpeed = RandomUtil.randomFloat(spinMin, spinMax) / 1000000000f;

        setPosition(px, py, z);
    }

    void update(long elapsed) {
        translate(swaySpeed * elapsed, fallSpeed * elapsed, 0);
        rotate(spinSpeed * elapsed);

        final float currentY = getY();

        // Finish animating when moving off screen.
        if (getX() <= leftBound
                || currentY <= bottomBound
                || currentY >= topBound) {
            finished = true;
        }
    }

    public boolean isFinished() {
        return finished;
    }
}
