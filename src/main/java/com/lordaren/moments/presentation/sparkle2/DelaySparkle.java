/*
 * Plays an animated sprite at a fixed spot, holding back its animation for 200 ms after creation
 * and again after every onRestart; the delay is in nanoseconds and counts down with each update.
 */
package com.lordaren.moments.presentation.sparkle2;

import com.lordaren.moments.graphics.AnimatedSprite;
import com.lordaren.moments.graphics.TextureRegion;

import java.util.List;

class DelaySparkle extends AnimatedSprite {
	private long delayNanos;

	DelaySparkle(TextureRegion textureRegion, List<Frame> frames, float width, float height) {
		super(textureRegion, frames, width, height);
		delayNanos = 200000000L;
		setPosition(0.38f, -0.57f, -1f);
	}

	@Override
	protected void onRestart() {
		delayNanos = 200000000L;
	}

	@Override
	public void update(long nanos) {
		if (delayNanos > 0) {
			delayNanos -= nanos;
			return;
		}
		super.update(nanos);
	}

	@Override
	protected int getFrameRate() {
		return 18;
	}
}
