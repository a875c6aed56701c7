/*
 * Renders an animated scene in which a still image or camera frame is clipped to a mask shape
 * through the OpenGL stencil buffer, with sprites drawn behind, around and in front of it.
 * onSizeChanged loads the backdrop, mask, overlay and a shared atlas, and builds every sprite and
 * batch; prepareScene must have built the mask program before drawFrame uses it. Each frame clears
 * colour and stencil, writes the mask into the stencil with colour writes off, draws the back
 * items unclipped, then draws the image or camera frame only where the mask was written, and then
 * the overlay, sparks, bubbles and panels on top. Back and front items are drawn, and every sprite
 * is advanced, only while the camera controller reports objects enabled. releaseScene deletes the
 * program and textures so that a later setup builds them again.
 */
package com.lordaren.moments.presentation.animation2;

import android.graphics.SurfaceTexture;

import com.lordaren.moments.R;
import com.lordaren.moments.graphics.AnimatedSprite;
import com.lordaren.moments.graphics.TextureRegion;
import com.lordaren.moments.graphics.sprite.Sprite2;
import com.lordaren.moments.graphics.sprite.SpriteBatch;
import com.lordaren.moments.presentation.TextureInfo;
import com.lordaren.moments.presentation.scene.BaseRenderer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static android.opengl.GLES20.GL_ALWAYS;
import static android.opengl.GLES20.GL_COLOR_BUFFER_BIT;
import static android.opengl.GLES20.GL_EQUAL;
import static android.opengl.GLES20.GL_KEEP;
import static android.opengl.GLES20.GL_REPLACE;
import static android.opengl.GLES20.GL_STENCIL_BUFFER_BIT;
import static android.opengl.GLES20.GL_STENCIL_TEST;
import static android.opengl.GLES20.GL_TEXTURE_2D;
import static android.opengl.GLES20.glBindTexture;
import static android.opengl.GLES20.glClear;
import static android.opengl.GLES20.glColorMask;
import static android.opengl.GLES20.glDeleteProgram;
import static android.opengl.GLES20.glDeleteTextures;
import static android.opengl.GLES20.glDisable;
import static android.opengl.GLES20.glEnable;
import static android.opengl.GLES20.glEnableVertexAttribArray;
import static android.opengl.GLES20.glGetAttribLocation;
import static android.opengl.GLES20.glGetUniformLocation;
import static android.opengl.GLES20.glStencilFunc;
import static android.opengl.GLES20.glStencilOp;
import static android.opengl.GLES20.glUseProgram;
import static com.lordaren.moments.gl.GlUtil.checkGlError;
import static com.lordaren.moments.gl.GlUtil.checkLocation;
import static com.lordaren.moments.math.RandomUtil.randomBoolean;
import static com.lordaren.moments.math.RandomUtil.randomFloat;
import static com.lordaren.moments.math.RandomUtil.randomInt;

/**
 * Uses two shader programs: the base renderer's mainProgram with its ...Loc locations for most
 * drawing, and its own mask program, whose locations are kept in the ...Location fields.
 */
public class StencilScene extends BaseRenderer {
    /**
     * Held in drawFrame while the next panel is started and frontFirst is rerolled.
     */
    private final Object lock = new Object();
    /**
     * -1 means the mask program does not exist; prepareScene builds it only then, and releaseScene
     * sets it back.
     */
    private int programId = -1;
    /**
     * Locations in the mask program, filled by prepareStencilProgram and passed to stencil.draw.
     */
    private int projTransLocation = -1;
    private int positionLocation = -1;
    private int colorLocation = -1;
    private int texCoordLocation = -1;
    private Sprite2 stencil;
    private Sprite2 overlay;
    /**
     * Null until onSizeChanged and again after releaseScene; a non-null atlas also means the mask
     * and overlay textures exist and must be deleted.
     */
    private TextureInfo atlas;
    private FadingCurve frontPanel;
    private BezierWander backPanel;
    private BezierMotion glow;
    private TextureRegion backdrop;
    /**
     * Picks which panel starts next once both are paused; it is set to true on every resize.
     */
    private boolean frontFirst;
    /**
     * These lists are the only record of which bubbles sit in which batch, so the next wave can
     * remove them.
     */
    private List<BounceMotion> frontBubbles;
    private List<BounceMotion> backBubbles;
    private List<ClampedBounce> sparks;
    private List<TimedLerpMotion> ribbons;
    private SpriteBatch sparkBatch;
    private SpriteBatch frontBatch;
    private SpriteBatch backBatch;
    /**
     * Direction of the next wave: true starts bubbles at x 1.2 drifting left. It is rerolled at
     * each respawn but kept across resizes.
     */
    private boolean fromRight = true;
    /**
     * Nanoseconds left before bubbles start moving; it counts down only while objects are enabled.
     */
    private long timer = 0;

