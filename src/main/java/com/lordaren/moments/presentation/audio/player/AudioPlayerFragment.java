/*
 * Plays one audio file in a small or large player panel and switches the seek bar into recording
 * mode on request. onActivityCreated wires the controls, obtains the AudioPlayerViewModel,
 * subscribes the view-updating methods to its LiveData and loads the path held by the injected
 * SessionState. loadAudio reads the track duration with MediaExtractor, resolves a title, fills
 * the view model and prepares a looping MediaPlayer. Writing the playing value starts or pauses
 * the player, and a Runnable posted on the seek bar every 100 ms copies the player position into
 * progress, which moves the bar and time text. The player is released in onPause and reloaded in
 * onResume, and the host activity must implement OnPlayerDismissListener, which is called when
 * loading fails or the user stops.
 */
package com.lordaren.moments.presentation.audio.player;

import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.database.Cursor;
import android.databinding.DataBindingUtil;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.lordaren.moments.R;
import com.lordaren.moments.presentation.SeekBarAdapter;
import com.lordaren.moments.presentation.base.BaseFragment;
import com.lordaren.moments.presentation.core.SessionState;
import com.lordaren.moments.presentation.media.MediaTrackUtils;
import com.lordaren.moments.presentation.media.UiUtils;

import dagger.android.AndroidInjector;
import dagger.android.support.AndroidSupportInjection;
import timber.log.Timber;

import java.io.IOException;
import java.util.Locale;

public class AudioPlayerFragment extends BaseFragment {

    /**
     * Set by the injection in onAttach; supplies the starting audio path and receives every seek
     * bar position.
     */
    SessionState presenter;

    private static final String TAG2 = "a";

    /**
     * Null when no file is prepared; readers check for null because releasePlayer clears it in
     * onPause and on stop.
     */
    private MediaPlayer mediaPlayer;
    private OnPlayerDismissListener listener;
    private AudioPlayerViewModel viewModel;

    /**
     * Path of the loaded file; set only after a successful prepare and compared in setAudioPath to
     * skip reloading the same file.
     */
    private String audioPath;
    private PlayerViews views;

