/*
 * Abstract base holding the icon, label and switch views of a theme drawer row, plus the
 * DrawerThemeItem that DrawerThemeItemBinding stores through setViewModel. The subclass
 * constructor supplies the views.
 */
package com.lordaren.moments.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordaren.moments.presentation.drawer.DrawerThemeItem;

public abstract class ThemeItemBinding extends ViewDataBinding {
  public final ImageView icon;
  public final TextView label;
  public final SwitchCompat toggle;
  protected DrawerThemeItem viewModel;

  protected ThemeItemBinding(DataBindingComponent bindingComponent, View root, int localFieldCount,
      ImageView icon, TextView label, SwitchCompat toggle) {
    super(bindingComponent, root, localFieldCount);
    this.icon = icon;
    this.label = label;
    this.toggle = toggle;
  }
}
