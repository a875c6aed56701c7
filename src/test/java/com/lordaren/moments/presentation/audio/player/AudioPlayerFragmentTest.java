/*
 * Robolectric tests of the audio panel that CaptureActivity places in its fragment container once
 * a track comes back from the music screen. captureWithTrack installs one 125-second track and an
 * mp3 decoder, sets up the capture screen and feeds the pick through pick(). pick() presses the
 * import button and answers the started AudioActivity with a path. The panel's MediaPlayer is
 * followed through ShadowMediaPlayer as it loops, plays, seeks to the chosen recording start and
 * is released on clear. A null path, a source that fails to load on resume and a restore whose
 * session lost the track each bring SceneListFragment back.
 */
package com.lordaren.moments.presentation.audio.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaFormat;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.lordaren.moments.R;
import com.lordaren.moments.presentation.audio.AudioActivity;
import com.lordaren.moments.presentation.audio.TestTracks;
import com.lordaren.moments.presentation.capture.CaptureActivity;
import com.lordaren.moments.presentation.capture.SceneListFragment;
import com.lordaren.moments.presentation.core.App;
import com.lordaren.moments.presentation.core.SessionState;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AudioPlayerFragmentTest {

    /**
     * One path shared by the MediaStore row, the media shadows and the picked result, so all of
     * them describe the same file.
     */
    private static final String PATH = "/sdcard/Music/song.mp3";

    /** The capture screen's import button, and the music screen's answer. */
    private static CaptureActivity pick(CaptureActivity capture, String path) {
        capture.findViewById(R.id.importAudio).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(capture).getNextStartedActivityForResult();
        // The import button has to start AudioActivity for a result; the fake answer is then
        // delivered to onActivityResult with the path in "path".
        assertEquals(AudioActivity.class.getName(), pick.intent.getComponent().getClassName());
        shadowOf(capture).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("path", path));
        // Fragment transactions and any work posted after the result run on the main looper, so
        // they are drained before the caller checks.
        shadowOf(Looper.getMainLooper()).idle();
        return capture;
    }

    private static ActivityController<CaptureActivity> captureWithTrack() {
        TestTracks.install().add(PATH, "Song", 125000);
        // The decoder's format matches the 44.1 kHz stereo audio/mpeg track that TestTracks
        // registers, so a lookup in the codec list finds a decoder.
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("mp3.decoder")
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(MediaFormat.createAudioFormat("audio/mpeg", 44100, 2)).build())
                .build());
        ActivityController<CaptureActivity> controller = Robolectric.buildActivity(CaptureActivity.class).setup();
        pick(controller.get(), PATH);
        return controller;
    }

    @Test
    public void theImportedTrackPlaysSeeksToTheRecordingStartAndClears() {
        List<MediaPlayer> players = new ArrayList<>();
        // Records every MediaPlayer the shadow creates; the last one is the panel's current
        // player, and the one before it is the player from creation.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        CaptureActivity capture = captureWithTrack().get();

        AudioPlayerFragment player = (AudioPlayerFragment)
                capture.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
        TextView title = capture.findViewById(R.id.songName);
        TextView duration = capture.findViewById(R.id.totalDuration);
        assertEquals("Song", title.getText().toString());
        // 125000 ms is 125 s, or 2 minutes and 5 seconds, shown as 02:05.
        assertEquals("02:05", duration.getText().toString());
        // light texts on the capture screen's black, in the light theme too
        assertTrue(Color.luminance(title.getCurrentTextColor()) > 0.5f);
        MediaPlayer mediaPlayer = players.get(players.size() - 1);
        assertTrue(mediaPlayer.isLooping());
        // the panel loads on creation and again on resume: the first player is released
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(players.size() - 2)).getState());

        capture.findViewById(R.id.play).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(mediaPlayer.isPlaying());

        AudioSeekBar seekBar = capture.findViewById(R.id.seekBar);
        // fromUser is true, as if the bar were dragged, and 30000 ms becomes the presenter's audio
        // start.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 30000, true);
        assertEquals(30000, player.presenter.getAudioStartMs());
        // the player seeks, and the next poll shows where it plays
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(mediaPlayer.getCurrentPosition() >= 30000);
        assertEquals("00:30", ((TextView) capture.findViewById(R.id.playedTime)).getText().toString());

        // Clearing releases the player, drops the session's path and swaps the panel out of the
        // container.
        capture.findViewById(R.id.clearAudio).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(mediaPlayer).getState());
        assertNull(player.presenter.getAudioPath());
        Fragment shown = capture.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
        assertTrue(!(shown instanceof AudioPlayerFragment));
    }

    @Test
    public void aTrackWithoutAPathBringsBackTheSceneList() {
        CaptureActivity capture = pick(captureWithTrack().get(), null);

        assertTrue(capture.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer) instanceof SceneListFragment);
    }

    @Test
    public void aTrackThatHasGoneBringsBackTheSceneList() {
        ActivityController<CaptureActivity> controller = captureWithTrack();
        // From here on, setting PATH as a player's source throws, as if the file had been deleted.
        ShadowMediaPlayer.addException(DataSource.toDataSource(PATH), new IOException("deleted"));

        // A full trip to the background and back; resume reloads the panel, and that load now
        // fails.
        controller.pause().stop().restart().start().resume();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(controller.get().getSupportFragmentManager().findFragmentById(R.id.fragmentContainer) instanceof SceneListFragment);
    }

    @Test
    public void aScreenRestoredInANewProcessShowsTheSceneList() {
        Bundle saved = new Bundle();
        // The bundle is taken after stop, as the system would take it before the process is
        // killed.
        captureWithTrack().pause().stop().saveInstanceState(saved);
        // the new process's session has no track
        ReflectionHelpers.<SessionState>getField(App.getInstance(), "sessionState").setAudioPath(null);

        // setup(saved) recreates the screen from the bundle; with no track left in the session,
        // the scene list is shown instead of the saved panel.
        CaptureActivity restored = Robolectric.buildActivity(CaptureActivity.class).setup(saved).get();

        assertTrue(restored.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer) instanceof SceneListFragment);
    }
}
