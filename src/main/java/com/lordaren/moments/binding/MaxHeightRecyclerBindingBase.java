/*
 * Keeps the single recycler view of its layout as a public final field for
 * MaxHeightRecyclerBinding and its callers.
 */
package com.lordaren.moments.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.view.View;

import com.lordaren.moments.presentation.widget.MaxHeightRecyclerView;

public abstract class MaxHeightRecyclerBindingBase extends ViewDataBinding {
  public final MaxHeightRecyclerView recyclerView;

  protected MaxHeightRecyclerBindingBase(DataBindingComponent _bindingComponent, View _root, int _localFieldCount,
      MaxHeightRecyclerView recyclerView) {
    super(_bindingComponent, _root, _localFieldCount);
    // Set once here; the subclass passes the root view itself.
    this.recyclerView = recyclerView;
  }
}
