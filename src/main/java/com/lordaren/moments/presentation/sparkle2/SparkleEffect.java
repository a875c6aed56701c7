/*
 * Draws five sparkle sprites from one texture atlas on top of the StencilBlurRenderer scene.
 * onSizeChanged loads the atlas and builds the sprites from fixed regions and frame lists in it.
 * onAfterDraw draws them each frame with the main program and atlas bound, and updates them only
 * on the frames frameLimiter allows. The two pulsing sparkles fly one at a time: they start
 * paused, a flight pauses them again, and one is woken only when both are paused. releaseScene
 * deletes the atlas.
 */
package com.lordaren.moments.presentation.sparkle2;

import android.opengl.GLES20;

import com.lordaren.moments.R;
import com.lordaren.moments.gl.GlUtil;
import com.lordaren.moments.graphics.AnimatedSprite.Frame;
import com.lordaren.moments.graphics.TextureRegion;
import com.lordaren.moments.math.RandomUtil;
import com.lordaren.moments.presentation.TextureInfo;
import com.lordaren.moments.presentation.scene.StencilBlurRenderer;

import java.util.ArrayList;
import java.util.List;

public class SparkleEffect extends StencilBlurRenderer {

	private DelaySparkle bigRingSparkle;
	private OscillatingSparkle oscillatingSparkle;

	private BezierSparkle bezierSparkle;

	private PulsingSparkle upperPulsingSparkle;
	private PulsingSparkle lowerPulsingSparkle;

	private TextureInfo texture;
	private final Object lock = new Object();
	/**
	 * Which pulsing sparkle is woken next: true means the upper one.
	 */
	private boolean useUpper;

	/**
	 * Each Frame gets its list index and two values from the full-size atlas divided by its scale
	 * in integer math, so at scale 2, 1680 becomes 840 and 725 becomes 362.
	 */
	private void createDelaySparkle(TextureInfo textureInfo) {
		int scaleRate = textureInfo.scale;

		List<Frame> bigRingFrames = new ArrayList<>();

		int height = 725 / scaleRate;
		bigRingFrames.add(new Frame(bigRingFrames.size(), 1680 / scaleRate, height));
		bigRingFrames.add(new Frame(bigRingFrames.size(), 1120 / scaleRate, height));
		bigRingFrames.add(new Frame(bigRingFrames.size(), 0 / scaleRate, height));

		height = 478 / scaleRate;
		bigRingFrames.add(new Frame(bigRingFrames.size(), 1280 / scaleRate, height));
		bigRingFrames.add(new Frame(bigRingFrames.size(), 1000 / scaleRate, height));
		bigRingFrames.add(new Frame(bigRingFrames.size(), 1560 / scaleRate, height));

		height = 725 / scaleRate;
		bigRingFrames.add(new Frame(bigRingFrames.size(), 560 / scaleRate, height));
		bigRingFrames.add(new Frame(bigRingFrames.size(), 840 / scaleRate, height));
		bigRingFrames.add(new Frame(bigRingFrames.size(), 280 / scaleRate, height));
		bigRingFrames.add(new Frame(bigRingFrames.size(), 1400 / scaleRate, height));

		TextureRegion textureRegion = toTextureRegion(textureInfo, 1680, 725, 280, 216);
		bigRingSparkle = new DelaySparkle(textureRegion, bigRingFrames, 0.35f, 0.27f);
	}

	private void createBezierSparkle(TextureInfo textureInfo) {
		int scaleRate = textureInfo.scale;

		TextureRegion textureRegion = toTextureRegion(textureInfo, 500, 247, 326, 306);
		List<Frame> frames = new ArrayList<>();

		int height = 941 / scaleRate;
		frames.add(new Frame(frames.size(), 978 / scaleRate, height));
		frames.add(new Frame(frames.size(), 652 / scaleRate, height));
		frames.add(new Frame(frames.size(), 326 / scaleRate, height));
		frames.add(new Frame(frames.size(), 0 / scaleRate, height));

		// The larger of these sides, 0.4075, is what BezierSparkle adds to 1 to start and end its
		// flights outside the view.
		bezierSparkle = new BezierSparkle(textureRegion, frames, 0.4075f, 0.3825f);
	}

	private void createOscillatingSparkle(TextureInfo textureInfo) {
		TextureRegion textureRegion = toTextureRegion(textureInfo, 1304, 941, 483, 320);
		oscillatingSparkle = new OscillatingSparkle(textureRegion, 0.8944f, 0.5925f);
		// OscillatingSparkle never changes its own position, so this one call fixes where it
		// pulses.
		oscillatingSparkle.setPosition(0.52f, 0.68f, -1f);
	}

	private void createUpperPulsingSparkle(TextureInfo textureInfo) {
		int scaleRate = textureInfo.scale;

		TextureRegion textureRegion = toTextureRegion(textureInfo, 0, 553, 250, 231);
		List<Frame> frames = new ArrayList<>();
		int height = 0 / scaleRate;
		frames.add(new Frame(frames.size(), 0 / scaleRate, height));
		frames.add(new Frame(frames.size(), 750 / scaleRate, height));

		height = 231 / scaleRate;
		frames.add(new Frame(frames.size(), 250 / scaleRate, height));

		height = 0 / scaleRate;
		frames.add(new Frame(frames.size(), 250 / scaleRate, height));
		frames.add(new Frame(frames.size(), 1000 / scaleRate, height));
		frames.add(new Frame(frames.size(), 1250 / scaleRate, height));
		frames.add(new Frame(frames.size(), 1750 / scaleRate, height));

		height = 231 / scaleRate;
		frames.add(new Frame(frames.size(), 0 / scaleRate, height));

		height = 0 / scaleRate;
		frames.add(new Frame(frames.size(), 1500 / scaleRate, height));
		frames.add(new Frame(frames.size(), 500 / scaleRate, height));
		// The upper and lower sparkles differ only in atlas region, frames and a slightly
		// different height. Both follow the same PulsingSparkle flight rules, so neither is held
		// to its own part of the view.
		upperPulsingSparkle = new PulsingSparkle(textureRegion, frames, 0.2812f, 0.2598f);
	}

