/*
 * Moves one sparkle through two phases. First it is launched from its origin (u, v): it fades in
 * and drifts sideways while rising, and gravity lowers its vertical speed each update. When that
 * speed reaches zero the sparkle is settled, and reset() then chains cubic Bezier legs while the
 * sparkle spins. Each leg starts where the sprite stands and steps downward and to one side. A
 * reset that finds the sprite at or below a depth-adjusted floor sets finished. Updates keep
 * moving the sparkle after that, and isFinished only reports the flag.
 */
package com.lordaren.moments.presentation.effect.sparkle2;

import com.lordaren.moments.graphics.TextureRegion;
import com.lordaren.moments.graphics.sprite.Sprite;
import com.lordaren.moments.math.RandomUtil;

public class CurvedSparkle extends Sprite {

    private float originU;
    private float originV;

    private final boolean mirrored;

    private float startX;
    private float startY;
    private float endX;
    private float endY;

    private float controlOneX;
    private float controlOneY;
    private float controlTwoX;
    private float controlTwoY;

    private float velocityY;
    private float driftX;
    private float fadeStep;
    private float gravity;

    private float spinRate;
    private long delayNanos;

    private Side side;
    private float depth;

    private boolean settled;
    private boolean finished;

    private float progressRate;
    private float progress;

    private enum Side {
        LEFT, RIGHT, BOTTOM
    }

    CurvedSparkle(TextureRegion region, float width, float height, float u, float v, boolean mirrored) {
        this.mirrored = mirrored;
        this.originU = u;
        this.originV = v;

        setRegion(region);
        setSize(width, height);
        setColor(1f, 1f, 1f, 1f);

        // depth ends at most -(1 + half the larger side), which is -1.13875 for the 0.2125 ×
        // 0.2775 main region.
        depth = RandomUtil.randomFloat(-1f, -1f);
        depth = Math.min(depth, -(1f + Math.max(getWidth(), getHeight()) / 2f));

        boolean clockwise = RandomUtil.randomBoolean();

        side = Side.BOTTOM;
        // The side stays BOTTOM unless randomInt(5) returns 1. In that case LEFT or RIGHT is
        // picked with equal odds.
        boolean needRandom = RandomUtil.randomInt(5) == 1;
        if (needRandom) {
            side = RandomUtil.randomBoolean() ? Side.LEFT : Side.RIGHT;
        }

        float fromAngle = clockwise ? -175 : 140;
        float toAngle = clockwise ? -140 : 175;

        spinRate = RandomUtil.randomFloat(fromAngle, toAngle) / 1E09f;
        reset();
    }

    private void reset() {

        float x;
        float y;

        if (!settled) {
            // 重置状态阶段：透明度->0.0
            setAlpha(0f);
            // progressRate is 0.75–1 per second, and it also sets each Bezier leg's speed, so a
            // leg lasts 1–1.33 s. gravity is half of it per second squared. For example, with
            // velocityY and progressRate both 1/1e9, gravity is -0.5e-18 and the rise ends after 2
            // s.
            progressRate = RandomUtil.randomFloat(0.75f, 1f) / 1E09f;
            fadeStep = 2e-09f;
            driftX = RandomUtil.randomFloat(-0.45f, 0.2f) / 1E09f;
            velocityY = RandomUtil.randomFloat(1f, 1.5f) / 1E09f;
            gravity = -(progressRate * 0.5f) / 1E09f;

            x = originU;
            y = originV;

        } else {

            x = getX();
            y = getY();

            // This is the floor for finishing. With depth -1.13875 and height 0.2775 it is -1 -
            // 0.13875 - 0.13875 = -1.2775.
            float yEnd = -1f - getHeight() / 2f + (1f + depth);
            if (y <= yEnd) {
                finished = true;
            }

            // Each leg starts at the current position, so consecutive legs join without a jump,
            // even when the previous leg overshot t = 1 slightly.
            startX = x;
            startY = y;

            float positive = 0.10f;
            float positive2 = 0.030f;

            float min = positive2;
            float max = positive;
            // LEFT always steps x by -0.10 to -0.03 per point and RIGHT by 0.03 to 0.10. BOTTOM
            // picks one of the two directions per leg.
            switch (side) {
                case LEFT:
                    min = -positive;
                    max = -positive2;
                    break;
                case RIGHT:
                    min = positive2;
                    max = positive;
                    break;
                case BOTTOM:
                    boolean goesLeft = RandomUtil.randomBoolean();
                    if(goesLeft){
                        min = -positive;
                    }
                    if(goesLeft){
                        max = -positive2;
                    }
                    break;
                default:
                    min = 0;
                    max = 0;
                    break;
            }

            // Each point lies 0.2–0.3 below the one before, so one leg drops 0.6–0.9 in y.
            controlOneX = startX + RandomUtil.randomFloat(min, max);
            controlOneY = startY + RandomUtil.randomFloat(-0.3f, -0.2f);

            controlTwoX = controlOneX + RandomUtil.randomFloat(min, max);
            controlTwoY = controlOneY + RandomUtil.randomFloat(-0.3f, -0.2f);

            endX = controlTwoX + RandomUtil.randomFloat(min, max);
            endY = controlTwoY + RandomUtil.randomFloat(-0.3f, -0.2f);

            progress = 0f;
        }

        setPosition(x, y, depth);
    }

    void update(long dt) {

        // delayNanos is never assigned, so it starts at 0. With >=, the first update only
        // subtracts dt, and motion begins on the second call.
        if (delayNanos >= 0) {
            delayNanos -= dt;
            return;
        }

        if (!settled) {

            // 重置状态阶段：透明度->0.0

            float dx = driftX * dt;
            float dy = velocityY * dt;
            float fadeDelta = fadeStep * dt;

            // 更新透明度
            float opacity = color.alpha;
            if (opacity < 1) {
                setAlpha(Math.min(1f, opacity + fadeDelta));
            }

            // 更新位置
            translate(dx, dy, 0);

            // 更新抛物线Y方向速率
            float downDelta = gravity * dt;
            velocityY += downDelta;
            // The top of the arc switches to the settled phase, and reset() plans the first leg
            // from here.
            if (velocityY <= 0) {
                settled = true;
                reset();
            }
        } else {

            progress += progressRate * dt;

                // 三次贝塞尔曲线
                float t = progress;

                float x0 = startX;
                float y0 = startY;

                float x1 = controlOneX;
                float y1 = controlOneY;

                float x2 = controlTwoX;
                float y2 = controlTwoY;

                float x3 = endX;
                float y3 = endY;

                float xx, yy;
                {
                    float temp = (1 - t);
                    float uu = temp * temp * temp;
                    float squared = temp * temp;
                    float uuu = t * t * t;
                    xx = uu * x0 + 3 * squared * t * x1 + 3 * temp * t * t * x2 + uuu * x3;
                    yy = uu * y0 + 3 * squared * t * y1 + 3 * temp * t * t * y2 + uuu * y3;
                }

            float rotated = spinRate * dt;
            rotate(rotated);

            // 镜像变换
            if (mirrored) {
                rotateX(rotated);
                rotateY(rotated);
            }

            setX(xx);
            setY(yy);

            if (progress >= 1f) {
                reset();
            }
        }
    }

    public boolean isFinished() {
        return finished;
    }
}
