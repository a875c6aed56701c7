/*
 * Flies an animated sprite along a random quadratic Bezier curve from just past one side edge to
 * just past the other, looping forever. reset picks one of the frame lists in paths, a side, the
 * three curve points, a 5–7 second delay and a speed. update counts the delay down in nanoseconds,
 * advances progress, places the sprite on the curve and turns it toward a point further along,
 * then calls reset once progress reaches 1.
 */
package com.lordaren.moments.presentation.sparkle;

import com.lordaren.moments.graphics.AnimatedSprite;
import com.lordaren.moments.graphics.TextureRegion;
import com.lordaren.moments.math.RandomUtil;

import java.util.List;

/**
 * 星光效果，图片沿着贝塞尔曲线弧度运动
 */
class BezierSprite extends AnimatedSprite {

    /**
     * 贝塞尔曲线起点x
     */
    private float startX;

    /**
     * 贝塞尔曲线起点y
     */
    private float startY;

    /**
     * 贝塞尔曲线终点x
     */
    private float endX;

    /**
     * 贝塞尔曲线终点y
     */
    private float endY;

    /**
     * 贝塞尔曲线控制点x
     */
    private float controlX;

    /**
     * 贝塞尔曲线控制点y
     */
    private float controlY;

    /**
     * 帧列表
     */
    private final List<List<Frame>> paths;

    /**
     * 贝塞尔曲线位置百分比
     */
    private float progress;

    /**
     * 移动速度
     */
    private float speed;

    /**
     * 延时开始
     */
    private float delay;

    /**
     * 初始化方向，是否从右边出
     */
    private boolean fromRight;

    /**
     * The first frame list only seeds the base sprite; reset then swaps in a random one. setDelay
     * runs after reset, so the first flight waits 5000 ms instead of reset's random 5000–7000 ms.
     */
    BezierSprite(TextureRegion textureRegion, List<List<Frame>> frames, float width, float height) {
        super(textureRegion, frames.get(0), width, height);
        this.paths = frames;
        reset();
        setDelay(5000);
    }

    private void setDelay(float delay) {
        this.delay = delay * 1_000_000;
    }

    private void reset() {
        frames = paths.get(RandomUtil.randomInt(paths.size()));
        fromRight = RandomUtil.randomBoolean();
        float ex1, ex2;
        if (fromRight) {
            // Starts one unit plus half the width to the right, so the sprite is fully hidden:
            // with width 0.3 that is x = 1.15.
            startX = getWidth() / 2 + 1;
            startY = RandomUtil.randomFloat(-0.4f, 1);
            // 控制点随机
            controlX = RandomUtil.randomFloat(-0.5f, 0.5f);
            controlY = RandomUtil.randomFloat(-0.4f, 0.75f);
            ex1 = -1 - getWidth() / 2;
            ex2 = -1 - getWidth();
        } else {
            startX = -1 - getWidth() / 2;
            startY = RandomUtil.randomFloat(-0.4f, 1);
            // 控制点随机
            controlX = RandomUtil.randomFloat(-0.5f, 0.5f);
            controlY = RandomUtil.randomFloat(-0.4f, 0.75f);
            ex1 = getWidth() / 2 + 1;
            ex2 = getWidth() + 1;
        }

        endX = RandomUtil.randomFloat(ex1, ex2);
        endY = RandomUtil.randomFloat(-0.4f, 1);

        setScaleX(fromRight ? -1 : 1);
        setPosition(startX, startY, -1);
        this.setDelay(RandomUtil.randomInt(5000, 7000));
        // Progress per nanosecond: 0.25–0.35 of the curve per second, so one flight lasts about
        // 2.9 to 4 seconds.
        speed = RandomUtil.randomFloat(0.25f, 0.35f) / 1_000_000_000f;
        progress = 0;
    }

    @Override
    public void update(long deltaTime) {
        if (delay > 0) {
            delay -= deltaTime;
            return;
        }
        progress += speed * deltaTime;
        // Quadratic Bezier point for t = progress; at t = 0.5 it is 0.25 of start, 0.5 of control
        // and 0.25 of end.
        float x = (1 - progress) * (1 - progress) * startX
                + 2 * (1 - progress) * progress * controlX
                + progress * progress * endX;
        float y = (1 - progress) * (1 - progress) * startY
                + 2 * (1 - progress) * progress * controlY
                + progress * progress * endY;
        // 下个位置，用作计算角度
        float p2 = progress + 0.3f;
        // Look-ahead point 0.3 further along; near the end t passes 1, which extends the curve
        // beyond endX.
        float nx = (1 - p2) * (1 - p2) * startX + 2 * (1 - p2) * p2 * controlX + p2 * p2 * endX;
        float ny = (1 - p2) * (1 - p2) * startY + 2 * (1 - p2) * p2 * controlY + p2 * p2 * endY;
        float angle = RandomUtil.angleBetween(x, y, x, ny, x, y, nx, ny);
        // A zero angle keeps the previous rotation; otherwise the angle is shifted by 90 toward
        // the travel side and turned a further 180 when the look-ahead point is lower.
        if (angle != 0) {
            angle += fromRight ? 90 : -90;
            setRotation(ny >= y ? -angle : -angle + 180);
        }
        setX(x);
        setY(y);
        // reset runs after the position is set, so it replaces it with the new start point and a
        // fresh delay before the next draw.
        if (progress >= 1) {
            reset();
        }
        super.update(deltaTime);
    }

    @Override
    protected int getFrameRate() {
        return 20;
    }


}
