/*
 * Renders a layered scene each frame, in this order: a full-view backdrop, a sprite on a curved
 * path, the camera picture or a still image clipped by a stencil mask, an overlay, several hundred
 * swooping flyers plus a spinning sleigh in one batch, two panels in a second batch, and a cap
 * animation. Textures and most sprites are built in onSizeChanged. The flyer batch is built in
 * onSizeSet, which reads the atlas loaded there. drawFrame draws each layer before updating it, so
 * each frame shows the state left by the previous update. releaseScene deletes the stencil program
 * and the loaded textures, and clears the fields that mark them as loaded.
 */
package com.lordaren.moments.presentation.santa.flight;

import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.util.Pair;

import com.lordaren.moments.R;
import com.lordaren.moments.gl.GlUtil;
import com.lordaren.moments.graphics.AnimatedSprite.Frame;
import com.lordaren.moments.graphics.TextureRegion;
import com.lordaren.moments.graphics.sprite.Sprite2;
import com.lordaren.moments.graphics.sprite.SpriteBatch;
import com.lordaren.moments.math.RandomUtil;
import com.lordaren.moments.presentation.TextureInfo;
import com.lordaren.moments.presentation.scene.BaseRenderer;

import java.util.ArrayList;
import java.util.List;

public class SantaScene extends BaseRenderer {

	// gl program that writes the stencil mask

	private int programHandle = -1; // program name
	private int projTransLocation = -1; // projection matrix
	private int positionLocation = -1; // vertex positions
	private int colorLocation = -1; // vertex colors
	private int texCoordLocation = -1; // texture coordinates

	// store the atlas as an instance field so that
	// it can be released
	private TextureInfo atlasTexture;

	// store the cap atlas as an instance field so
	// that it can be released
	private TextureInfo capAtlasTexture;

	// background image
	private Sprite2 backdrop;

	private CurvedSprite santa;

	private SpriteBatch spriteBatch;

	private List<SwoopingSprite> flyers;

	private SleighSprite sleigh;

	private FrameSequence frameSequence;

	// santa program has one main gl program
	// and camera stencil mask program

	private Sprite2 stencilSprite;

	private Sprite2 overlaySprite;

	private LoadingSpinner leftPanel;
	private LoadingSpinner rightPanel;

	private SpriteBatch panelBatch;

	/**
	 * Builds the second program, used only for the mask pass, and caches its attribute and uniform
	 * locations; drawFrame passes these to stencilSprite.draw.
	 */
	private void prepareStencilProgram() {
		programHandle = programFactory.createProgramFromShaders(R.raw.vertex_shader, R.raw.stencil_fragment_shader);

		positionLocation = GLES20.glGetAttribLocation(programHandle, "a_position");
		GlUtil.checkLocation(positionLocation, "a_position");
		GLES20.glEnableVertexAttribArray(positionLocation);
		colorLocation = GLES20.glGetAttribLocation(programHandle, "a_color");
		GlUtil.checkLocation(colorLocation, "a_color");
		GLES20.glEnableVertexAttribArray(colorLocation);
		texCoordLocation = GLES20.glGetAttribLocation(programHandle, "a_texCoord");
		GlUtil.checkLocation(texCoordLocation, "a_texCoord");
		GLES20.glEnableVertexAttribArray(texCoordLocation);

		projTransLocation = GLES20.glGetUniformLocation(programHandle, "u_projTrans");
		GlUtil.checkLocation(projTransLocation, "u_projTrans");
	}

	private void createStencil() {
		TextureInfo stencilTexture = programFactory.loadResource(R.drawable.f16_stencil);
		int stencilWidth = stencilTexture.width;
		int stencilHeight = stencilTexture.height;
		TextureRegion stencilRegion = new TextureRegion(stencilTexture.textureId, stencilWidth, stencilHeight,
				0, 0, stencilWidth, stencilHeight);
		// 1.2666 by 1.0740 is exactly twice the 0.6333 by 0.5370 returned by getWidthRatio and
		// getHeightRatio.
		stencilSprite = new Sprite2(stencilRegion, 1.2666f, 1.0740f);
		stencilSprite.setPosition(0, -0.130f, -1f);
	}

	private void createPanels(TextureInfo atlas) {
		// Both panels share one atlas region and one size; only their positions differ.
		TextureRegion panelRegion = toTextureRegion(atlas, 0, 88, 130, 214);
		leftPanel = new LoadingSpinner(panelRegion, 0.2407f, 0.3962f);
		leftPanel.setPosition(-0.75f, -0.4f, -1f);
		rightPanel = new LoadingSpinner(panelRegion, 0.2407f, 0.3962f);
		rightPanel.setPosition(0.90f, -0.32f, -1f);

		panelBatch = new SpriteBatch(positionLoc, texCoordLoc, colorLoc);
		// The capacity matches the two sprites added below.
		panelBatch.setCapacity(2);
		panelBatch.add(leftPanel);
		panelBatch.add(rightPanel);
	}

