/*
 * Small checks of the graphics and math helpers: TextureRegion's texture coordinates,
 * AnimatedSprite frame stepping, the vertices SpriteBatch writes for one sprite, and RandomUtil's
 * ranges and angles. Each test builds its objects directly and shares no state with the others.
 */
package com.lordaren.moments.graphics.sprite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lordaren.moments.graphics.AnimatedSprite;
import com.lordaren.moments.graphics.AnimatedSprite.Frame;
import com.lordaren.moments.graphics.TextureRegion;
import com.lordaren.moments.math.RandomUtil;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SpriteLibraryTest {

    @Test
    public void regionTexCoordsFollowItsWindow() {
        // Read from the assertions: a 100 x 50 window at (50, 25) in a 200 x 100 texture, giving u
        // = 50/200 = 0.25, u2 = 150/200 = 0.75, v = 25/100 = 0.25 and v2 = 75/100 = 0.75.
        TextureRegion region = new TextureRegion(1, 200, 100, 50, 25, 100, 50);
        assertEquals(0.25f, region.u, 1e-6);
        assertEquals(0.25f, region.v, 1e-6);
        assertEquals(0.75f, region.u2, 1e-6);
        assertEquals(0.75f, region.v2, 1e-6);

        // Moving the window keeps its size and recomputes the coordinates: u = 100/200 = 0.5, u2 =
        // 200/200 = 1, v = 50/100 = 0.5, v2 = 100/100 = 1.
        region.setX(100);
        region.setY(50);
        assertEquals(0.5f, region.u, 1e-6);
        assertEquals(1f, region.u2, 1e-6);
        assertEquals(0.5f, region.v, 1e-6);
        assertEquals(1f, region.v2, 1e-6);
    }

    @Test
    public void animatedSpriteStepsFramesOverNanosAndWraps() {
        // A 10 x 10 cell in a texture 30 wide, with frames at x 0, 10 and 20, so each frame shows
        // as u = x / 30.
        TextureRegion cell = new TextureRegion(1, 30, 10, 0, 0, 10, 10);
        int[] restarts = {0};
        AnimatedSprite sprite = new AnimatedSprite(cell, Arrays.asList(
                new Frame(0, 0, 0), new Frame(1, 10, 0), new Frame(2, 20, 0)), 1, 1) {
            // At 10 frames a second one frame lasts 1e9 / 10 = 100,000,000 ns, the value of frame
            // below.
            @Override protected int getFrameRate() {
                return 10;
            }

            @Override protected void onRestart() {
                restarts[0]++;
            }
        };
        long frame = 100_000_000L;

        // Time adds up across calls: frame - 1 ns stays on frame 0, and the next single nanosecond
        // makes a whole frame and steps to u = 10/30.
        sprite.update(frame - 1);
        assertEquals(0f, cell.u, 1e-6);
        sprite.update(1);
        assertEquals(10 / 30f, cell.u, 1e-6);
        sprite.update(frame);
        assertEquals(20 / 30f, cell.u, 1e-6);
        assertEquals(0, restarts[0]);
        // Stepping past the last frame wraps to frame 0 and calls onRestart once.
        sprite.update(frame);
        assertEquals(0f, cell.u, 1e-6);
        assertEquals(1, restarts[0]);
        // a long gap steps every frame it covers
        sprite.update(2 * frame);
        // From frame 0, two whole frames step twice, landing on frame 2 at u = 20/30.
        assertEquals(20 / 30f, cell.u, 1e-6);
    }

    @Test
    public void batchBuildsTheQuadOfAPlacedRotatedScaledSprite() {
        Sprite sprite = new Sprite();
        // A 50 x 100 window at the origin of a 100 x 100 texture, so u runs 0 to 0.5 and v 0 to 1.
        sprite.setRegion(new TextureRegion(1, 100, 100, 0, 0, 50, 100));
        sprite.setSize(2, 1);
        sprite.setPosition(1, 2, -1);
        sprite.setRotation(90);
        // Size 2 x 1 at scale 0.5 makes the 1 x 0.5 quad the expected corners describe.
        sprite.setScale(0.5f);
        sprite.setColor(1, 0.5f, 0.25f, 0.75f);
        SpriteBatch batch = new SpriteBatch(0, 1, 2);
        batch.add(sprite);
        batch.draw(3, new float[16]);

        // corners bottom left, bottom right, top left, top right: the 1 x 0.5 quad turned a quarter
        // left about its centre (1, 2)
        float[][] expected = {
                {1.25f, 1.5f, -1, 1, 0.5f, 0.25f, 0.75f, 0, 1},
                {1.25f, 2.5f, -1, 1, 0.5f, 0.25f, 0.75f, 0.5f, 1},
                {0.75f, 1.5f, -1, 1, 0.5f, 0.25f, 0.75f, 0, 0},
                {0.75f, 2.5f, -1, 1, 0.5f, 0.25f, 0.75f, 0.5f, 0}};
        // Each expected row is x, y, z, then r, g, b, a, then u, v, and the buffer holds the
        // corners back to back, VERTEX_FLOATS apart. For example, the bottom-left offset (-0.5,
        // -0.25) from the centre turns a quarter left into (0.25, -0.5), giving (1.25, 1.5); the
        // bottom corners take v = 1 and the top ones v = 0.
        for (int corner = 0; corner < 4; corner++) {
            for (int i = 0; i < Sprite.VERTEX_FLOATS; i++) {
                assertEquals("corner " + corner + " float " + i, expected[corner][i],
                        batch.vertexBuffer.get(corner * Sprite.VERTEX_FLOATS + i), 1e-5);
            }
        }
    }

    @Test
    public void randomValuesStayWithinTheirBounds() {
        Set<Integer> seen = new HashSet<>();
        // 200 draws from 3 to 6 must all fall in 3, 4 or 5 and must hit all three, so the upper
        // bound is exclusive; randomFloat is given its bounds high first and must still stay
        // within 1 to 2.
        for (int i = 0; i < 200; i++) {
            int value = RandomUtil.randomInt(3, 6);
            assertTrue(value >= 3 && value < 6);
            seen.add(value);
            float f = RandomUtil.randomFloat(2f, 1f);
            assertTrue(f >= 1f && f <= 2f);
        }
        assertEquals(3, seen.size());
    }

    @Test
    public void angleBetweenSegmentsIsPositiveClockwise() {
        // a heading up and to the right is 45 degrees clockwise of straight up
        assertEquals(45f, RandomUtil.angleBetween(0, 0, 0, 1, 0, 0, 1, 1), 1e-4);
        // A heading straight left is a quarter turn anticlockwise of straight up, so it comes out
        // negative.
        assertEquals(-90f, RandomUtil.angleBetween(0, 0, 0, 1, 0, 0, -1, 0), 1e-4);
        // Opposite directions are half a turn apart; only the size is checked, since either sign
        // is accepted.
        assertEquals(180f, Math.abs(RandomUtil.angleBetween(0, 0, 1, 0, 0, 0, -1, 0)), 1e-4);
    }
}