    /**
     * Replaces the bubble wave: a random count of bubbles is lined up beyond one screen edge at a
     * shared random height, and each lands at random in the front or back batch. It returns a
     * fixed 6 rather than count, and onSizeChanged sizes both batches from that.
     */
    private int spawnBubbles(TextureInfo atlas, SpriteBatch front, SpriteBatch back) {
        final int scale = atlas.scale;
        final float startX = fromRight ? 1.2f : -1.2f;
        final float startY = randomFloat(-0.25f, 0.8f);
        final int count = randomInt(3, 6);

        // Sixteen animation frames; offsets use integer division by the atlas scale, and each
        // frame is numbered by its index in the list.
        List<AnimatedSprite.Frame> frames = new ArrayList<>();
        frames.add(new AnimatedSprite.Frame(frames.size(), 740 / scale, 0 / scale));
        frames.add(new AnimatedSprite.Frame(frames.size(), 148 / scale, 0 / scale));
        frames.add(new AnimatedSprite.Frame(frames.size(), 666 / scale, 0 / scale));
        frames.add(new AnimatedSprite.Frame(frames.size(), 296 / scale, 0 / scale));
        frames.add(new AnimatedSprite.Frame(frames.size(), 222 / scale, 0 / scale));
        frames.add(new AnimatedSprite.Frame(frames.size(), 370 / scale, 0 / scale));
        frames.add(new AnimatedSprite.Frame(frames.size(), 592 / scale, 0 / scale));
        frames.add(new AnimatedSprite.Frame(frames.size(), 444 / scale, 0 / scale));
        frames.add(new AnimatedSprite.Frame(frames.size(), 518 / scale, 0 / scale));
        frames.add(new AnimatedSprite.Frame(frames.size(), 814 / scale, 0 / scale));
        frames.add(new AnimatedSprite.Frame(frames.size(), 888 / scale, 0 / scale));
        frames.add(new AnimatedSprite.Frame(frames.size(), 0 / scale, 73 / scale));
        frames.add(new AnimatedSprite.Frame(frames.size(), 296 / scale, 73 / scale));
        frames.add(new AnimatedSprite.Frame(frames.size(), 222 / scale, 73 / scale));
        frames.add(new AnimatedSprite.Frame(frames.size(), 148 / scale, 73 / scale));
        frames.add(new AnimatedSprite.Frame(frames.size(), 74 / scale, 73 / scale));

        // The old bubbles must leave the batches before the lists are cleared, or the batches
        // would keep drawing them.
        front.removeAll(frontBubbles);
        back.removeAll(backBubbles);
        frontBubbles.clear();
        backBubbles.clear();

        // The first bubble starts at ±1.2, and each next one is placed a random 0.18 to 0.27
        // further out. For example, coming from the right at 1.2 with a spacing of
        // 0.2 puts the next one at 1.4.
        float curX = startX;
        for (int i = 0; i < count; ++i) {
            // Every bubble uses the 74 by 73 region at 296,73, the same origin as the frame at
            // index 12.
            final TextureRegion bubble = toTextureRegion(atlas, 296, 73, 74, 73);
            // Random gap to the next bubble
            float spacing = randomFloat(0.18f, 0.27f);
            // Random Y coordinate around the start height
            float destY = startY + randomFloat(-0.12f, 0.12f);
            float destX;
            float drift;
            // The drift sign points toward the opposite edge, so a wave from the right moves
            // toward negative x.
            if (fromRight) {
                destX = curX + spacing;
                drift = -0.3f;
            } else {
                destX = curX - spacing;
                drift = 0.3f;
            }

            // Each bubble gets its own bounce speed, height and wait before moving.
            float bounceSpeed = randomFloat(0.05f, 0.1f);
            float bounceHeight = randomFloat(0.035f, 0.05f);
            float waitSeconds = randomFloat(0.5f, 2);
            // The bubble starts at curX, not destX; destX only becomes the start of the next
            // bubble in the row.
            final BounceMotion b = new BounceMotion(bubble, frames, 0.0925f, 0.0912f, curX, destY, drift, bounceHeight, bounceSpeed, waitSeconds);
            // Coming from the left mirrors the bubble (X scale -1).
            if (!fromRight) b.setScaleX(-1);
            if (randomBoolean()) {
                frontBubbles.add(b);
                front.add(b);
            } else {
                // Back bubbles are drawn at 0.9 of the size, facing like the front ones, so they
                // look farther away.
                b.setScaleX(fromRight ? 0.9f : -0.9f);
                b.setScaleY(0.9f);
                backBubbles.add(b);
                back.add(b);
            }

            curX = destX;
        }

        return 6;
    }

