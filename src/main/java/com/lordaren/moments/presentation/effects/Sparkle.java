/*
 * Adds a steady random spin, up to 180 per second either way, on top of the path and fade that
 * CurveFadeAnimation supplies.
 */
package com.lordaren.moments.presentation.effects;

import com.lordaren.moments.graphics.TextureRegion;
import com.lordaren.moments.math.RandomUtil;
import com.lordaren.moments.presentation.scene.CurveFadeAnimation;

class Sparkle extends CurveFadeAnimation {
    private float spinSpeed;


    Sparkle(TextureRegion textureRegion, float width, float height) {
        super(textureRegion, width, height);
        setDelay(7000L);
    }

    @Override
    protected void randomizePath() {
        super.randomizePath();

        // A new spin is drawn each time the parent randomizes a path.
        spinSpeed = RandomUtil.randomFloat(-180.f, 180.f) / 1E09F;
    }

    @Override
    public void update(long interval) {
        super.update(interval);

        rotate(spinSpeed * interval);
    }
}
