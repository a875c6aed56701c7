/*
 * Checks that a BezierParticle built with these arguments has a y above -0.5 after ten equal
 * update steps and is still alive.
 */
package com.lordaren.moments.presentation.effects.particles;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lordaren.moments.graphics.TextureRegion;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BezierParticleTest {

    @Test
    public void aParticleFromTheLowerHalfRisesBeforeItFalls() {
        BezierParticle particle = new BezierParticle(new TextureRegion(1, 80, 58, 0, 0, 80, 58), 0.1f, 0.0725f, 0f, -0.5f, -0.2f, 0.45f, false);

        for (int frame = 0; frame < 10; frame++) {
            // Each call advances the particle by 33_000_000L.
            particle.update(33_000_000L);
        }
        assertTrue(particle.getY() > -0.5f);
        assertFalse(particle.isDead());
    }
}
