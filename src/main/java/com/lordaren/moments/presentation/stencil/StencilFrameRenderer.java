/*
 * Renders the stencil scene each frame. A spinning background goes first, then a pulsing wheel
 * mask that limits where the image or camera picture appears, with a frame overlay drawn on top.
 * Edge particles are released each time the wheel shrinks to its smallest, and one pattern sprite
 * grows and fades. onSizeChanged loads the atlas, mask and overlay and builds the batches and
 * wheel state, onSizeSet rebuilds the background, prepareScene builds the stencil shader and
 * releaseScene deletes the textures and shader. drawFrame relies on all of these, and the camera
 * controller's background-effects flag decides whether anything animates.
 */
package com.lordaren.moments.presentation.stencil;

import android.graphics.PointF;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.util.Pair;

import com.lordaren.moments.R;
import com.lordaren.moments.gl.GlUtil;
import com.lordaren.moments.graphics.TextureRegion;
import com.lordaren.moments.graphics.sprite.Sprite2;
import com.lordaren.moments.graphics.sprite.SpriteBatch;
import com.lordaren.moments.math.RandomUtil;
import com.lordaren.moments.math.Vector3;
import com.lordaren.moments.presentation.TextureInfo;
import com.lordaren.moments.presentation.scene.BaseRenderer;
import com.lordaren.moments.presentation.scene.BaseRenderer.SourceType;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

// 模板帧渲染器：绘制转圈背景、随机图案与边缘粒子，并结合模板遮罩与相机纹理。
public class StencilFrameRenderer extends BaseRenderer {

    /**
     * program and its locations belong to the stencil shader loaded in prepareStencilProgram. The
     * value -1 means it is not loaded: prepareScene checks for it and releaseScene sets it back.
     */
    private int program = -1;
    private int projTransLocation = -1;
    private int positionLocation = -1;
    private int colorLocation = -1;
    private int texCoordLocation = -1;

    private TextureInfo atlas; // 纹理图集，供图案与粒子使用，生命周期分别在 onSizeChanged() 和 releaseScene() 方法中
    private Sprite2 stencilSprite; // 模板精灵
    private Sprite2 overlaySprite; // 边框精灵
    private SpinningSprite backgroundSprite; // 背景图片精灵，保持转动的效果
    private PathAnimatedSprite pathSprite; // 随机图案精灵，放大后淡出
    private SpriteBatch mainBatch; // 图案精灵批次
    private SpriteBatch particleBatch; // 粒子精灵批次
    private List<EdgeParticle> particles; // 边缘粒子列表
    private List<EdgeParticle> expiredParticles; // 过期粒子列表
    private TextureRegion particleRegion; // 边缘粒子纹理区域

    // 轮盘累积缩放的控制变量
    private float minScale;
    /**
     * The wheel scale moves between minScale and maxScale. Mask and overlay always receive the
     * same scale, so the mask stays lined up with the frame.
     */
    private float maxScale;
    private float tiltAngle; // 倾斜角度
    private boolean shrinking; // 为 true 时处于缩小阶段
    private float increaseRate; // 单位纳秒增长速率
    private float decreaseRate; // 单位纳秒减少速率
    private boolean tilted; // 缩放时是否同时倾斜
    private int cycleLimit; // 多少次循环后停顿，每放大到最大一次计为一次循环
    private int cycleCount; // 当前循环次数
    /**
     * phaseNanos counts down only while the camera is ready. It serves both the first pause and
     * the long pause after cycleLimit peaks.
     */
    private long phaseNanos; // 停顿剩余时间（纳秒）

