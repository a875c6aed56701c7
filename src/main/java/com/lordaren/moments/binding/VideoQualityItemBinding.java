/*
 * Abstract base holding the icon, label and quality text of a video quality drawer row, plus the
 * DrawerVideoQualityItem set by DrawerVideoQualityItemBinding. The subclass resolves all three
 * views before calling this constructor.
 */
package com.lordaren.moments.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordaren.moments.presentation.drawer.DrawerVideoQualityItem;

public abstract class VideoQualityItemBinding extends ViewDataBinding {
  public final ImageView icon;
  public final TextView label;
  public final TextView quality;
  protected DrawerVideoQualityItem viewModel;

  protected VideoQualityItemBinding(DataBindingComponent bindingComponent, View root, int localFieldCount,
      ImageView icon, TextView label, TextView quality) {
    super(bindingComponent, root, localFieldCount);
    this.icon = icon;
    this.label = label;
    this.quality = quality;
  }
}
