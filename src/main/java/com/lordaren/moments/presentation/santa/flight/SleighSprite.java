/*
 * Flies a sprite along a random cubic curve. The curve leaves from one side, swings up and across
 * the view, and returns lower down to the same side, with the sprite spinning throughout. reset()
 * picks an atlas region and size, the side, the curve, the spin and a delay. update() waits out
 * the delay, then rotates and moves the sprite, and calls reset() when progress reaches 1.
 */
package com.lordaren.moments.presentation.santa.flight;

import android.graphics.PointF;
import android.util.Pair;

import com.lordaren.moments.graphics.TextureRegion;
import com.lordaren.moments.graphics.sprite.Sprite;
import com.lordaren.moments.math.RandomUtil;

import java.util.List;
import java.util.concurrent.TimeUnit;

final class SleighSprite extends Sprite {

	private List<Pair<TextureRegion, PointF>> points;

	private float startX, startY;

	private float control1X, control1Y;

	private float control2X, control2Y;

	private float endX, endY;

	private float spin;

	private float progress;

	private float progressRate;

	private float delayNanos;

	SleighSprite(List<Pair<TextureRegion, PointF>> points) {
		super();
		this.points = points;
		reset();
		// Replaces the 3500 to 4500 ms delay set by reset(), so the first pass starts after 7 s.
		setDelay(7000);
	}

	private void setDelay(long millis) {
		delayNanos = TimeUnit.MILLISECONDS.toNanos(millis);
	}

	protected void reset() {
		// The pass's region and size come first, since the off-screen bounds below read the width.
		Pair<TextureRegion, PointF> pair = points.get(RandomUtil.randomInt(points.size()));
		setRegion(pair.first);
		setSize(pair.second.x, pair.second.y);
		boolean mirrored = RandomUtil.randomBoolean();
		if (mirrored) {
			// Start and end both lie on the left, beyond -1 minus half the width, while control2X
			// sits at 2 to 3 and pulls the path across to the right and back. The other branch
			// mirrors this.
			startX = RandomUtil.randomFloat(-2f, -1f - (getWidth() / 2f));
			startY = RandomUtil.randomFloat(0f, 1f);
			control1X = RandomUtil.randomFloat(-0.5f, 0.5f);
			control1Y = RandomUtil.randomFloat(1.5f, 2f);
			control2X = RandomUtil.randomFloat(2f, 3f);
			control2Y = RandomUtil.randomFloat(-1.5f, -0.5f);
			endX = RandomUtil.randomFloat(-2f, -1f - (getWidth() / 2f));
		} else {
			startX = RandomUtil.randomFloat((getWidth() / 2f) + 1f, 2f);
			startY = RandomUtil.randomFloat(0f, 1f);
			control1X = RandomUtil.randomFloat(-0.5f, 0.5f);
			control1Y = RandomUtil.randomFloat(1.5f, 2f);
			control2X = RandomUtil.randomFloat(-3f, -2f);
			control2Y = RandomUtil.randomFloat(-1.5f, -0.5f);
			endX = RandomUtil.randomFloat((getWidth() / 2f) + 1f, 2f);
		}
		endY = RandomUtil.randomFloat(-1.3f, 0f);

		// Rotation per nanosecond is 270 to 630 units per second, negated on mirrored passes. The
		// rotation is never reset, so each pass starts at the angle where the last one ended.
		spin = RandomUtil.randomFloat(270f, 630f) / 1000000000f;
		if (mirrored) {
			spin *= -1;
		}
		setDelay(RandomUtil.randomInt(3500, 4500));
		// At 0.25 per second a pass takes 4 s; the slowest rate, 0.22, takes about 4.5 s.
		progressRate = RandomUtil.randomFloat(0.22f, 0.25f) / 1000000000f;
		setColor(1f, 1f, 1f, 1f);
		setPosition(startX, startY, -1f);
		progress = 0f;
	}

	void update(long elapsedNanos) {
		if (delayNanos > 0) {
			delayNanos -= elapsedNanos;
			return;
		}

		rotate(spin * elapsedNanos);

		progress += progressRate * elapsedNanos;
		float t = progress;
		float inv = 1f - t;
		// cubic bezier point at the current progress
		float x = startX * inv * inv * inv + t * 3f * inv * inv * control1X
				+ t * 3f * t * inv * control2X + t * t * t * endX;
		float y = inv * inv * inv * startY + t * 3f * inv * inv * control1Y
				+ 3f * t * t * inv * control2Y + t * t * t * endY;
		setX(x);
		setY(y);
		if (progress >= 1f) {
			reset();
		}
	}

}
