/*
 * Animates one flipbook petal along a quadratic Bézier path while its depth goes from -1 to -3 and
 * it fades out over the last fifth of the path. reset sets stopped, both after construction and
 * after each pass. While stopped, the petal neither draws nor updates, so it moves again only
 * after setStopped(false), and then its delay counts down first. With turning set, the petal is
 * also rotated toward a point further along its path.
 */
package com.lordaren.moments.presentation.petal;

import com.lordaren.moments.math.RandomUtil;

import java.util.List;
import java.util.concurrent.TimeUnit;

class Petal extends com.lordaren.moments.graphics.AnimatedSprite {

    private final boolean turning;

    protected boolean flipped;

    private float startX;
    private float startY;
    private float controlX;
    private float controlY;
    private float endX;
    private float endY;
    private float progress;
    private float startValue;
    private float endValue;

    private boolean stopped;

    private float progressRate;
    /**
     * Counted down only while the petal is not stopped.
     */
    private float delayNanos;

    Petal(com.lordaren.moments.graphics.TextureRegion region, List<Frame> frames, float widthRatio, float heightRatio, boolean turning) {
        super(region, frames, widthRatio, heightRatio);
        this.turning = turning;
        reset();
    }

    @Override
    public void draw(int uniProj, float[] proj, int attPos, int attTex, int attColor) {
        if (stopped) {
            return;
        }

        super.draw(uniProj, proj, attPos, attTex, attColor);
    }

    @Override
    public void update(long nanos) {
        if (stopped) {
            return;
        }

        if (delayNanos > 0f) {
            delayNanos -= nanos;
            return;
        }

        // With progressRate at 2e-10 per nanosecond, progress gains 0.2 per second and one pass
        // lasts 5 s.
        float delta = progressRate * nanos;

        // 计算贝塞尔曲线当前位置
        float currentX = (1 - progress) * (1 - progress) * startX
                + 2 * (1 - progress) * progress * controlX
                + progress * progress * endX;

        float currentY = (1 - progress) * (1 - progress) * startY
                + 2 * (1 - progress) * progress * controlY
                + progress * progress * endY;

        // 计算当前深度（z）
        float depth = startValue + (endValue - startValue) * progress;

        // 计算在当前花瓣方向模拟重力后的将要旋转角度/方向
        if (turning) {
            // Looks 0.3 ahead on the path; near the end p exceeds 1, and the curve formula is then
            // extended past its end point.
            float p = (progress + 0.3f);

            float currentX2 = (1 - p) * (1 - p) * startX
                    + 2 * (1 - p) * p * controlX
                    + p * p * endX;

            float currentY2 = (1 - p) * (1 - p) * startY
                    + 2 * (1 - p) * p * controlY
                    + p * p * endY;

            float gravityRotate = RandomUtil.angleBetween(
                    currentX, currentY,
                    currentX, currentY2,
                    currentX, currentY,
                    currentX2, currentY2);

            // The angle is negated, and it is turned a further 180 when the lookahead point is
            // lower than the current one.
            if (gravityRotate != 0) {
                gravityRotate = -gravityRotate;
                setRotation(currentY2 < currentY ? gravityRotate + 180 : gravityRotate);
            }
        }

        setPosition(currentX, currentY, depth);
        progress = progress + delta;

        // 当动画进度大于0.8时进行透明度的沿线性减少，至最小0，即完全透明
        if (progress >= 0.8f) {
            // At progress 0.9, alpha is 1 - 0.1/0.2, about 0.5; near progress 1 it is about 0.
            setAlpha(1 - ((progress - 0.8f) / 0.19999999f));
        }

        //当前这片花瓣播放完毕后，置为不播放状态，并重置下一次播放参数
        if (progress >= 1) {
            reset();
        }

        super.update(nanos);
    }

    void setStopped(boolean stopped) {
        this.stopped = stopped;
    }

    @Override
    protected int getFrameRate() {
        return 25;
    }

    void setDelay(long delay) {
        this.delayNanos = TimeUnit.MILLISECONDS.toNanos(delay);
    }

    boolean isStopped() {
        return stopped;
    }

    protected void reset() {
        progress = 0;
        stopped = true;
        startValue = -1f;
        endValue = -3f;

        // 花瓣滑落，起点/控制点/终点 后续变化设置
        flipped = RandomUtil.randomBoolean();
        startX = flipped ? RandomUtil.randomFloat(0f, 1f) : RandomUtil.randomFloat(-1f, 0);
        startY = -1f - getHeight();
        controlX = flipped ? (startX - RandomUtil.randomFloat(0.25f, 0.5f)) : (startX + RandomUtil.randomFloat(0.25f, 0.5f));
        controlY = startY + RandomUtil.randomFloat(-1.2f, -0.5f);
        // This uses endValue, so it must come after that assignment. When flipped, endX lies
        // between -3 and controlX-0.5, otherwise between controlX+0.5 and 3. For example, startX
        // 0.6 with an offset of 0.3 gives controlX 0.3 and an endX between -3 and -0.2.
        endX = flipped ? RandomUtil.randomFloat(endValue, controlX - 0.5f) : RandomUtil.randomFloat(controlX + 0.5f, -endValue);
        endY = 0.5f;

        // 花瓣滑落的进度速度（每纳秒）
        progressRate = 0.0000000002f;

        setPosition(startX, startY, startValue);
        setAlpha(1f);
        setScaleX(flipped ? 1f : -1);

        // 花瓣生效之前设置延迟
        setDelay(RandomUtil.randomInt(2000, 4000));
    }
}
