/*
 * Binds a toolbar layout whose root is the Toolbar itself and whose only other located view is a
 * progress bar. It has no variables and observes nothing, so each binding pass just clears the
 * flags. AudioListBinding includes this layout and calls into it when it rebinds or is
 * invalidated.
 */
package com.lordaren.moments.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.v7.widget.Toolbar;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ProgressBar;

import com.lordaren.moments.R;

public class ToolbarBinding extends ToolbarBindingBase {
  private static final ViewDataBinding.IncludedLayouts includes = null;

  private static final SparseIntArray sViewsWithIds;
  static {
    sViewsWithIds = new SparseIntArray();
    // The progress bar takes slot 1 and the root Toolbar slot 0, two slots in all.
    sViewsWithIds.put(R.id.toolbar_progress_bar, 1);
  }

  private long dirtyFlags = -1;
  public ToolbarBinding(DataBindingComponent bindingComponent, View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 2, includes, sViewsWithIds));
  }
  private ToolbarBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
        , (Toolbar) bindings[0]
        , (ProgressBar) bindings[1]
        );
    this.toolbar.setTag(null);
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
        // Leaves a pending bit, so AudioListBinding's hasPendingBindings also reports true until
        // this pass runs.
        dirtyFlags = 0x1L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      if (dirtyFlags != 0) {
        return true;
      }
    }
    return false;
  }
}
