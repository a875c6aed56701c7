/*
 * Abstract base holding the icon, label and switch of a video sound drawer row, plus the
 * DrawerVideoSoundItem set by DrawerVideoSoundItemBinding. The subclass passes the switch with id
 * volume in as toggle.
 */
package com.lordaren.moments.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordaren.moments.presentation.drawer.DrawerVideoSoundItem;

public abstract class VideoSoundItemBinding extends ViewDataBinding {
  public final ImageView icon;
  public final TextView label;
  public final SwitchCompat toggle;
  protected DrawerVideoSoundItem viewModel;

  protected VideoSoundItemBinding(DataBindingComponent bindingComponent, View root, int localFieldCount,
      ImageView icon, TextView label, SwitchCompat toggle) {
    super(bindingComponent, root, localFieldCount);
    this.icon = icon;
    this.label = label;
    this.toggle = toggle;
  }
}