    /**
     * Builds the mask program from the shared vertex shader and the stencil fragment shader,
     * enables the position, colour and texture-coordinate arrays and finds the projection uniform.
     */
    private void prepareStencilProgram() {
        programId = programFactory.createProgramFromShaders(R.raw.vertex_shader, R.raw.stencil_fragment_shader);
        positionLocation = glGetAttribLocation(programId, "a_position");
        checkLocation(positionLocation, "a_position");
        glEnableVertexAttribArray(positionLocation);
        colorLocation = glGetAttribLocation(programId, "a_color");
        checkLocation(colorLocation, "a_color");
        glEnableVertexAttribArray(colorLocation);
        texCoordLocation = glGetAttribLocation(programId, "a_texCoord");
        checkLocation(texCoordLocation, "a_texCoord");
        glEnableVertexAttribArray(texCoordLocation);
        projTransLocation = glGetUniformLocation(programId, "u_projTrans");
        checkLocation(projTransLocation, "u_projTrans");
    }

    /**
     * Appends three ribbons to the back batch after the glow; together with the glow they are the
     * 4 fixed entries in the back batch capacity.
     */
    private void buildRibbons(TextureInfo atlas, SpriteBatch back) {
        ribbons = new ArrayList<>(3);
        TextureRegion grad = toTextureRegion(atlas, 370, 73, 267, 86);
        TimedLerpMotion r1 = new TimedLerpMotion(grad, 0.3337f, 0.1075f, 0f, -0.27f, -0.15f, -0.03f);
        ribbons.add(r1);
        back.add(r1);
        TextureRegion ribbon = toTextureRegion(atlas, 0, 0, 148, 53);
        TimedLerpMotion r2 = new TimedLerpMotion(ribbon, 0.185f, 0.066f, 1.0925f, -0.28f, 0.05f, -0.035f);
        // The second and third ribbons get delays of 4000 and 10000, and the first none, so they
        // start one after another.
        r2.setDelay(4000);
        ribbons.add(r2);
        back.add(r2);
        TextureRegion ribbon2 = toTextureRegion(atlas, 0, 196, 444, 151);
        TimedLerpMotion r3 = new TimedLerpMotion(ribbon2, 0.555f, 0.1887f, 1.2775f, 0.45f, 1.22f, -0.046f);
        r3.setDelay(10000);
        ribbons.add(r3);
        back.add(r3);
    }

    /**
     * The region covers the whole loaded texture and is handed to the base renderer by
     * createSourceRegion.
     */
    private void buildBackdrop() {
        final TextureInfo backdropTexture = programFactory.loadResource(R.drawable.f8_background);
        backdrop = new TextureRegion(
                backdropTexture.textureId,
                backdropTexture.width,
                backdropTexture.height,
                0, 0,
                backdropTexture.width, backdropTexture.height
        );
    }

    /**
     * The glow is added to the back batch by onSizeChanged but advanced in the front section of
     * drawFrame.
     */
    private void buildGlow(TextureInfo atlas) {
        TextureRegion g = toTextureRegion(atlas, 733, 73, 85, 123);
        glow = new BezierMotion(g, 0.1062f, 0.1537f);
    }

