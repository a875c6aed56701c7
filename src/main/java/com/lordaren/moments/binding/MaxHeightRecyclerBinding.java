/*
 * Wraps a layout whose root view is itself a MaxHeightRecyclerView, exposed through the base class
 * field. No variables or observed fields exist, and each binding pass only resets the dirty flags.
 */
package com.lordaren.moments.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;

import com.lordaren.moments.presentation.widget.MaxHeightRecyclerView;

public class MaxHeightRecyclerBinding extends MaxHeightRecyclerBindingBase {
  private static final ViewDataBinding.IncludedLayouts includes = null;

  private static final SparseIntArray sViewsWithIds = null;

  private long dirtyFlags = -1;
  public MaxHeightRecyclerBinding(DataBindingComponent bindingComponent, View root) {
    // One slot, holding the root recycler view; no includes or id lookups are needed.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 1, includes, sViewsWithIds));
  }
  private MaxHeightRecyclerBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Zero local fields, matching onFieldChange, which always returns false.
    super(bindingComponent, root, 0
        , (MaxHeightRecyclerView) bindings[0]
        );
    this.recyclerView.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public boolean setVariable(int variableId, Object variable)  {
    boolean variableSet = true;
      return variableSet;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    switch (localFieldId) {
      default:
        return false;
    }
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
      dirtyFlags = this.dirtyFlags;
      this.dirtyFlags = 0;
    }
  }
  @Override
  public void invalidateAll() {
    synchronized(this) {
        // Only bit 0x1 is used; the pass that clears it binds nothing.
        dirtyFlags = 0x1L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      // True from construction until the first binding pass runs.
      if (dirtyFlags != 0) {
        return true;
      }
    }
    return false;
  }
}
