/*
 * Checks that AudioConversionService, started the way the app starts it, posts a started event and
 * then a finished or failed event on the default EventBus, and posts nothing when a path is
 * missing. The test instance registers itself as a subscriber before each test and unregisters
 * after it, and its three subscriber methods all append to one list, so the assertions see both
 * the count and the order of arrival. The helper convert captures the intent that startConversion
 * queued and runs it through a Robolectric-built service. The mp3 test needs an ffmpeg executable
 * on the PATH to make its input.
 */
package com.lordaren.moments.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class AudioConversionServiceTest {

    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Shared by all three subscriber methods, so index 0 is the first event posted; JUnit makes a
     * fresh test instance for each test, so the list starts empty every time.
     */
    private final List<Object> events = new ArrayList<>();

    @Subscribe
    public void onStarted(ConversionStartedEvent event) {
        events.add(event);
    }

    @Subscribe
    public void onFinished(ConversionEvent event) {
        events.add(event);
    }

    @Subscribe
    public void onFailed(ConversionFailedEvent event) {
        events.add(event);
    }

    @Before
    public void register() {
        // The default bus lives for the whole process, so registering here and unregistering in
        // the after-method keeps one test's events out of another's list.
        EventBus.getDefault().register(this);
    }

    @After
    public void unregister() {
        EventBus.getDefault().unregister(this);
    }

    /** startConversion as the app calls it, then the intent that it started handled by the service. */
    private void convert(String in, String out) {
        Application app = RuntimeEnvironment.getApplication();
        AudioConversionService.startConversion(app, in, out);
        // startConversion only records the intent in the shadow application; nothing is converted
        // until the service below handles it.
        Intent started = Shadows.shadowOf(app).getNextStartedService();
        // create, handleIntent and destroy run on the test thread, so events the service posts
        // while handling the intent are already in the list when convert returns.
        Robolectric.buildIntentService(AudioConversionService.class, started).create().handleIntent().destroy();
    }

    @Test
    public void convertsAnMp3AndPostsStartedThenFinished() throws Exception {
        File in = new File(tmp.getRoot(), "tone.mp3");
        // lavfi's sine source makes a one-second 440 Hz tone; the exit code is checked so a
        // missing or failing ffmpeg fails here rather than in the conversion.
        Process make = new ProcessBuilder("ffmpeg", "-nostdin", "-y", "-loglevel", "error", "-f", "lavfi",
                "-i", "sine=frequency=440:duration=1", in.getPath()).inheritIO().start();
        assertEquals(0, make.waitFor());
        File out = new File(tmp.getRoot(), "CONVERTED.aac");

        convert(in.getPath(), out.getPath());

        assertTrue(out.length() > 0);
        // Exactly two events: the started event first, then the finished event carrying the output
        // path passed in.
        assertEquals(2, events.size());
        assertTrue(events.get(0) instanceof ConversionStartedEvent);
        assertEquals(out.getPath(), ((ConversionEvent) events.get(1)).getConvertedFilePath());
    }

    @Test
    public void anEmptyInputPostsStartedThenFailed() throws Exception {
        File in = new File(tmp.getRoot(), "empty.mp3");
        // A zero-byte file exists but holds no audio, so the service is expected to start and then
        // report failure.
        assertTrue(in.createNewFile());

        convert(in.getPath(), new File(tmp.getRoot(), "CONVERTED.aac").getPath());

        assertEquals(2, events.size());
        assertTrue(events.get(0) instanceof ConversionStartedEvent);
        assertTrue(events.get(1) instanceof ConversionFailedEvent);
    }

    @Test
    public void missingInputOrOutputPathDoesNothing() {
        File out = new File(tmp.getRoot(), "CONVERTED.aac");
        // Null input, empty input and null output are each tried; together they must post no event
        // and leave no output file.
        convert(null, out.getPath());
        convert("", out.getPath());
        convert(out.getPath(), null);

        assertTrue(events.isEmpty());
        assertFalse(out.exists());
    }
}
