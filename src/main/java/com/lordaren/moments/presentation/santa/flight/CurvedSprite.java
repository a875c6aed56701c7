/*
 * Moves one sprite along a random quadratic curve from one side of the view to the other. It tilts
 * the sprite toward a point further along the curve and shrinks it as it goes. reset() picks the
 * side, the curve points, the rates and a start delay. update() waits out the delay, then advances
 * progress by elapsed time, and calls reset() again once progress reaches 1.
 */
package com.lordaren.moments.presentation.santa.flight;

import com.lordaren.moments.graphics.TextureRegion;
import com.lordaren.moments.graphics.sprite.Sprite2;
import com.lordaren.moments.math.RandomUtil;

import java.util.concurrent.TimeUnit;

class CurvedSprite extends Sprite2 {

	private boolean mirrored;
	private float startX, startY;
	private float controlX, controlY;
	private float endX, endY;

	private float progress;
	private float progressRate;
	private float delayNanos;
	private float shrinkRate;

	CurvedSprite(TextureRegion region, float width, float height) {
		super(region, width, height);
		setRegion(region);
		setSize(width, height);
		reset();
		// reset() draws a delay of 4500 to 5500 ms; this call replaces it, so only the first pass
		// waits 2500 ms.
		setDelay(2500);
	}

	private void reset() {
		progress = 0f;

		float halfWidth = getWidth() / 2f;
		mirrored = RandomUtil.randomBoolean();
		startX = mirrored ? halfWidth + 1f : -1f - halfWidth;
		startY = RandomUtil.randomFloat(0.2f, 0.7f);
		controlX = RandomUtil.randomFloat(-0.5f, 0.5f);
		controlY = RandomUtil.randomFloat(0.0f, 1.2f);
		endX = mirrored ? -1f - halfWidth : halfWidth + 1f;
		endY = RandomUtil.randomFloat(0.4f, 1.25f);

		shrinkRate = RandomUtil.randomFloat(0.05f, 0.10f) / 1000000000f;
		// Rates are per nanosecond. At 0.2 per second the curve takes 5 s, so a pass lasts about
		// 4.8 to 6.25 s.
		progressRate = RandomUtil.randomFloat(0.16f, 0.21f) / 1000000000f;

		setColor(1f, 1f, 1f, 1f);
		// A negative x scale flips the image for the right-to-left pass, and update() keeps that
		// sign when it shrinks the sprite.
		setScaleX(mirrored ? -1f : 1f);
		setScaleY(1f);

		setPosition(startX, startY, -1f);
		setDelay(RandomUtil.randomInt(4500, 5500));
	}

	private void setDelay(long millis) {
		delayNanos = TimeUnit.MILLISECONDS.toNanos(millis);
	}

	void update(long elapsedNanos) {
		if (delayNanos > 0) {
			delayNanos -= elapsedNanos;
			return;
		}

		progress += progressRate * elapsedNanos;
		float t = progress;
		// quadratic bezier point at the current progress
		float currentX = (1f - t) * (1f - t) * startX + (1f - t) * 2f * t * controlX + t * t * endX;
		float currentY = (1f - t) * (1f - t) * startY + (1f - t) * 2f * t * controlY + t * t * endY;

		// calculate a future position on the curve
		float aheadT = t + 0.3f;
		float aheadInv = 1f - aheadT;
		float startWeight = aheadInv * aheadInv;
		float controlWeight = aheadInv * 2f * aheadT;
		float endWeight = aheadT * aheadT;
		float aheadY = endWeight * endY + (startWeight * startY + controlWeight * controlY);
		float aheadX = startX * startWeight + controlX * controlWeight + endX * endWeight;

		// Compares the vertical through the current point with the segment to the point ahead. A
		// zero result leaves the previous rotation unchanged.
		float angle = RandomUtil.angleBetween(currentX, currentY, currentX, aheadY, currentX, currentY, aheadX, aheadY);
		if (angle != 0f) {
			angle += mirrored ? 80f : -80f;
			setRotation(aheadY >= currentY ? -angle : -angle + 180f);
		}

		setX(currentX);
		setY(currentY);

		// getScaleY() is read back as the current scale, so it shrinks every frame down to a floor
		// of 0.7; at 0.1 per second it reaches 0.7 after 3 s.
		float scale = Math.max(0.7f, getScaleY() - (shrinkRate * elapsedNanos));
		setScaleX(mirrored ? -scale : scale);
		setScaleY(scale);

		// The final position is set before reset(), which then moves the sprite back to its start
		// and restores full scale.
		if (progress >= 1) {
			reset();
		}

	}

}
