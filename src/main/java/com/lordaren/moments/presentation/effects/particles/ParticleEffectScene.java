/*
 * Runs a decorative particle scene on top of StencilBlurRenderer, drawing every sprite from one
 * texture atlas through several SpriteBatch groups. These groups are split across the renderer's
 * pre-, post- and after-draw hooks. onSizeChanged loads the atlas and builds the drifters,
 * flutters, wings and stars, and onSizeSet then adds sparkles and spins. Each hook selects
 * mainProgram, binds the atlas, draws a batch and then advances its sprites, skipping the advance
 * or the whole group while cameraController reports objects disabled. When a wing reports a
 * bounce, a short-lived burst of BezierParticles is spawned around it and removed once each
 * particle is dead.
 */
package com.lordaren.moments.presentation.effects.particles;

import android.graphics.PointF;
import android.opengl.GLES20;
import android.util.Pair;

import com.lordaren.moments.R;
import com.lordaren.moments.gl.GlUtil;
import com.lordaren.moments.graphics.TextureRegion;
import com.lordaren.moments.graphics.sprite.Sprite;
import com.lordaren.moments.graphics.sprite.SpriteBatch;
import com.lordaren.moments.math.RandomUtil;
import com.lordaren.moments.presentation.TextureInfo;
import com.lordaren.moments.presentation.scene.StencilBlurRenderer;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class ParticleEffectScene extends StencilBlurRenderer {


    private TextureInfo texture;

    private List<SpinParticle> spinParticles;
    private SpriteBatch spinBatch;
    private SpriteBatch flutterBatch;
    private List<ShuttleSprite> flutters;
    /**
     * Holds distinct flutter indices, so repeated random picks collapse and the loop in
     * onAfterDraw keeps drawing until it has flutterCount different ones.
     */
    private Set<Integer> pickedFlutters;

    private SpriteBatch sparkleBatch;


    /**
     * Dead particles are collected here during iteration and removed afterwards, because removing
     * from an ArrayList inside its for-each loop throws ConcurrentModificationException.
     */
    private List<BezierParticle> finishedBezier;

    private RotatingSprite leftWing;
    private SwayingSprite rightWing;

    private List<BezierParticle> bezierParticles;



    private List<BezierFlyer> sparkles;


    private List<BouncingSprite> driftParticles;
    private SpriteBatch driftBatch;

    private SpriteBatch bezierBatch;

    private SpriteBatch starBatch;
    private List<PingPongSprite> starParticles;




    private TextureRegion burstRegion;


    /**
     * Countdown in nanoseconds; while it is positive the flutters are not updated at all, so it
     * acts as the pause between rounds. It starts at 0, so the first unpaused frame updates them
     * at once.
     */
    private long flutterTimerNanos;


    /**
     * Must not exceed flutters.size(), which is 8, or the picking loop in onAfterDraw never ends.
     */
    private int flutterCount;

    /**
     * Chosen in prepareScene and passed to each BezierFlyer when initSparkles runs.
     */
    private boolean mirrored;

    @Override
    protected int getStencilDrawable() {
        return R.drawable.f5_stencil;
    }

    @Override
    protected int getOverlayDrawable() {
        return R.drawable.f5_overlay;
    }





    @Override
    protected void onSizeChanged(int width, int height) {
        super.onSizeChanged(width, height);

        // The atlas is loaded here and deleted in releaseScene, or here before the next size loads
        // it again. onSizeSet reads it, so this must run first.
        if (texture != null) {
            GLES20.glDeleteTextures(1, new int[]{texture.textureId}, 0);
        }
        texture = programFactory.loadResource(R.drawable.f5_atlas);


        // Created fresh per size so no indices carry over; it is also cleared after every round.
        pickedFlutters = new HashSet<>();


        bezierBatch = new SpriteBatch(positionLoc, texCoordLoc, colorLoc);
        // Starts empty; spawnBezierParticles adds to it and onAfterDraw removes dead particles.
        bezierBatch.setCapacity(100);

        initDrifters(texture);

        driftBatch = new SpriteBatch(positionLoc, texCoordLoc, colorLoc);
        driftBatch.setCapacity(driftParticles.size());
        driftBatch.addAll(driftParticles);


        flutterCount = 2;

        initFlutters(texture);
        initWings(texture);

        flutterBatch = new SpriteBatch(positionLoc, texCoordLoc, colorLoc);
        flutterBatch.setCapacity(flutters.size() + 2);

        flutterBatch.add(rightWing);
        flutterBatch.add(leftWing);
        // The wings are added before the flutters and share their batch and draw call.
        flutterBatch.addAll(flutters);

        initStars(texture);

        starBatch = new SpriteBatch(positionLoc, texCoordLoc, colorLoc);
        starBatch.setCapacity(starParticles.size());
        starBatch.addAll(starParticles);



        bezierParticles = new ArrayList<>();
        finishedBezier = new ArrayList<>();

        // Image for every burst particle; spawnBezierParticles reads it, so bursts depend on this
        // size pass having run.
        burstRegion = toTextureRegion(texture, 56, 0, 80, 58);
    }


    private void initDrifters(final TextureInfo texture) {
        driftParticles = new ArrayList<>();

        // The atlas rectangle and sprite size keep one aspect ratio: 56 by 42 maps to 0.07 by
        // 0.0525, 800 pixels per unit. All seven drifters share this region and are scaled by 1.2.
        final TextureRegion region = toTextureRegion(texture, 0, 0, 56, 42);

        BouncingSprite b = new BouncingSprite(region, 0.07F, 0.0525F, -0.91F, -0.85F, 0.013F , -12, 0.015F);
        b.setScale(1.2F);
        driftParticles.add(b);

        b = new BouncingSprite(region, 0.07F, 0.0525F, -0.72F, -0.88F, 0.009F , -18, 0.01F);
        b.setScale(1.2F);
        driftParticles.add(b);

        b = new BouncingSprite(region, 0.07F, 0.0525F, -0.4F, -0.9F, 0.012F , -20, 0.01F);
        b.setScale(1.2F);
        driftParticles.add(b);

        b = new BouncingSprite(region, 0.07F, 0.0525F, 0.2F, -0.98F, 0.01F , -13, 0.015F);
        b.setScale(1.2F);
        driftParticles.add(b);

        b = new BouncingSprite(region, 0.07F, 0.0525F, 0.3F, -0.87F, 0.011F, -21, 0.016F);
        b.setScale(1.2F);
        driftParticles.add(b);

        b = new BouncingSprite(region, 0.07F, 0.0525F, 0.61F, -1.01F, 0.011F , -14, 0.012F);
        b.setScale(1.2F);
        driftParticles.add(b);


        b = new BouncingSprite(region, 0.07F, 0.0525F, 0.8F, -0.85F, 0.012F, -18, 0.0112F);
        b.setScale(1.2F);
        driftParticles.add(b);
    }

    private void initStars(final TextureInfo texture) {
        starParticles = new ArrayList<>();

        // Same 800 pixels per unit as the drifters, e.g. 225 pixels tall gives 0.2812.
        TextureRegion r = toTextureRegion(texture, 560, 200, 50, 225);
        starParticles.add(new PingPongSprite(r , 0.0625F, 0.2812F, -0.8F, -0.85F, 0.012F, 12, 0.012F));
        r = toTextureRegion(texture, 524, 200, 36, 220);
        starParticles.add(new PingPongSprite(r , 0.045F, 0.275F, -0.8F, -0.85F, 0.007F, -10, 0.008F));

        r = toTextureRegion(texture, 711, 450, 42, 290);
        starParticles.add(new PingPongSprite(r , 0.0525F, 0.3625F, -0.37F, -0.79F, 0.006F, 6, 0.005F));

        r = toTextureRegion(texture, 223, 450, 61, 260);
        starParticles.add((new PingPongSprite(r , 0.0762F, 0.325F, -0.36F, -0.78F, 0.008F, -9, 0.007F)));

        r = toTextureRegion(texture, 761, 200, 34, 250);
        starParticles.add(new PingPongSprite(r , 0.0425F, 0.3125F, -0.38F, -0.79F, 0.009F, 10, 0.06F));

        r = toTextureRegion(texture, 818, 0, 51, 200);
        starParticles.add((new PingPongSprite(r, 0.0637F, 0.25F, 0, -0.85F, 0.005F, -6, 0.005F)));

        r = toTextureRegion(texture, 620, 0, 35, 195);
        starParticles.add((new PingPongSprite(r, 0.0437F, 0.2437F, -0.02F, -0.86F, 0.007F, 6, 0.008F)));

        r = toTextureRegion(texture, 610, 200, 60, 233);
        starParticles.add((new PingPongSprite(r, 0.075F, 0.2912F, 0.02F, -0.84F, 0.007F, 4, 0.006F)));

        r = toTextureRegion(texture, 210, 744, 40, 350);
        starParticles.add(new PingPongSprite(r, 0.05F, 0.4375F, 0.33F, -0.78125F, 0.004F, 5, 0.004F));

        r = toTextureRegion(texture, 670, 200, 37, 238);
        starParticles.add(new PingPongSprite(r, 0.0462F, 0.2975F, 0.35F, -0.85125F, 0.007F, -7, 0.006F));

        r = toTextureRegion(texture, 707, 200, 54, 246);
        starParticles.add(new PingPongSprite(r, 0.0675F, 0.3075F, 0.35F, -0.84625F, 0.004F, -5, 0.007F));


        r = toTextureRegion(texture, 753, 450, 64, 294);
        starParticles.add((new PingPongSprite(r, 0.08F, 0.3675F, 0.8F, -0.81624997F, 0.004F, -5, 0.004F)));

    }


    private void initFlutters(final TextureInfo texture) {

        flutters = new ArrayList<>();



        // Flutters use 540 pixels per unit: 223 by 257 gives 0.413 by 0.476.
        TextureRegion region = toTextureRegion(texture, 0, 450, 223, 257);
        flutters.add(new ShuttleSprite(region, 0.413f, 0.476f, -0.55f, 0.18f, 0.02f, -15, 0.007F));


        region = toTextureRegion(texture, 462, 0, 158, 157);
        flutters.add(new ShuttleSprite(region, 0.2926f, 0.2908f, 0.52f, 0.27f, 0.02f, -18, 0.007F));


        region = toTextureRegion(texture, 478, 744, 481, 394);
        flutters.add(new ShuttleSprite(region, 0.8907f, 0.7296f, 0.1f, 0.5f, 0.035f, 13, 0.01f));



        region = toTextureRegion(texture, 547, 450, 164, 278);
        flutters.add(new ShuttleSprite(region, 0.3037f, 0.5148f, -0.83f, 0.41f, 0.035f, -15, 0.01f));



        region = toTextureRegion(texture, 200, 200, 127, 203);
        flutters.add(new ShuttleSprite(region, 0.2351f, 0.3759f, -0.73f, -0.13f, 0.04f, -15, 0.01f));



        region = toTextureRegion(texture, 284, 450, 263, 272);
        final ShuttleSprite s6 = new ShuttleSprite(region, 0.487f, 0.503f, 0.63f, -0.17f, 0.032f, -15, 0.008f);



        region = toTextureRegion(texture, 327, 200, 197, 216);
        flutters.add(new ShuttleSprite(region, 0.3648f, 0.4f, -0.52f, -0.45f, 0.029f, -14, 0.01f));

        // в списке идёт после предыдущего
        flutters.add(s6);



        region = toTextureRegion(texture, 655, 0, 163, 196);
        flutters.add(new ShuttleSprite(region, 0.30185f, 0.36296f, 0.63f, -0.5f, 0.032f, -13, 0.008f));

    }

    private void initWings(final TextureInfo texture) {


        TextureRegion region = toTextureRegion(texture, 0, 744, 210, 308);
        // Sizes follow the same 540 pixels per unit; both wings sit at y 0.45 and depth -1, on
        // opposite sides of x 0.
        rightWing = new SwayingSprite(region, 0.3888f, 0.57f);
        rightWing.setPosition(0.68f, 0.45f, -1f);

        region = toTextureRegion(texture, 250, 744, 228, 384);
        leftWing = new RotatingSprite(region, 0.4222f, 0.7111f);
        leftWing.setPosition(-0.63f, 0.45f, -1f);


    }

    private void initSparkles(final TextureInfo texture) {
        final TextureRegion sparkRegion = toTextureRegion(texture, 376, 0, 86, 87);

        sparkles = new ArrayList<>(34);

        // All 34 sparkles share one region, one size and the mirrored flag.
        for (int i = 0; i < 34; i++) {
            sparkles.add(new BezierFlyer(sparkRegion, 0.1075F, 0.1087F, mirrored));
        }

        sparkleBatch = new SpriteBatch(positionLoc, texCoordLoc, colorLoc);
        sparkleBatch.setCapacity(sparkles.size());
        sparkleBatch.addAll(sparkles);
    }


    private void spawnBezierParticles(final Sprite sprite, final float min, final float max) {
        // Each particle starts at a random x within the sprite's width around getX, and a random y
        // between getY and half the sprite's height above it.
        final int c = RandomUtil.randomInt(6, 10);

        final float w = sprite.getWidth() / 2.0F;
        final float h = sprite.getHeight() / 2.0F;


        for (int i = 0; i < c; i++) {
            float width = 0.1F;
            float height = 0.0725F;

            float x = RandomUtil.randomFloat(sprite.getX() - w, sprite.getX() + w);
            float y = RandomUtil.randomFloat(sprite.getY(), sprite.getY() + h);

            final BezierParticle p = new BezierParticle(burstRegion, width, height, x, y, min, max, RandomUtil.randomBoolean());
            bezierParticles.add(p);
            bezierBatch.add(p);
        }
    }

    private void initSpins(final TextureInfo texture) {

        Pair<TextureRegion, PointF> p1 = new Pair<>(toTextureRegion(texture, 0, 200, 200, 200), new PointF(0.25f, 0.25f));
        Pair<TextureRegion, PointF> p2 = new Pair<>(toTextureRegion(texture, 136, 0, 80, 80), new PointF(0.1f, 0.1f));
        Pair<TextureRegion, PointF> p3 = new Pair<>(toTextureRegion(texture, 296, 0, 80, 80), new PointF(0.1f, 0.1f));
        Pair<TextureRegion, PointF> p4 = new Pair<>(toTextureRegion(texture, 216, 0, 80, 80), new PointF(0.1f, 0.1f));

        spinParticles = new ArrayList<>();

        // Four groups of 25 make 100 spin particles: the large 0.25 region scaled 0.4 to 0.6, the
        // three small 0.1 regions scaled 0.8 to 1.2.
        spinParticles.addAll(createSpinParticles(p1, 25, 0.4F, 0.6F));
        spinParticles.addAll(createSpinParticles(p2, 25, 0.8F, 1.2F));
        spinParticles.addAll(createSpinParticles(p3, 25, 0.8F, 1.2F));
        spinParticles.addAll(createSpinParticles(p4, 25, 0.8F, 1.2F));

        spinBatch = new SpriteBatch(positionLoc, texCoordLoc, colorLoc);
        spinBatch.setCapacity(spinParticles.size());
        spinBatch.addAll(spinParticles);
    }

    private List<SpinParticle> createSpinParticles(final Pair<TextureRegion, PointF> p1, int c, final float min, final float max) {
        final List <SpinParticle> l1 = new ArrayList<>();

        for (int i = 0; i < c; i++) {
            final SpinParticle p = new SpinParticle(p1.first, p1.second.x, p1.second.y);
            p.setScale(RandomUtil.randomFloat(min, max));
            p.setDelay( 6500L);
            l1.add(p);
        }

        return  l1;
    }




    @Override
    protected float getWidthRatio() {
        return 0.49f;
    }

    @Override
    protected float getHeightRatio() {
        return 0.6981f;
    }



    @Override
    protected float getOffsetX() {
        return 0f;
    }

    @Override
    protected float getOffsetY() {
        return  -0.2129f;
    }


    @Override
    protected void onSizeSet(int width, int height) {
        initSparkles(texture);
        initSpins(texture);
    }

    @Override
    protected void onPreDraw(long timeElapsed) {
        super.onPreDraw(timeElapsed);

        if (cameraController.isObjectsEnabled()) {
            GLES20.glUseProgram(mainProgram);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture.textureId);

            // Drawn before updating, so each frame shows the previous update's positions; with
            // objects disabled the spins are neither drawn nor moved.
            spinBatch.draw(projTransLoc, projectionMatrix);
            for (SpinParticle p : spinParticles) {
                p.update(timeElapsed);
            }

        }

    }

    @Override
    protected void onPostDraw(long timeElapsed) {
        super.onPostDraw(timeElapsed);
        GLES20.glUseProgram(mainProgram);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture.textureId);

        // Stars are always drawn but move only while objects are enabled, so they freeze in place
        // rather than vanish.
        starBatch.draw(projTransLoc, projectionMatrix);

        if (cameraController.isObjectsEnabled()) {
            for (PingPongSprite p : starParticles) {
                p.update(timeElapsed);
            }
        }

    }

    @Override
    protected void onAfterDraw(long timeElapsed) {
        super.onAfterDraw(timeElapsed);


        boolean pause =  !cameraController.isObjectsEnabled();

        GLES20.glUseProgram(mainProgram);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture.textureId);

        flutterBatch.draw(projTransLoc, projectionMatrix);


        if (!pause ) {
            rightWing.update(timeElapsed);
            // Clearing the flag right after spawning gives exactly one burst per bounce.
            if (rightWing.isBounced()) {
                // min and max become each particle's horizontal drift range: the right wing's
                // -0.45 to 0.2 leans left, the left wing's -0.2 to 0.45 leans right.
                spawnBezierParticles(rightWing, -0.45F, 0.2F);
                rightWing.setBounced(false);
            }

            leftWing.update(timeElapsed);
            if (leftWing.isBounced()) {
                spawnBezierParticles(leftWing, -0.2F, 0.45F);
                leftWing.setBounced(false);
            }
        }


        if (!pause) {
            if (flutterTimerNanos > 0) {
                flutterTimerNanos -= timeElapsed;
            } else {
                boolean allDone = true;

                for (ShuttleSprite s : flutters) {
                    s.update(timeElapsed);
                    // A round ends only when every flutter reports done, so the timer restarts
                    // only after the slowest one finishes.
                    if (!s.isDone()) allDone = false;
                }

                // все остановились: после паузы запускаем несколько случайных
                if (allDone) {
                    flutterTimerNanos = TimeUnit.MILLISECONDS.toNanos(RandomUtil.randomInt(2500, 3500));

                    while(pickedFlutters.size() < flutterCount) {
                        pickedFlutters.add(RandomUtil.randomInt(flutters.size()));
                    }

                    for (Integer i : pickedFlutters){
                        final ShuttleSprite s = flutters.get(i);
                        // t becomes even: for example 5 rounds up to 6 and 4 stays 4.
                        int t = RandomUtil.randomInt(4, 9);
                        // только чётное значение
                        if (t % 2 != 0) ++t;
                        s.setTarget(t);
                        s.reset();
                        s.setHorizontal(RandomUtil.randomBoolean());
                    }

                    // Clearing the set lets the next round pick any indices again, including those
                    // just used.
                    pickedFlutters.clear();
                }
            }
        }

        if (cameraController.isObjectsEnabled()) {
            // Sparkles are hidden entirely while objects are disabled, unlike the drifters below,
            // which stay drawn and only stop moving.
            sparkleBatch.draw(projTransLoc, projectionMatrix);

            for (BezierFlyer b : sparkles) {
                b.update(timeElapsed);
            }
        }


        driftBatch.draw(projTransLoc, projectionMatrix);

        if (!pause) {
            for (BouncingSprite s : driftParticles) {
                s.update(timeElapsed);
            }
        }

        if (cameraController.isObjectsEnabled()) {
            bezierBatch.draw(projTransLoc, projectionMatrix);

            for (BezierParticle p : bezierParticles) {
                p.update(timeElapsed);
                // Dead particles are only recorded here; removal waits until the loop has
                // finished.
                if (p.isDead()) finishedBezier.add(p);
            }

            if (!finishedBezier.isEmpty()) {
                // Removed from both the list and the batch so they are no longer updated or drawn.
                bezierParticles.removeAll(finishedBezier);
                bezierBatch.removeAll(finishedBezier);
                finishedBezier.clear();
            }
        }



    }

    @Override
    public void prepareScene() {
        super.prepareScene();
        // A new random mirror choice per preparation; it affects only sparkles built afterwards in
        // initSparkles.
        mirrored = RandomUtil.randomBoolean();
    }

    @Override
    public void releaseScene() {
        super.releaseScene();
        if (texture != null) {
            // Frees the atlas loaded in onSizeChanged. The field is cleared, so a later size
            // change does not delete it again.
            GLES20.glDeleteTextures(1, new int[]{texture.textureId}, 0);
            GlUtil.checkGlError("Delete textures");
            texture = null;
        }
    }



    @Override
    public boolean isReadyForCamera() {
        return true;
    }
}
