/*
 * Binds the audio list screen, whose root layout includes a separate toolbar layout with its own
 * ToolbarBindingBase. It declares no variables and binds no data of its own. executeBindings,
 * invalidateAll and hasPendingBindings each also forward to the included toolbar, so refreshing
 * this binding refreshes the toolbar too.
 */
package com.lordaren.moments.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lordaren.moments.R;

public class AudioListBinding extends RecyclerLayoutBinding {
  private static final ViewDataBinding.IncludedLayouts includes;

  private static final SparseIntArray sViewsWithIds;
  static {
    // Five slots in all; the root at index 0 includes the layout tagged toolbar, which lands in
    // slot 1 and is inflated from R.layout.toolbar.
    includes = new ViewDataBinding.IncludedLayouts(5);
    includes.setIncludes(0, 
          new String[]{"toolbar"},
          new int[]{1},
          new int[]{com.lordaren.moments.R.layout.toolbar});
    sViewsWithIds = new SparseIntArray();
    // Views found by id fill slots 2 to 4, matching the casts in the private constructor.
    sViewsWithIds.put(R.id.audio_list_view, 2);
    sViewsWithIds.put(R.id.bottom, 3);
    sViewsWithIds.put(R.id.choose_from_another_app, 4);
  }

  private long dirtyFlags = -1;
  public AudioListBinding(DataBindingComponent bindingComponent, View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 5, includes, sViewsWithIds));
  }
  private AudioListBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // One local field, used for the included toolbar binding and reported to onFieldChange as id
    // 0.
    super(bindingComponent, root, 1
        , (RecyclerView) bindings[2]
        , (ConstraintLayout) bindings[3]
        , (TextView) bindings[4]
        , (RelativeLayout) bindings[0]
        , (ToolbarBindingBase) bindings[1]
        );
    this.rootLayout.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public boolean setVariable(int variableId, Object variable)  {
    boolean variableSet = true;
      // Returns true for any id without storing anything.
      return variableSet;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    switch (localFieldId) {
      case 0 :
        return onChangeToolbar((ToolbarBindingBase) object, fieldId);
    }
    return false;
  }
  private boolean onChangeToolbar(ToolbarBindingBase toolbar, int fieldId) {
    if (fieldId == 0) {
      synchronized(this) {
        dirtyFlags |= 0x1L;
      }
      return true;
    }
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
      dirtyFlags = this.dirtyFlags;
      this.dirtyFlags = 0;
    }
    executeBindingsOn(this.includedToolbar);
  }
  @Override
  public void invalidateAll() {
    synchronized(this) {
        dirtyFlags = 0x2L;
    }
    includedToolbar.invalidateAll();
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      if (dirtyFlags != 0) {
        return true;
      }
    }
    // Pending work in the toolbar counts as pending here, even when this binding's own flags are
    // clear.
    if (includedToolbar.hasPendingBindings()) {
        return true;
    }
    return false;
  }
}