    /**
     * updateProgress reposts this every 100 ms while the player is playing, so refreshes continue
     * until a pause or drag removes it or playback stops.
     */
    private final Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (mediaPlayer != null) {
                updateProgress();
            }
        }
    };

    /**
     * Only direct children change state; nested views inside them keep their own enabled flag.
     */
    private void setChildrenEnabled(ViewGroup container, boolean enabled) {
        for (int i = 0, size = container.getChildCount(); i < size; ++i) {
            container.getChildAt(i).setEnabled(enabled);
        }
    }

    private void observeViewModel(AudioPlayerViewModel viewModel) {
        // Each observer is tied to this fragment's lifecycle, so callbacks arrive only while it is
        // started and stop when it is destroyed.
        viewModel.getTitle().observe(this,
                this::setTitle);
        viewModel.getProgress().observe(this,
                this::updateProgressView);
        viewModel.getDuration().observe(this,
                this::updateDuration);
        viewModel.getLoading().observe(this,
                this::updateLoading);
        viewModel.getPlaying().observe(this,
                this::updatePlayState);
    }

    private void updatePlayState(Boolean playing) {
        // A null value is treated as paused.
        if (playing == null) {
            playing = false;
        }
        if (playing) {
            if (mediaPlayer != null) {
                mediaPlayer.start();
            }
            // The first refresh runs 100 ms after start, and updateProgress keeps rescheduling it
            // from then on.
            views.seekBar.postDelayed(progressUpdater, 100);
        } else {
            // Removing the pending refresh before pausing stops updateProgress from reposting.
            views.seekBar.removeCallbacks(progressUpdater);
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                }
            }
        }
        // The icon shows the action a tap will take: pause while playing, play while paused.
        Drawable d = loadDrawable(playing ? R.attr.audioPauseIcon : R.attr.audioPlayIcon);
        views.playPauseButton.setImageDrawable(d);
    }

    private void updateDuration(Long duration) {
        if (duration == null) {
            // A missing duration is shown as 00:00.
            duration = 0L;
        }
        views.durationText.setText(formatTime(duration));
    }

    private void releasePlayer() {
        if (mediaPlayer == null) {
            return;
        }
        mediaPlayer.stop();
        mediaPlayer.release();
        mediaPlayer = null;
    }

    private void setupControls() {
        SeekBar seekBar = views.seekBar;
        ImageView clear = views.stopButton;
        ImageView play = views.playPauseButton;
        clear.setOnClickListener(this::onStopClicked);
        play.setOnClickListener(this::onPlayPauseClicked);
        seekBar.setOnSeekBarChangeListener(new SeekBarAdapter() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Every change, whether from the user or from code, is saved to SessionState as
                // the audio start in ms, since the bar max is the player duration in ms.
                presenter.setAudioStartMs(progress);
                if (fromUser) {
                    // On a user drag, the pending refresh is dropped and the player jumps to the
                    // chosen ms; updateProgress then reposts the refresh only if still playing.
                    seekBar.removeCallbacks(progressUpdater);
                    if (mediaPlayer != null) {
                        mediaPlayer.seekTo(progress);
                    }
                    updateProgress();
                }
            }
        });
    }

    private void updateProgress() {
        if (mediaPlayer != null) {
            int current = mediaPlayer.getCurrentPosition();
            // Setting progress triggers updateProgressView, whose setProgress call comes back into
            // onProgressChanged with fromUser false, so it does not seek again.
            viewModel.getProgress().setValue((long) current);
            if (mediaPlayer.isPlaying()) {
                views.seekBar.postDelayed(progressUpdater, 100);
            }
        }
    }

    /**
     * loadAudio replaces this handler with onPlayToggleClicked once the player is prepared.
     */
    private void onPlayPauseClicked(View view) {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            } else {
                mediaPlayer.start();
            }
        }
    }

    private void updateLoading(Boolean loading) {
        boolean enable;
        ViewGroup container = views.container;
        // A null or true value enables the controls; false, as set by startRecording, stops the
        // player, drops the refresh and disables them.
        if (loading == null ? true : loading) {
            enable = true;
        } else {
            if (mediaPlayer != null) {
                mediaPlayer.stop();
            }
            views.seekBar.removeCallbacks(progressUpdater);
            enable = false;
        }
        setChildrenEnabled(container, enable);
    }

    private void updateProgressView(Long progress) {
        // loadAudio clears progress with null, which leaves the bar and time text as loadAudio
        // reset them.
        if (progress == null) {
            return;
        }
        views.currentTimeText.setText(formatTime(progress));
        views.seekBar.setProgress(progress.intValue());
    }

    /**
     * Clearing audioPath stops onResume() from reloading the file.
     */
    private void onStopClicked(View view) {
        releasePlayer();
        audioPath = null;
        listener.onDismiss();
    }

    private void loadAudio(String path) {
        if (path == null) {
            throw new NullPointerException("Can't init AudioPlayerFragment, audio file path is null");
        }

        // The extractor only locates the audio track and reads its duration; it is released on
        // each path before the MediaPlayer is prepared.
        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(path);
        } catch (IOException ex) {
            ex.printStackTrace();
            Timber.e(ex);
            extractor.release();
            listener.onDismiss();
            return;
        }

        // A negative result is treated as no audio track, and the host is told to dismiss the
        // player.
        int trackIndex = MediaTrackUtils.findTrackIndex(extractor, "audio/");

        if (trackIndex < 0) {
            String err = "Couldn't select track. Audio path=" + path;
            Timber.e(err);
            extractor.release();
            listener.onDismiss();
            return;
        }

        // The bar leaves recording mode and restarts at 00:00 before the new file's values arrive.
        views.seekBar.setRecording(false);
        views.seekBar.setProgress(0);
        views.currentTimeText.setText(formatTime(0));

        extractor.selectTrack(trackIndex);

        MediaFormat fmt = extractor.getTrackFormat(trackIndex);
        extractor.release();

        String resolvedPath = resolvePath(path);
        // KEY_DURATION is in microseconds, so dividing by 1000 gives ms; for example, 185000000
        // becomes 185000, shown as 03:05.
        long durationMils = MediaTrackUtils.getLongOrDefault(fmt, MediaFormat.KEY_DURATION, 0L) / 1000;

        viewModel.getTitle().setValue(resolvedPath);
        viewModel.getDuration().setValue(durationMils);
        // With loading true the controls are enabled again after recording mode, and with playing
        // false the play icon is set before the player exists.
        viewModel.getProgress().setValue(null);
        viewModel.getLoading().setValue(true);
        viewModel.getPlaying().setValue(false);

        // If prepare fails, the host is told to dismiss and audioPath keeps its previous value.
        if (!prepareMediaPlayer(path)) {
            listener.onDismiss();
            return;
        }
        audioPath = path;
        views.playPauseButton.setOnClickListener(this::onPlayToggleClicked);
    }

    private String resolvePath(String path) {
        // MediaStore is queried for a row whose DATA column equals the path; its TITLE is used,
        // and the file's own title tag is the fallback.
        String selection = String.format("%s=?", MediaStore.Audio.Media.DATA);
        Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        Cursor cur = getActivity().getContentResolver().query(uri, null, selection, new String[]{path}, null);
        cur.moveToFirst();
        if (cur.getCount() > 0) {
            int displayNameIndex = cur.getColumnIndex(MediaStore.Audio.Media.TITLE);
            String displayName = cur.getString(displayNameIndex);
            cur.close();
            return displayName;
        }
        cur.close();
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        mmr.setDataSource(path);
        // extractMetadata returns null when the file has no title tag, so the title text can end
        // up empty.
        String title = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
        try {
            mmr.release();
        } catch (IOException ex) {
            Timber.e(ex);
        }
        return title;
    }

    private void onPlayToggleClicked(View view) {
        if (mediaPlayer != null) {
            // The toggle only writes playing; updatePlayState does the actual start or pause and
            // swaps the icon.
            viewModel.getPlaying().setValue(!mediaPlayer.isPlaying());
        }
    }

    public static AudioPlayerFragment newInstance() {
        Bundle args = new Bundle();
        AudioPlayerFragment fragment = new AudioPlayerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Playback loops. prepare() blocks until the file is ready. The seek bar max is the player's
     * duration in ms, so progress values map straight onto seekTo. A player already loaded is
     * released first.
     */
    private boolean prepareMediaPlayer(String path) {
        releasePlayer();
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setLooping(true);
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

        try {
            mediaPlayer.setDataSource(path);
            mediaPlayer.prepare();

            views.seekBar.setMax(mediaPlayer.getDuration());
            return true;
        } catch (IOException ex) {
            ex.printStackTrace();
            Timber.e(ex);
            return false;
        }
    }

    private void setTitle(String title) {
        views.titleText.setText(title);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Small screens get the compact layout; PlayerViews maps either binding onto the same
        // fields.
        return inflater.inflate(UiUtils.isSmallScreen(getContext()) ? R.layout.audio_player_small_fragment : R.layout.audio_player_large_fragment, container, false);
    }

    public String formatTime(long millis) {
        // Whole seconds only, and minutes are not wrapped into hours; for example, 3725000 ms
        // gives 62:05.
        long seconds = millis / 1000;
        long minutes = seconds / 60;
        seconds = seconds % 60;
        return String.format(Locale.ENGLISH, "%02d:%02d", minutes, seconds);
    }

    @Override
    public void onAttach(Context context) {
        // Injection runs before super.onAttach, so presenter is set before any later lifecycle
        // step reads it.
        AndroidSupportInjection.inject(this);
        super.onAttach(context);
        try {
            // Attaching to an activity that does not implement OnPlayerDismissListener fails at
            // once with IllegalStateException.
            listener = (OnPlayerDismissListener) context;
        } catch (ClassCastException e) {
            throw new IllegalStateException(this.getClass().getSimpleName() +
                                            " should only be attached to activity that implements " +
                                            OnPlayerDismissListener.class.getSimpleName());
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // PlayerViews must exist before onActivityCreated calls setupControls and loadAudio, which
        // read its fields.
        views = new PlayerViews(DataBindingUtil.bind(view));
    }

    @Override
    public void onPause() {
        super.onPause();
        // The player is freed whenever the fragment leaves the foreground; audioPath is kept so
        // onResume can load the file again.
        releasePlayer();
    }

    public void setPlaybackPosition(long progress) {
        // postValue lets callers on any thread move the progress; the value reaches the views on
        // the main thread.
        viewModel.getProgress().postValue(progress);
    }

    public void setAudioPath(String audioPath) {
        // A path equal to the one already loaded is ignored; a null argument throws
        // NullPointerException.
        if (!audioPath.equals(this.audioPath)) {
            loadAudio(audioPath);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setupControls();

        viewModel = ViewModelProviders.of(this).get(AudioPlayerViewModel.class);
        // Observers are attached before loadAudio so the values it sets reach the views straight
        // away.
        observeViewModel(viewModel);
        loadAudio(presenter.getAudioPath());
    }

    public void startRecording() {
        // Loading false disables the controls and stops playback through updateLoading; the bar
        // then enters recording mode from its current position and shows the pause icon.
        viewModel.getLoading().postValue(false);
        views.seekBar.setRecording(true);
        views.playPauseButton.setImageDrawable(loadDrawable(R.attr.audioPauseIcon));
    }

    @Override
    public void onResume() {
        super.onResume();
        if (audioPath != null) {
            // Only a file that loaded and was not stopped is reloaded; its progress restarts at 0.
            loadAudio(audioPath);
        }
    }

    public interface OnPlayerDismissListener {
        void onDismiss();
    }

    public interface AudioPlayerComponent extends AndroidInjector<AudioPlayerFragment> {
        abstract class Builder extends AndroidInjector.Builder<AudioPlayerFragment> {

        }
    }
}
