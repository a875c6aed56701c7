/*
 * Both tests drive RenderThread through its message handler and check the elapsed times reaching
 * the scene. The helper start makes a CaptureActivityHandler through its private constructor with
 * a null activity, sets the picked image on the session before the thread starts, then sends
 * surface-created and a 480 x 480 size; sendFrames posts timestamps; finish waits for the queue to
 * drain, quits, joins and rethrows nothing but checks that the render thread raised no exception.
 * RecordingScene copies what the scene receives into fields the test thread reads afterwards.
 */
package com.lordaren.moments.presentation;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.view.SurfaceView;
import com.lordaren.moments.presentation.bird.BirdScene;
import com.lordaren.moments.presentation.capture.CaptureActivity;
import com.lordaren.moments.presentation.capture.CaptureActivityHandler;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import javax.imageio.ImageIO;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * RenderThread on its own looper as the capture screen drives it: EGL surface, surface size, a
 * scene swapped in (a stencil-blur scene drawing through Sprite2 and SpriteBatch), then frames.
 * Robolectric's GL calls do nothing, so the test follows what reaches the scene.
 */
@RunWith(RobolectricTestRunner.class)
public class RenderThreadTest {

    /**
     * Nanoseconds in a millisecond; the timestamps sent and the elapsed times recorded are in
     * nanoseconds.
     */
    private static final long MS = 1_000_000L;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Written on the render thread and read on the test thread, hence the synchronized list and
     * the volatile centre; the plain size array relies on the join in finish for its values to be
     * seen.
     */
    private final List<Long> frames = Collections.synchronizedList(new ArrayList<>());
    private final int[] size = new int[2];
    private volatile float centerX;
    private final AtomicReference<Throwable> failure = new AtomicReference<>();
    private RenderThread thread;

    private class RecordingScene extends BirdScene {
        @Override
        public void setupScene(TextureInfo sourceTexture, int width, int height) {
            super.setupScene(sourceTexture, width, height);
            size[0] = width;
            size[1] = height;
        }

        @Override
        public void drawFrame(long elapsed, SurfaceTexture cameraTexture) {
            super.drawFrame(elapsed, cameraTexture);
            frames.add(elapsed);
            centerX = getCenterX();
        }
    }

    /**
     * The order matters: the media URI is set before the thread runs, and awaitReady comes before
     * getHandler so the handler exists on the render looper.
     */
    private RenderHandler start(Uri image) throws Exception {
        Constructor<CaptureActivityHandler> handler =
                CaptureActivityHandler.class.getDeclaredConstructor(CaptureActivity.class);
        handler.setAccessible(true);
        thread = new RenderThread(new SurfaceView(RuntimeEnvironment.getApplication()).getHolder(),
                handler.newInstance((CaptureActivity) null));
        thread.session.setMediaUri(image);
        // An exception on the render thread would otherwise not fail the test; it is kept here and
        // checked in finish.
        thread.setUncaughtExceptionHandler((t, e) -> failure.set(e));
        thread.start();
        thread.awaitReady();
        RenderHandler renderHandler = thread.getHandler();
        renderHandler.sendSurfaceCreated();
        renderHandler.sendSize(480, 480);
        return renderHandler;
    }

    private void sendFrames(RenderHandler handler, long... gaps) {
        // Timestamps start at 1000 ms and each gap adds to the last, so a first gap of 0 sends
        // exactly 1000 ms.
        long time = 1000 * MS;
        for (long gap : gaps) {
            time += gap;
            handler.sendTimestamp(time);
        }
    }

    private void finish(RenderHandler handler) throws Exception {
        // The latch counts down only when the render looper reaches this runnable, which is posted
        // after all the frames.
        CountDownLatch idle = new CountDownLatch(1);
        handler.post(idle::countDown);
        assertTrue(idle.await(20, TimeUnit.SECONDS));
        handler.sendQuit();
        // Joining also makes the render thread's writes to size visible to the assertions.
        thread.join(20000);
        assertNull(failure.get());
    }

    @Test
    public void cameraSceneGetsEveryFrameWithTheTimeSinceTheLast() throws Exception {
        RenderHandler handler = start(null);
        // The scene is set after the size was sent, yet its setupScene still receives 480 x 480,
        // as the size assertion below shows.
        thread.setScene(new RecordingScene());

        // Sent at 1000, 1020, 1060, 3060 and 3090 ms: elapsed 0, 20 and 40 ms, then 0 because 2000
        // ms exceeds a second, then 30 ms.
        sendFrames(handler, 0, 20 * MS, 40 * MS, 2000 * MS, 30 * MS);
        finish(handler);

        assertArrayEquals(new int[]{480, 480}, size);
        // the first frame and one after a gap over a second get 0
        assertEquals(Arrays.asList(0L, 20 * MS, 40 * MS, 0L, 30 * MS), frames);
        // -1: no image shown
        assertEquals(-1f, centerX, 0f);
    }

    @Test
    public void imageSceneIsPacedToThirtyFramesASecond() throws Exception {
        File picked = folder.newFile("picked.png");
        // A black 64 x 48 PNG gives the session a real file to decode.
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", picked);
        RenderHandler handler = start(Uri.fromFile(picked));
        thread.setScene(new RecordingScene());

        // Sent at 1000, 1020, 1040 and 1080 ms: 1000 is drawn with 0, 1020 is skipped, 1040 is
        // drawn 40 ms after 1000, and 1080 is drawn 40 ms after 1040.
        sendFrames(handler, 0, 20 * MS, 20 * MS, 40 * MS);
        finish(handler);

        // a frame 20 ms after the last drawn one is skipped; its time counts toward the next
        assertEquals(Arrays.asList(0L, 40 * MS, 40 * MS), frames);
        // the picked image was decoded, uploaded and fitted in the scene
        assertTrue(centerX >= 0);
    }
}
