/*
 * Gives the fragment one set of fields for either player layout's binding, so the rest of the code
 * need not know which layout was inflated. The constructor copies each view from the matching
 * binding type, and both branches fill the same seven fields. Any other binding type throws
 * IllegalArgumentException.
 */
package com.lordaren.moments.presentation.audio.player;

import android.databinding.ViewDataBinding;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordaren.moments.binding.AudioPlayerBindingBase;
import com.lordaren.moments.binding.AudioPlayerLayoutBindingBase;
import com.lordaren.moments.presentation.widget.MaxHeightConstraintLayout;

class PlayerViews {
    /**
     * Parent of the controls; updateLoading enables or disables its direct children.
     */
    public MaxHeightConstraintLayout container;
    public ImageView stopButton;
    public ImageView playPauseButton;
    public TextView currentTimeText;
    public TextView durationText;
    public TextView titleText;
    /**
     * Typed as AudioSeekBar so the fragment can switch recording mode on and off.
     */
    public AudioSeekBar seekBar;

    PlayerViews(ViewDataBinding binding) {
        if (binding instanceof AudioPlayerLayoutBindingBase) {
            AudioPlayerLayoutBindingBase b = (AudioPlayerLayoutBindingBase) binding;
            container = b.rootLayout;
            stopButton = b.clearAudioButton;
            playPauseButton = b.playButton;
            currentTimeText = b.playedTime;
            titleText = b.songName;
            durationText = b.totalDuration;
            seekBar = b.seekBar;
        } else if (binding instanceof AudioPlayerBindingBase) {
            AudioPlayerBindingBase b = (AudioPlayerBindingBase) binding;
            container = b.rootLayout;
            stopButton = b.clearAudioButton;
            playPauseButton = b.playButton;
            currentTimeText = b.playedTime;
            titleText = b.songName;
            durationText = b.totalDuration;
            seekBar = b.seekBar;
        } else {
            throw new IllegalArgumentException();
        }
    }
}
