/*
 * Switches a sprite's region between an on frame and an off frame in a four-state cycle: a
 * scripted flicker into on, a hold of onDurationMillis, a scripted flicker into off, a hold of
 * offDurationMillis, then repeat. update counts remainingNanos down and, once it is no longer
 * positive, calls the current state's advance method to pick the next frame and wait. The hold
 * states compare currentTarget, set by moveTo, with onTarget and offTarget by identity to tell
 * whether their hold has begun.
 */
package com.lordaren.moments.presentation.effect.sparkle;

import android.util.Pair;

import com.lordaren.moments.graphics.AnimatedSprite.Frame;
import com.lordaren.moments.graphics.TextureRegion;
import com.lordaren.moments.graphics.sprite.Sprite;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

class BlinkController extends Sprite {

    private enum BlinkState {
        TURNING_ON, WORKING, TURNING_OFF, NOT_WORKING
    }

    private final Frame onTarget;
    private final Frame offTarget;

    private List<Pair<Frame, Long>> frames;
    private List<Pair<Frame, Long>> idleFrames;
    private int frameIndex;
    private int idleIndex;

    private boolean on = true;
    private boolean enabled = true;
    private Frame currentTarget;
    private long remainingNanos;
    private BlinkState state = BlinkState.TURNING_ON;
    private long onDurationMillis;
    private long offDurationMillis;

    BlinkController(TextureRegion texture, float width, float height, float x, float y,
                    Frame onTarget, Frame offTarget) {
        setRegion(texture);
        setSize(width, height);
        setPosition(x, y, -1f);
        setColor(1, 1, 1, 1);
        this.onTarget = onTarget;
        this.offTarget = offTarget;

        texture.setX(offTarget.x);
        texture.setY(offTarget.y);
        on = false;
        buildOnSequence(onTarget, offTarget);
        buildOffSequence(onTarget, offTarget);
    }

    private void addStep(List<Pair<Frame, Long>> steps, Frame frame, long millis) {
        steps.add(new Pair<>(frame, TimeUnit.MILLISECONDS.toNanos(millis)));
    }

    /**
     * Ten timed steps are listed, but advanceOn leaves TURNING_ON once frameIndex reaches size -
     * 1. Only the first nine play, the last shown being offTarget for 5 ms, and advanceWorking
     * then switches to onTarget.
     */
    private void buildOnSequence(Frame onTarget, Frame offTarget) {
        frames = new ArrayList<>();
        addStep(frames, offTarget, 200);
        addStep(frames, onTarget, 300);
        addStep(frames, offTarget, 5);

        addStep(frames, onTarget, 5);
        addStep(frames, offTarget, 5);
        addStep(frames, onTarget, 5);
        addStep(frames, offTarget, 600);
        addStep(frames, onTarget, 800);
        addStep(frames, offTarget, 5);
        addStep(frames, onTarget, 1);
    }

    /**
     * advanceOff plays the first six of these seven steps, ending on onTarget for 1 ms, which is
     * why advanceIdle moves to offTarget before starting its hold.
     */
    private void buildOffSequence(Frame onTarget, Frame offTarget) {
        idleFrames = new ArrayList<>();
        addStep(idleFrames, offTarget, 100);
        addStep(idleFrames, onTarget, 300);
        addStep(idleFrames, offTarget, 1);

        addStep(idleFrames, onTarget, 1);
        addStep(idleFrames, offTarget, 1);
        addStep(idleFrames, onTarget, 1);
        addStep(idleFrames, offTarget, 1);
    }

    private void advanceOn() {
        on = false;
        Pair<Frame, Long> step = frames.get(frameIndex++);
        remainingNanos = step.second;
        moveTo(step.first);
        if (frameIndex == frames.size() - 1) {
            state = BlinkState.WORKING;
            frameIndex = 0;
        }
    }

    private void advanceWorking() {
        // The first call finds the off frame left by the flicker and starts the on hold; the call
        // after that hold expires moves to TURNING_OFF. The test needs remainingNanos strictly
        // below zero, so a hold ending at exactly zero starts over.
        if (remainingNanos < 0 && currentTarget == onTarget) {
            state = BlinkState.TURNING_OFF;
        } else {
            moveTo(onTarget);
            remainingNanos = TimeUnit.MILLISECONDS.toNanos(onDurationMillis);
        }
    }

    private void advanceOff() {
        Pair<Frame, Long> step = idleFrames.get(idleIndex++);
        remainingNanos = step.second;
        moveTo(step.first);
        if (idleIndex == idleFrames.size() - 1) {
            state = BlinkState.NOT_WORKING;
            idleIndex = 0;
        }
    }

    private void advanceIdle() {
        if (remainingNanos < 0 && currentTarget == offTarget) {
            // on stays true only until the next update, whose advanceOn clears it, so isOn gives a
            // one-update pulse at the start of each on-cycle.
            on = true;
            state = BlinkState.TURNING_ON;
        } else {
            moveTo(offTarget);
            remainingNanos = TimeUnit.MILLISECONDS.toNanos(offDurationMillis);
        }
    }

    private void moveTo(Frame frame) {
        TextureRegion region = getRegion();
        region.setX(frame.x);
        region.setY(frame.y);
        setRegion(region);
        currentTarget = frame;
    }

    /**
     * Enabling plays the next on-flicker step at once whatever the state; disabling shows the off
     * frame and makes update do nothing.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        if (enabled) {
            advanceOn();
        } else {
            moveTo(offTarget);
        }
    }

    public boolean isOn() {
        return on;
    }

    void setOnDuration(long onDurationMillis) {
        this.onDurationMillis = onDurationMillis;
    }

    void setOffDuration(long offDurationMillis) {
        this.offDurationMillis = offDurationMillis;
    }

    void update(long dt) {
        if (!enabled) return;
        // Advancing only happens on a call that starts with remainingNanos at or below zero, so
        // each step lasts at least its duration and up to one extra update.
        if (remainingNanos > 0) {
            remainingNanos -= dt;
            return;
        }
        switch (state) {
            case TURNING_ON:
                advanceOn();
                break;
            case WORKING:
                advanceWorking();
                break;
            case TURNING_OFF:
                advanceOff();
                break;
            case NOT_WORKING:
                advanceIdle();
                break;
        }

    }
}