    /**
     * The mask is the whole f8_stencil texture, sized by the width and height ratios times the
     * view size; for a view 2 wide, the mask is 0.8258 × 2 = 1.6516 wide.
     */
    private void buildStencil() {
        final TextureInfo frameTexture = programFactory.loadResource(R.drawable.f8_stencil);
        final TextureRegion textureRegion = new TextureRegion(
                frameTexture.textureId,
                frameTexture.width,
                frameTexture.height,
                0, 0,
                frameTexture.width, frameTexture.height
        );
        final float spriteWidth = getWidthRatio() * getViewWidth();
        final float spriteHeight = getHeightRatio() * getViewHeight();

        stencil = new Sprite2(textureRegion, spriteWidth, spriteHeight);
        // The mask is raised 0.32 and pushed to z -1.
        stencil.translate(0, 0.32f, -1);
    }

    /**
     * Builds thirteen sparks that share one region and one base size, some scaled 1.15 to 1.5.
     * Nothing is added to a batch here; onSizeChanged adds them all and sets the spark batch
     * capacity to the list size.
     */
    private void buildSparks(TextureInfo atlas) {
        sparks = new ArrayList<>();
        final TextureRegion spark = toTextureRegion(atlas, 637, 73, 96, 93);
        ClampedBounce e1 = new ClampedBounce(spark, 0.12f, 0.1162f, -0.15f, -0.78f, 0.005f, -15f, 0.005f);
        sparks.add(e1);
        ClampedBounce e2 = new ClampedBounce(spark, 0.12f, 0.1162f, -0.57f, -0.52f, -0.007f, 12f, 0.005f);
        sparks.add(e2);
        ClampedBounce e3 = new ClampedBounce(spark, 0.12f, 0.1162f, 0.83f, -0.55f, 0.015f, -8f, 0.005f);
        sparks.add(e3);
        ClampedBounce e4 = new ClampedBounce(spark, 0.12f, 0.1162f, -1.02f, -0.6f, 0.012f, -8f, 0.005f);
        sparks.add(e4);
        ClampedBounce e5 = new ClampedBounce(spark, 0.12f, 0.1162f, -0.68f, -0.75f, -0.015f, 10f, 0.005f);
        sparks.add(e5);
        ClampedBounce e6 = new ClampedBounce(spark, 0.12f, 0.1162f, -0.55f, -1.01f, 0.012f, -10f, 0.005f);
        e6.setScale(1.5f);
        sparks.add(e6);
        ClampedBounce e7 = new ClampedBounce(spark, 0.12f, 0.1162f, -0.4f, -0.75f, 0.016f, -12f, 0.005f);
        e7.setScale(1.25f);
        sparks.add(e7);
        ClampedBounce e8 = new ClampedBounce(spark, 0.12f, 0.1162f, 0.07f, -0.6f, -0.015f, 9f, 0.005f);
        sparks.add(e8);
        ClampedBounce e9 = new ClampedBounce(spark, 0.12f, 0.1162f, 0.23f, -0.82f, -0.016f, 12f, 0.005f);
        e9.setScale(1.25f);
        sparks.add(e9);
        ClampedBounce e10 = new ClampedBounce(spark, 0.12f, 0.1162f, 0.5f, -0.68f, -0.014f, 15f, 0.005f);
        e10.setScale(1.15f);
        sparks.add(e10);
        ClampedBounce e11 = new ClampedBounce(spark, 0.12f, 0.1162f, 0.75f, -1.00f, 0.013f, -15f, 0.005f);
        e11.setScale(1.5f);
        sparks.add(e11);
        ClampedBounce e12 = new ClampedBounce(spark, 0.12f, 0.1162f, 1.05f, -0.75f, -0.014f, 15f, 0.005f);
        e12.setScale(1.15f);
        sparks.add(e12);
        ClampedBounce e13 = new ClampedBounce(spark, 0.12f, 0.1162f, -0.15f, -0.90f, -0.012f, 15f, 0.005f);
        sparks.add(e13);
    }

