package com.lordaren.moments.presentation;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.lang.reflect.Method;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The native ripple step (librippler) on a 5 x 4 height map, driven as Rippler.draw drives it:
 * one step from the current map into the previous one, then the two swap.
 */
@RunWith(RobolectricTestRunner.class)
public class RipplerTest {

    private static final int W = 5;
    private static final int H = 4;
    private static final int FLAT = 0xFF040000;

    @Test
    public void dropSpreadsToItsNeighboursThenFallsBackBelowStill() throws Exception {
        Method step = Rippler.class.getDeclaredMethod("prepareNextFrame",
                int[].class, int.class, int.class, int.class, int[].class, int[].class);
        step.setAccessible(true);
        Rippler rippler = new Rippler();
        // rows 0 and H + 1 are padding; the drop sits on the left edge of the second map row
        int[] current = new int[W * (H + 2)];
        int[] previous = new int[W * (H + 2)];
        int[] pixels = new int[W * (H + 2)];
        current[2 * W] = 400;

        int moving = (int) step.invoke(rippler, current, W, H, W, previous, pixels);

        // each neighbour gets half the drop, less 1/32 damping, and the cell itself goes still;
        // the row above's last cell, just before it in memory, is no neighbour
        int[] expected = new int[W * (H + 2)];
        expected[W] = 194;
        expected[2 * W + 1] = 194;
        expected[3 * W] = 194;
        assertArrayEquals(expected, previous);
        assertEquals(3, moving);
        // pixel rows are the map rows: heights show as red * 256 + green about the still 1024
        assertEquals(0xFF04C200, pixels[0]);
        assertEquals(0xFF04C200, pixels[W + 1]);
        assertEquals(FLAT, pixels[W]);
        assertEquals(FLAT, pixels[W - 1]);

        // next step: the dropped cell takes half its neighbours' heights less its own previous
        // height (291 - 400 = -109, damped to -105), so it falls below still water
        step.invoke(rippler, previous, W, H, W, current, pixels);
        assertEquals(-105, current[2 * W]);
        assertEquals(0xFF039700, pixels[W]);
    }
}