	private void createOverlay() {
		TextureInfo frameTexture = programFactory.loadResource(R.drawable.f16_overlay);
		int frameWidth = frameTexture.width;
		int frameHeight = frameTexture.height;
		TextureRegion frameRegion = new TextureRegion(frameTexture.textureId, frameWidth, frameHeight,
				0, 0, frameWidth, frameHeight);
		overlaySprite = new Sprite2(frameRegion, 1.9203f, 1.5111f);
		overlaySprite.setPosition(0, -0.260f, -1f);
	}

	private void createFlyers(TextureInfo atlas) {
		List<Pair<TextureRegion, PointF>> lookups = new ArrayList<>();
		lookups.add(new Pair<>(toTextureRegion(atlas, 130, 88, 175, 209), new PointF(0.21875f, 0.2612f)));
		lookups.add(new Pair<>(toTextureRegion(atlas, 0, 487, 250, 185), new PointF(0.31250f, 0.2312f)));
		lookups.add(new Pair<>(toTextureRegion(atlas, 250, 487, 250, 185), new PointF(0.31250f, 0.2312f)));

		List<Pair<TextureRegion, PointF>> smallLookups = new ArrayList<>();
		smallLookups.add(new Pair<>(toTextureRegion(atlas, 289, 0, 74, 88), new PointF(0.09250f, 0.1100f)));
		smallLookups.add(new Pair<>(toTextureRegion(atlas, 0, 0, 67, 50), new PointF(0.08370f, 0.0625f)));
		smallLookups.add(new Pair<>(toTextureRegion(atlas, 363, 0, 82, 61), new PointF(0.10250f, 0.0762f)));
		smallLookups.add(new Pair<>(toTextureRegion(atlas, 215, 0, 74, 74), new PointF(0.09250f, 0.0925f)));
		smallLookups.add(new Pair<>(toTextureRegion(atlas, 141, 0, 74, 67), new PointF(0.09250f, 0.0837f)));
		smallLookups.add(new Pair<>(toTextureRegion(atlas, 67, 0, 74, 74), new PointF(0.09250f, 0.0925f)));

		flyers = new ArrayList<>();

		// One side is chosen for the whole group, so every flyer in a scene travels the same way.
		SwoopingSprite.Side side = SwoopingSprite.Side.values()[RandomUtil.randomInt(SwoopingSprite.Side.values().length)];

		List<Point> tmpRange = new ArrayList<>();
		tmpRange.add(new Point(550, 600));
		tmpRange.add(new Point(600, 650));
		tmpRange.add(new Point(650, 700));
		tmpRange.add(new Point(700, 750));
		tmpRange.add(new Point(750, 800));
		tmpRange.add(new Point(800, 850));
		tmpRange.add(new Point(850, 900));

		// A band 50 wide is picked first and the count is drawn within it, so a scene has roughly
		// 550 to 900 flyers.
		Point range = tmpRange.get(RandomUtil.randomInt(tmpRange.size()));

		int numFlyers = RandomUtil.randomInt(range.x, range.y);

		for (int i = 0; i < numFlyers; ++i) {
			// Depth runs from -6 up to the base renderer's near value. SwoopingSprite widens its
			// off-screen bounds as depth grows.
			float depth = RandomUtil.randomFloat(-6f, -near);
			// The same depth test picks both the list and the bound for its index, so the index
			// always fits the chosen list. Depth -0.9 picks among the three large regions; depth
			// -3 picks among the six small ones.
			int index = RandomUtil.randomInt(depth >= -1.1f ? lookups.size() : smallLookups.size());
			Pair<TextureRegion, PointF> pair = depth >= -1.1f ? lookups.get(index) : smallLookups.get(index);
			flyers.add(new SwoopingSprite(pair.first, pair.second.x, pair.second.y, depth, side));
		}
	}

	private void createBackdrop() {
		TextureInfo backdropTexture = programFactory.loadResource(R.drawable.f16);
		TextureRegion backdropRegion = new TextureRegion(backdropTexture.textureId, backdropTexture.width, backdropTexture.height,
				0, 0, backdropTexture.width, backdropTexture.height);
		// Sized to the view's width and height, so it fills the first layer drawn each frame.
		backdrop = new Sprite2(backdropRegion, getViewWidth(), getViewHeight());
		backdrop.setPosition(0, 0, -1f);
	}

