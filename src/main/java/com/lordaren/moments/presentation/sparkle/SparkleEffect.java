/*
 * Draws a stencil-blur scene decorated with sprites cut from one texture atlas. onSizeChanged
 * loads the atlas and builds four groups: a Bezier flyer, seven rising seeds, a row of waves, and
 * 750 edge particles held in a SpriteBatch. onPreDraw pulses the image and camera drawers between
 * scale 1.0 and 1.1 in bursts, sometimes tilting them, then draws and advances the particles,
 * which pause when background effects are off. onAfterDraw, when objects are enabled, draws the
 * flyer and either the seeds or the waves, and once every member of that group is finished it
 * calls setSeedOrWave to start the next.
 */
package com.lordaren.moments.presentation.sparkle;

import android.graphics.PointF;
import android.opengl.GLES20;
import android.support.v4.util.Pair;

import com.lordaren.moments.R;
import com.lordaren.moments.graphics.AnimatedSprite.Frame;
import com.lordaren.moments.graphics.TextureRegion;
import com.lordaren.moments.graphics.sprite.SpriteBatch;
import com.lordaren.moments.math.RandomUtil;
import com.lordaren.moments.gl.GlUtil;
import com.lordaren.moments.presentation.TextureInfo;
import com.lordaren.moments.presentation.scene.StencilBlurRenderer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * 星光特效，基本都是帧动画，同一个创建一个贴图
 */
public class SparkleEffect extends StencilBlurRenderer {

    /**
     * Loaded in onSizeChanged and deleted on each reload and in releaseScene. Both draw hooks bind
     * its id, so onSizeChanged must run before either of them.
     */
    private TextureInfo atlas;

    // 贝塞尔曲线图
    private BezierSprite texsBezier;

    // 种子
    private List<FadeSprite> texsSeed;
    /**
     * Replaced by each layoutWaves call.
     */
    private List<WaveSprite> texsWave;

    /**
     * Built once by layoutFall and kept across size changes; only onOrientationChanged empties it
     * so that it is rebuilt.
     */
    private List<EdgeSprite> texsFall;

    // 是否显示种子，否则显示浪花
    private boolean showSeeds;

    // 闪烁间隔计时
    private long loopTimer;
    // 是否变大
    private boolean loopBigger;
    // 速度
    private float loopMore;
    private float loopLess;

    private float maxScale;
    private float minScale;
    /**
     * loopTime counts the pulses finished in the current burst; loopTimes is the burst length,
     * drawn from randomInt(2, 5).
     */
    private int loopTime;
    private int loopTimes;
    private SpriteBatch spriteBatch;
    // 底部倾斜角度
    private float bottomAngle;
    // 倾斜行为
    private boolean isTwitch;

