/*
 * Adds a random spin to CurveFadeAnimation: randomizePath runs the base setup and rerolls a spin
 * speed, and update rotates by that speed times elapsed time after the base motion.
 */
package com.lordaren.moments.presentation.effects.particles;

import com.lordaren.moments.graphics.TextureRegion;
import com.lordaren.moments.math.RandomUtil;
import com.lordaren.moments.presentation.scene.CurveFadeAnimation;

public class SpinParticle extends CurveFadeAnimation {


    private float spinSpeed;

    public SpinParticle(TextureRegion textureRegion, float width, float height) {
        super(textureRegion, width, height);
    }


    @Override
    protected void randomizePath() {
        super.randomizePath();

        // A whole number from -180 to 180 per second, stored per nanosecond.
        spinSpeed = RandomUtil.randomInt(-180, 180) / 1E09F;
    }

    @Override
    public void update(long timeElapsed) {
        super.update(timeElapsed);


        final float dt = spinSpeed * timeElapsed;

        rotate(dt);
    }
}
