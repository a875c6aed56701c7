/*
 * Starts a real RenderThread in each test, drives frames by sending timestamps through its
 * handler, and inspects what the shadowed muxer and extractor saw. setUp clears the shadows'
 * static lists and installs a microphone that sleeps as a real one would. It then starts and
 * readies the thread, sends surface creation and size, and sets a scene; recording only works
 * after that order. record asks the presenter first, so the session holds a config, and then
 * toggles recording on the handler. It waits for the listener's stop before any file or event is
 * checked. The extractor and decoder shadows give music a fixed timeline of 10 ms samples, and an
 * input queue that is busy every other time.
 */
package com.lordaren.moments.presentation.capture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.media.MediaCodec;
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
import org.robolectric.shadows.ShadowMediaCodec;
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

    // a music file of 512 samples of 512 bytes, 10 ms each
    static final int MUSIC_BYTES = 256 * 1024;

    // Written from the render thread while the test thread reads, hence the synchronized list.
    private final List<Long> positions = Collections.synchronizedList(new ArrayList<>());
    private final List<String> events = Collections.synchronizedList(new ArrayList<>());
    // Counted down once by the listener's stop. JUnit builds a new instance per test, so a count
    // of one is enough.
    private final CountDownLatch stopped = new CountDownLatch(1);
    private SessionState session;
    private CapturePresenter presenter;
    private RenderThread renderThread;

    @Before
    public void setUp() {
        // The shadows' lists are static and outlive each test. Without clearing, counts such as
        // the two audio tracks checked in assertBothFilesHaveSound would add up across tests.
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
                    // The interrupt flag is restored so the reading thread can still see it after
                    // the sleep.
                    Thread.currentThread().interrupt();
                }
                // Reports as many bytes as asked for, up to the buffer's room, without writing
                // them. The sound is whatever the buffer held.
                return Math.min(buffer.remaining(), sizeInBytes);
            }
        });

        App app = App.getInstance();
        // Taken from App rather than built fresh, so the presenter works on the application's own
        // session.
        session = ReflectionHelpers.getField(app, "sessionState");
        presenter = new CapturePresenter(session);
        renderThread = new RenderThread(new SurfaceView(app).getHolder(), new CaptureActivityHandler(null));
        renderThread.setListener(new EncoderListener() {
            @Override public void start() { events.add("start"); }
            @Override public void setTimestamp(long frameTimeNanos) { events.add("frame"); }
            @Override public void stop() { events.add("stop"); stopped.countDown(); }
        });
        renderThread.setPositionListener(positions::add);
        renderThread.start();
        // The handler is used right after, so the thread must be ready first.
        renderThread.awaitReady();
        // Surface creation and the 720x1280 size come before the scene, so it is set on a surface
        // of known size.
        renderThread.getHandler().sendSurfaceCreated();
        renderThread.getHandler().sendSize(720, 1280);
        renderThread.setScene(new NoSceneRenderer());
    }

    @After
    public void tearDown() throws Exception {
        // sendQuit lets the thread end, and join waits for it, so no render thread is left running
        // into the next test.
        renderThread.getHandler().sendQuit();
        renderThread.join();
    }

    /**
     * Records at least 10 frames and until both files hold the given number of sound samples (each
     * file starts once its video and audio tracks are in), a minute at most on a slow machine.
     */
    private RecordConfig record(int samples) throws Exception {
        assertTrue(presenter.recordVideo(App.getInstance(), 720));
        // The session must already hold the record config from recordVideo when recording is
        // switched on.
        renderThread.getHandler().sendRecording(true);
        long deadline = System.currentTimeMillis() + 60000;
        int frames = 0;
        do {
            // Each timestamp is one frame, and the 33 ms sleep gives about 30 frames a second.
            renderThread.getHandler().sendTimestamp(System.nanoTime());
            frames++;
            Thread.sleep(33);
        } while (frames < 10 || TrackedMuxer.fewest() < samples && System.currentTimeMillis() < deadline);
        renderThread.getHandler().sendRecording(false);
        // stop is called on another thread, so the events are only read once the latch has been
        // released.
        assertTrue(stopped.await(60, TimeUnit.SECONDS));
        assertEquals("start", events.get(0));
        // Every timestamp sent produced exactly one setTimestamp call between start and stop.
        assertEquals(frames, Collections.frequency(events, "frame"));
        assertEquals("stop", events.get(events.size() - 1));
        return session.getRecordConfig();
    }

    private void assertBothFilesHaveSound(RecordConfig config) {
        assertTrue(new File(config.getOutputPath()).length() > 0);
        assertTrue(new File(config.getUnmarkedPath()).length() > 0);
        // One audio and one video track per file, and there are two files: output and unmarked.
        assertEquals(2, Collections.frequency(TrackedMuxer.mimes, "audio/mp4a-latm"));
        assertEquals(2, Collections.frequency(TrackedMuxer.mimes, MediaFormat.MIMETYPE_VIDEO_AVC));
    }

    @Test
    public void videoWithMicSoundAtTheChosenQualityInBothFilesWithIncreasingTimes() throws Exception {
        session.setSoundEnabled(true);
        session.setQuality(BitrateLevel.HIGH);

        // Runs until at least one sound sample sits in a track of each file.
        RecordConfig config = record(1);

        assertEquals(BitrateLevel.HIGH.bitrate, config.getBitrate());
        assertBothFilesHaveSound(config);
        assertFalse(TrackedMuxer.times.isEmpty());
        // Each key is one track of one muxer, so times are checked within a track, never across
        // tracks.
        for (List<Long> times : TrackedMuxer.times.values()) {
            for (int i = 1; i < times.size(); i++) {
                assertTrue(times.get(i) > times.get(i - 1));
            }
        }
    }

    @Test
    public void videoWithMusicFromItsStartPoint() throws Exception {
        chooseMusic("music.mp3", MediaFormat.MIMETYPE_AUDIO_MPEG);
        // The start point is in milliseconds. The seek that follows is in microseconds.
        session.setAudioStartMs(1500);

        assertBothFilesHaveSound(record(1));
        // 1500 ms arrives as 1,500,000 µs. TrackedExtractor puts the read position at 150 × 512
        // bytes, so the first samples report 1500, 1510 and 1520 ms.
        assertEquals(1500000L, (long) TrackedExtractor.seeks.get(0));
        // the player panel follows the samples played
        assertEquals(Arrays.asList(1500L, 1510L, 1520L), positions.subList(0, 3));
    }

    @Test
    public void aacMusicGoesThroughAnAacDecoder() throws Exception {
        List<Integer> decoded = Collections.synchronizedList(new ArrayList<>());
        // An AAC decoder with 512-byte buffers that copies input to output and notes each input
        // size. The list being non-empty shows the music went through it.
        ShadowMediaCodec.addDecoder(MediaFormat.MIMETYPE_AUDIO_AAC, new ShadowMediaCodec.CodecConfig(512, 512, (in, out) -> {
            decoded.add(in.remaining());
            out.put(in);
        }));
        chooseMusic("music.m4a", MediaFormat.MIMETYPE_AUDIO_AAC);

        assertBothFilesHaveSound(record(1));
        assertFalse(decoded.isEmpty());
    }

    @Test
    @Config(shadows = BusyDecoder.class)
    public void musicKeepsComingFromADecoderThatIsAtTimesBusy() throws Exception {
        chooseMusic("busy.mp3", MediaFormat.MIMETYPE_AUDIO_MPEG);

        // Waits for 30 samples per track, or the minute's deadline. The assertion then rules out
        // that the deadline ended the loop.
        record(30);
        assertTrue(TrackedMuxer.fewest() >= 30);
    }

    private void chooseMusic(String name, String mime) {
        File music = new File(App.getInstance().getCacheDir(), name);
        MediaFormat format = MediaFormat.createAudioFormat(mime, 44100, 2);
        // The track is registered under the same path the session is given, so opening that path
        // yields these MUSIC_BYTES bytes as a 44.1 kHz stereo track.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(music.getPath()), format, new byte[MUSIC_BYTES]);
        session.setSoundEnabled(true);
        session.setAudioPath(music.getPath());
    }

    @Test
    public void soundOffRecordsNoAudioTrack() throws Exception {
        session.setSoundEnabled(false);
        // A music path is set while sound is off, so the music must be left out as well as the
        // microphone.
        session.setAudioPath("music.mp3");

        record(0);

        // Two video tracks, one per file, and no audio track at all.
        assertEquals(Arrays.asList(MediaFormat.MIMETYPE_VIDEO_AVC, MediaFormat.MIMETYPE_VIDEO_AVC), TrackedMuxer.mimes);
    }

    @Test
    public void photoWritesTheMarkedAndTheUnmarkedFile() throws Exception {
        assertTrue(presenter.takePicture(App.getInstance()));
        renderThread.getHandler().sendTakePicture();
        CountDownLatch done = new CountDownLatch(1);
        // The handler runs its queue in order, so this runnable only counts down after the
        // take-picture message has been handled.
        renderThread.getHandler().post(done::countDown);
        assertTrue(done.await(60, TimeUnit.SECONDS));

        assertTrue(new File(session.getPhotoResult().getFirstPath()).length() > 0);
        assertTrue(new File(session.getPhotoResult().getSecondPath()).length() > 0);
    }

    /** Notes the tracks and each track's sample times. */
    @Implements(MediaMuxer.class)
    public static class TrackedMuxer extends ShadowMediaMuxer {
        /**
         * Static because nativeAddTrack is static, and shared by the two muxers of one recording.
         */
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
            // Keys join the native object and the track index, so tracks of the two files stay
            // apart, as "5/0" and "9/0".
            times.computeIfAbsent(nativeObject + "/" + track, k -> new ArrayList<>()).add(presentationTimeUs);
            ShadowMediaMuxer.nativeWriteSampleData(nativeObject, track, buffer, offset, size, presentationTimeUs, flags);
        }

        /** The fewest samples that a track holds; 0 before both files have some. */
        static int fewest() {
            synchronized (times) {
                // Iterating a synchronized map's values needs its lock held. One key with 40
                // samples gives 0; keys with 3 and 7 samples give 3.
                return times.size() < 2 ? 0 : times.values().stream().mapToInt(List::size).min().getAsInt();
            }
        }
    }

    /** Notes where the extractor is sent, and goes there in the music's samples of 10 ms. */
    @Implements(MediaExtractor.class)
    public static class TrackedExtractor extends ShadowMediaExtractor {
        static final List<Long> seeks = Collections.synchronizedList(new ArrayList<>());

        @Implementation
        protected void seekTo(long timeUs, int mode) {
            seeks.add(timeUs);
            // Turns a time into a byte offset in 10 ms samples of 512 bytes: 1,500,000 µs becomes
            // 150 samples, or 76,800 bytes. Index 0 is the single music track.
            ReflectionHelpers.<int[]>getField(this, "trackSampleReadPositions")[0] = (int) (timeUs / 10000 * 512);
        }

        @Implementation
        protected long getSampleTime() {
            int position = ReflectionHelpers.<int[]>getField(this, "trackSampleReadPositions")[0];
            // At or past MUSIC_BYTES it returns -1, the end of the track, which is reached after
            // 512 samples, or 5.12 s.
            return position < MUSIC_BYTES ? position / 512 * 10000L : -1;
        }
    }

    /** A decoder that is still busy with its last input every other time it is asked for one. */
    @Implements(MediaCodec.class)
    public static class BusyDecoder extends ShadowMediaCodec {
        private boolean decoder;
        private boolean busy;

        @Implementation
        protected void __constructor__(String name, boolean nameIsType, boolean encoder) {
            // Encoders and decoders share this shadow, so only decoders are flagged to stall.
            decoder = !encoder;
            super.__constructor__(name, nameIsType, encoder);
        }

        @Implementation
        protected int native_dequeueInputBuffer(long timeoutUs) {
            // For a decoder, busy flips on each call. The first call gets INFO_TRY_AGAIN_LATER,
            // the second a real buffer, and so on in turn. Encoders are never busy.
            busy = decoder && !busy;
            return busy ? MediaCodec.INFO_TRY_AGAIN_LATER : super.native_dequeueInputBuffer(timeoutUs);
        }
    }
}