	private void createSleigh(TextureInfo atlas) {
		List<Pair<TextureRegion, PointF>> sleighLookups = new ArrayList<>();
		sleighLookups.add(new Pair<>(toTextureRegion(atlas, 185, 302, 185, 185), new PointF(0.2312f, 0.2312f)));
		sleighLookups.add(new Pair<>(toTextureRegion(atlas, 0, 302, 185, 169), new PointF(0.2312f, 0.2112f)));
		sleighLookups.add(new Pair<>(toTextureRegion(atlas, 305, 88, 185, 185), new PointF(0.2312f, 0.2312f)));
		// SleighSprite picks one of these three region and size pairs again on each pass.
		sleigh = new SleighSprite(sleighLookups);
	}

	private void createFrameSequence(TextureInfo atlas) {
		int scale = atlas.scale;

		List<Frame> capFrames = new ArrayList<>();
		// Ten cells of 315 by 292 pixels, in two rows of five. Offsets are integer-divided by the
		// atlas scale, so at scale 2 the second cell starts at 157.
		capFrames.add(new Frame(capFrames.size(), 0 / scale, 0 / scale));
		capFrames.add(new Frame(capFrames.size(), 315 / scale, 0 / scale));
		capFrames.add(new Frame(capFrames.size(), 630 / scale, 0 / scale));
		capFrames.add(new Frame(capFrames.size(), 945 / scale, 0 / scale));
		capFrames.add(new Frame(capFrames.size(), 1260 / scale, 0 / scale));
		capFrames.add(new Frame(capFrames.size(), 0 / scale, 292 / scale));
		capFrames.add(new Frame(capFrames.size(), 315 / scale, 292 / scale));
		capFrames.add(new Frame(capFrames.size(), 630 / scale, 292 / scale));
		capFrames.add(new Frame(capFrames.size(), 945 / scale, 292 / scale));
		capFrames.add(new Frame(capFrames.size(), 1260 / scale, 292 / scale));
		TextureRegion capRegion = toTextureRegion(atlas, 0, 0, 315, 292);
		frameSequence = new FrameSequence(capRegion, capFrames, 0.7875f, 0.7300f);
		frameSequence.setPosition(-0.6f, 0.18f, -1f);
	}

	@Override
	protected void onSizeChanged(int width, int height) {
		// The six textures of an earlier size are deleted before they are loaded again.
		if (atlasTexture != null) {
			GLES20.glDeleteTextures(6, new int[]{atlasTexture.textureId, capAtlasTexture.textureId,
					stencilSprite.getRegion().getTextureId(), overlaySprite.getRegion().getTextureId(),
					backdrop.getRegion().getTextureId(), santa.getRegion().getTextureId()}, 0);
		}
		// The atlas must load before createPanels, and the cap atlas before createFrameSequence,
		// since both read them. onSizeSet later reuses atlasTexture.
		atlasTexture = programFactory.loadResource(R.drawable.f16_atlas);

		createStencil();
		createOverlay();
		createBackdrop();
		TextureInfo santaTexture = programFactory.loadResource(R.drawable.f16_santa_claus);
		TextureRegion santaRegion = toTextureRegion(santaTexture, 0, 0, santaTexture.width, santaTexture.height);
		santa = new CurvedSprite(santaRegion, 1.0975f, 0.4075f);

		capAtlasTexture = programFactory.loadResource(R.drawable.f16_cap_atlas);
		createFrameSequence(capAtlasTexture);
		createPanels(atlasTexture);
	}

	@Override
	protected void onSizeSet(int width, int height) {
		super.onSizeSet(width, height);
		// Reads atlasTexture, which only onSizeChanged loads.
		createFlyers(atlasTexture);
		createSleigh(atlasTexture);
		// sprite batch for the flyers and the sleigh
		spriteBatch = new SpriteBatch(positionLoc, texCoordLoc, colorLoc);
		// One slot per flyer, plus one for the sleigh.
		spriteBatch.setCapacity(flyers.size() + 1);
		spriteBatch.addAll(flyers);
		spriteBatch.add(sleigh);
	}

	@Override
	public boolean isReadyForCamera() {
		return true;
	}

	@Override
	protected float getWidthRatio() {
		return 0.6333f;
	}

	@Override
	protected float getHeightRatio() {
		return 0.5370f;
	}

	@Override
	protected float getOffsetX() {
		return 0.0f;
	}

	@Override
	protected float getOffsetY() {
		return -0.1f;
	}

	@Override
	public void drawFrame(long elapsedNanos, SurfaceTexture surfaceTexture) {
		// Both flags read the same switch, which decides which sprites are drawn and which
		// animations advance.
		boolean santaVisible = cameraController.isObjectsEnabled();
		boolean flyersVisible = cameraController.isObjectsEnabled();

		// Clearing the stencil bit drops the previous frame's mask before it is drawn again.
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_STENCIL_BUFFER_BIT);

		// draw the background

