/*
 * Flies one frame-animated sprite across the view on a random quadratic Bezier curve, entering
 * beyond x = ±1 on one side and leaving beyond the other, then picks a new random curve, side and
 * delay. update is called once per frame with elapsed nanoseconds; it moves the sprite and
 * advances the base animation only after the delay runs out.
 */
package com.lordaren.moments.presentation.petal2;

import com.lordaren.moments.graphics.AnimatedSprite;
import com.lordaren.moments.graphics.AnimatedSprite.Frame;
import com.lordaren.moments.graphics.TextureRegion;
import com.lordaren.moments.math.RandomUtil;

import java.util.List;
import java.util.concurrent.TimeUnit;

class SwayPath extends AnimatedSprite {

    private float startX, startY;
    private float controlX, controlY;
    private float endX, endY;

    private float speed;

    private float progress;

    private float delayNanos;



    SwayPath(TextureRegion region, List<Frame> frames, float width, float height) {
        super(region, frames, width, height);
        resetPath();
        // Replaces resetPath's random 4000–7000 ms delay with 3000 ms, for the first pass only.
        setDelay(3000);
    }

    private void setDelay(long delayMill) {
        delayNanos = TimeUnit.MILLISECONDS.toNanos(delayMill);
    }

    private void resetPath() {
        boolean fromRight = RandomUtil.randomBoolean();
        if (fromRight) {
            startX = 1 + getWidth() / 2;
            startY = RandomUtil.randomFloat(-1, 1);
            controlX = RandomUtil.randomFloat(-0.5f, 0.5f);
            controlY = RandomUtil.randomFloat(-0.75f, 0.75f);
            // End x lies between half and a full sprite width beyond the opposite edge; width 0.4
            // gives -1.2 to -1.4.
            endX = RandomUtil.randomFloat(-1 - getWidth() / 2, -1 - getWidth());
            endY = RandomUtil.randomFloat(-1, 1);
            setScaleX(1.0f);
        } else {
            startX = -1 - getWidth() / 2;
            startY = RandomUtil.randomFloat(-1, 1);
            controlX = RandomUtil.randomFloat(-0.5f, 0.5f);
            controlY = RandomUtil.randomFloat(-0.75f, 0.75f);
            endX = RandomUtil.randomFloat(1 + getWidth() / 2, 1 + getWidth() );
            endY = RandomUtil.randomFloat(-1, 1);
            setScaleX(-1.0f);
        }
        setPosition(startX, startY, -1f);
        setDelay(RandomUtil.randomInt(4000, 7000));
        // Draws of 0.222 to 0.298 per second make one pass last about 3.4 to 4.5 s.
        speed = RandomUtil.randomFloat(0.222f, 0.298f) / 1000_000_000f;
        progress = 0;
    }

    @Override
    public void update(long dm) {
        if (delayNanos > 0) {
            delayNanos -= dm;
            return;
        }
        progress += speed * dm;
        float deltaX = (1 - progress) * (1 - progress) * startX
                + 2 * (1 - progress) * progress * controlX + progress * progress * endX;
        float deltaY = (1 - progress) * (1 - progress) * startY
                + 2 * (1 - progress) * progress * controlY + progress * progress * endY;
        setX(deltaX);
        setY(deltaY);

        if (progress >= 1) {
            resetPath();
        }
        // Runs only after the delay, so the frames hold still while waiting.
        super.update(dm);
    }

    @Override
    protected int getFrameRate() {
        return 25;
    }
}