    /**
     * The overlay fills the whole view at z -1 and is drawn after the stencil test is turned off,
     * so it is never clipped by the mask.
     */
    private void buildOverlay() {
        final TextureInfo overlayTexture = programFactory.loadResource(R.drawable.f8_overlay);
        final TextureRegion textureRegion = new TextureRegion(
                overlayTexture.textureId,
                overlayTexture.width,
                overlayTexture.height,
                0, 0,
                overlayTexture.width, overlayTexture.height
        );
        final float spriteWidth = getViewWidth();
        final float spriteHeight = getViewHeight();

        overlay = new Sprite2(textureRegion, spriteWidth, spriteHeight);
        overlay.translate(0, 0, -1);
    }

    /**
     * Builds the front panel's ten animation frames from atlas offsets and starts it on the region
     * of the first frame.
     */
    private void buildFrontPanel(TextureInfo atlas) {
        int scale = atlas.scale;
        List<AnimatedSprite.Frame> frames = new ArrayList<>();
        frames.add(new AnimatedSprite.Frame(frames.size(), 178 / scale, 362 / scale));
        frames.add(new AnimatedSprite.Frame(frames.size(), 622 / scale, 196 / scale));
        frames.add(new AnimatedSprite.Frame(frames.size(), 444 / scale, 196 / scale));
        frames.add(new AnimatedSprite.Frame(frames.size(), 0 / scale, 362 / scale));
        frames.add(new AnimatedSprite.Frame(frames.size(), 356 / scale, 362 / scale));
        frames.add(new AnimatedSprite.Frame(frames.size(), 0 / scale, 528 / scale));
        frames.add(new AnimatedSprite.Frame(frames.size(), 712 / scale, 362 / scale));
        frames.add(new AnimatedSprite.Frame(frames.size(), 178 / scale, 528 / scale));
        frames.add(new AnimatedSprite.Frame(frames.size(), 534 / scale, 362 / scale));
        frames.add(new AnimatedSprite.Frame(frames.size(), 800 / scale, 196 / scale));

        // The first frame's offsets are already divided by the scale, and toTextureRegion divides
        // again, so they are passed multiplied back.
        final TextureRegion r1 = toTextureRegion(atlas, frames.get(0).x * scale, frames.get(0).y * scale, 178, 166);

        frontPanel = new FadingCurve(r1, frames, 0.2225f, 0.2075f, 0.2f);
    }

    /**
     * Builds the back panel the same way, from ten frames of 250 by 247.
     */
    private void buildBackPanel(TextureInfo atlas) {
        int scale = atlas.scale;
        List<AnimatedSprite.Frame> frames = new ArrayList<>();
        frames.add(new AnimatedSprite.Frame(frames.size(), 250 / scale, 1022 / scale));
        frames.add(new AnimatedSprite.Frame(frames.size(), 606 / scale, 528 / scale));
        frames.add(new AnimatedSprite.Frame(frames.size(), 356 / scale, 528 / scale));
        frames.add(new AnimatedSprite.Frame(frames.size(), 250 / scale, 775 / scale));
        frames.add(new AnimatedSprite.Frame(frames.size(), 500 / scale, 775 / scale));
        frames.add(new AnimatedSprite.Frame(frames.size(), 0 / scale, 775 / scale));
        frames.add(new AnimatedSprite.Frame(frames.size(), 750 / scale, 775 / scale));
        frames.add(new AnimatedSprite.Frame(frames.size(), 0 / scale, 1022 / scale));
        frames.add(new AnimatedSprite.Frame(frames.size(), 500 / scale, 1022 / scale));
        frames.add(new AnimatedSprite.Frame(frames.size(), 750 / scale, 1022 / scale));

        // With scale 2, the first frame 250,1022 becomes 125,511 and multiplies back to 250,1022;
        // the round trip gives the exact offsets only when the scale divides them.
        final TextureRegion r1 = toTextureRegion(atlas, frames.get(0).x * scale, frames.get(0).y * scale, 250, 247);

        backPanel = new BezierWander(r1, frames, 0.2225f, 0.2075f);
    }

