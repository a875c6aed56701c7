/*
 * Flies an animated sprite along a random quadratic Bezier path from just outside one side of the
 * view to just outside the other, over and over. reset picks the side, a start height, a control
 * point and an end point, and mirrors and tilts the sprite to face its way. It also draws a new
 * wait and speed. update burns the wait first, then advances progress by elapsed time and places
 * the sprite on the curve, calling reset once progress reaches 1.
 */
package com.lordaren.moments.presentation.sparkle2;

import com.lordaren.moments.graphics.AnimatedSprite;
import com.lordaren.moments.graphics.TextureRegion;
import com.lordaren.moments.math.RandomUtil;

import java.util.List;
import java.util.concurrent.TimeUnit;

class BezierSparkle extends AnimatedSprite {

	private float startX;
	private float startY;
	private float controlX;
	private float controlY;
	private float endX;
	private float endY;
	private float speed;
	private float progress;
	private float delayNanos;

	BezierSparkle(TextureRegion textureRegion, List<Frame> frames, float width, float height) {
		super(textureRegion, frames, width, height);
		reset();
	}

	private void setDelayMillis(long delayMillis) {
		delayNanos = TimeUnit.MILLISECONDS.toNanos(delayMillis);
	}

	private void reset() {
		boolean positive = RandomUtil.randomBoolean();

		float w = Math.max(getWidth(), getHeight());
		float minBound;
		float maxBound;
		if (positive) {
			startX = 1f + w;
			startY = RandomUtil.randomFloat(-0.75f, 0.75f);
			controlX = RandomUtil.randomFloat(-0.5f, 0.5f);
			controlY = RandomUtil.randomFloat(-0.75f, 0.75f);
			minBound = -1f - w / 2;
			maxBound = -1f - w;
		} else {
			startX = -1f - w;
			startY = RandomUtil.randomFloat(-0.75f, 0.75f);
			controlX = RandomUtil.randomFloat(-0.5f, 0.5f);
			controlY = RandomUtil.randomFloat(-0.75f, 0.75f);
			minBound = 1f + w / 2;
			maxBound = 1f + w;
		}
		endX = RandomUtil.randomFloat(minBound, maxBound);
		endY = RandomUtil.randomFloat(-0.5f, 0.5f);

		setScaleX(positive ? -1f : 1f);
		setPosition(startX, startY, -1f);
		setRotation(positive ? 45f : -45f);

		setDelayMillis(RandomUtil.randomInt(3500, 5000));
		// Progress per nanosecond: at 0.222 per second a flight takes about 4.5 s, and at 0.298
		// about 3.4 s.
		speed = RandomUtil.randomFloat(0.222f, 0.298f) / 1e9f;
		progress = 0;
	}

	@Override
	public void update(long nanos) {
		// Nothing moves or animates until the wait of 3.5 to 5 s has run out.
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

		if (progress >= 1f) {
			reset();
		}
		super.update(nanos);
	}

	@Override
	protected int getFrameRate() {
		return 25;
	}
}
