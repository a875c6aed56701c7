/*
 * Renders the sparkle scene over a camera or image source with GLES20: two curve sprites, two
 * blink controllers and 120 floating particles, all cut from one atlas texture. onSizeChanged
 * loads that atlas and builds the blinkers, curves and a two-sprite batch; onSizeSet builds the
 * particles and their batch. Each drawFrame draws the source, then the curves in their second
 * half, the frame sprite, the blinkers, the curves in their first half and the particles. Each
 * object is updated right after it is drawn, with curves and particles gated by the controller's
 * objects and background-effects flags. releaseScene deletes the atlas and releases both batches.
 */
package com.lordaren.moments.presentation.effect.sparkle;

import android.graphics.PointF;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.util.Pair;

import com.lordaren.moments.R;
import com.lordaren.moments.gl.GlUtil;
import com.lordaren.moments.graphics.AnimatedSprite.Frame;
import com.lordaren.moments.graphics.TextureRegion;
import com.lordaren.moments.graphics.sprite.SpriteBatch;
import com.lordaren.moments.presentation.TextureInfo;
import com.lordaren.moments.presentation.scene.BaseRenderer;
import com.lordaren.moments.math.RandomUtil;

import java.util.ArrayList;
import java.util.List;

public class MomentsEffectView extends BaseRenderer {

    private TextureInfo texture;
    private BlinkController leftBlink;
    private BlinkController rightBlink;
    private FallingCurve topCurve;
    private RisingCurve bottomCurve;

    private List<FloatingParticle> particles;
    private SpriteBatch particleBatch;
    private SpriteBatch blinkBatch;

    /**
     * Both controllers get the same random on (5 to 8 s) and off (3.5 to 6 s) durations, so
     * controllers started together keep equal timing. Each controller reads the values when it
     * next enters a hold.
     */
    private void randomizeBlinkDurations() {
        long offMillis = RandomUtil.randomInt(3500, 6000);
        long onMillis = RandomUtil.randomInt(5000, 8000);
        leftBlink.setOnDuration(onMillis);
        leftBlink.setOffDuration(offMillis);
        rightBlink.setOnDuration(onMillis);
        rightBlink.setOffDuration(offMillis);
    }

