/*
 * Draws a layered scene in drawFrame(). First comes a full-view background, then a mask written
 * only into the stencil buffer, then particles, stars and orbiting sprites from one atlas below
 * and above an overlay, and last the image or camera source clipped to the mask. onSizeChanged()
 * must run before drawing, since it loads the four textures and builds the meshes and three
 * batches. prepareScene() compiles a separate stencil shader once, and releaseScene() frees that
 * shader and the textures. Particles and sprites advance each frame by the elapsed nanoseconds.
 */
package com.lordaren.moments.presentation.particle;

import android.graphics.PointF;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.util.Pair;

import com.lordaren.moments.R;
import com.lordaren.moments.gl.GlUtil;
import com.lordaren.moments.graphics.TextureRegion;
import com.lordaren.moments.graphics.sprite.Sprite;
import com.lordaren.moments.graphics.sprite.Sprite2;
import com.lordaren.moments.graphics.sprite.SpriteBatch;
import com.lordaren.moments.presentation.TextureInfo;
import com.lordaren.moments.presentation.scene.BaseRenderer;
import com.lordaren.moments.presentation.scene.CurveFadeAnimation;
import com.lordaren.moments.math.RandomUtil;

import java.util.ArrayList;
import java.util.List;

public class StencilOverlayRenderer extends BaseRenderer {

    /**
     * -1 marks the stencil program as not built; prepareScene() builds it only then, and
     * releaseScene() sets it back.
     */
    private int shaderProgram = -1;

    /**
     * Locations in the stencil program, used only to draw stencilMesh; the other meshes and
     * batches use the base class's locations for mainProgram.
     */
    private int projTransLocation = -1;
    private int positionLocation = -1;
    private int colorLocation = -1;
    private int texCoordLocation = -1;

    private Sprite2 backgroundMesh;
    private Sprite2 overlayMesh;
    private Sprite2 stencilMesh;
    /**
     * In drawFrame() backBatch is drawn above the overlay and frontBatch below it; orbitBatch
     * holds the five orbiting sprites.
     */
    private SpriteBatch frontBatch;
    private SpriteBatch backBatch;
    private SpriteBatch orbitBatch;

    /**
     * Non-null only between onSizeChanged() and releaseScene(); both use it to tell whether the
     * four textures are loaded and need deleting.
     */
    private TextureInfo atlasTexture;
    private List<CurveFadeAnimation> particles;
    private List<DriftingParticle> drifters;
    private List<OrbitingSprite> orbitingSprites;

