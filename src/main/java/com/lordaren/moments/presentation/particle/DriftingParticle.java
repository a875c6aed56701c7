/*
 * Gives each drifting star a new random size whenever its path is re-randomized, so the same star
 * can come back larger or smaller.
 */
package com.lordaren.moments.presentation.particle;

import com.lordaren.moments.graphics.TextureRegion;
import com.lordaren.moments.presentation.scene.CurveFadeAnimation;
import com.lordaren.moments.math.RandomUtil;

class DriftingParticle extends CurveFadeAnimation {

    DriftingParticle(TextureRegion region, float distance, float size) {
        super(region, distance, size);
    }

    @Override
    protected void randomizePath() {
        super.randomizePath();
        // Runs after super.randomizePath(), so this scale of 0.7 to 1.7 is the last one set for
        // the new path.
        setScale(RandomUtil.randomFloat(0.7f, 1.7f));
    }
}