    /**
     * Rebuilds all size-dependent state. The atlas must be loaded before any sprite cut from it,
     * and the bubble lists must exist before spawnBubbles calls removeAll and clear on them.
     */
    @Override
    protected void onSizeChanged(int width, int height) {
        // The atlas, mask and overlay of an earlier size are deleted before they are loaded again.
        if (atlas != null) {
            // This reads the previous mask and overlay sprites, so it must run before buildStencil
            // and buildOverlay replace them.
            glDeleteTextures(3, new int[]{atlas.textureId, stencil.getRegion().getTextureId(),
                    overlay.getRegion().getTextureId()}, 0);
        }
        // Fill background initially. The frame sprite is built once from it, so it is loaded only
        // while none is; releaseScene deletes it with the frame sprite.
        if (backdrop == null) {
            buildBackdrop();
        }
        // Build mid-section
        buildStencil();
        // Build front section
        buildOverlay();
        atlas = programFactory.loadResource(R.drawable.f8_atlas);
        buildSparks(atlas);
        // Sparks
        sparkBatch = new SpriteBatch(positionLoc, texCoordLoc, colorLoc);
        sparkBatch.setCapacity(sparks.size());
        sparkBatch.addAll(sparks);

        frontBatch = new SpriteBatch(positionLoc, texCoordLoc, colorLoc);
        backBatch = new SpriteBatch(positionLoc, texCoordLoc, colorLoc);
        buildGlow(atlas);
        backBatch.add(glow);
        buildRibbons(atlas, backBatch);
        // Both lists are fresh here, so the removeAll calls in spawnBubbles remove nothing on the
        // first wave after a resize.
        frontBubbles = new ArrayList<>();
        backBubbles = new ArrayList<>();
        // The first wave waits 2 s, which is 2,000,000,000 ns, before moving.
        timer = TimeUnit.MILLISECONDS.toNanos(2000);
        final int bubbleCount = spawnBubbles(atlas, frontBatch, backBatch);
        buildFrontPanel(atlas);
        buildBackPanel(atlas);

        // Front: 0+1+6+1 = 8, although only bubbles are added to it. Back: 4+6 = 10, for the glow,
        // three ribbons and up to six bubbles. Either batch can take a whole wave, because each
        // bubble goes to one side at random.
        frontBatch.setCapacity(0 + 1 + bubbleCount + 1);
        backBatch.setCapacity(4 + bubbleCount);
        frontFirst = true;
    }

