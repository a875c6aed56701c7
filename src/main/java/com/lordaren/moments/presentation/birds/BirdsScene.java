/*
 * Renders the birds scene. A full-view background comes first, then the picture or camera frame
 * cut to a window by a stencil mask. An overlay or ripple effect goes on top, followed by a batch
 * of nine birds on Bezier paths. prepareScene builds the stencil shader program and the rippler,
 * setupScene and onSizeSet pass sizes to the rippler, and onSizeChanged loads the four textures
 * and builds the sprites that drawFrame uses. releaseScene deletes the program and textures and
 * leaves atlas null, so the next size change only loads.
 */
package com.lordaren.moments.presentation.birds;

import android.graphics.SurfaceTexture;
import android.opengl.GLES20;

import com.lordaren.moments.R;
import com.lordaren.moments.gl.GlUtil;
import com.lordaren.moments.graphics.TextureRegion;
import com.lordaren.moments.graphics.sprite.SpriteBatch;
import com.lordaren.moments.graphics.sprite.Sprite2;
import com.lordaren.moments.math.RandomUtil;
import com.lordaren.moments.presentation.Rippler;
import com.lordaren.moments.presentation.TextureInfo;
import com.lordaren.moments.presentation.scene.BaseRenderer;

import java.util.ArrayList;
import java.util.List;

public class BirdsScene extends BaseRenderer {
    /**
     * The same objects sit in birdBatch, which drawFrame draws before updating them.
     */
    private List<BezierSprite> birds;
    private TextureInfo atlas;
    private SpriteBatch birdBatch;
    /**
     * -1 marks that no stencil program exists. prepareScene builds one only in that case, and
     * releaseScene sets it back.
     */
    private int program = -1;
    private int projTransLocation = -1;
    private int positionLocation = -1;
    private int colorLocation = -1;
    private int texCoordLocation = -1;
    private Sprite2 background;
    /**
     * Quad whose drawn pixels set the stencil buffer to 1, marking where the picture may show.
     */
    private Sprite2 stencil;
    private Sprite2 overlay;
    private Rippler rippler;

    private BezierSprite createBird(TextureRegion region) {
        // Each bird waits 0 to 5 s before its first flight, so the birds don't launch together.
        float delay = RandomUtil.randomFloat(0f, 5.0f);
        BezierSprite sprite = new BezierSprite(region, 0.165f, 0.165f);
        sprite.setDelay(delay);
        return sprite;
    }

    /**
     * The background, overlay and stencil quads are sized from the view, so they are rebuilt on
     * each size change. The atlas must be loaded before createBirds cuts regions from it. The four
     * textures of an earlier size are deleted first.
     */
    @Override
    protected void onSizeChanged(int width, int height) {
        // atlas is null on the first size and after releaseScene, when there are no textures to
        // delete.
        if (atlas != null) {
            GLES20.glDeleteTextures(4, new int[]{atlas.textureId, background.getRegion().getTextureId(),
                    stencil.getRegion().getTextureId(), overlay.getRegion().getTextureId()}, 0);
        }
        createBackground();
        createOverlay();
        createStencil();
        atlas = programFactory.loadResource(R.drawable.f14_atlas);
        createBirds(atlas);
    }

    private void prepareStencilProgram() {
        program = programFactory.createProgramFromShaders(
                R.raw.vertex_shader,
                R.raw.stencil_fragment_shader);

        // The three vertex attributes are looked up and enabled once. stencil.draw receives these
        // locations instead of the main program's.
        positionLocation = GLES20.glGetAttribLocation(program, "a_position");
        GlUtil.checkLocation(positionLocation, "a_position");
        GLES20.glEnableVertexAttribArray(positionLocation);
        colorLocation = GLES20.glGetAttribLocation(program, "a_color");
        GlUtil.checkLocation(colorLocation, "a_color");
        GLES20.glEnableVertexAttribArray(colorLocation);
        texCoordLocation = GLES20.glGetAttribLocation(program, "a_texCoord");
        GlUtil.checkLocation(texCoordLocation, "a_texCoord");
        GLES20.glEnableVertexAttribArray(texCoordLocation);

        projTransLocation = GLES20.glGetUniformLocation(program, "u_projTrans");
        GlUtil.checkLocation(projTransLocation, "u_projTrans");
    }

    private void createStencil() {
        TextureInfo stencilTex = programFactory.loadResource(R.drawable.f14_stencil);
        TextureRegion region = new TextureRegion(stencilTex.textureId, stencilTex.width, stencilTex.height, 0, 0, stencilTex.width, stencilTex.height);
        // The view is scaled by 0.5879 by 0.6268 and shifted by the offsets below. The window
        // therefore covers only part of the view, unlike the full-view background and overlay.
        stencil = new Sprite2(region, getViewWidth() * getWidthRatio(), getViewHeight() * getHeightRatio());
        stencil.setPosition(getOffsetX(), getOffsetY(), -1);
    }

    private void createBirds(TextureInfo atlasTex) {
        // Four 120 by 120 frames lie side by side along the top of the atlas, at x = 0, 120, 240
        // and 360.
        TextureRegion big = toTextureRegion(atlasTex, 0, 0, 120, 120);
        TextureRegion middle = toTextureRegion(atlasTex, 120, 0, 120, 120);
        TextureRegion small = toTextureRegion(atlasTex, 240, 0, 120, 120);
        TextureRegion tiny = toTextureRegion(atlasTex, 360, 0, 120, 120);
        birds = new ArrayList<>();
        // Five big, two middle, one small and one tiny make nine birds, which is the batch
        // capacity set below.
        for (int i = 0; i < 5; ++i) {
            birds.add(createBird(big));
        }
        birds.add(createBird(middle));
        birds.add(createBird(middle));
        birds.add(createBird(small));
        birds.add(createBird(tiny));
        // The batch takes the main program's locations because drawFrame draws it with mainProgram
        // bound.
        birdBatch = new SpriteBatch(positionLoc, texCoordLoc, colorLoc);
        birdBatch.setCapacity(birds.size());
        birdBatch.addAll(birds);
    }