    /**
     * Lines up a row of waves off one side, to start after delayMillis.
     */
    private void layoutWaves(TextureInfo texture, long delayMillis) {
        int imgWidth = texture.scale;
        int imgHeight = 0;
        int bg1Width = 140;

        // The whole row enters from one side; the first wave starts at x = ±1.2, just beyond the
        // ±1.1 line where a wave counts as finished.
        boolean fromRight = RandomUtil.randomBoolean();
        int count = RandomUtil.randomInt(4, 7);
        List<Frame> frames = new ArrayList<>();
        frames.add(new Frame(frames.size(), 280 / imgWidth, imgHeight / imgWidth));
        frames.add(new Frame(frames.size(), 420 / imgWidth, imgHeight / imgWidth));
        frames.add(new Frame(frames.size(), imgHeight / imgWidth, imgHeight / imgWidth));
        frames.add(new Frame(frames.size(), 140 / imgWidth, imgHeight / imgWidth));
        float bg1X = fromRight ? 1.2f : -1.2f;
        // The row height lies around -0.55, and each wave is moved up to 0.12 from it.
        float y = RandomUtil.randomFloat(-0.62315f, -0.47685f);
        texsWave = new ArrayList<>(count);
        for (int m = 0; m < count; m++) {
            TextureRegion textureRegion = toTextureRegion(texture, 280, 0, bg1Width, 123);
            float velocity = RandomUtil.randomFloat(0.2f, 0.35f);
            float bg1Y = y + RandomUtil.randomFloat(-0.12f, 0.12f);

            float nextX;
            float speed;
            if (fromRight) { // 从右边飞来
                // Each following wave sits 0.2–0.35 further out, so the row trails behind the
                // first: from the right, 1.2, then about 1.5, 1.8 and so on.
                nextX = bg1X + velocity;
                speed = -0.5f;
            } else { // 从左飞来
                nextX = bg1X - velocity;
                speed = 0.5f;
            }
            float verticalVelocity = RandomUtil.randomFloat(0.05f, 0.1f);
            float height = RandomUtil.randomFloat(0.035f, 0.05f);
            // Seconds each wave rests at the top and bottom of its bob.
            float flipTime = RandomUtil.randomFloat(0.5f, 2);
            // The wave moves at speed, 0.5 per second toward the other side, with its sign set by
            // fromRight.
            WaveSprite s = new WaveSprite(textureRegion, frames, 0.175f, 0.1537f,
                    bg1X, bg1Y, speed, height, verticalVelocity, flipTime);
            // All waves share one delay, so their spacing comes only from their start x; at 0.5
            // units per second the first needs 4.6 seconds to go from 1.2 to -1.1.
            s.setDelay(delayMillis);
            if (!fromRight) { // 从左飞来
                // Waves from the left are mirrored horizontally.
                s.setScaleX(-1);
            }
            texsWave.add(s);
            bg1X = nextX;
        }
    }

    /**
     * 贝塞尔曲线图
     */
    private void layoutBezier(TextureInfo texture) {
        // Holds four frame lists of four frames each; BezierSprite picks one at random on every
        // reset.
        List<List<Frame>> frames = new ArrayList<>();

        int imgWidth = texture.scale;
        int bg1Width = 240;
        int bg1Height = 205;
        List<Frame> frames1 = new ArrayList<>();
        frames1.add(new Frame(frames1.size(), bg1Width / imgWidth, 685 / imgWidth));
        frames1.add(new Frame(frames1.size(), bg1Width / imgWidth, 480 / imgWidth));
        frames1.add(new Frame(frames1.size(), 0 / imgWidth, 480 / imgWidth));
        frames1.add(new Frame(frames1.size(), 480 / imgWidth, 480 / imgWidth));

        List<Frame> frames2 = new ArrayList<>();
        frames2.add(new Frame(frames2.size(), 0 / imgWidth, 890 / imgWidth));
        frames2.add(new Frame(frames2.size(), 720 / imgWidth, 685 / imgWidth));
        frames2.add(new Frame(frames2.size(), 0 / imgWidth, 685 / imgWidth));
        frames2.add(new Frame(frames2.size(), 480 / imgWidth, 275 / imgWidth));

        List<Frame> frames3 = new ArrayList<>();
        frames3.add(new Frame(frames3.size(), 480 / imgWidth, 890 / imgWidth));
        frames3.add(new Frame(frames3.size(), 720 / imgWidth, 890 / imgWidth));
        frames3.add(new Frame(frames3.size(), bg1Width / imgWidth, 890 / imgWidth));
        frames3.add(new Frame(frames3.size(), 480 / imgWidth, 685 / imgWidth));

        List<Frame> frames4 = new ArrayList<>();
        frames4.add(new Frame(frames4.size(), 720 / imgWidth, 480 / imgWidth));
        frames4.add(new Frame(frames4.size(), 0 / imgWidth, 275 / imgWidth));
        frames4.add(new Frame(frames4.size(), bg1Width / imgWidth, 275 / imgWidth));
        frames4.add(new Frame(frames4.size(), 720 / imgWidth, 275 / imgWidth));

        // The initial region is the first frame of frames1, whose offsets are already divided.
        TextureRegion textureRegion1 = toTextureRegion(texture, frames1.get(0).x * imgWidth, frames1.get(0).y * imgWidth, bg1Width, bg1Height);

        // The order in this list only sets the index BezierSprite draws from; index 0 also
        // supplies the base sprite's first frames.
        frames.add(frames1);
        frames.add(frames2);
        frames.add(frames4);
        frames.add(frames3);

        texsBezier = new BezierSprite(textureRegion1, frames, 0.3f, 0.2562f);
    }

