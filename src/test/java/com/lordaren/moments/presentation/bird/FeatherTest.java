/*
 * Checks that a feather spawned at the diving bird's top left corner lives through a short update
 * and is finished after one about six hundred times longer.
 */
package com.lordaren.moments.presentation.bird;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lordaren.moments.graphics.TextureRegion;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FeatherTest {

    @Test
    public void aFeatherFromTheDivingBirdFallsUntilItLeavesTheFrame() {
        // where BirdScene spawns the left bird's feathers: the top left corner
        Feather feather = new Feather(new TextureRegion(1, 64, 64, 0, 0, 64, 64), 0.1f, 0.1f, -1f, 1f, false, 0f, 0f);

        feather.update(33_000_000L);
        assertFalse(feather.isFinished());

        // 20_000_000_000 is roughly 606 times the first step, ample for the feather to leave the
        // frame.
        feather.update(20_000_000_000L);
        assertTrue(feather.isFinished());
    }
}
