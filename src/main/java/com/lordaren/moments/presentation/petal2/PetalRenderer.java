/*
 * Renders a background image or camera feed, a ripple or frame overlay on it, and three animated
 * object kinds cut from one atlas texture: a fading ripple sprite, twelve petals falling from both
 * sides, and a frame-animated sprite crossing the view. prepareScene creates the Rippler that
 * setupScene, onSizeSet and drawFrame use, so it must run first. onSizeChanged reloads the atlas
 * and rebuilds every object that drawFrame draws, and releaseScene frees the atlas.
 */
package com.lordaren.moments.presentation.petal2;

import android.graphics.PointF;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.util.Pair;

import com.lordaren.moments.R;
import com.lordaren.moments.gl.GlUtil;
import com.lordaren.moments.graphics.AnimatedSprite.Frame;
import com.lordaren.moments.graphics.TextureRegion;
import com.lordaren.moments.graphics.sprite.SpriteBatch;
import com.lordaren.moments.presentation.Rippler;
import com.lordaren.moments.presentation.TextureInfo;
import com.lordaren.moments.presentation.scene.BaseRenderer;

import java.util.ArrayList;
import java.util.List;

public class PetalRenderer extends BaseRenderer {

    private TextureInfo atlas;

    // 批量绘制飘落的花瓣
    private SpriteBatch batch;
    private List<PetalPath> petals;

    private SwayPath swayPath;

// 水波效果
    private Rippler rippler;
    private FadeRipple fadeRipple;
    @Override
    protected TextureRegion createSourceRegion() {
        TextureInfo image = programFactory.loadResource(R.drawable.f7);
        return new TextureRegion(image.textureId, image.width, image.height, 0, 0, image.width, image.height);
    }

    @Override
    protected void onSizeChanged(int width, int height) {
        // The atlas of an earlier size is deleted first.
        if (atlas != null) {
            GLES20.glDeleteTextures(1, new int[]{atlas.textureId}, 0);
        }
        atlas = programFactory.loadResource(R.drawable.f7_atlas);

        // Atlas regions sit side by side along the top row, each x being the previous x plus its
        // width: 0+157=157, 157+100=257, up to 682+60=742 where the sway frames begin.
        TextureRegion fadeRegion = toTextureRegion(atlas, 0, 0, 157, 150);
        // Sizes are pixel sizes divided by 800: 157/800 = 0.19625 and 150/800 = 0.1875; the petal
        // sizes follow the same rule, e.g. 110/800 = 0.1375.
        fadeRipple = new FadeRipple(fadeRegion, 0.1962f, 0.1875f);

        List<Pair<TextureRegion, PointF>> p = new ArrayList<>();
        p.add(new Pair<>(toTextureRegion(atlas, 157, 0, 100, 100), new PointF(0.125f, 0.125f) ) );
        p.add(new Pair<>(toTextureRegion(atlas, 257, 0, 110, 199), new PointF(0.1375f, 0.2487f) ) );
        p.add(new Pair<>(toTextureRegion(atlas, 367, 0, 120, 175), new PointF(0.15f, 0.2187f) ) );
        p.add(new Pair<>(toTextureRegion(atlas, 487, 0, 130, 137), new PointF(0.1625f, 0.1712f) ) );
        p.add(new Pair<>(toTextureRegion(atlas, 617, 0, 65, 220),  new PointF(0.0812f, 0.275f) ) );
        p.add(new Pair<>(toTextureRegion(atlas, 682, 0, 60, 194), new PointF(0.075f, 0.2425f) ) );
        petals = new ArrayList<>();
        // Left petals start at 0, 530, ..., 2650 ms; the right loop reuses the same regions and
        // delays, so each shape falls from both sides at once.
        long deltaDelay = 0;
        for (int i = 0; i < 6; i++) {
            Pair<TextureRegion, PointF> item = p.get(i);
            PetalPath petal = new PetalPath(item.first, item.second.x, item.second.y, true);
            petal.setDelay(deltaDelay);
            deltaDelay += 530;
            petals.add(petal);
        }

        deltaDelay = 0;
        for (int i = 0; i < 6; i++) {
            Pair<TextureRegion, PointF> item = p.get(i);
            PetalPath petal = new PetalPath(item.first, item.second.x, item.second.y, false);
            petal.setDelay(deltaDelay);
            deltaDelay += 530;
            petals.add(petal);
        }

        batch = new SpriteBatch(positionLoc, texCoordLoc, colorLoc);
        // The capacity has to cover all twelve petals passed to addAll.
        batch.setCapacity(petals.size());
        batch.addAll(petals);

        List<Frame> frames = new ArrayList<>();
        // Frames step 320 pixels apart, the width of swayRegion, take their index from
        // frames.size(), and have their offsets divided by atlas.scale.
        frames.add(new Frame(frames.size(), 742 / atlas.scale, 0 / atlas.scale));
        frames.add(new Frame(frames.size(), 1062 / atlas.scale, 0 / atlas.scale));
        frames.add(new Frame(frames.size(), 1382 / atlas.scale, 0 / atlas.scale));
        frames.add(new Frame(frames.size(), 1702 / atlas.scale, 0 / atlas.scale));
        TextureRegion swayRegion = toTextureRegion(atlas, 742, 0, 320, 291);
        // 0.4 and 0.3637 match the 320 x 291 region under the same divisor of 800.
        swayPath = new SwayPath(swayRegion, frames, 0.4f, 0.3637f);
    }

