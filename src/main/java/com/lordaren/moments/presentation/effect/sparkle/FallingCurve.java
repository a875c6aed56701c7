/*
 * Non-looping curve that carries its sprite from just past x = 1.25 plus half its width to x =
 * -1.25 at random heights. The first pass waits a fixed 2 s, and later passes wait 2.5 to 4.5 s.
 */
package com.lordaren.moments.presentation.effect.sparkle;

import com.lordaren.moments.graphics.AnimatedSprite.Frame;
import com.lordaren.moments.graphics.TextureRegion;
import com.lordaren.moments.math.RandomUtil;

import java.util.List;

class FallingCurve extends BezierCurve {

    FallingCurve(TextureRegion texture, List<Frame> frames, float width, float height) {
        super(texture, frames, width, height, false);
        setDelayMillis(2000);
    }

    @Override
    protected int getFrameRate() {
        return 30;
    }

    @Override
    protected void initCurve() {
        startX = 1.25f + getWidth() / 2;
        startY = RandomUtil.randomFloat(-0.5f, 0.5f);

        ctrl1X = RandomUtil.randomFloat(0f, 0.8f);
        ctrl1Y = RandomUtil.randomFloat(-0.75f, 0.2f);

        endX = -1.25f;
        endY = RandomUtil.randomFloat(-1.0f, 1.0f);

        spin = -0.35e-9f;

        setScale(1);
        setPosition(startX, startY, -1);
        setDelayMillis(RandomUtil.randomInt(2500, 4500));

        // At this decay a 4.5 s pass shrinks scale from 1 to about 0.91, and setScale(1) above
        // restores it for each pass.
        decay = 0.02e-9f;
        speed = 0.22e-9f;
    }

    @Override
    protected boolean isInFirstHalf() {
        return progress < 0.5f;
    }
}
