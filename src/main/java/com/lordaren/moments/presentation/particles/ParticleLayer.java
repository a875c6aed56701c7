/*
 * Draws three sprite effects from one texture atlas over the stencil-blur scene and swaps in a
 * ripple effect for the blur. onSizeChanged loads the atlas and builds the overshoot sprite, the
 * edge sprite and the trail batch; onSizeSet then builds 500 drifters from that atlas.
 * prepareScene must create the Rippler before onSizeSet and setupScene use it. Each frame
 * onAfterDraw draws and updates the drifters when background effects are on and, when objects are
 * on, shows either the overshoot sprite or the edge sprite with its trail, choosing again at
 * random whenever one completes.
 */
package com.lordaren.moments.presentation.particles;

import android.graphics.PointF;
import android.opengl.GLES20;
import android.util.Pair;

import com.lordaren.moments.R;
import com.lordaren.moments.graphics.TextureRegion;
import com.lordaren.moments.graphics.sprite.SpriteBatch;
import com.lordaren.moments.math.RandomUtil;
import com.lordaren.moments.gl.GlUtil;
import com.lordaren.moments.presentation.Rippler;
import com.lordaren.moments.presentation.TextureInfo;
import com.lordaren.moments.presentation.scene.StencilBlurRenderer;

import java.util.ArrayList;
import java.util.List;

public class ParticleLayer extends StencilBlurRenderer
{
    private TextureInfo stencilTexture;
    private EdgeSprite edgeSprite;
    private OvershootSprite overshootSprite;
    private List<DriftSprite> driftSprites;
    /**
     * Live trail sprites; finished ones are gathered in finishedSprites and removed after the
     * loop, since removing inside a for-each would throw ConcurrentModificationException.
     */
    private List<FadeSprite> fadingSprites;
    private List<FadeSprite> finishedSprites;
    /**
     * True shows the overshoot sprite, false the edge sprite with its trail.
     */
    private boolean flip;
    private Pair<TextureRegion, PointF> leftSpawn, rightSpawn;
    private SpriteBatch overshootEmitter, fadeEmitter, driftEmitter;

    private Rippler rippler;

    private void initOvershoot(TextureInfo stencilTexture)
    {
        List<Pair<TextureRegion, PointF>> parts = new ArrayList<>();
        parts.add(new Pair<>(toTextureRegion(stencilTexture, 215, 222, 227, 140), new PointF(0.2837f, 0.175f)));
        parts.add(new Pair<>(toTextureRegion(stencilTexture, 0, 222, 215, 140), new PointF(0.2687f, 0.175f)));
        overshootSprite = new OvershootSprite(parts);

        // overshootEmitter holds only the overshoot sprite, hence capacity 1.
        overshootEmitter = new SpriteBatch(positionLoc, texCoordLoc, colorLoc);
        overshootEmitter.setCapacity(1);
        overshootEmitter.add(overshootSprite);
    }

    private void initDrifters(TextureInfo stencilTexture)
    {
        List<Pair<TextureRegion, PointF>> pentagons = new ArrayList<>();
        pentagons.add(new Pair<>(toTextureRegion(stencilTexture, 270, 0, 90, 90), new PointF(0.1125f, 0.1125f)));
        pentagons.add(new Pair<>(toTextureRegion(stencilTexture, 180, 0, 90, 90), new PointF(0.1125f, 0.1125f)));
        pentagons.add(new Pair<>(toTextureRegion(stencilTexture, 90, 0, 90, 90), new PointF(0.1125f, 0.1125f)));
        pentagons.add(new Pair<>(toTextureRegion(stencilTexture, 0, 0, 90, 90), new PointF(0.1125f, 0.1125f)));
        pentagons.add(new Pair<>(toTextureRegion(stencilTexture, 0, 90, 90, 90), new PointF(0.1125f, 0.1125f)));

        driftSprites = new ArrayList<>();

        // One direction serves all 500 drifters, chosen again on each build.
        DriftSprite.Direction direction = RandomUtil.randomBoolean() ? DriftSprite.Direction.RIGHT : DriftSprite.Direction.LEFT;
        for (int ii = 0; ii < 500; ii++)
        {
            Pair<TextureRegion, PointF> p = pentagons.get(RandomUtil.randomInt(pentagons.size()));
            TextureRegion region = p.first;
            float width = p.second.x;
            float height = p.second.y;
            float depth = RandomUtil.randomFloat(-3f, -1f);
            DriftSprite drifter = new DriftSprite(region, width, height, depth, direction);
            // Depth -1.05 gives scale 0.84 and about 1.14 progress per second; depth -2.5 gives
            // 0.40 and 0.48 per second.
            drifter.setScale(depth >= -1.1f ? 0.84f : 0.40f);
            driftSprites.add(drifter);
        }
    }