		GLES20.glUseProgram(mainProgram);
		backdrop.draw(projTransLoc, projectionMatrix, positionLoc, texCoordLoc, colorLoc);

		// draw santa

		if (santaVisible) {
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, atlasTexture.textureId);
			santa.draw(projTransLoc, projectionMatrix, positionLoc, texCoordLoc, colorLoc);
			santa.update(elapsedNanos);
		}

		GLES20.glEnable(GLES20.GL_STENCIL_TEST);
		// With colour writes off, the mask sprite changes only the stencil buffer. GL_ALWAYS
		// together with GL_REPLACE on a passing fragment stores 1 wherever the stencil program
		// outputs a fragment.
		GLES20.glColorMask(false, false, false, false);
		GLES20.glStencilFunc(GLES20.GL_ALWAYS, 1, 0xff);
		GLES20.glStencilOp(GLES20.GL_KEEP, GLES20.GL_KEEP, GLES20.GL_REPLACE);
		GLES20.glUseProgram(programHandle);
		stencilSprite.draw(projTransLocation, projectionMatrix, positionLocation, texCoordLocation, colorLocation);
		GLES20.glColorMask(true, true, true, true);

		// draw the camera image through the stencil

		GLES20.glStencilFunc(GLES20.GL_EQUAL, 1, 0xff);
		GLES20.glStencilOp(GLES20.GL_KEEP, GLES20.GL_KEEP, GLES20.GL_KEEP);
		// A still image is drawn with the main program; the camera path leaves the choice of
		// program to drawCameraFrame.
		if (source == SourceType.IMAGE) {
			GLES20.glUseProgram(mainProgram);
			drawImageSprite();
		} else {
			drawCameraFrame(surfaceTexture);
		}
		// Stencil testing is turned off so the overlay and everything after it draw over the whole
		// view.
		GLES20.glDisable(GLES20.GL_STENCIL_TEST);

		// draw the frame

		GLES20.glUseProgram(mainProgram);
		overlaySprite.draw(projTransLoc, projectionMatrix, positionLoc, texCoordLoc, colorLoc);

		// draw the flyers and the sleigh

		if (flyersVisible) {
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, atlasTexture.textureId);
			spriteBatch.draw(projTransLoc, projectionMatrix);
			for (SwoopingSprite flyer : flyers) {
				flyer.update(elapsedNanos);
			}
			sleigh.update(elapsedNanos);
		}

		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, atlasTexture.textureId);
		panelBatch.draw(projTransLoc, projectionMatrix);

		// The panels are drawn every frame but animate only while the objects switch is on.
		if (santaVisible) {
			leftPanel.update(elapsedNanos);
			rightPanel.update(elapsedNanos);
		}

		// draw the cap frames

		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, capAtlasTexture.textureId);
		frameSequence.draw(projTransLoc, projectionMatrix, positionLoc, texCoordLoc, colorLoc);
		if (santaVisible) {
			frameSequence.update(elapsedNanos);
		}
	}

	@Override
	public void prepareScene() {
		super.prepareScene();
		// The stencil program is built only once. releaseScene resets the handle to -1, so the
		// next prepareScene builds it again.
		if (programHandle == -1) {
			prepareStencilProgram();
		}
	}

	@Override
	public void releaseScene() {
		super.releaseScene();
		GLES20.glDeleteProgram(programHandle);
		programHandle = -1;

		int numTextures = 0;
		// Room for the two atlas textures held in fields and the four held by the stencil,
		// overlay, backdrop and santa sprites; only those that were loaded are deleted, in a
		// single call.
		int[] textures = new int[6];

		if (atlasTexture != null) {
			textures[numTextures++] = atlasTexture.textureId;
		}
		if (capAtlasTexture != null) {
			textures[numTextures++] = capAtlasTexture.textureId;
		}
		// santa is created after the stencil, overlay and backdrop sprites in onSizeChanged, so a
		// non-null santa means all four of their textures were loaded.
		if (santa != null) {
			textures[numTextures++] = stencilSprite.getRegion().getTextureId();
			textures[numTextures++] = overlaySprite.getRegion().getTextureId();
			textures[numTextures++] = backdrop.getRegion().getTextureId();
			textures[numTextures++] = santa.getRegion().getTextureId();
		}
		if (numTextures != 0) {
			GLES20.glDeleteTextures(numTextures, textures, 0);
			GlUtil.checkGlError("Release " + getClass().getSimpleName());
		}
		// Cleared with santa below, so a later size change does not delete them again.
		atlasTexture = null;
		capAtlasTexture = null;

		if (spriteBatch != null) {
			spriteBatch.release();
		}
		if (panelBatch != null) {
			panelBatch.release();
		}

		flyers = null;
		sleigh = null;
		santa = null;
	}

}