    private List<DriftingParticle> createDrifters(Pair<TextureRegion, PointF> pair, int count) {
        final List<DriftingParticle> result = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            // pair.second's x and y become the constructor's distance and size; every star in the
            // list shares the one atlas region.
            DriftingParticle particle = new DriftingParticle(pair.first, pair.second.x, pair.second.y);
            //TODO refactor this magic constants
            particle.setSpeedRange(0.05f, 0.085f);
            // Drifters get a delay of 7000–9000 ms, longer than plain particles at 3000–5000.
            particle.setDelay(RandomUtil.randomInt(7000, 9000));
            result.add(particle);
        }
        return result;
    }

    /**
     * Like createDrifters() but with plain CurveFadeAnimation and a caller-given scale, which is 1
     * for every call here.
     */
    private List<CurveFadeAnimation> createParticles(Pair<TextureRegion, PointF> pair, int count, float scale) {
        final List<CurveFadeAnimation> result = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            CurveFadeAnimation particle = new CurveFadeAnimation(pair.first, pair.second.x, pair.second.y);
            particle.setScale(scale);
            //TODO refactor this magic constants
            particle.setSpeedRange(0.05f, 0.085f);
            particle.setDelay(RandomUtil.randomInt(3000, 5000));
            result.add(particle);
        }
        return result;
    }

    private void prepareStencilProgram() {
        shaderProgram = programFactory.createProgramFromShaders(R.raw.vertex_shader, R.raw.stencil_fragment_shader);

        positionLocation = GLES20.glGetAttribLocation(shaderProgram, "a_position");
        GlUtil.checkLocation(positionLocation, "a_position");
        // The attribute arrays are enabled once, when the program is built, not on every draw.
        GLES20.glEnableVertexAttribArray(positionLocation);

        colorLocation = GLES20.glGetAttribLocation(shaderProgram, "a_color");
        GlUtil.checkLocation(colorLocation, "a_color");
        GLES20.glEnableVertexAttribArray(colorLocation);

        texCoordLocation = GLES20.glGetAttribLocation(shaderProgram, "a_texCoord");
        GlUtil.checkLocation(texCoordLocation, "a_texCoord");
        GLES20.glEnableVertexAttribArray(texCoordLocation);

        projTransLocation = GLES20.glGetUniformLocation(shaderProgram, "u_projTrans");
        GlUtil.checkLocation(projTransLocation, "u_projTrans");
    }

    private void createBackground() {
        TextureInfo info = programFactory.loadResource(R.drawable.f17);
        int textureW = info.width;
        int textureH = info.height;
        // The region spans the whole texture and the mesh the whole view, so the image is
        // stretched to the view's shape.
        TextureRegion region = new TextureRegion(info.textureId, textureW, textureH, 0, 0, textureW, textureH);
        backgroundMesh = new Sprite2(region, getViewWidth(), getViewHeight());
        backgroundMesh.setPosition(0, 0, -1f);
    }

    private void createStencil() {
        TextureInfo info = programFactory.loadResource(R.drawable.f17_stencil);
        int textureW = info.width;
        int textureH = info.height;
        TextureRegion region = new TextureRegion(info.textureId, textureW, textureH, 0, 0, textureW, textureH);
        // The mask covers 0.453 of the view each way; e.g. a 1080 by 1920 view gives a 489.24 by
        // 869.76 mask.
        float width = getViewWidth() * getWidthRatio();
        float height = getViewHeight() * getHeightRatio();
        stencilMesh = new Sprite2(region, width, height);
        stencilMesh.setPosition(getOffsetX(), getOffsetY(), -1f);
    }

    private void createOverlay() {
        TextureInfo info = programFactory.loadResource(R.drawable.f17_overlay);
        int textureW = info.width;
        int textureH = info.height;
        TextureRegion region = new TextureRegion(info.textureId, textureW, textureH, 0, 0, textureW, textureH);
        float width = getViewWidth();
        float height = getViewHeight();
        overlayMesh = new Sprite2(region, width, height);
        overlayMesh.setPosition(0, 0, -1f);
    }

    @Override
    protected void onSizeChanged(int width, int height) {
        // The four textures of an earlier size are deleted before they are loaded again.
        if (atlasTexture != null) {
            // The old ids are read from the existing meshes before the three create calls below
            // replace them.
            GLES20.glDeleteTextures(4, new int[]{atlasTexture.textureId, backgroundMesh.getRegion().getTextureId(),
                    stencilMesh.getRegion().getTextureId(), overlayMesh.getRegion().getTextureId()}, 0);
        }
        createBackground();
        createStencil();
        createOverlay();

        // Every particle, star and orbit region below is cut from this atlas.
        atlasTexture = programFactory.loadResource(R.drawable.f17_atlas);

        //TODO refactor start particle coordinates
        final Pair<TextureRegion, PointF> blue = new Pair<>(toTextureRegion(atlasTexture, 0, 90 + 543, 89, 91), new PointF(0.1112f, 0.1137f));
        final Pair<TextureRegion, PointF> red = new Pair<>(toTextureRegion(atlasTexture, 89, 90 + 543, 89, 91), new PointF(0.1112f, 0.1137f));
        final Pair<TextureRegion, PointF> purple = new Pair<>(toTextureRegion(atlasTexture, 178, 90 + 543, 67, 68), new PointF(0.0837f, 0.0850f));
        final Pair<TextureRegion, PointF> yellow = new Pair<>(toTextureRegion(atlasTexture, 245, 90 + 543, 67, 67), new PointF(0.0837f, 0.0837f));
        final Pair<TextureRegion, PointF> star1 = new Pair<>(toTextureRegion(atlasTexture, 0, 0, 133, 133), new PointF(0.1662f, 0.1662f));
        final Pair<TextureRegion, PointF> star2 = new Pair<>(toTextureRegion(atlasTexture, 133, 0, 133, 133), new PointF(0.1662f, 0.1662f));
        final Pair<TextureRegion, PointF> star3 = new Pair<>(toTextureRegion(atlasTexture, 266, 0, 133, 133), new PointF(0.1662f, 0.1662f));

        // 150 particles in order: 50 blue, 50 red, 25 purple and 25 yellow; this order decides
        // which ones land in backBatch.
        particles = new ArrayList<>();
        particles.addAll(createParticles(blue, 50, 1f));
        particles.addAll(createParticles(red, 50, 1f));
        particles.addAll(createParticles(purple, 25, 1f));
        particles.addAll(createParticles(yellow, 25, 1f));

        // 90 stars, 30 per region, in order star1, star2, star3.
        drifters = new ArrayList<>();
        drifters.addAll(createDrifters(star1, 30));
        drifters.addAll(createDrifters(star2, 30));
        drifters.addAll(createDrifters(star3, 30));

        //TODO refactor start particle coordinates
        orbitingSprites = new ArrayList<>();
        // Eight candidate positions share one 500 by 500 region; each sprite is 0.625 square,
        // scaled by 0.75.
        final TextureRegion orbitRegion = toTextureRegion(atlasTexture, 0, 133, 500, 500);
        List<Sprite> orbitGroup = new ArrayList<>();
        orbitGroup.add(new OrbitingSprite(orbitRegion, 0.625f, 0.625f, 0.28f, +0.79f));
        orbitGroup.get(orbitGroup.size() - 1).setScale(0.75f);
        orbitGroup.add(new OrbitingSprite(orbitRegion, 0.625f, 0.625f, -0.24f, +0.79f));
        orbitGroup.get(orbitGroup.size() - 1).setScale(0.75f);
        orbitGroup.add(new OrbitingSprite(orbitRegion, 0.625f, 0.625f, -0.64f, +0.38f));
        orbitGroup.get(orbitGroup.size() - 1).setScale(0.75f);
        orbitGroup.add(new OrbitingSprite(orbitRegion, 0.625f, 0.625f, -0.64f, -0.13f));
        orbitGroup.get(orbitGroup.size() - 1).setScale(0.75f);
        orbitGroup.add(new OrbitingSprite(orbitRegion, 0.625f, 0.625f, -0.23f, -0.52f));
        orbitGroup.get(orbitGroup.size() - 1).setScale(0.75f);
        orbitGroup.add(new OrbitingSprite(orbitRegion, 0.625f, 0.625f, +0.27f, -0.52f));
        orbitGroup.get(orbitGroup.size() - 1).setScale(0.75f);
        orbitGroup.add(new OrbitingSprite(orbitRegion, 0.625f, 0.625f, +0.68f, -0.13f));
        orbitGroup.get(orbitGroup.size() - 1).setScale(0.75f);
        orbitGroup.add(new OrbitingSprite(orbitRegion, 0.625f, 0.625f, +0.68f, +0.38f));
        orbitGroup.get(orbitGroup.size() - 1).setScale(0.75f);
        // only 5 of the 8 positions are used, picked at random
        for (int i = 0; i < 5; i++) {
            // The picked sprite is removed, so no position repeats and the list shrinks from 8 to
            // 3. Each element is an OrbitingSprite, so the cast holds.
            Sprite sprite = orbitGroup.get(RandomUtil.randomInt(orbitGroup.size()));
            orbitGroup.remove(sprite);
            orbitingSprites.add((OrbitingSprite) sprite);
        }
        orbitBatch = new SpriteBatch(positionLoc, texCoordLoc, colorLoc);
        orbitBatch.setCapacity(orbitingSprites.size());
        orbitBatch.addAll(orbitingSprites);

        // backBatch takes the first 40 particles (all blue) and the first 12 stars (all star1), 52
        // in all. The loops use the literals 40 and 12, so those must change together with these
        // values.
        int front = 40, back = 12;
        backBatch = new SpriteBatch(positionLoc, texCoordLoc, colorLoc);
        backBatch.setCapacity(front + back);
        for (int i = 0; i < 40; i++) {
            backBatch.add(particles.get(i));
        }
        for (int i = 0; i < 12; i++) {
            backBatch.add(drifters.get(i));
        }

        // The two variables are reused as the remaining counts: 150 − 40 = 110 particles and 90 −
        // 12 = 78 stars. frontBatch thus holds 188, and each sprite is in exactly one batch.
        front = particles.size() - front;
        back = drifters.size() - back;
        frontBatch = new SpriteBatch(positionLoc, texCoordLoc, colorLoc);
        frontBatch.setCapacity(front + back);
        for (int i = 40; i < particles.size(); i++) {
            frontBatch.add(particles.get(i));
        }
        for (int i = 12; i < drifters.size(); i++) {
            frontBatch.add(drifters.get(i));
        }
    }

    @Override
    public void drawFrame(long diffNano, SurfaceTexture texture) {
        // The stencil is cleared each frame, so the mask is drawn again from stencilMesh every
        // time.
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_STENCIL_BUFFER_BIT);

        GLES20.glUseProgram(mainProgram);
        backgroundMesh.draw(projTransLoc, projectionMatrix, positionLoc, texCoordLoc, colorLoc);

        // write the frame shape into the stencil buffer only
        GLES20.glEnable(GLES20.GL_STENCIL_TEST);
        GLES20.glColorMask(false, false, false, false);
        // ALWAYS with ref 1 and REPLACE on pass writes 1 for each fragment the stencil shader
        // outputs. With colour writes off, the mask itself is never seen.
        GLES20.glStencilFunc(GLES20.GL_ALWAYS, 1, 0xFF);
        GLES20.glStencilOp(GLES20.GL_KEEP, GLES20.GL_KEEP, GLES20.GL_REPLACE);

        GLES20.glUseProgram(shaderProgram);
        stencilMesh.draw(projTransLocation, projectionMatrix, positionLocation, texCoordLocation, colorLocation);

        GLES20.glColorMask(true, true, true, true);
        // The test is set to pass only where the value is 1, then disabled. The setting stays in
        // place until the test is turned back on for the source, so layers drawn in between ignore
        // the mask.
        GLES20.glStencilFunc(GLES20.GL_EQUAL, 1, 0xFF);
        GLES20.glStencilOp(GLES20.GL_KEEP, GLES20.GL_KEEP, GLES20.GL_KEEP);
        GLES20.glDisable(GLES20.GL_STENCIL_TEST);


        GLES20.glUseProgram(mainProgram);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, atlasTexture.textureId);
        // frontBatch is drawn only while objects are enabled; the orbit sprites are drawn either
        // way.
        if (cameraController.isObjectsEnabled()) frontBatch.draw(projTransLoc, projectionMatrix);
        orbitBatch.draw(projTransLoc, projectionMatrix);
        // Sprites update after drawing, so each frame shows the previous update's rotation.
        // Turning objects off snaps them back to zero rotation.
        for (OrbitingSprite sprite : orbitingSprites) {
            sprite.update(diffNano);
            sprite.setSpinning(cameraController.isObjectsEnabled());
        }

        GLES20.glUseProgram(mainProgram);
        overlayMesh.draw(projTransLoc, projectionMatrix, positionLoc, texCoordLoc, colorLoc);

        if (cameraController.isObjectsEnabled()) {
            // The atlas is bound again because the overlay has been drawn since the earlier bind.
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, atlasTexture.textureId);
            backBatch.draw(projTransLoc, projectionMatrix);
            // Particles and stars advance only while objects are enabled, so they freeze when
            // objects are off and resume from there.
            for (CurveFadeAnimation particle : particles) {
                particle.update(diffNano);
            }
            for (DriftingParticle particle : drifters) {
                particle.update(diffNano);
            }
        }

        // the source is drawn only where the stencil mask was written
        GLES20.glEnable(GLES20.GL_STENCIL_TEST);
        if (source == SourceType.IMAGE) {
            GLES20.glUseProgram(mainProgram);
            drawImageSprite();
        } else {
            drawCameraFrame(texture);
        }
        // Turned off so the next frame's background draw is not masked.
        GLES20.glDisable(GLES20.GL_STENCIL_TEST);
    }

    @Override
    public void prepareScene() {
        super.prepareScene();
        // The check means repeated prepareScene() calls reuse the existing program.
        if (shaderProgram == -1) {
            prepareStencilProgram();
        }
    }

    @Override
    public void releaseScene() {
        super.releaseScene();
        GLES20.glDeleteProgram(shaderProgram);
        // Resetting to -1 lets the next prepareScene() build the program again.
        shaderProgram = -1;

        // The atlas exists only after onSizeChanged() has run, which also loads the background,
        // mask and overlay. It is cleared, so a later size change does not delete them again.
        if (atlasTexture != null) {
            GLES20.glDeleteTextures(4, new int[]{atlasTexture.textureId, backgroundMesh.getRegion().getTextureId(),
                    stencilMesh.getRegion().getTextureId(), overlayMesh.getRegion().getTextureId()}, 0);
            GlUtil.checkGlError("Release " + getClass().getSimpleName());
            atlasTexture = null;
        }
    }

    @Override
    protected float getWidthRatio() {
        // Read by createStencil() for the mask width; together with getHeightRatio() it sets the
        // mask to 0.453 of the view each way.
        return 0.453f;
    }

    @Override
    protected float getHeightRatio() {
        return 0.453f;
    }

    @Override
    protected float getOffsetX() {
        // The offsets become the mask's x and y in createStencil(), with a z of -1.
        return 0.024f;
    }

    @Override
    protected float getOffsetY() {
        return 0.137f;
    }
}