    private void createOverlay() {
        TextureInfo frameTex = programFactory.loadResource(R.drawable.f14_overlay);
        TextureRegion region = new TextureRegion(frameTex.textureId, frameTex.width, frameTex.height, 0, 0, frameTex.width, frameTex.height);
        overlay = new Sprite2(region, getViewWidth(), getViewHeight());
        overlay.setPosition(0f, 0f, -1);
    }

    private void createBackground() {
        TextureInfo bgTex = programFactory.loadResource(R.drawable.f14_background);
        TextureRegion region = new TextureRegion(bgTex.textureId, bgTex.width, bgTex.height, 0, 0, bgTex.width, bgTex.height);
        background = new Sprite2(region, getViewWidth(), getViewHeight());
        background.setPosition(0f, 0f, -1);
    }

    @Override
    public void drawFrame(long timeNs, SurfaceTexture texture) {
        // The stencil buffer is cleared with the color buffer, so the last frame's mask does not
        // carry over.
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_STENCIL_BUFFER_BIT);
        GLES20.glUseProgram(mainProgram);
        background.draw(projTransLoc, projectionMatrix, positionLoc, texCoordLoc, colorLoc);
        GLES20.glEnable(GLES20.GL_STENCIL_TEST);
        // Color writes are off, so the stencil quad leaves no visible pixels and only marks the
        // stencil buffer.
        GLES20.glColorMask(false, false, false, false);
        GLES20.glStencilFunc(GLES20.GL_ALWAYS, 1, 0xFF);
        GLES20.glStencilOp(GLES20.GL_KEEP, GLES20.GL_KEEP, GLES20.GL_REPLACE);  // write 1s where the stencil is drawn

        GLES20.glUseProgram(program);
        stencil.draw(projTransLocation, projectionMatrix, positionLocation, texCoordLocation, colorLocation);

        GLES20.glColorMask(true, true, true, true);
        GLES20.glStencilFunc(GLES20.GL_EQUAL, 1, 0xFF);
        GLES20.glStencilOp(GLES20.GL_KEEP, GLES20.GL_KEEP, GLES20.GL_KEEP);   // draw only where the stencil was written


        // Under GL_EQUAL 1, the picture or camera frame lands only inside the window the stencil
        // quad marked.
        if (source == SourceType.IMAGE) {
            GLES20.glUseProgram(mainProgram);
            drawImageSprite();
        } else {
            drawCameraFrame(texture);
        }
        // Stencil testing is turned off again, so the overlay or ripples are not limited to the
        // window.
        GLES20.glDisable(GLES20.GL_STENCIL_TEST);
        if (cameraController.isBackgroundEffectsEnabled()) {
            rippler.draw();
        } else {
            GLES20.glUseProgram(mainProgram);
            overlay.draw(projTransLoc, projectionMatrix, positionLoc, texCoordLoc, colorLoc);
        }

        if (cameraController.isObjectsEnabled()) {
            GLES20.glUseProgram(mainProgram);
            // The atlas is bound here because the batch draw is given only the projection.
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, atlas.textureId);
            birdBatch.draw(projTransLoc, projectionMatrix);
            // Birds move after drawing, so each new position shows in the next frame. Every bird
            // receives timeNs as the step it subtracts from its delay and multiplies into its
            // rates.
            for (BezierSprite bird : birds) {
                bird.update(timeNs);
            }
        }
    }

    @Override
    protected void onSizeSet(int width, int height) {
        super.onSizeSet(width, height);
        // The height maps are reset after the base class has taken the new size.
        rippler.resetHeightMaps();
    }

    @Override
    public void setupScene(TextureInfo tex, int width, int height) {
        super.setupScene(tex, width, height);
        // This relies on prepareScene having created rippler. The rippler is given the same
        // overlay drawable that the overlay sprite shows.
        rippler.initialize(width, height, R.drawable.f14_overlay);
    }

    @Override
    public void prepareScene() {
        super.prepareScene();
        // The program survives repeated prepares; only releaseScene sets it back to -1.
        if (program == -1) {
            prepareStencilProgram();
        }
        // A new Rippler is made on every prepare and is handed the program factory.
        rippler = new Rippler();
        rippler.setResourceManager(programFactory);
    }

    @Override
    public void releaseScene() {
        super.releaseScene();
        GLES20.glDeleteProgram(program);
        program = -1;
        rippler.releaseProgram();
        // The background, mask and overlay are loaded with the atlas. The field is cleared, so a
        // later size change does not delete them again.
        if (atlas != null) {
            GLES20.glDeleteTextures(4, new int[]{atlas.textureId, background.getRegion().getTextureId(),
                    stencil.getRegion().getTextureId(), overlay.getRegion().getTextureId()}, 0);
            GlUtil.checkGlError("Delete birds");
            atlas = null;
        }
    }

    @Override
    protected float getWidthRatio() {
        // Stencil width as a fraction of the view: a view width of 1000 gives a window 587.9 wide.
        return 0.5879F;
    }

    @Override
    protected float getHeightRatio() {
        return 0.6268F;
    }

    @Override
    protected float getOffsetX() {
        // createStencil uses this as the window's x position; the y position comes from
        // getOffsetY, 0.0220.
        return 0.0290f;
    }

    @Override
    protected float getOffsetY() {
        return 0.0220f;
    }

    @Override
    public boolean isReadyForCamera() {
        return true;
    }
}
