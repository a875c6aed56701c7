package com.lordaren.moments.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Abstract holder for a layout with a list, a bottom bar with its "choose from another app" text,
 * the root and an included toolbar. The subclass passes these views in already resolved.
 */
public abstract class RecyclerLayoutBinding extends ViewDataBinding {
  public final RecyclerView recyclerView;
  public final ConstraintLayout constraintContainer;
  public final TextView chooseFromAnotherApp;
  public final RelativeLayout rootLayout;
  public final ToolbarBindingBase includedToolbar;

  protected RecyclerLayoutBinding(DataBindingComponent bindingComponent, View root, int localFieldCount,
      RecyclerView recyclerView, ConstraintLayout constraintContainer, TextView chooseFromAnotherApp,
      RelativeLayout rootLayout, ToolbarBindingBase includedToolbar) {
    super(bindingComponent, root, localFieldCount);
    this.recyclerView = recyclerView;
    this.constraintContainer = constraintContainer;
    this.chooseFromAnotherApp = chooseFromAnotherApp;
    this.rootLayout = rootLayout;
    this.includedToolbar = includedToolbar;
    // Registers the included toolbar binding as a child of this one, so it is rebound along with
    // it.
    setContainedBinding(this.includedToolbar);
  }
}
