/*
 * Holds the player screen's state as five LiveData fields that AudioPlayerFragment both writes and
 * observes; as a ViewModel it outlives configuration changes. Each getter creates its field on
 * first call, so every later call, in any order, returns the same instance.
 */
package com.lordaren.moments.presentation.audio.player;

import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;

public class AudioPlayerViewModel extends ViewModel {

    private MutableLiveData<String> title;
    private MutableLiveData<Long> duration;
    private MutableLiveData<Long> progress;
    private MutableLiveData<Boolean> playing;
    /**
     * True enables the fragment's controls; false, set while recording, disables them and stops
     * playback.
     */
    private MutableLiveData<Boolean> loading;

    public MutableLiveData<String> getTitle() {
        if (title == null) {
            title = new MutableLiveData<>();
        }
        return title;
    }

    public MutableLiveData<Long> getDuration() {
        if (duration == null) {
            duration = new MutableLiveData<>();
        }
        return duration;
    }

    public MutableLiveData<Long> getProgress() {
        if (progress == null) {
            progress = new MutableLiveData<>();
        }
        return progress;
    }

    public MutableLiveData<Boolean> getPlaying() {
        if (playing == null) {
            playing = new MutableLiveData<>();
        }
        return playing;
    }

    public MutableLiveData<Boolean> getLoading() {
        if (loading == null) {
            loading = new MutableLiveData<>();
        }
        return loading;
    }
}