    private void layoutSeed(TextureInfo texture) {
        List<Frame> frames = new ArrayList<>();

        int texWidth = texture.scale;
        int bg1Width = 150;
        int bg1Height = 151;
        frames.add(new Frame(frames.size(), 372 / texWidth, 124 / texWidth));
        frames.add(new Frame(frames.size(), 522 / texWidth, 124 / texWidth));
        frames.add(new Frame(frames.size(), 672 / texWidth, 124 / texWidth));
        frames.add(new Frame(frames.size(), 822 / texWidth, 124 / texWidth));

        texsSeed = new ArrayList<>(7);
        float iconWidth = 0.1875f;
        float iconHeight = 0.18870f;
        // Seven icons and eight equal gaps fill the two-unit width: gap = (2 - 7 * 0.1875) / 8 =
        // 0.0859375, so centers run from -0.8203125 to 0.8203125 in steps of 0.2734375.
        float evenWidth = (2 - iconWidth * 7) / 8;
        float startX = -1 + iconWidth / 2 + evenWidth;
        // Start delays of 2000, 2200 ... 3200 ms make the seeds rise one after another from left
        // to right.
        long timer = 2000;
        for (int i = 0; i < 7; i++) {
            TextureRegion textureRegion = toTextureRegion(texture, 372, 124, bg1Width, bg1Height);
            FadeSprite s = new FadeSprite(textureRegion, frames, iconWidth, iconHeight, startX);
            s.setDelay(timer);
            texsSeed.add(s);
            startX += iconWidth + evenWidth;
            timer += 200;
        }
    }

    private void layoutFall(TextureInfo texture) {
        // Existing particles are kept across size changes; only an empty or unset list is rebuilt.
        if (texsFall != null && !texsFall.isEmpty()) {
            return;
        }
        List<Pair<TextureRegion, PointF>> texs = new ArrayList<>();
        texs.add(new Pair<>(toTextureRegion(texture, 0, 124, 124, 124), new PointF(0.155f, 0.155f)));
        texs.add(new Pair<>(toTextureRegion(texture, 248, 124, 124, 124), new PointF(0.155f, 0.155f)));
        texs.add(new Pair<>(toTextureRegion(texture, 808, 0, 124, 124), new PointF(0.155f, 0.155f)));
        texs.add(new Pair<>(toTextureRegion(texture, 560, 0, 124, 124), new PointF(0.155f, 0.155f)));
        texs.add(new Pair<>(toTextureRegion(texture, 124, 124, 124, 124), new PointF(0.155f, 0.155f)));
        texs.add(new Pair<>(toTextureRegion(texture, 684, 0, 124, 124), new PointF(0.155f, 0.155f)));

        texsFall = new ArrayList<>();
        // Each of the 750 particles takes a random one of the six 124-pixel regions, all drawn
        // 0.155 units square.
        int count = 750;
        for (int i = 0; i < count; i++) {
            Pair<TextureRegion, PointF> p = texs.get(RandomUtil.randomInt(texs.size()));
            TextureRegion tex = p.first;
            float width = p.second.x;
            float height = p.second.y;
            EdgeSprite sprite = new EdgeSprite(tex, width, height);
            texsFall.add(sprite);
        }
    }

    /**
     * Called once the shown group has finished. showSeeds is drawn again, so the same group can
     * repeat. Seeds are rearmed in place with delays of 3–5 s plus 200 ms for each later seed,
     * while waves get a new row with that delay.
     */
    private void setSeedOrWave() {
        // 显示种子
        showSeeds = RandomUtil.randomBoolean();
        long time = RandomUtil.randomInt(3000, 5000);
        if (showSeeds) {
            for (FadeSprite seed : texsSeed) {
                seed.setFinished(false);
                seed.setDelay(time);
                time += 200;
            }
        } else { // 浪花
            layoutWaves(atlas, time);
        }

    }