	private void createLowerPulsingSparkle(TextureInfo textureInfo) {
		int scaleRate = textureInfo.scale;

		TextureRegion textureRegion = toTextureRegion(textureInfo, 0, 0, 250, 247);
		List<Frame> frames = new ArrayList<>();
		int height = 231 / scaleRate;
		frames.add(new Frame(frames.size(), 1500 / scaleRate, height));
		frames.add(new Frame(frames.size(), 1250 / scaleRate, height));
		frames.add(new Frame(frames.size(), 1750 / scaleRate, height));
		frames.add(new Frame(frames.size(), 1000 / scaleRate, height));

		frames.add(new Frame(frames.size(), 500 / scaleRate, height));

		frames.add(new Frame(frames.size(), 750 / scaleRate, height));

		height = 478 / scaleRate;
		frames.add(new Frame(frames.size(), 750 / scaleRate, height));
		frames.add(new Frame(frames.size(), 250 / scaleRate, height));

		height = 478 / scaleRate;
		frames.add(new Frame(frames.size(), 500 / scaleRate, height));
		frames.add(new Frame(frames.size(), 0 / scaleRate, height));
		lowerPulsingSparkle = new PulsingSparkle(textureRegion, frames, 0.2812f, 0.2778f);
	}

	@Override
	protected int getStencilDrawable() {
		return R.drawable.f9_stencil;
	}

	@Override
	protected void onSizeChanged(int width, int height) {
		super.onSizeChanged(width, height);
		// The atlas must be loaded before the create methods, which read its scale. Every size
		// change rebuilds all sprites, so their timers and positions start over. The atlas of an
		// earlier size is deleted first.
		if (texture != null) {
			GLES20.glDeleteTextures(1, new int[]{texture.textureId}, 0);
		}
		texture = programFactory.loadResource(R.drawable.f9_atlas);

		createDelaySparkle(texture);
		createBezierSparkle(texture);
		createOscillatingSparkle(texture);
		createUpperPulsingSparkle(texture);
		createLowerPulsingSparkle(texture);

		// Chooses which pulsing sparkle is woken first.
		useUpper = RandomUtil.randomBoolean();
	}

	@Override
	protected int getOverlayDrawable() {
		return R.drawable.f9_overlay;
	}

	@Override
	protected void onAfterDraw(long nanos) {
		// Read once so all sprites share the same update decision for this frame.
		boolean updateTurn = frameLimiter.shouldUpdate();
		// Every sprite draws from this one atlas, so it is bound once before any of them.
		GLES20.glUseProgram(mainProgram);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture.textureId);
		oscillatingSparkle.draw(projTransLoc, projectionMatrix, positionLoc, texCoordLoc, colorLoc);
		if (updateTurn) {
			oscillatingSparkle.update(nanos);
		}
		// Like it, the other sprites are drawn on every frame and updated only on those frames. Each
		// sprite is drawn before it updates, so a frame shows the state from the previous update.
		bigRingSparkle.draw(projTransLoc, projectionMatrix, positionLoc, texCoordLoc, colorLoc);
		bezierSparkle.draw(projTransLoc, projectionMatrix, positionLoc, texCoordLoc, colorLoc);
		upperPulsingSparkle.draw(projTransLoc, projectionMatrix, positionLoc, texCoordLoc, colorLoc);
		lowerPulsingSparkle.draw(projTransLoc, projectionMatrix, positionLoc, texCoordLoc, colorLoc);
		if (updateTurn) {
			bigRingSparkle.update(nanos);
			bezierSparkle.update(nanos);

			// when both pulsing sparkles are idle, wake up a randomly chosen one
			if (upperPulsingSparkle.isPaused() && lowerPulsingSparkle.isPaused()) {
				synchronized (lock) {
					PulsingSparkle ps = useUpper ? upperPulsingSparkle : lowerPulsingSparkle;
					ps.setPaused(false);
					// Drawn again for the next wake-up, so the same sparkle can fly twice in a
					// row.
					useUpper = RandomUtil.randomBoolean();
				}
			}

			// Updated after the wake-up, so a sparkle woken here starts its delay countdown on
			// this same turn.
			upperPulsingSparkle.update(nanos);
			lowerPulsingSparkle.update(nanos);
		}
	}

	@Override
	public void releaseScene() {
		super.releaseScene();

		// texture stays null until the first onSizeChanged, so there is nothing to delete before
		// then. It is cleared after, so a later size change does not delete the id again.
		if (texture != null) {
			int[] releaseTextures = new int[1];
			releaseTextures[0] = texture.textureId;
			GLES20.glDeleteTextures(1, releaseTextures, 0);
			GlUtil.checkGlError("Release " + getClass().getSimpleName());
			texture = null;
		}
	}

	@Override
	protected float getWidthRatio() {
		return 0.6379f;
	}

	@Override
	protected float getHeightRatio() {
		return 0.712f;
	}

	@Override
	protected float getOffsetX() {
		return -0.037f;
	}

	@Override
	protected float getOffsetY() {
		return -0.044f;
	}
}
