/*
 * Animates one burst particle in two phases. First it fades in and drifts sideways while rising,
 * with a rise speed that keeps shrinking. Once that speed reaches zero, it falls along chained
 * cubic Bezier curves, each starting from its current position, until it is at or below a random
 * floor. There it holds, fades out and sets the dead flag that ParticleEffectScene polls. reset
 * builds the state for whichever phase falling selects, and update advances it by elapsed
 * nanoseconds.
 */
package com.lordaren.moments.presentation.effects.particles;

import com.lordaren.moments.graphics.TextureRegion;
import com.lordaren.moments.graphics.sprite.Sprite;
import com.lordaren.moments.math.RandomUtil;

import java.util.concurrent.TimeUnit;

class BezierParticle extends Sprite {

    private final float maxSpeed, minSpeed;
    private final boolean rotates;

    private float originX, originY;

    /**
     * Chosen once in the constructor and reused for every falling curve, so a LEFT or RIGHT
     * particle drifts the same way on each curve.
     */
    private Side side;


    private enum Side { LEFT, RIGHT, BOTTOM }

    private float startX, startY;

    private float ctrlX1, ctrlY1, ctrlX2, ctrlY2,
                    ctrlX3, ctrlY3;

    private float floorY;

    private float  progress, progressRate;

    private float driftSpeed, riseSpeed, fadeInRate, gravity;

    private float depth;

    private float spinSpeed;

    private boolean falling;
    private boolean dead;

    private float fadeRate;

    private long initialDelay, holdNanos;



    BezierParticle(final TextureRegion r, final float w, final float h,
                   final float originX, final float originY, final float min, final float max, final boolean rotates) {
        this.minSpeed = min;
        this.maxSpeed = max;
        this.rotates = rotates;

        this.originX = originX;
        this.originY = originY;

        setRegion(r);
        setSize(w,h);
        setColor(1,1,1,1);
        // Whatever the pick, the next line caps depth at -1 minus half the larger side, so the 0.1
        // by 0.0725 size the scene uses gives at most -1.05.
        depth = RandomUtil.randomFloat(-1F, -1F);

        depth = Math.min(depth, -1 - Math.max(getWidth(), getHeight()) / 2.0F);

        boolean ccw = RandomUtil.randomBoolean();
        side = Side.BOTTOM;
        // LEFT or RIGHT only when randomInt(5) returns 1. Otherwise BOTTOM, which picks a
        // direction per curve.
        boolean test = 1 == RandomUtil.randomInt(5);
        if (test) side = RandomUtil.randomBoolean() ? Side.LEFT : Side.RIGHT;

        float w1 = ccw ? -175 : 140;
        float w2 = ccw ? -140 : 175;

        // Magnitude 140 to 175 per second with a random sign, converted to per nanosecond; update
        // applies it only while falling.
        spinSpeed = RandomUtil.randomFloat(w1, w2) / 1E09F;

        reset();

    }





