/*
 * Each update steps the frames, moves Y toward one bound, clamps it and waits at that bound before
 * turning back. It also moves X at a constant rate. The constructor converts every per-second
 * input to per-nanosecond rates. The owner polls isFinished, which turns true once X passes ±1.1
 * in the direction of travel.
 */
package com.lordaren.moments.presentation.animation2;

import com.lordaren.moments.graphics.AnimatedSprite;
import com.lordaren.moments.graphics.AnimatedSprite.Frame;
import com.lordaren.moments.graphics.TextureRegion;
import com.lordaren.moments.math.RandomUtil;
import java.util.List;

/**
 * Moves sideways at a constant speed while bobbing between positionY and positionY + bounceHeight.
 * It waits at each bound before turning back.
 */
class BounceMotion extends AnimatedSprite {

    private final float lowerBound;
    private float upperBound;

    private final float resetDuration;

    private float bounceSpeed;
    private float timer;

    private float velocityX;

    private boolean finished;


    BounceMotion(TextureRegion textureRegion, List<Frame> frames, float width, float height,
                 float positionX, float positionY,
                 float velocity, float bounceHeight, float bounceSpeedPerSec, float waitSeconds) {
        super(textureRegion, frames, width, height);

        // The starting frame is picked at random between 4 and 8.
        setFrame(RandomUtil.randomInt(4, 8));
        this.lowerBound = positionY;
        velocityX = velocity / 1_000_000_000f;
        bounceSpeed = bounceSpeedPerSec / 1_000_000_000f;
        // The wait is kept in nanoseconds, so 0.5 seconds gives a timer of 5e8 that update counts
        // down.
        resetDuration = waitSeconds * 1_000_000_000f;
        timer = resetDuration;
        upperBound = positionY + bounceHeight;

        setRegion(textureRegion);
        setColor(1f, 1f, 1f, 1f);
        setPosition(positionX, lowerBound, -1);
        setSize(width, height);
    }

    @Override
    public void update(long nanos) {
        super.update(nanos);
        float newY = getY() + bounceSpeed * nanos;
        // Clamping sets Y exactly to a bound, which makes the equality checks below reliable.
        newY = Math.min(upperBound, Math.max(lowerBound, newY));
        setY(newY);
        // At either bound, wait for the timer before reversing direction
        if (newY == upperBound) {
            if (timer > 0) {
                // The timer may go below zero. The next update at the same bound then restores it
                // and turns back.
                timer -= nanos;
            } else {
                timer = resetDuration;
                bounceSpeed = -bounceSpeed;
            }
        } else if (newY == lowerBound) {
            if (timer > 0) {
                timer -= nanos;
            } else {
                timer = resetDuration;
                // Math.abs makes the motion point upward after a wait at the lower bound, whatever
                // the sign was before.
                bounceSpeed = Math.abs(bounceSpeed);
            }
        }


        float dx = velocityX * nanos;
        float newX = getX() + dx;
        setX(newX);
        // Finished is never cleared, and the sprite keeps moving after it is set.
        if (velocityX < 0 && newX < -1.1f ||
            velocityX > 0 && newX > 1.1f) {
            finished = true;
        }
    }

    public boolean isFinished() {
        return finished;
    }


    @Override
    protected int getFrameRate() {
        return 30;
    }
}