    @Override
    protected int getStencilDrawable() {
        return R.drawable.f18_stencil;
    }

    @Override
    protected void onSizeChanged(int width, int height) {
        super.onSizeChanged(width, height);

        // The atlas must load before the layouts, and layoutFall must run before the batch is
        // sized from texsFall. The atlas of an earlier size is deleted first.
        if (atlas != null) {
            GLES20.glDeleteTextures(1, new int[]{atlas.textureId}, 0);
        }
        atlas = programFactory.loadResource(R.drawable.f18_atlas);
        layoutBezier(atlas);
        layoutSeed(atlas);
        layoutWaves(atlas, 2000);
        layoutFall(atlas);

        // The batch is bound to this renderer's attribute locations and filled with every
        // particle.
        spriteBatch = new SpriteBatch(positionLoc, texCoordLoc, colorLoc);
        spriteBatch.setCapacity(texsFall.size());
        spriteBatch.addAll(texsFall);

        showSeeds = RandomUtil.randomBoolean();
        bottomAngle = RandomUtil.randomBoolean() ? 10 : -10;

        maxScale = 1.1f;
        minScale = 1.0f;
        // Scale change per nanosecond is 0.1 / 0.1 / 1e9 = 1e-9, so a rise from 1.0 to 1.1, or a
        // fall back, takes 0.1 seconds.
        loopMore = (maxScale - minScale) / 0.1f / 1_000_000_000f;
        loopLess = (maxScale - minScale) / 0.1f / 1_000_000_000f;
        loopTimes = RandomUtil.randomInt(2, 5);
        // The first burst starts after 3–4 seconds.
        loopTimer = TimeUnit.MILLISECONDS.toNanos(RandomUtil.randomInt(3000, 4000));
    }

    @Override
    protected void onPreDraw(long mTime) {
        super.onPreDraw(mTime);

        // With background effects off, the drawers are held at scale 1 with no rotation, the pulse
        // timer is frozen, and the particles are paused below.
        boolean cameraReady = cameraController.isBackgroundEffectsEnabled();
        if (!cameraReady) {
            imageDrawer.setScale(1);
            cameraDrawer.setScale(1);
            imageDrawer.setRotation(0);
            cameraDrawer.setRotation(0);
        } else {
            // 缩放闪烁循环
            if (loopTimer > 0) {
                // mTime is the frame's elapsed nanoseconds, matching the nanosecond timers and
                // per-nanosecond rates.
                loopTimer -= mTime;
            } else {
                // loopBigger starts false, so a burst begins in the shrinking branch; it switches
                // to growing as soon as scale sits at minScale.
                if (loopBigger) {
                    float s = Math.min(maxScale, imageDrawer.getScale() + loopMore * mTime);
                    imageDrawer.setScale(s);
                    cameraDrawer.setScale(s);
                    if (isTwitch) {
                        // The tilt follows the pulse: at scale 1.05, a = 0.5 and the rotation is 5
                        // when bottomAngle is 10.
                        float a = (s - minScale) / (maxScale - minScale);
                        imageDrawer.setRotation(a * bottomAngle);
                        cameraDrawer.setRotation(a * bottomAngle);
                    }
                    // Math.min clamps to maxScale, so this exact comparison is reached.
                    if (s == maxScale) {
                        loopBigger = false;
                    }
                } else {
                    float s = Math.max(minScale, imageDrawer.getScale() - loopLess * mTime);
                    imageDrawer.setScale(s);
                    cameraDrawer.setScale(s);
                    if (isTwitch) {
                        float a = (s - minScale) / (maxScale - minScale);
                        imageDrawer.setRotation(a * bottomAngle);
                        cameraDrawer.setRotation(a * bottomAngle);
                    }
                    // Each return to scale 1.0 ends one pulse and chooses tilt on or off and its
                    // direction for the next. After loopTimes pulses the timer waits 4–5 seconds
                    // and a new burst length is chosen.
                    if (s == minScale) {
                        loopBigger = true;
                        isTwitch = RandomUtil.randomBoolean();
                        bottomAngle = RandomUtil.randomBoolean() ? 10 : -10;
                        loopTime += 1;
                        if (loopTime == loopTimes) {
                            loopTimer = TimeUnit.MILLISECONDS.toNanos(RandomUtil.randomInt(4000, 5000));
                            loopTime = 0;
                            loopTimes = RandomUtil.randomInt(2, 5);
                        }
                    }
                }
            }
        }

        /*********************花瓣一直在飘****************************************/
        GLES20.glUseProgram(mainProgram);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, atlas.textureId);