    private void initEdgeSprite()
    {
        TextureRegion region = toTextureRegion(stencilTexture, 250, 90, 160, 132);
        float x = 0.200f, y = 0.165f;
        edgeSprite = new EdgeSprite(region, x, y);

        leftSpawn = new Pair<>(toTextureRegion(stencilTexture, 250, 90, 160, 132), new PointF(0.200f, 0.165f));
        rightSpawn = new Pair<>(toTextureRegion(stencilTexture, 90, 90, 160, 132), new PointF(0.200f, 0.165f));

        fadingSprites = new ArrayList<>(100);
        finishedSprites = new ArrayList<>(100);
    }

    @Override
    protected int getStencilDrawable()
    {
        return R.drawable.f1_stencil;
    }

    @Override protected void onSizeChanged(int width, int height)
    {
        super.onSizeChanged(width, height);
        // Loaded here because initEdgeSprite and initOvershoot below, and initDrifters in
        // onSizeSet, all cut their regions from this texture. The one of an earlier size is
        // deleted first.
        if (stencilTexture != null)
        {
            GLES20.glDeleteTextures(1, new int[]{stencilTexture.textureId}, 0);
        }
        stencilTexture = programFactory.loadResource(R.drawable.f1_atlas);
        initOvershoot(stencilTexture);
        // Whichever effect is picked has just been built, so it needs no restart.
        flip = RandomUtil.randomBoolean();

        initEdgeSprite();

        //let 500 sprites fade in and out at once
        fadeEmitter = new SpriteBatch(positionLoc, texCoordLoc, colorLoc);
        fadeEmitter.setCapacity(500);
    }

    @Override
    protected int getOverlayDrawable()
    {
        return R.drawable.f1;
    }

    @Override protected void onSizeSet(int width, int height)
    {
        super.onSizeSet(width, height);
        rippler.resetHeightMaps();
        initDrifters(stencilTexture);
        driftEmitter = new SpriteBatch(positionLoc, texCoordLoc, colorLoc);
        // Capacity matches the drifter count so the batch holds all of them.
        driftEmitter.setCapacity(driftSprites.size());
        driftEmitter.addAll(driftSprites);
    }

    @Override public void setupScene(TextureInfo cameraTexture, int width, int height)
    {
        super.setupScene(cameraTexture, width, height);
        rippler.initialize(width, height, R.drawable.f1);
    }

    @Override protected void onAfterDraw(long tick)
    {
        super.onAfterDraw(tick);

        boolean isDrawing = cameraController.isObjectsEnabled();
        boolean isStanding = cameraController.isBackgroundEffectsEnabled();

        GLES20.glUseProgram(mainProgram);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, stencilTexture.textureId);

        //draw drifting sprites only when standing
        if (isStanding)
        {
            // Drawn before update, so each frame shows the previous update's positions; drifters
            // freeze while background effects are off.
            driftEmitter.draw(projTransLoc, projectionMatrix);
            for (DriftSprite drifter : driftSprites)
            {
                drifter.update(tick);
            }
        }