    private void reset() {
        if (!falling) {
            setAlpha(0F);

            // Curve progress per nanosecond, so one falling curve from 0 to 1 takes 1 to about
            // 1.33 seconds.
            progressRate = RandomUtil.randomFloat(0.75f, 1.f) / 1E09F;
            fadeInRate = 2.0F / 1E09F;

            driftSpeed = RandomUtil.randomFloat(minSpeed, maxSpeed) / 1E09F;
            riseSpeed = RandomUtil.randomFloat(0.9F, 1.25F) / 1E09F;

            // Negative rise acceleration tied to progressRate. Example: riseSpeed 1.0 and
            // progressRate 1.0 per second give gravity -0.5E-18 per ns², so riseSpeed reaches zero
            // after 1E-09 / 0.5E-18 = 2E09 ns, about two seconds.
            gravity = -(progressRate*0.5F) / 1E09F;

            setPosition(originX, originY, depth);

        } else {
            // кривая Безье вниз из текущей точки
            float srcX = getX();
            float srcY = getY();


            // Depth beyond -1, which lowers the floor range; depth -1.05 gives 0.05 and a floor in
            // [-1.0, -0.83].
            float depthOffset = -1 - depth;


            startX = srcX;
            startY = srcY;

            float min = 0.03F, max = 0.1F;

            // min and max bound the horizontal step between control points: positive for RIGHT,
            // negative for LEFT, either sign for BOTTOM.
            switch (side) {
                case LEFT:
                    min = -0.1F; max = -0.03F;
                    break;
                case RIGHT:
                    break;
                case BOTTOM:
                    boolean ccw = RandomUtil.randomBoolean();
                    if (ccw) min = -0.1F;
                    if (ccw) max = -0.03F;
                    break;
                default:
                    min = 0;
                    max = 0;
            }



            // Each control point sits 0.2 to 0.3 below the previous one, so one curve ends 0.6 to
            // 0.9 below its start.
            float negmin = -0.3F, negmax = -0.2F;



            ctrlX1 = srcX + RandomUtil.randomFloat(min, max);
            ctrlY1 = srcY + RandomUtil.randomFloat(negmin, negmax);

            ctrlX2 = ctrlX1 + RandomUtil.randomFloat(min, max);
            ctrlY2 = ctrlY1 + RandomUtil.randomFloat(negmin, negmax);


            ctrlX3 = ctrlX2 + RandomUtil.randomFloat(min, max);
            ctrlY3 = ctrlY2 + RandomUtil.randomFloat(negmin, negmax);


            floorY = RandomUtil.randomFloat(-0.95F - depthOffset, -0.78F - depthOffset);





            holdNanos = TimeUnit.MILLISECONDS.toNanos(RandomUtil.randomInt(2000, 3500));
            // полная прозрачность примерно за 300 мс
            fadeRate = 3.3333332e-09F;
            // Restarting at 0 makes the new curve begin at the current point, since the Bezier at
            // t = 0 is startX, startY.
            progress = 0;

            setPosition(srcX, srcY, depth);

        }
    }


    void update(long timeElapsed) {
        // initialDelay starts at 0, so the first call only subtracts the elapsed time and returns;
        // movement begins on the next call.
        if (initialDelay >= 0) {
            initialDelay -= timeElapsed;
            return;
        }

        // Checked before movement: once falling and at or below floorY, the particle holds for
        // holdNanos and then fades until alpha reaches 0.
        if (falling && getY() <= floorY) {
            if (holdNanos > 0) {
                holdNanos -= timeElapsed;
                return;
            }

            float alpha = color.alpha - (fadeRate * timeElapsed);
            alpha = Math.max(0, alpha);
            setAlpha(alpha);
            if (alpha == 0) dead = true;
            return;
        }


        if (!falling) {
            /// пока взлетает
            float dx = driftSpeed * timeElapsed;
            float dy = riseSpeed * timeElapsed;

            float da = fadeInRate * timeElapsed;

            float ca = color.alpha;

            // At fadeInRate 2 per second, alpha reaches 1 after 0.5 seconds.
            if (ca < 1) {
                ca = Math.min(1.0F, ca + da);
                setAlpha(ca);
            }

            translate(dx, dy, 0);


            float g = gravity * timeElapsed;

            riseSpeed += g;
            // falling is set before reset so that reset builds the first downward curve from the
            // current position.
            if (riseSpeed <= 0.0F) {
                falling = true;
                reset();
            }
        } else {
            /// падает по кривой Безье
            progress += progressRate * timeElapsed;

            float t = progress;

            float x = (1-t)*(1-t)*(1-t)*startX + 3*t*(1-t)*(1-t)*ctrlX1 + 3*t*t*(1-t)*ctrlX2 + t*t*t*ctrlX3;
            float y = (1-t)*(1-t)*(1-t)*startY + 3*t*(1-t)*(1-t)*ctrlY1 + 3*t*t*(1-t)*ctrlY2 + t*t*t*ctrlY3;

            float ds = spinSpeed * timeElapsed;

            rotate(ds);
            if (rotates) {
                rotateX(ds);
                rotateY(ds);
            }

            setX(x);
            setY(y);

            // A new curve starts from here; only the floor check at the top of update ends the
            // chain.
            if (progress >= 1.0) reset();
        }

    }


    public boolean isDead() {
        return dead;
    }
}