    /**
     * These ratios and offsets are fixed layout values handed to BaseRenderer.
     */
    @Override
    protected float getWidthRatio() {
        return 0.8444f;
    }

    @Override
    protected float getHeightRatio() {
        return 0.8222f;
    }

    @Override
    protected float getOffsetX() {
        return 0;
    }

    @Override
    protected float getOffsetY() {
        return -0.037f;
    }

    @Override
    public boolean isReadyForCamera() {
        return true;
    }


    @Override
    public void drawFrame(long mFrameTimeNanos, SurfaceTexture mSurfaceTexture) {
        // Layers are drawn back to front: background, then the ripple or frame overlay, then the
        // objects.
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

        if (source == SourceType.CAMERA) {
            drawCameraFrame(mSurfaceTexture);
        } else {
            // Draw texture
            GLES20.glUseProgram(mainProgram);
            drawImageSprite();
        }

        if (cameraController.isBackgroundEffectsEnabled()) {
            rippler.draw();
        } else {
// Draw texture
            GLES20.glUseProgram(mainProgram);
            drawFrameSprite();
        }


        if (cameraController.isObjectsEnabled()) {
// 绘制叶子
            GLES20.glUseProgram(mainProgram);
            fadeRipple.draw(projTransLoc, projectionMatrix, positionLoc, texCoordLoc, colorLoc);
            // Each object is drawn before it is advanced, so a state change shows on the next
            // frame; mFrameTimeNanos is the dm that every update scales by.
            fadeRipple.advance(mFrameTimeNanos);

            // batch.draw takes no texture argument, so the atlas is bound here first.
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, atlas.textureId);

            batch.draw(projTransLoc, projectionMatrix);
            for (PetalPath petal : petals) {
                petal.advance(mFrameTimeNanos);
            }


            swayPath.draw(projTransLoc, projectionMatrix, positionLoc, texCoordLoc, colorLoc);
            swayPath.update(mFrameTimeNanos);
        }

    }

    @Override
    protected void onSizeSet(int screenWidth, int screenHeight) {
        super.onSizeSet(screenWidth, screenHeight);
        rippler.resetHeightMaps();
    }

    @Override
    public void setupScene(TextureInfo textureInfo, int width, int height) {
        super.setupScene(textureInfo, width, height);
        // The ripple is initialized with the same f7 image that createSourceRegion loads.
        rippler.initialize(width, height, R.drawable.f7);

    }

    @Override
    public void prepareScene() {
        super.prepareScene();
        rippler = new Rippler();
        rippler.setResourceManager(programFactory);

    }

    @Override
    public void releaseScene() {
        super.releaseScene();
        rippler.releaseProgram();

        // atlas is assigned only in onSizeChanged. It is cleared, so a later size change does not
        // delete it again.
        if (atlas != null) {
            GLES20.glDeleteTextures(1, new int[]{atlas.textureId}, 0);
            GlUtil.checkGlError("Delete texture");
            atlas = null;
        }
    }
}
