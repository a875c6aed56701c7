/*
 * Exposes the toolbar and its progress bar as public final fields for ToolbarBinding and for
 * layouts that include it, such as AudioListBinding.
 */
package com.lordaren.moments.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ProgressBar;

public abstract class ToolbarBindingBase extends ViewDataBinding {
  public final Toolbar toolbar;

  public final ProgressBar toolbarProgressBar;

  protected ToolbarBindingBase(DataBindingComponent _bindingComponent, View _root, int _localFieldCount,
      Toolbar toolbar, ProgressBar toolbarProgressBar) {
    // Both views are set once and never replaced.
    super(_bindingComponent, _root, _localFieldCount);
    this.toolbar = toolbar;
    this.toolbarProgressBar = toolbarProgressBar;
  }
}
