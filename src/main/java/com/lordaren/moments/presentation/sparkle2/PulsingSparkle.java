/*
 * Flies an animated sprite along a random quadratic Bezier path across the upper part of the view
 * while it shrinks, one flight per wake-up. reset picks a side, start, control and end points and
 * a wait, and marks the sprite paused. While paused it is neither drawn nor updated, so after each
 * flight it stays hidden until setPaused(false) is called. Once awake, update counts down the
 * wait, then moves along the curve and shrinks. On reaching progress 1 it resets and rewinds
 * progress.
 */
package com.lordaren.moments.presentation.sparkle2;

import com.lordaren.moments.graphics.AnimatedSprite;
import com.lordaren.moments.graphics.TextureRegion;
import com.lordaren.moments.math.RandomUtil;

import java.util.List;
import java.util.concurrent.TimeUnit;

class PulsingSparkle extends AnimatedSprite {
	protected float startX;
	protected float startY;
	protected float controlX;
	protected float controlY;
	protected float endX;
	protected float endY;
	protected float speed;
	protected float shrinkSpeed;
	protected float delayNanos;
	private float progress;
	private boolean paused;

	PulsingSparkle(TextureRegion textureRegion, List<Frame> frames, float width, float height) {
		super(textureRegion, frames, width, height);
		reset();
		// Overrides the wait that reset drew, so the first flight waits 2 s once woken.
		setDelayMillis(2000L);
	}

	private void reset() {
		paused = true;

		float overX = getWidth() / 2;
		boolean positive = RandomUtil.randomBoolean();
		startX = positive ? RandomUtil.randomFloat(overX + 1f, 2f) : RandomUtil.randomFloat(-2f, -1f - overX);
		startY = RandomUtil.randomFloat(0.3f, 1f);
		controlX = positive ? RandomUtil.randomFloat(0f, 0.5f) : RandomUtil.randomFloat(-0.5f, 0f);
		controlY = RandomUtil.randomFloat(0.3f, 1f);
		endX = positive ? RandomUtil.randomFloat(-1f - getWidth(), -1f - overX) : RandomUtil.randomFloat(overX + 1f, getWidth() + 1f);
		endY = RandomUtil.randomFloat(0.3f, 1.2f);

		setScaleX(positive ? 1f : -1f);
		setScaleY(1f);

		setPosition(startX, startY, -1f);

		setDelayMillis(RandomUtil.randomInt(3000, 6000));
		// Both are per nanosecond: a flight takes about 4.8 s, in which the scale falls by about
		// 0.62, from 1 to about 0.38, so the 0.1 floor is not reached.
		shrinkSpeed = 1.3e-10f;
		speed = 2.0999999e-10f;
	}

	void setPaused(boolean paused) {
		this.paused = paused;
	}

	@Override
	public void draw(int uProjTransLoc, float[] projectionMatrix, int aPositionLoc, int aTextureCoordLoc, int uAlphaLoc) {
		if (paused) return;
		super.draw(uProjTransLoc, projectionMatrix, aPositionLoc, aTextureCoordLoc, uAlphaLoc);
	}

	@Override
	public void update(long nanos) {
		if (paused) return;

		if (delayNanos > 0) {
			delayNanos -= nanos;
			return;
		}
		progress += nanos * speed;
		// quadratic Bezier curve from start through control to end
		float x = (1 - progress) * (1 - progress) * startX + 2 * (1 - progress) * progress * controlX + progress * progress * endX;
		float y = (1 - progress) * (1 - progress) * startY + 2 * (1 - progress) * progress * controlY + progress * progress * endY;
		setX(x);
		setY(y);

		// shrink towards 0.1 while keeping the horizontal flip
		float ratio = getScaleY();
		if (ratio > 0.1f) {
			ratio = Math.max(0.1f, ratio - nanos * shrinkSpeed);
			setScaleX(getScaleX() < 0 ? -ratio : ratio);
			setScaleY(ratio);
		}

		if (progress >= 1f) {
			reset();
			// reset leaves progress alone, so it is rewound here and any overshoot past 1 is
			// dropped.
			progress = 0f;
		}
		super.update(nanos);
	}

	@Override
	protected int getFrameRate() {
		return 30;
	}

	protected void setDelayMillis(long delayMillis) {
		delayNanos = TimeUnit.MILLISECONDS.toNanos(delayMillis);
	}

	boolean isPaused() {
		return paused;
	}
}
