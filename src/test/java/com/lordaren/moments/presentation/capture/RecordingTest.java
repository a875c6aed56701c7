package com.lordaren.moments.presentation.capture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.view.SurfaceView;
import com.lordaren.moments.encoder.BitrateLevel;
import com.lordaren.moments.encoder.EncoderListener;
import com.lordaren.moments.encoder.RecordConfig;
import com.lordaren.moments.presentation.RenderThread;
import com.lordaren.moments.presentation.core.App;
import com.lordaren.moments.presentation.core.SessionState;
import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMuxer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/**
 * Videos and photos as the capture screen takes them: CapturePresenter writes the config or the
 * photo paths into the session, RenderThread's handler gets the same messages. Robolectric's
 * codecs pass the bytes through and give the video encoders no input surface, so the samples in
 * the files are the sound's, written raw by the muxer shadow.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RecordingTest.TrackedMuxer.class, RecordingTest.TrackedExtractor.class})
public class RecordingTest {

    private final List<String> events = Collections.synchronizedList(new ArrayList<>());
    private final CountDownLatch stopped = new CountDownLatch(1);
    private SessionState session;
    private CapturePresenter presenter;
    private RenderThread renderThread;

    @Before
    public void setUp() {
        TrackedMuxer.mimes.clear();
        TrackedMuxer.times.clear();
        TrackedExtractor.seeks.clear();
        // a microphone that delivers in real time: 2048 bytes of 16-bit mono 44.1 kHz take 23 ms
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInDirectBuffer(ByteBuffer buffer, int sizeInBytes, boolean isBlocking) {
                try {
                    Thread.sleep(23);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return Math.min(buffer.remaining(), sizeInBytes);
            }
        });

        App app = App.getInstance();
        session = ReflectionHelpers.getField(app, "sessionState");
        presenter = new CapturePresenter(session);
        renderThread = new RenderThread(new SurfaceView(app).getHolder(), new CaptureActivityHandler(null));
        renderThread.setListener(new EncoderListener() {
            @Override public void start() { events.add("start"); }
            @Override public void setTimestamp(long frameTimeNanos) { events.add("frame"); }
            @Override public void stop() { events.add("stop"); stopped.countDown(); }
        });
        renderThread.start();
        renderThread.awaitReady();
        renderThread.getHandler().sendFrame();
        renderThread.getHandler().sendSize(720, 1280);
        renderThread.setScene(new NoSceneRenderer());
    }

    @After
    public void tearDown() throws Exception {
        renderThread.getHandler().sendQuit();
        renderThread.join();
    }

    /**
     * Records at least 10 frames; with sound, until its samples reach both files (each file
     * starts once its video and audio tracks are in), a minute at most on a slow machine.
     */
    private RecordConfig record(boolean sound) throws Exception {
        assertTrue(presenter.recordVideo(App.getInstance(), 720));
        renderThread.getHandler().sendRecording(true);
        long deadline = System.currentTimeMillis() + 60000;
        int frames = 0;
        do {
            renderThread.getHandler().sendTimestamp(System.nanoTime());
            frames++;
            Thread.sleep(33);
        } while (frames < 10 || sound && TrackedMuxer.times.size() < 2 && System.currentTimeMillis() < deadline);
        renderThread.getHandler().sendRecording(false);
        assertTrue(stopped.await(60, TimeUnit.SECONDS));
        assertEquals("start", events.get(0));
        assertEquals(frames, Collections.frequency(events, "frame"));
        assertEquals("stop", events.get(events.size() - 1));
        return session.getSceneInfo();
    }

    private void assertBothFilesHaveSound(RecordConfig config) {
        assertTrue(new File(config.getOutputPath()).length() > 0);
        assertTrue(new File(config.getUnmarkedPath()).length() > 0);
        assertEquals(2, Collections.frequency(TrackedMuxer.mimes, "audio/mp4a-latm"));
        assertEquals(2, Collections.frequency(TrackedMuxer.mimes, MediaFormat.MIMETYPE_VIDEO_AVC));
    }

    @Test
    public void videoWithMicSoundAtTheChosenQualityInBothFilesWithIncreasingTimes() throws Exception {
        session.setAudioEnabled(true);
        session.setSceneSource(BitrateLevel.HIGH);

        RecordConfig config = record(true);

        assertEquals(BitrateLevel.HIGH.bitrate, config.getBitrate());
        assertBothFilesHaveSound(config);
        assertFalse(TrackedMuxer.times.isEmpty());
        for (List<Long> times : TrackedMuxer.times.values()) {
            for (int i = 1; i < times.size(); i++) {
                assertTrue(times.get(i) > times.get(i - 1));
            }
        }
    }

    @Test
    public void videoWithMusicFromItsStartPoint() throws Exception {
        File music = new File(App.getInstance().getCacheDir(), "music.mp3");
        MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_MPEG, 44100, 2);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(music.getPath()), format, new byte[256 * 1024]);
        session.setAudioEnabled(true);
        session.setAudioPath(music.getPath());
        session.setDuration(1500);

        assertBothFilesHaveSound(record(true));
        assertEquals(1500000L, (long) TrackedExtractor.seeks.get(0));
    }

    @Test
    public void soundOffRecordsNoAudioTrack() throws Exception {
        session.setAudioEnabled(false);
        session.setAudioPath("music.mp3");

        record(false);

        assertEquals(Arrays.asList(MediaFormat.MIMETYPE_VIDEO_AVC, MediaFormat.MIMETYPE_VIDEO_AVC), TrackedMuxer.mimes);
    }

    @Test
    public void photoWritesTheMarkedAndTheUnmarkedFile() throws Exception {
        assertTrue(presenter.takePicture(App.getInstance()));
        renderThread.getHandler().sendTick();
        CountDownLatch done = new CountDownLatch(1);
        renderThread.getHandler().post(done::countDown);
        assertTrue(done.await(60, TimeUnit.SECONDS));

        assertTrue(new File(session.getTimeline().getFirstPath()).length() > 0);
        assertTrue(new File(session.getTimeline().getSecondPath()).length() > 0);
    }

    /** Notes the tracks and each track's sample times. */
    @Implements(MediaMuxer.class)
    public static class TrackedMuxer extends ShadowMediaMuxer {
        static final List<String> mimes = Collections.synchronizedList(new ArrayList<>());
        static final Map<String, List<Long>> times = Collections.synchronizedMap(new HashMap<>());

        @Implementation
        protected static int nativeAddTrack(long nativeObject, String[] keys, Object[] values) {
            for (int i = 0; i < keys.length; i++) {
                if (MediaFormat.KEY_MIME.equals(keys[i])) {
                    mimes.add((String) values[i]);
                }
            }
            return ShadowMediaMuxer.nativeAddTrack(nativeObject, keys, values);
        }

        @Implementation
        protected static void nativeWriteSampleData(long nativeObject, int track, ByteBuffer buffer,
                int offset, int size, long presentationTimeUs, int flags) {
            times.computeIfAbsent(nativeObject + "/" + track, k -> new ArrayList<>()).add(presentationTimeUs);
            ShadowMediaMuxer.nativeWriteSampleData(nativeObject, track, buffer, offset, size, presentationTimeUs, flags);
        }
    }

    /** Notes where the extractor is sent. */
    @Implements(MediaExtractor.class)
    public static class TrackedExtractor extends ShadowMediaExtractor {
        static final List<Long> seeks = Collections.synchronizedList(new ArrayList<>());

        @Implementation
        protected void seekTo(long timeUs, int mode) {
            seeks.add(timeUs);
        }
    }
}