        //either the overshoot sprite or the edge sprite with its trail
        if (isDrawing)
        {
            if (flip)
            {
                overshootEmitter.draw(projTransLoc, projectionMatrix);
                overshootSprite.update(tick);
                // A coin flip picks the next effect and restarts that sprite.
                if (overshootSprite.isDone())
                {
                    flip = RandomUtil.randomBoolean();
                    if (flip)
                    {
                        overshootSprite.restart();
                    }
                    else
                    {
                        edgeSprite.restart();
                    }
                }
            }
            else
            {
                fadeEmitter.draw(projTransLoc, projectionMatrix);

                edgeSprite.draw(projTransLoc, projectionMatrix, positionLoc, texCoordLoc, colorLoc);
                edgeSprite.update(tick);
                // Must follow update so it counts this frame's progress; each spawned sprite
                // starts at the same trail point.
                int spawns = edgeSprite.advanceSteps();
                if (spawns > 0)
                {
                    for (int ii = 0; ii < spawns; ii++)
                    {
                        Pair<TextureRegion, PointF> p = RandomUtil.randomInt(4) == 0 ? rightSpawn: leftSpawn;
                        TextureRegion region = p.first;
                        float width = p.second.x;
                        float height = p.second.y;

                        float startX = edgeSprite.getTrailX();
                        float startY = edgeSprite.getTrailY();
                        FadeSprite sprite = new FadeSprite(region, width, height, startX, startY);
                        fadingSprites.add(sprite);
                        fadeEmitter.add(sprite);
                    }
                }

                for (FadeSprite ghost : fadingSprites)
                {
                    ghost.update(tick);
                    if (ghost.isFinished())
                    {
                        finishedSprites.add(ghost);
                    }
                }

                if (!finishedSprites.isEmpty())
                {
                    fadingSprites.removeAll(finishedSprites);
                    fadeEmitter.removeAll(finishedSprites);
                    finishedSprites.clear();
                }

                // The next effect waits until every trail sprite has faded too, so no trail is cut
                // off.
                if (edgeSprite.isFinished() && fadingSprites.isEmpty())
                {
                    flip = RandomUtil.randomBoolean();
                    if (flip)
                    {
                        overshootSprite.restart();
                    }
                    else
                    {
                        edgeSprite.restart();
                    }
                }
            }
        }
    }

    @Override protected void onDrawBlurred(long tick)
    {
        if (cameraController.isBackgroundEffectsEnabled())
        {
            // The ripple replaces the base class's blurred draw.
            rippler.draw();
        }
        else
        {
            super.onDrawBlurred(tick);
        }
    }

    @Override public void prepareScene()
    {
        super.prepareScene();
        rippler = new Rippler();
        rippler.setResourceManager(programFactory);
    }

    @Override public void releaseScene()
    {
        super.releaseScene();
        rippler.releaseProgram();
        edgeSprite = null;

        if (finishedSprites != null)
        {
            finishedSprites.clear();
        }

        if (fadingSprites != null)
        {
            fadingSprites.clear();
        }

        if (stencilTexture != null)
        {
            GLES20.glDeleteTextures(1, new int[]{stencilTexture.textureId}, 0);
            GlUtil.checkGlError("Delete textures");
            // Nulling the field stops onSizeChanged from deleting the texture a second time.
            stencilTexture = null;
        }

        if (fadeEmitter != null)
        {
            fadeEmitter.release();
        }

        if (overshootEmitter != null)
        {
            overshootEmitter.release();
        }

        if (driftEmitter != null)
        {
            driftEmitter.release();
        }
    }

    @Override protected float getWidthRatio()
    {
        return 0.5185f;
    }

    @Override protected float getHeightRatio()
    {
        return 0.6685f;
    }

    @Override protected float getOffsetX()
    {
        return -0.01296f;
    }

    @Override protected float getOffsetY()
    {
        return -0.1148f;
    }

    @Override public boolean isReadyForCamera()
    {
        return true;
    }
}