    @Override
    protected void onSizeChanged(int width, int height) {
        // The atlas, mask and overlay of an earlier size are deleted before they are loaded again.
        if (atlas != null) {
            GLES20.glDeleteTextures(3, new int[]{atlas.textureId, stencilSprite.getRegion().getTextureId(),
                    overlaySprite.getRegion().getTextureId()}, 0);
        }
        // 加载图集
        atlas = programFactory.loadResource(R.drawable.f13_atlas);
        // 加载模板
        loadStencil();
        // 加载边框
        loadOverlay();
        // 构建图集中的图案区域、构建图案精灵
        buildPath(atlas);
        // 构建图案批次
        mainBatch = new SpriteBatch(positionLoc, texCoordLoc, colorLoc);
        // One slot is enough: the batch only holds the single pattern sprite, which swaps its own
        // region on each reset.
        mainBatch.setCapacity(1);
        mainBatch.add(pathSprite);
        // 创建保存粒子的动态数组
        particles = new ArrayList<>();
        // emitParticles adds each particle to both this list and particleBatch. Finished
        // particles are removed from both through the same expired list, which keeps the two in
        // step.
        expiredParticles = new ArrayList<>();
        // 构建粒子纹理区域
        particleRegion = toTextureRegion(atlas, 160, 321, 267, 247);
        // 构建粒子批次，分配100个粒子的空间
        particleBatch = new SpriteBatch(positionLoc, texCoordLoc, colorLoc);
        // 100 is the room reserved in the batch. emitParticles adds a random handful on each
        // shrink, and finished particles are removed each frame.
        particleBatch.setCapacity(100);

        // 随机设定轮盘的倾斜方向
        tiltAngle = RandomUtil.randomBoolean() ? 10 : -10;
        // 定义最小最大缩放
        minScale = 1.26f;
        maxScale = 1.4f;
        // Only cycleCount restarts on a size change; shrinking and tilted keep their previous
        // values.
        cycleCount = 0;
        // 计算缩放增速和衰减速率：缩放范围在0.1秒内走完，换算为每纳秒的速率
        increaseRate = (maxScale - minScale) / 0.1f / 1_000_000_000f;
        // Both rates come to 0.14 / 0.1 = 1.4 per second. A 16 ms frame moves the scale by about
        // 0.0224, so a full grow or shrink takes about 0.1 seconds, roughly 6 or 7 such frames.
        decreaseRate = (maxScale - minScale) / 0.1f / 1_000_000_000f;
        // 随机设定一个循环限制
        cycleLimit = RandomUtil.randomInt(3, 6);
        // 初始停顿时间
        phaseNanos = TimeUnit.MILLISECONDS.toNanos(RandomUtil.randomInt(3000, 4000));
    }

    /**
     * Rebuilds only the background, which is sized from the view width and height; loadBackground
     * carries over the previous angle.
     */
    @Override
    protected void onSizeSet(int width, int height) {
        // 构建背景精灵
        loadBackground();
    }

    @Override
    protected float getWidthRatio() {
        return 0.75f;
    }

    @Override
    protected float getHeightRatio() {
        return 0.785f;
    }

    @Override
    protected float getOffsetX() {
        return 0f;
    }

    @Override
    protected float getOffsetY() {
        return 0f;
    }

    @Override
    public boolean isReadyForCamera() {
        return true;
    }

    @Override
    public void prepareScene() {
        super.prepareScene();
        // program is -1 before the first setup and after releaseScene, so the stencil shader is
        // built once per setup rather than on every call.
        if (program == -1) {
            prepareStencilProgram();
        }
    }