    @Override
    public void drawFrame(long elapsedNanos, SurfaceTexture surface) {
        // Read once, so the back, spark and front sections agree within a frame.
        final boolean moving = cameraController.isObjectsEnabled();
        // Clearing the stencil each frame drops the last frame's mask before it is written again.
        glClear(GL_COLOR_BUFFER_BIT | GL_STENCIL_BUFFER_BIT);
        glUseProgram(mainProgram);
        drawFrameSprite();

        // Mark the frame area in the stencil buffer
        glEnable(GL_STENCIL_TEST);
        // With colour writes off, the mask changes only the stencil and never shows on screen.
        glColorMask(false, false, false, false);
        // Starts true and is cleared by any bubble that has not finished, across both the back and
        // front loops.
        boolean allArrived = true;
        // ALWAYS with REPLACE on a depth pass writes the reference 1 for every mask fragment that
        // is drawn.
        glStencilFunc(GL_ALWAYS, 1, 0xFF);
        glStencilOp(GL_KEEP, GL_KEEP, GL_REPLACE);

        glUseProgram(programId);
        stencil.draw(projTransLocation, projectionMatrix, positionLocation, texCoordLocation, colorLocation);

        // Draw only where the stencil was marked
        glColorMask(true, true, true, true);
        // From here, with the test on, fragments land only where the mask wrote 1.
        glStencilFunc(GL_EQUAL, 1, 0xFF);
        glStencilOp(GL_KEEP, GL_KEEP, GL_KEEP);

        if (moving) {
            // The back items are drawn with the test off so the mask does not clip them; the test
            // is turned back on at the end of this block, before the image.
            glDisable(GL_STENCIL_TEST);
            // BACK ITEMS
            glUseProgram(mainProgram);
            glBindTexture(GL_TEXTURE_2D, atlas.textureId);

            backBatch.draw(projTransLoc, projectionMatrix);

            for (TimedLerpMotion g : ribbons) g.advance(elapsedNanos);

            // Back bubbles update only when the countdown had already expired at this check. With
            // 10 ms left and 16 ms elapsed, the timer drops to -6 ms, the back bubbles skip this
            // frame and the front ones update below.
            if (timer > 0) {
                timer -= elapsedNanos;
            } else {
                for (BounceMotion sp : backBubbles) {
                    sp.update(elapsedNanos);
                    if (!sp.isFinished()) {
                        allArrived = false;
                    }
                }
            }

            glEnable(GL_STENCIL_TEST);
        }

        // Both the still image and the camera frame are drawn with the stencil test still on, so
        // either shows only inside the mask.
        if (source == SourceType.IMAGE) {
            glUseProgram(mainProgram);
            drawImageSprite();
        } else {
            drawCameraFrame(surface);
        }

        glDisable(GL_STENCIL_TEST);
        // MIDDLE ITEMS
        glUseProgram(mainProgram);
        overlay.draw(projTransLoc, projectionMatrix, positionLoc, texCoordLoc, colorLoc);

        glBindTexture(GL_TEXTURE_2D, atlas.textureId);
        // Sparks are drawn every frame but advanced only while objects are enabled, so otherwise
        // they hold still.
        sparkBatch.draw(projTransLoc, projectionMatrix);
        if (moving) {
            for (ClampedBounce e : sparks) e.advance(elapsedNanos);
        }

        // FRONT ITEMS
        if (moving) {
            // The glow was already drawn from the back batch this frame, so this advance shows on
            // the next frame.
            glow.advance(elapsedNanos);
            frontBatch.draw(projTransLoc, projectionMatrix);

            if (timer <= 0) {
                for (BounceMotion f : frontBubbles) {
                    f.update(elapsedNanos);
                    if (!f.isFinished()) {
                        allArrived = false;
                    }
                }
                // Once every bubble in both lists has finished, the next wave waits 5000 to 8000
                // ms, takes a new random side and replaces the current bubbles.
                if (allArrived) {
                    timer = TimeUnit.MILLISECONDS.toNanos(randomInt(5000, 8000));
                    fromRight = randomBoolean();
                    spawnBubbles(atlas, frontBatch, backBatch);
                }
            }

            // Panel
            if (backPanel.isPaused() && frontPanel.isPaused()) {
                synchronized (lock) {
                    if (frontFirst) {
                        frontPanel.setPaused(false);
                    } else {
                        backPanel.setPaused(false);
                    }
                    frontFirst = randomBoolean();
                }
            }

            // Each panel is drawn before it is updated, so a frame shows the previous update. The
            // back panel is drawn first, so the front panel covers it.
            backPanel.draw(projTransLoc, projectionMatrix, positionLoc, texCoordLoc, colorLoc);
            backPanel.update(elapsedNanos);
            frontPanel.draw(projTransLoc, projectionMatrix, positionLoc, texCoordLoc, colorLoc);
            frontPanel.update(elapsedNanos);
        }
    }

    @Override
    public void prepareScene() {
        super.prepareScene();

        // The program survives across prepareScene calls until releaseScene resets programId.
        if (programId == -1) {
            prepareStencilProgram();
        }
    }

    @Override
    public void releaseScene() {
        super.releaseScene();

        glDeleteProgram(programId);
        programId = -1;
        // The atlas exists only after onSizeChanged has run, so a release before any sizing skips
        // deleting the textures. The mask and overlay are loaded with it. The fields are cleared,
        // so a later setup loads the backdrop again and deletes nothing twice.
        if (atlas != null) {
            glDeleteTextures(3, new int[]{atlas.textureId, stencil.getRegion().getTextureId(),
                    overlay.getRegion().getTextureId()}, 0);
            checkGlError("Release " + getClass().getSimpleName());
            atlas = null;
        }
        // Clearing the backdrop makes onSizeChanged load it again.
        backdrop = null;
    }

    @Override
    protected TextureRegion createSourceRegion() {
        return this.backdrop;
    }

    /**
     * buildStencil also uses these ratios to size the mask sprite.
     */
    @Override
    protected float getWidthRatio() {
        return 0.8258f;
    }

    @Override
    protected float getHeightRatio() {
        return 0.44f;
    }

    /**
     * Fixed offsets; nothing in this class reads them.
     */
    @Override
    protected float getOffsetX() {
        return -0.01296f;
    }

    @Override
    protected float getOffsetY() {
        return 0.3314f;
    }
}
