/*
 * Holds the two views of an audio row and the item they show; the subclass constructor passes in
 * the views and its setter fills in the item.
 */
package com.lordaren.moments.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordaren.moments.presentation.audio.list.AudioItem;

public abstract class AudioItemBindingBase extends ViewDataBinding {
  public final TextView title;

  /**
   * Null until setAudio runs.
   */
  protected AudioItem audioItem;

  public final ImageView cover;

  protected AudioItemBindingBase(DataBindingComponent _bindingComponent, View _root, int _localFieldCount,
      TextView title, ImageView cover) {
    super(_bindingComponent, _root, _localFieldCount);
    this.title = title;
    this.cover = cover;
  }
}
