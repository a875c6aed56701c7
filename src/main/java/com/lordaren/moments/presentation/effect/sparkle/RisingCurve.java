/*
 * Looping curve, so BezierCurve also turns the sprite toward a point further along the path. It
 * goes from x = -1.25 minus its width to x = 1.25. The first pass waits a fixed 5 s, and initCurve
 * sets 2.5 to 4.5 s for later ones.
 */
package com.lordaren.moments.presentation.effect.sparkle;

import com.lordaren.moments.graphics.AnimatedSprite.Frame;
import com.lordaren.moments.graphics.TextureRegion;
import com.lordaren.moments.math.RandomUtil;

import java.util.List;

class RisingCurve extends BezierCurve {

    RisingCurve(TextureRegion texture, List<Frame> frames, float width, float height) {
        super(texture, frames, width, height, true);
        setDelayMillis(5000);
    }

    @Override
    protected int getFrameRate() {
        return 25;
    }

    @Override
    protected void initCurve() {
        startX = -1.25f - getWidth();
        startY = RandomUtil.randomFloat(-0.5f, 0.5f);

        ctrl1X = RandomUtil.randomFloat(-0.75f, 0f);
        ctrl1Y = RandomUtil.randomFloat(-0.75f, 0.2f);

        endX = 1.25f;
        endY = RandomUtil.randomFloat(-1.0f, 1.0f);

        spin = -0.25e-9f;

        setScale(1);
        setPosition(startX, startY, -1);
        setDelayMillis(RandomUtil.randomInt(2500, 4500));

        decay = 0.02e-9f;
        speed = 0.22e-9f;
    }

    @Override
    protected boolean isInFirstHalf() {
        return progress < 0.5f;
    }
}
