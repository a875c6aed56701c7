/*
 * Runs the capture screen's scenes without a device. Each scene is created from the list by index,
 * gets its session flags set, is prepared and set up at 720x1280, and is then drawn frame by
 * frame. Before each frame, Robolectric's clock moves on by the same 33 ms the frame reports.
 * Checks read private fields by reflection through get, which walks up the class chain. Motion is
 * detected by comparing a weighted sum over every sprite's state. Separate tests cover the curve
 * sprite's path arithmetic and the weights in the generated blur shaders.
 */
package com.lordaren.moments.presentation.capture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.SurfaceTexture;
import com.lordaren.moments.graphics.TextureRegion;
import com.lordaren.moments.graphics.sprite.Sprite;
import com.lordaren.moments.graphics.sprite.SpriteBatch;
import com.lordaren.moments.presentation.TextureInfo;
import com.lordaren.moments.presentation.core.SessionState;
import com.lordaren.moments.presentation.media.BlurShaderBuilder;
import com.lordaren.moments.presentation.scene.BaseRenderer;
import com.lordaren.moments.presentation.scene.CurveFadeAnimation;
import com.lordaren.moments.presentation.scene.SceneController;
import com.lordaren.moments.presentation.scene.StencilBlurRenderer;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class ScenesTest {

    /**
     * 33 ms in nanoseconds, about 30 frames a second. It is both the delta passed to drawFrame and
     * the clock step.
     */
    private static final long FRAME = 33_000_000L;
    /**
     * Texture name 1 stands for the camera stream handed to every frame.
     */
    private final SurfaceTexture camera = new SurfaceTexture(1);

    @Test
    public void everySceneFromTheListDrawsFramesWithItsSpritesMoving() throws Exception {
        // The indexes go to createScene just as the list screen would pass them.
        for (int index = 1; index <= 20; index++) {
            SceneController scene = start(index);
            double before = sprites(scene);
            boolean moved = false;
            for (int frame = 0; frame < 300; frame++) {
                draw(scene);
                // Only every tenth frame is compared. A change at any one of them is enough.
                if (frame % 10 == 0) {
                    moved |= before != sprites(scene);
                    if (scene instanceof StencilBlurRenderer) {
                        // its frame limiter paces updates by the real clock
                        Thread.sleep(34);
                    }
                }
            }
            assertTrue(scene.getClass().getName(), moved);
            scene.releaseScene();
        }
    }

    @Test
    public void flipbooksStepThroughTheCellsOfTheirSheets() throws Exception {
        String[][] flipbooks = {{"11", "topFlock", "bottomFlock"}, {"18", "texsBezier"}};
        for (String[] names : flipbooks) {
            SceneController scene = start(Integer.parseInt(names[0]));
            for (int i = 1; i < names.length; i++) {
                TextureRegion region = ((Sprite) get(scene, names[i])).getRegion();
                Set<Float> cells = new HashSet<>();
                for (int frame = 0; frame < 300; frame++) {
                    draw(scene);
                    // u + 2v folds the region's corner into one number. For example, u 0.25, v 0
                    // gives 0.25 and u 0, v 0.5 gives 1.0, so more than one value means the cell
                    // changed.
                    cells.add(region.u + 2 * region.v);
                }
                assertTrue(names[i], cells.size() > 1);
            }
        }
    }

    @Test
    public void stencilScenePanelsTakeTurns() throws Exception {
        SceneController scene = start(8);
        Object front = get(scene, "frontPanel");
        Object back = get(scene, "backPanel");
        int turns = 0;
        boolean running = false;
        for (int frame = 0; frame < 1500; frame++) {
            draw(scene);
            boolean frontRuns = !(boolean) call(front, "isPaused");
            boolean backRuns = !(boolean) call(back, "isPaused");
            // The two panels are never running in the same frame.
            assertFalse(frontRuns && backRuns);
            // A turn is counted on the frame a panel starts while none was running the frame
            // before. Three turns mean the panels handed over at least twice.
            if ((frontRuns || backRuns) && !running) {
                turns++;
            }
            running = frontRuns || backRuns;
        }
        assertTrue(turns >= 3);
    }

    @Test
    public void frameSceneBurstsAtThePulseMinimum() throws Exception {
        SceneController scene = start(13);
        List<?> particles = (List<?>) get(scene, "particles");
        Sprite overlay = (Sprite) get(scene, "overlaySprite");
        int bursts = 0;
        for (int frame = 0; frame < 1000; frame++) {
            // The count is taken before the draw. Growth means that draw added particles, which is
            // a burst, and at that moment the overlay must be at scale 1.26.
            int count = particles.size();
            draw(scene);
            if (particles.size() > count) {
                bursts++;
                assertEquals(1.26f, overlay.getScale(), 1e-4);
            }
        }
        assertTrue(bursts > 1);
    }

    @Test
    public void sparksComeBackAfterDriftingOffTheFrame() throws Exception {
        List<?> sparks = (List<?>) get(start(6), "spinners");
        // update is called straight on each spark, bypassing drawFrame. 1000 steps of 33 ms amount
        // to 33 s.
        Method update = sparks.get(0).getClass().getDeclaredMethod("update", long.class);
        update.setAccessible(true);
        for (int frame = 0; frame < 1000; frame++) {
            for (Object spark : sparks) {
                update.invoke(spark, FRAME);
            }
        }
        for (Object spark : sparks) {
            assertTrue(((Sprite) spark).getX() > -1.1f);
        }
    }

    @Test
    public void curveSpriteFollowsItsCurveAndFades() throws Exception {
        CurveFadeAnimation sprite = new CurveFadeAnimation(new TextureRegion(1, 10, 10, 0, 0, 10, 10), 0.1f, 0.1f);
        sprite.setDelay(0);
        float speed = (float) get(sprite, "speed");
        float[] p = new float[6];
        String[] names = {"startX", "startY", "controlX", "controlY", "endX", "endY"};
        for (int i = 0; i < 6; i++) {
            p[i] = (float) get(sprite, names[i]);
        }
        // Each step is sized so speed × step is about 0.005. The asserted position after 100 steps
        // is the quadratic Bézier at t = 0.5, with weights 0.25, 0.5 and 0.25. The 1e-3 tolerance
        // absorbs the step's truncation to a long.
        long step = (long) (0.005f / speed);
        for (int i = 0; i < 100; i++) {
            sprite.update(step);
        }
        assertEquals(0.25f * p[0] + 0.5f * p[2] + 0.25f * p[4], sprite.getX(), 1e-3);
        assertEquals(0.25f * p[1] + 0.5f * p[3] + 0.25f * p[5], sprite.getY(), 1e-3);
        assertEquals(1f, sprite.getAlpha(), 0.03);
        // 90 more steps bring the total to 190, about t = 0.95.
        for (int i = 0; i < 90; i++) {
            sprite.update(step);
        }
        assertEquals(0.2f, sprite.getAlpha(), 0.03);
    }

    @Test
    public void blurShadersOfAnOddRadiusKeepTheBrightness() {
        // 3 ends on an unpaired tap; 31 does so among the pairs past the seventh
        for (int radius : new int[]{3, 31}) {
            assertTrue(BlurShaderBuilder.buildVertexShader(radius, 4f).contains("blurCoordinates"));
            // Captures each number that follows ") * " up to a semicolon, which are the tap
            // weights in the fragment shader. Their sum must be 1, or the blur would darken or
            // brighten the image.
            Matcher weights = Pattern.compile("\\) \\* ([0-9.]+);")
                    .matcher(BlurShaderBuilder.buildFragmentShader(radius, 4f, false));
            float sum = 0;
            while (weights.find()) {
                sum += Float.parseFloat(weights.group(1));
            }
            assertEquals(1f, sum, 1e-3);
        }
    }

    /** One frame, the clock moved on by its duration. */
    private void draw(SceneController scene) {
        // The clock moves before drawing, so time-based code inside drawFrame sees the same 33 ms
        // as the frame delta.
        ShadowSystemClock.advanceBy(Duration.ofNanos(FRAME));
        scene.drawFrame(FRAME, camera);
    }

    /** A scene from the capture screen's list, prepared, set up on the camera and showing all. */
    private static SceneController start(int index) throws Exception {
        SceneController scene = SceneListFragment.createScene(index);
        // The scene's cameraController field holds its SessionState. The flags set on it make the
        // scene show its objects and background effects.
        SessionState state = (SessionState) get(scene, "cameraController");
        state.setObjectsEnabled(true);
        state.setBackgroundEffectsEnabled(true);
        scene.prepareScene();
        scene.setupScene(new TextureInfo(1, 720, 1280, 1), 720, 1280);
        return scene;
    }

    /** A sum over the state of every sprite the scene holds in a field, a collection or a batch. */
    private static double sprites(Object scene) throws Exception {
        double sum = 0;
        // Stops at BaseRenderer, so only fields declared by the scene's own classes are summed.
        for (Class<?> c = scene.getClass(); c != BaseRenderer.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                f.setAccessible(true);
                sum += sprites(f.get(scene), 1);
            }
        }
        return sum;
    }

    private static double sprites(Object value, int weight) throws Exception {
        double sum = 0;
        if (value instanceof Sprite) {
            Sprite s = (Sprite) value;
            // Each property has its own prime factor, so changes in different properties are
            // unlikely to cancel out. Including the region's u lets a flipbook step count as
            // movement.
            sum = weight * (s.getX() + 3 * s.getY() + 5 * s.getAlpha() + 7 * s.getScale()
                    + 11 * s.getRotation().z + 13 * (s.getRegion() == null ? 0 : s.getRegion().u));
        } else if (value instanceof Collection) {
            for (Object o : (Collection<?>) value) {
                // The weight grows with each element, so the first gets weight + 1. Two sprites
                // that swap places still change the sum: from weight 1 they weigh 2 and 3.
                sum += sprites(o, ++weight);
            }
        } else if (value instanceof SpriteBatch) {
            // A batch counts through its sprites field, at the same weight.
            sum = sprites(get(value, "sprites"), weight);
        }
        return sum;
    }

    private static Object get(Object owner, String name) throws Exception {
        // Looks up each superclass in turn. The exception is thrown only at Object, once no class
        // has declared the field.
        for (Class<?> c = owner.getClass(); ; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(owner);
            } catch (NoSuchFieldException e) {
                if (c.getSuperclass() == null) {
                    throw e;
                }
            }
        }
    }

    private static Object call(Object owner, String name) throws Exception {
        // Unlike get, call only looks at the owner's own class.
        Method m = owner.getClass().getDeclaredMethod(name);
        m.setAccessible(true);
        return m.invoke(owner);
    }
}