        // 花瓣
        spriteBatch.draw(projTransLoc, projectionMatrix);
        // The particles are drawn before they are updated, so each frame shows positions from the
        // previous update; setPaused follows the background setting on every frame.
        for (EdgeSprite sprite : texsFall) {
            sprite.setPaused(!cameraReady);
            sprite.update(mTime);
        }
    }

    @Override
    public void onOrientationChanged(boolean screenOrientationChanged) {
        // Emptying the list makes the next layoutFall call build a new set of particles.
        if (screenOrientationChanged) {
            texsFall.clear();
        }
        super.onOrientationChanged(screenOrientationChanged);
    }

    @Override
    protected int getOverlayDrawable() {
        return R.drawable.f18_overlay;
    }

    @Override
    protected void onAfterDraw(long mTime) {
        super.onAfterDraw(mTime);
        // The flyer is drawn and advanced whenever objects are enabled.
        if (cameraController.isObjectsEnabled()) {
            GLES20.glUseProgram(mainProgram);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, atlas.textureId);
            texsBezier.draw(projTransLoc, projectionMatrix, positionLoc, texCoordLoc, colorLoc);
            texsBezier.update(mTime);

            // 显示种子
            boolean showSeedAndWave = true;
            // showSeedAndWave stays true only when every sprite of the shown group reports
            // finished; until then the method returns early and no new group starts.
            if (showSeeds) {
                // Finished seeds skip update and stay at their reset spot below the bottom edge.
                for (FadeSprite seed : texsSeed) {
                    seed.draw(projTransLoc, projectionMatrix, positionLoc, texCoordLoc, colorLoc);
                    seed.update(mTime);
                    if (!seed.isFinished()) {
                        showSeedAndWave = false;
                    }
                }
                if (!showSeedAndWave) {
                    return;
                }
            } else { // 浪花
                for (WaveSprite wave : texsWave) {
                    wave.draw(projTransLoc, projectionMatrix, positionLoc, texCoordLoc, colorLoc);
                    wave.update(mTime);
                    if (!wave.isFinished()) {
                        showSeedAndWave = false;
                    }
                }
                if (!showSeedAndWave) {
                    return;
                }
            }
            setSeedOrWave();
        }
    }

    @Override
    protected float getWidthRatio() {
        return 0.70370f;
    }

    @Override
    protected float getHeightRatio() {
        return 0.6700f;
    }

    @Override
    protected float getOffsetX() {
        return 0.0296f;
    }

    @Override
    protected float getOffsetY() {
        return 0.0840f;
    }

    @Override
    protected float getImageOffsetX() {
        return 0;
    }

    @Override
    protected float getImageOffsetY() {
        return 0;
    }

    @Override
    public void releaseScene() {
        super.releaseScene();
        // Only the atlas texture is deleted here. The field is cleared, so a later size change
        // does not delete the id again.
        if (atlas != null) {
            int[] textures = new int[1];
            textures[0] = atlas.textureId;
            GLES20.glDeleteTextures(1, textures, 0);
            GlUtil.checkGlError("Delete texture");
            atlas = null;
        }
    }
}