    @Override
    public void drawFrame(long dt, SurfaceTexture st) {
        // 相机是否配置完成
        boolean cameraReady = cameraController.isBackgroundEffectsEnabled();
        // 清除颜色与模板
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_STENCIL_BUFFER_BIT);
        // 进入主程序渲染阶段，设置背景、动画、和轮盘缩放
        GLES20.glUseProgram(mainProgram);
        // 依据相机状态控制背景是否转动
        if (cameraController.isBackgroundEffectsEnabled()) {
            // The background turns only while effects are enabled and otherwise keeps its last
            // angle.
            backgroundSprite.updateRotation(dt);
        }
        // 绘制背景
        backgroundSprite.draw(projTransLoc, projectionMatrix, positionLoc, texCoordLoc, colorLoc);
        // 无相机则重置状态
        if (!cameraReady) {
            // Without the camera the wheel is held at its largest, untilted pose. shrinking,
            // phaseNanos and cycleCount keep their values and resume when the camera returns.
            overlaySprite.setScale(1.4f);
            stencilSprite.setScale(1.4f);
            overlaySprite.setRotation(0f);
            stencilSprite.setRotation(0f);
        } else {
            // 若存在停顿
            if (phaseNanos > 0) {
                // During a pause the wheel keeps its current scale and tilt.
                phaseNanos -= dt;
            } else {
                // 若轮盘处于缩小状态，则以decreaseRate减少缩放比例至最小
                if (shrinking) {
                    // The overlay's scale is the single source of the current wheel scale, and the
                    // mask copies it. For example, 1.4 minus 0.0224 gives about 1.378 after one 16
                    // ms frame.
                    float delta = decreaseRate * dt;
                    float current = Math.max(minScale, overlaySprite.getScale() - delta);
                    overlaySprite.setScale(current);
                    stencilSprite.setScale(current);
                    // 依据是否需要倾斜设置度数
                    if (tilted) {
                        // ratio is 0 at maxScale and 1 at minScale. For a scale of 1.33 it is 1 -
                        // 0.07/0.14 = 0.5, giving a rotation of 5 for a tilt of 10.
                        float ratio = 1f - (current - minScale) / (maxScale - minScale);
                        float rotation = tiltAngle * ratio;
                        overlaySprite.setRotation(rotation);
                        stencilSprite.setRotation(rotation);
                    }
                    // 缩小到最小后转为放大，并发射粒子
                    if (current == minScale) {
                        // Math.max clamps current to exactly minScale, so this equality is
                        // reached. Each arrival at the minimum emits one burst of particles and
                        // turns the wheel back to growing.
                        shrinking = false;
                        emitParticles();
                    }
                }
                // 不需要缩小则开始放大
                else {
                    float delta = increaseRate * dt;
                    // The sprites start at 1.4 with shrinking false. The first active frame reaches
                    // maxScale at once and counts a cycle without any visible growth.
                    float current = Math.min(maxScale, overlaySprite.getScale() + delta);
                    overlaySprite.setScale(current);
                    stencilSprite.setScale(current);
                    // 倾斜判定
                    if (tilted) {
                        // Growing reuses the tilted flag and tiltAngle chosen at the last peak, so
                        // a tilted wheel rotates back to 0 as it returns to maxScale.
                        float ratio = 1f - (current - minScale) / (maxScale - minScale);
                        float rotation = tiltAngle * ratio;
                        overlaySprite.setRotation(rotation);
                        stencilSprite.setRotation(rotation);
                    }
                    // Math.min clamps to exactly maxScale, so this test is reached. The peak
                    // starts shrinking and picks a new tilt choice and direction for the coming
                    // shrink.
                    if (current == maxScale) {
                        shrinking = true;
                        tilted = RandomUtil.randomBoolean();
                        tiltAngle = RandomUtil.randomBoolean() ? 10 : -10;
                        // 累积次数
                        cycleCount++;
                        // The long pause begins at maxScale with shrinking already true, so shrinking
                        // resumes when it ends.
                        if (cycleCount >= cycleLimit) {
                            // 设置较长停顿，并重置累积次数
                            phaseNanos = TimeUnit.MILLISECONDS.toNanos(RandomUtil.randomInt(4000, 5000));
                            // The count and limit restart, so the next long pause comes after
                            // another randomly chosen number of peaks.
                            cycleCount = 0;
                            cycleLimit = RandomUtil.randomInt(3, 6);
                        }
                    }
                }
            }
        }
        // 开启模板测试准备好模板
        GLES20.glEnable(GLES20.GL_STENCIL_TEST);
        // 颜色掩码 => 禁止颜色通道写入
        GLES20.glColorMask(false, false, false, false);
        // 模板测试总是通过，参考值为1
        GLES20.glStencilFunc(GLES20.GL_ALWAYS, 1, 0xff);
        // 定义写入模板时的行为
        GLES20.glStencilOp(GLES20.GL_KEEP, GLES20.GL_KEEP, GLES20.GL_REPLACE);
        // 进入模板程序渲染阶段，设置模板
        GLES20.glUseProgram(program);
        // 将模板精灵写入模板缓冲
        stencilSprite.draw(projTransLocation, projectionMatrix, positionLocation, texCoordLocation, colorLocation);
        // 颜色通道使能
        GLES20.glColorMask(true, true, true, true);
        // 之后只在模板值为1的区域绘制
        GLES20.glStencilFunc(GLES20.GL_EQUAL, 1, 0xff);
        // Up to here the mask was drawn with colour writes off and GL_REPLACE, setting the stencil
        // to 1 where its fragments passed. From now on the stencil is only read, so those 1s stay
        // for the rest of the frame.
        GLES20.glStencilOp(GLES20.GL_KEEP, GLES20.GL_KEEP, GLES20.GL_KEEP);
        // 若相机可预览，则在模板外绘制粒子
        if (cameraReady) {
            // 禁用模板
            GLES20.glDisable(GLES20.GL_STENCIL_TEST);
            // Particles are drawn with the stencil test off, so the mask does not clip them. The
            // test is turned back on before the image or camera picture.
            GLES20.glUseProgram(mainProgram);
            // The batch draw takes no texture, so the atlas holding the particle region is bound
            // first.
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, atlas.textureId);
            particleBatch.draw(projTransLoc, projectionMatrix);
            // 更新所有粒子信息
            for (EdgeParticle particle : particles) {
                // Updating after drawing means each frame shows the particles as the previous
                // update left them.
                particle.update(dt);
                if (particle.isFinished()) {
                    // Finished particles are collected and removed after the loop, because
                    // removing from particles while iterating it would throw
                    // ConcurrentModificationException.
                    expiredParticles.add(particle);
                }
            }
            if (!expiredParticles.isEmpty()) {
                particles.removeAll(expiredParticles);
                // Removing the same objects from the batch keeps it matching the list, so finished
                // particles stop being drawn.
                particleBatch.removeAll(expiredParticles);
                expiredParticles.clear();
            }
            // 开启模板
            GLES20.glEnable(GLES20.GL_STENCIL_TEST);
        }
        // 渲染当前图片或相机画面
        if (source == SourceType.IMAGE) {
            // Both branches run with the stencil test on and GL_EQUAL 1, so the picture appears
            // only where the mask wrote 1.
            GLES20.glUseProgram(mainProgram);
            drawImageSprite();
        } else {
            drawCameraFrame(st);
        }
        // 关闭模板测试
        GLES20.glDisable(GLES20.GL_STENCIL_TEST);
        // The overlay is drawn with the stencil test off, so the frame covers the masked picture's
        // edge at the same scale and rotation.
        GLES20.glUseProgram(mainProgram);
        // 绘制边框
        overlaySprite.draw(projTransLoc, projectionMatrix, positionLoc, texCoordLoc, colorLoc);
        // 若相机可预览，则绘制图案并更新
        if (cameraReady) {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, atlas.textureId);
            GLES20.glUniformMatrix4fv(projTransLoc, 1, false, projectionMatrix, 0);
            mainBatch.draw(projTransLoc, projectionMatrix);
            // The pattern updates after its draw, and only while the camera is ready, so its
            // delay, grow, hold and fade are frozen otherwise.
            pathSprite.update(dt);
        }
    }

    @Override
    public void releaseScene() {
        super.releaseScene();
        GLES20.glDeleteProgram(program);
        // Resetting to -1 makes the next prepareScene build the shader again.
        program = -1;
        // The mask and overlay are loaded with the atlas, and the background right after it in
        // onSizeSet. The fields are cleared, so a later setup does not delete them again.
        if (atlas != null) {
            GLES20.glDeleteTextures(4, new int[]{atlas.textureId, stencilSprite.getRegion().getTextureId(),
                    overlaySprite.getRegion().getTextureId(), backgroundSprite.getRegion().getTextureId()}, 0);
            GlUtil.checkGlError("Release " + this.getClass().getSimpleName());
            atlas = null;
            backgroundSprite = null;
        }

    }

    private void prepareStencilProgram() {
        // The locations read here are used only to draw the mask; every other draw uses the base
        // renderer's locations.
        program = programFactory.createProgramFromShaders(R.raw.vertex_shader, R.raw.stencil_fragment_shader);
        positionLocation = GLES20.glGetAttribLocation(program, "a_position");
        GlUtil.checkLocation(positionLocation, "a_position");
        // Each attribute array is enabled once, when the program is built, and drawFrame does not
        // enable them again.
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

    // 在轮盘缩小到最小时调用，开始发射粒子
    private void emitParticles() {
        // Called once per shrink to minScale. Each new particle picks its own random edge, scale
        // and spin.
        int particleCount = RandomUtil.randomInt(3, 8);
        for (int i = 0; i < particleCount; i++) {
            // The size 0.3337 by 0.3087 keeps the same width-to-height ratio, about 1.08, as the
            // 267 and 247 passed for particleRegion.
            EdgeParticle particle = new EdgeParticle(particleRegion, 0.3337f, 0.3087f);
            particles.add(particle);
            particleBatch.add(particle);
        }
    }

    // 构建图案精灵
    private void buildPath(TextureInfo atlas) {
        // 创建划分图集的纹理区域和尺寸的集合
        List<Pair<TextureRegion, PointF>> pathPoints = new ArrayList<>();
        // 添加图集中的图片对应区域及尺寸
        pathPoints.add(new Pair<>(toTextureRegion(atlas, 0, 0, 160, 160), new PointF(0.2f, 0.2f)));
        pathPoints.add(new Pair<>(toTextureRegion(atlas, 160, 0, 160, 150), new PointF(0.2f, 0.1875f)));
        pathPoints.add(new Pair<>(toTextureRegion(atlas, 0, 160, 160, 161), new PointF(0.2f, 0.2012f)));
        pathPoints.add(new Pair<>(toTextureRegion(atlas, 160, 160, 160, 160), new PointF(0.2f, 0.2f)));
        pathPoints.add(new Pair<>(toTextureRegion(atlas, 0, 321, 160, 282), new PointF(0.2f, 0.35250f)));
        // 创建图案动画精灵
        pathSprite = new PathAnimatedSprite(pathPoints);
    }

    private void loadBackground() {
        // The background of an earlier call is deleted before loading anew.
        if (backgroundSprite != null) {
            // Deleting the old texture first keeps only one background texture alive across size
            // changes.
            GLES20.glDeleteTextures(1, new int[]{backgroundSprite.getRegion().getTextureId()}, 0);
        }
        // 仅加载纹理信息
        TextureInfo textureInfo = programFactory.loadResource(R.drawable.f13_background);
        // The previous background's angle is carried over so that a size change does not reset the
        // spin. On the first build, and the first after a release, it is 0.
        float rotation = backgroundSprite != null ? backgroundSprite.getRotation().getAngleAround(Vector3.UNIT_Z) : 0f;
        // 构建纹理区域，大小等同于图片
        TextureRegion region = new TextureRegion(textureInfo.textureId, textureInfo.width, textureInfo.height, 0f, 0f, textureInfo.width, textureInfo.height);
        // 获取预设的轮盘缩放
        float scale = getDiagonalScale();
        // 构建背景精灵
        backgroundSprite = new SpinningSprite(region, getViewWidth(), getViewHeight());
        // 恢复渲染前的角度
        backgroundSprite.setRotation(rotation);
        // 背景精灵设定位移和缩放
        backgroundSprite.setPosition(0f, 0f, -1f);
        // The sprite covers the full view size, centred at the origin, and is then scaled by the
        // value from getDiagonalScale.
        backgroundSprite.setScale(scale);
    }

    private void loadStencil() {
        // 构建模版精灵
        TextureInfo textureInfo = programFactory.loadResource(R.drawable.f13_stencil);
        // 构建纹理区域，大小等同于图片
        TextureRegion region = new TextureRegion(textureInfo.textureId, textureInfo.width, textureInfo.height, 0f, 0f, textureInfo.width, textureInfo.height);
        // Mask and overlay share the size 1.1412 by 1.22, the same position and a starting scale
        // of 1.4, which matches the scale drawFrame forces when the camera is not ready.
        stencilSprite = new Sprite2(region, 1.1412f, 1.22f);
        stencilSprite.setPosition(0, 0, -1);
        stencilSprite.setScale(1.4f);
    }

    private void loadOverlay() {
        // 构建边框精灵
        TextureInfo textureInfo = programFactory.loadResource(R.drawable.f13_overlay);
        // 构建纹理区域，大小等同于图片
        TextureRegion region = new TextureRegion(textureInfo.textureId, textureInfo.width, textureInfo.height, 0f, 0f, textureInfo.width, textureInfo.height);
        overlaySprite = new Sprite2(region, 1.1412f, 1.22f);
        overlaySprite.setPosition(0, 0, -1);
        overlaySprite.setScale(1.4f);
    }
}