    private void createParticles(TextureInfo textureInfo) {
        List<Pair<TextureRegion, PointF>> regions = new ArrayList<>(6);
        // Each entry pairs an atlas region with that sprite's width and height in scene units.
        regions.add(new Pair<>(toTextureRegion(textureInfo, 500, 1062, 50, 71), new PointF(0.0625f, 0.0887f)));
        regions.add(new Pair<>(toTextureRegion(textureInfo, 550, 1062, 50, 63), new PointF(0.0625f, 0.0787f)));
        regions.add(new Pair<>(toTextureRegion(textureInfo, 600, 1062, 50, 69), new PointF(0.0625f, 0.0862f)));
        regions.add(new Pair<>(toTextureRegion(textureInfo, 650, 1062, 50, 63), new PointF(0.0625f, 0.0787f)));
        regions.add(new Pair<>(toTextureRegion(textureInfo, 700, 1062, 50, 67), new PointF(0.0625f, 0.0887f)));

        final int size = 120;
        particles = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            // Each particle takes a random one of the five regions, and the first 80 also rotate
            // about X and Y.
            Pair<TextureRegion, PointF> sprite = regions.get(RandomUtil.randomInt(0, regions.size()));
            TextureRegion region = sprite.first;
            float width = sprite.second.x;
            float height = sprite.second.y;
            particles.add(new FloatingParticle(region, width, height, i < 80));
        }
    }

    private void createBlinkers(TextureInfo texture) {
        int scale = this.texture.scale;
        // Frame coordinates are atlas pixels divided by the texture's scale; the regions below
        // multiply them back.
        Frame off = new Frame(0, 0 / scale, 147 / scale);
        Frame on = new Frame(1, 420 / scale, 147 / scale);
        float blinkSize = 0.525f;
        // Each controller moves the region it is given, so each gets its own region object.
        TextureRegion region1 = toTextureRegion(texture, on.x * scale, on.y * scale, 420, 421);
        TextureRegion region2 = toTextureRegion(texture, on.x * scale, on.y * scale, 420, 421);
        leftBlink = new BlinkController(region1, blinkSize, 0.5262f, -0.80f, 0.7369f, on, off);
        rightBlink = new BlinkController(region2, blinkSize, 0.5262f, 0.77f, 0.7369f, on, off);
        // Blinkers start enabled only when the objects flag is set; onOrientationChanged later
        // follows the front flag instead.
        leftBlink.setEnabled(cameraController.isObjectsEnabled());
        rightBlink.setEnabled(cameraController.isObjectsEnabled());
        randomizeBlinkDurations();
    }

    private void createBottomCurve(TextureInfo texture) {
        final int scale = texture.scale;
        List<Frame> frames = new ArrayList<>();
        // Four frames in one row, 155 atlas pixels apart, matching the 155 by 147 region.
        frames.add(new Frame(frames.size(), 0 / scale, 0 / scale));
        frames.add(new Frame(frames.size(), 155 / scale, 0 / scale));
        frames.add(new Frame(frames.size(), 310 / scale, 0 / scale));
        frames.add(new Frame(frames.size(), 465 / scale, 0 / scale));

        TextureRegion region = toTextureRegion(texture, 0, 0, 155, 147);
        bottomCurve = new RisingCurve(region, frames, 0.1937f, 0.1837f);
    }

    private void createTopCurve(TextureInfo texture) {
        int scale = texture.scale;
        List<Frame> frames = new ArrayList<>();
        // Ten frames in 250-pixel steps, four per row over three rows, for a 250 by 247 region.
        frames.add(new Frame(frames.size(), 0 / scale, 568 / scale));
        frames.add(new Frame(frames.size(), 250 / scale, 568 / scale));
        frames.add(new Frame(frames.size(), 500 / scale, 568 / scale));
        frames.add(new Frame(frames.size(), 750 / scale, 568 / scale));
        frames.add(new Frame(frames.size(), 0 / scale, 815 / scale));
        frames.add(new Frame(frames.size(), 250 / scale, 815 / scale));
        frames.add(new Frame(frames.size(), 500 / scale, 815 / scale));
        frames.add(new Frame(frames.size(), 750 / scale, 815 / scale));
        frames.add(new Frame(frames.size(), 0 / scale, 1062 / scale));
        frames.add(new Frame(frames.size(), 250 / scale, 1062 / scale));

        TextureRegion region = toTextureRegion(this.texture, 0, 568, 250, 247);
        topCurve = new FallingCurve(region, frames, 0.2812f, 0.2778f);
    }

    @Override
    protected float getWidthRatio() {
        return 0.6277f;
    }

    @Override
    protected float getHeightRatio() {
        return 0.6342f;
    }

    @Override
    protected float getOffsetX() {
        return 0;
    }

    @Override
    protected float getOffsetY() {
        return 0.031f;
    }

    /**
     * Loads the atlas that createParticles in onSizeSet also reads, deleting the previous one.
     */
    @Override
    protected void onSizeChanged(int width, int height) {
        if (texture != null) {
            // Deletes the atlas from an earlier size change, so each rebuild holds one copy.
            GLES20.glDeleteTextures(1, new int[]{texture.textureId}, 0);
        }
        texture = programFactory.loadResource(R.drawable.f2_atlas);
        createBlinkers(texture);
        createTopCurve(texture);
        createBottomCurve(texture);

        blinkBatch = new SpriteBatch(positionLoc, texCoordLoc, colorLoc);
        // This batch holds only the two blinkers; the particles get their own batch in onSizeSet.
        blinkBatch.setCapacity(2);
        blinkBatch.add(leftBlink);
        blinkBatch.add(rightBlink);
    }

    @Override
    protected void onSizeSet(int width, int height) {
        createParticles(texture);
        particleBatch = new SpriteBatch(positionLoc, texCoordLoc, colorLoc);
        particleBatch.setCapacity(particles.size());
        particleBatch.addAll(particles);
    }

    @Override
    protected TextureRegion createSourceRegion() {
        TextureInfo sourceTexture = programFactory.loadResource(R.drawable.f2);
        return new TextureRegion(sourceTexture.textureId, sourceTexture.width, sourceTexture.height,
                0, 0, sourceTexture.width, sourceTexture.height);
    }

    @Override
    public void drawFrame(long dt, SurfaceTexture surface) {
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

        if (source == SourceType.CAMERA) {
            drawCameraFrame(surface);
        }
        GLES20.glUseProgram(mainProgram);

        if (source == SourceType.IMAGE) {
            drawImageSprite();
        }
        if (cameraController.isObjectsEnabled()) {
            // Curves past their midpoint are drawn behind the frame
            GLES20.glUseProgram(mainProgram);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture.textureId);
            // Draw comes before update, so each sprite appears where the previous frame left it.
            // Because update may wrap progress back to 0, a curve handled here can also pass the
            // first-half check after the frame sprite in the same frame.
            if (!topCurve.isInFirstHalf()) {
                topCurve.draw(projTransLoc, projectionMatrix, positionLoc, texCoordLoc, colorLoc);
                topCurve.update(dt);
            }
            if (!bottomCurve.isInFirstHalf()) {
                bottomCurve.draw(projTransLoc, projectionMatrix, positionLoc, texCoordLoc, colorLoc);
                bottomCurve.update(dt);
            }
        }
        drawFrameSprite();
        GLES20.glUseProgram(mainProgram);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture.textureId);
        // Blinkers are drawn after the frame sprite, so they sit on top of it.
        blinkBatch.draw(projTransLoc, projectionMatrix);

        leftBlink.update(dt);
        rightBlink.update(dt);
        if (cameraController.isObjectsEnabled()) {
            // isOn is a one-update pulse when a controller leaves its off hold, so each on-cycle
            // gets fresh durations, and the hold that follows uses the new on duration.
            if (leftBlink.isOn() && rightBlink.isOn()) {
                randomizeBlinkDurations();
            }
            if (topCurve.isInFirstHalf()) {
                topCurve.draw(projTransLoc, projectionMatrix, positionLoc, texCoordLoc, colorLoc);
                topCurve.update(dt);
            }
            if (bottomCurve.isInFirstHalf()) {
                bottomCurve.draw(projTransLoc, projectionMatrix, positionLoc, texCoordLoc, colorLoc);
                bottomCurve.update(dt);
            }
        }
        if (cameraController.isBackgroundEffectsEnabled()) {
            // Draw floating particles
            GLES20.glUseProgram(mainProgram);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture.textureId);
            // Particles are drawn and updated only while the background-effects flag is set, so
            // they pause while it is off.
            particleBatch.draw(projTransLoc, projectionMatrix);
            for (FloatingParticle particle : particles) {
                particle.update(dt);
            }
        }
    }

    @Override
    public void onOrientationChanged(boolean front) {
        super.onOrientationChanged(front);
        // Blinkers follow the front flag here regardless of the objects flag; a disabled
        // controller shows its off frame and stops updating.
        leftBlink.setEnabled(front);
        rightBlink.setEnabled(front);
    }

    @Override
    public boolean isReadyForCamera() {
        return true;
    }

    @Override
    public void releaseScene() {
        super.releaseScene();
        // Nulling texture keeps onSizeChanged from deleting the same id again.
        if (texture != null) {
            int[] texToDelete = new int[1];
            texToDelete[0] = texture.textureId;
            GLES20.glDeleteTextures(1, texToDelete, 0);
            GlUtil.checkGlError("Delete textures");
            texture = null;
        }
        if (blinkBatch != null) {
            blinkBatch.release();
        }
        // particleBatch exists whenever particles does, since onSizeSet creates both together.
        if (particles != null) {
            particleBatch.release();
            particleBatch = null;
        }
    }
}
