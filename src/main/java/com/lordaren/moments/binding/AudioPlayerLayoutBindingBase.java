/*
 * Holds the seven audio player views for AudioPlayerLayoutBinding as public final fields that
 * cannot be reassigned after construction.
 */
package com.lordaren.moments.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordaren.moments.presentation.audio.player.AudioSeekBar;
import com.lordaren.moments.presentation.widget.MaxHeightConstraintLayout;

public abstract class AudioPlayerLayoutBindingBase extends ViewDataBinding {
  public final ImageView clearAudioButton;

  public final ImageView playButton;

  public final TextView playedTime;

  public final MaxHeightConstraintLayout rootLayout;

  public final AudioSeekBar seekBar;

  public final TextView songName;

  public final TextView totalDuration;

  /**
   * Fields are assigned in parameter order, which is alphabetical rather than slot order. Since
   * several parameters share a type, a swapped argument still compiles and points a field at the
   * wrong view, for example playedTime at the song name label.
   */
  protected AudioPlayerLayoutBindingBase(DataBindingComponent _bindingComponent, View _root, int _localFieldCount,
      ImageView clearAudioButton, ImageView playButton, TextView playedTime,
      MaxHeightConstraintLayout rootLayout, AudioSeekBar seekBar, TextView songName,
      TextView totalDuration) {
    super(_bindingComponent, _root, _localFieldCount);
    this.clearAudioButton = clearAudioButton;
    this.playButton = playButton;
    this.playedTime = playedTime;
    this.rootLayout = rootLayout;
    this.seekBar = seekBar;
    this.songName = songName;
    this.totalDuration = totalDuration;
  }
}
