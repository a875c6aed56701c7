/*
 * Pulses a still sprite's scale between 0.9 and 1, with optional tilt, in bursts separated by
 * pauses. update first counts down the pause, then shrinks the scale to minValue and grows it
 * back. Each return to maxValue ends one pulse and draws a new tilt choice and direction. After
 * cyclesPerPhase pulses it pauses 4 to 6 s and picks a new pulse count.
 */
package com.lordaren.moments.presentation.sparkle2;

import com.lordaren.moments.graphics.TextureRegion;
import com.lordaren.moments.graphics.sprite.Sprite2;
import com.lordaren.moments.math.RandomUtil;

import java.util.concurrent.TimeUnit;

public class OscillatingSparkle extends Sprite2 {
	private float amplitude;
	private float minValue = 0.9f;
	private float maxValue = 1f;
	private float riseStep;
	private float fallStep;
	private long pauseNanos;
	private int cyclesPerPhase;
	private int cycleCount;
	private boolean shrinking;
	private boolean tilting;

	public OscillatingSparkle(TextureRegion textureRegion, float width, float height) {
		super(textureRegion, width, height);
		amplitude = RandomUtil.randomBoolean() ? 10f : -10f;
		// Both steps are scale per nanosecond, a 0.1 change over 0.1 s, so each half of a pulse
		// lasts about 100 ms.
		riseStep = (maxValue - minValue) / 0.1f / 1e9f;
		fallStep = (maxValue - minValue) / 0.1f / 1e9f;
		// tilting starts false, so the first pulse never tilts.
		cyclesPerPhase = RandomUtil.randomInt(4, 6);
		pauseNanos = TimeUnit.MILLISECONDS.toNanos(RandomUtil.randomInt(3000, 4000));
	}

	void update(long nanos) {
		if (pauseNanos > 0) {
			pauseNanos -= nanos;
			return;
		}
		// While shrinking is true the scale falls toward minValue. The else branch grows it back to
		// maxValue.
		if (shrinking) {
			float ratio = getScale();
			ratio = Math.max(minValue, ratio - nanos * fallStep);
			setScale(ratio);
			if (tilting) {
				// Tilt peaks at minValue and vanishes at maxValue: scale 0.95 gives ratio 0.5, so
				// plus or minus 5 degrees, and a tilted pulse ends back at rotation 0.
				float tiltRatio = 1f - (ratio - minValue) / (maxValue - minValue);
				setRotation(amplitude * tiltRatio);
			}
			if (ratio == minValue) {
				shrinking = false;
			}
		} else {
			float ratio = getScale();
			ratio = Math.min(maxValue, ratio + nanos * riseStep);
			setScale(ratio);
			if (tilting) {
				float tiltRatio = 1f - (ratio - minValue) / (maxValue - minValue);
				setRotation(amplitude * tiltRatio);
			}
			if (ratio == maxValue) {
				shrinking = true;
				tilting = RandomUtil.randomBoolean();
				amplitude = RandomUtil.randomBoolean() ? 10f : -10f;
				cycleCount++;
				// pause for a while after a random number of pulses
				if (cycleCount == cyclesPerPhase) {
					pauseNanos = TimeUnit.MILLISECONDS.toNanos(RandomUtil.randomInt(4000, 6000));
					cycleCount = 0;
					cyclesPerPhase = RandomUtil.randomInt(3, 6);
				}
			}
		}
	}
}
