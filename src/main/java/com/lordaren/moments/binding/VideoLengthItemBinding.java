/*
 * Abstract base holding the icon, label and value text of a video length drawer row, plus the
 * DrawerVideoLengthItem set by DrawerVideoLengthItemBinding. The subclass passes the view with id
 * length in as value.
 */
package com.lordaren.moments.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordaren.moments.presentation.drawer.DrawerVideoLengthItem;

public abstract class VideoLengthItemBinding extends ViewDataBinding {
  public final ImageView icon;
  public final TextView label;
  public final TextView value;
  protected DrawerVideoLengthItem viewModel;

  protected VideoLengthItemBinding(DataBindingComponent bindingComponent, View root, int localFieldCount,
      ImageView icon, TextView label, TextView value) {
    super(bindingComponent, root, localFieldCount);
    this.icon = icon;
    this.label = label;
    this.value = value;
  }
}
