package com.lordaren.moments.encoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import com.lordaren.moments.gl.EglCore;
import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMuxer;
import org.robolectric.shadows.util.DataSource;

/**
 * Records through FrameRenderer as RenderThread drives it. Robolectric's codecs pass the bytes
 * through and give the video encoder no input surface, so the samples in the files are the
 * sound's; the muxer shadow writes them raw.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {FrameRendererTest.TrackedMuxer.class, FrameRendererTest.TrackedExtractor.class})
public class FrameRendererTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final List<String> events = Collections.synchronizedList(new ArrayList<>());
    private File marked;
    private File unmarked;

    @Before
    public void setUp() throws Exception {
        TrackedMuxer.mimes.clear();
        TrackedMuxer.times.clear();
        TrackedExtractor.seeks.clear();
        marked = folder.newFile("VID_1.mp4");
        unmarked = folder.newFile("unmarked.mp4");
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
    }

    private void record(boolean sound, String music, long startMs) throws Exception {
        FrameRenderer recorder = new FrameRenderer();
        recorder.setSize(new EglCore(null, 3), 720, 1280);
        recorder.setListener(new EncoderListener() {
            @Override public void start() { events.add("start"); }
            @Override public void setTimestamp(long frameTimeNanos) { events.add("frame"); }
            @Override public void stop() { events.add("stop"); }
        });
        recorder.setEffectParams(7, 0.435f, 0.0725f, 0.05f);
        recorder.setSource(RecordConfig.create(marked.getPath(), unmarked.getPath(), 5000000, 30, 1,
                720, 720, sound, music, startMs));
        recorder.setEnabled(true);
        assertTrue(recorder.isReady());
        for (int i = 0; i < 10; i++) {
            recorder.queueFrame(null, System.nanoTime(), 1, 2, 3);
            Thread.sleep(33);
        }
        recorder.setEnabled(false);
        assertFalse(recorder.isReady());
        assertEquals("start", events.get(0));
        assertEquals(10, Collections.frequency(events, "frame"));
        assertEquals("stop", events.get(events.size() - 1));
    }

    private void assertBothFilesHaveSound() {
        assertTrue(marked.length() > 0);
        assertTrue(unmarked.length() > 0);
        assertEquals(Collections.frequency(TrackedMuxer.mimes, "audio/mp4a-latm"), 2);
        assertEquals(Collections.frequency(TrackedMuxer.mimes, MediaFormat.MIMETYPE_VIDEO_AVC), 2);
    }

    @Test
    public void recordsMicSoundIntoBothFilesWithIncreasingTimes() throws Exception {
        record(true, null, 0);

        assertBothFilesHaveSound();
        assertFalse(TrackedMuxer.times.isEmpty());
        for (List<Long> times : TrackedMuxer.times.values()) {
            for (int i = 1; i < times.size(); i++) {
                assertTrue(times.get(i) > times.get(i - 1));
            }
        }
    }

    @Test
    public void recordsTheMusicFromItsStartPoint() throws Exception {
        File music = folder.newFile("music.mp3");
        MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_MPEG, 44100, 2);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(music.getPath()), format, new byte[64 * 1024]);

        record(true, music.getPath(), 1500);

        assertBothFilesHaveSound();
        assertEquals(1500000L, (long) TrackedExtractor.seeks.get(0));
    }

    @Test
    public void soundOffRecordsNoAudioTrack() throws Exception {
        record(false, "ignored.mp3", 0);

        assertEquals(Arrays.asList(MediaFormat.MIMETYPE_VIDEO_AVC, MediaFormat.MIMETYPE_VIDEO_AVC), TrackedMuxer.mimes);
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
