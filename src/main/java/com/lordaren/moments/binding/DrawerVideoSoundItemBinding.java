/*
 * Binds a drawer row with an icon, a label and a switch to a DrawerVideoSoundItem. The switch with
 * id volume becomes the toggle field of VideoSoundItemBinding. setVariable sends variable id 1 to
 * setViewModel, which keeps the model without requesting a rebind. executeBindings clears the
 * pending flags and updates no view.
 */
package com.lordaren.moments.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.SwitchCompat;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordaren.moments.R;
import com.lordaren.moments.presentation.drawer.DrawerVideoSoundItem;

public class DrawerVideoSoundItemBinding extends VideoSoundItemBinding {
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;
  /**
   * Slots for the three child views. Slot 0 belongs to the top layout, so icon, label and volume
   * take 1, 2 and 3.
   */
  private static final SparseIntArray sViewsWithIds = new SparseIntArray();

  static {
    sViewsWithIds.put(R.id.icon, 1);
    sViewsWithIds.put(R.id.label, 2);
    sViewsWithIds.put(R.id.volume, 3);
  }

  private final ConstraintLayout mboundView0;

  private long mDirtyFlags = -1L;

  public DrawerVideoSoundItemBinding(DataBindingComponent bindingComponent, View root) {
    // A size of 4 fits the top layout plus the three ids mapped in sViewsWithIds.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
  }
  private DrawerVideoSoundItemBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // The local field count is 0 because nothing in this binding is observed; onFieldChange
    // therefore returns false for any id.
    super(bindingComponent, root, 0, (ImageView) bindings[1]
        , (TextView) bindings[2]
        , (SwitchCompat) bindings[3]
        );
    this.mboundView0 = (ConstraintLayout) bindings[0];
    // Clears the top layout's tag after view lookup; setRootTag below then attaches this binding
    // to the root.
    this.mboundView0.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  public void setViewModel(DrawerVideoSoundItem viewModel) {
    this.viewModel = viewModel;
  }

  @Override
  public boolean setVariable(int variableId, Object variable)  {
    boolean variableSet = true;
    // 1 is the id of the viewModel variable
    if (1 == variableId) {
      setViewModel((DrawerVideoSoundItem) variable);
    }
    else {
      variableSet = false;
    }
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
    // The pending flags are copied and zeroed atomically with respect to invalidateAll, which
    // writes under the same lock.
    synchronized(this) {
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
  }
  @Override
  public void invalidateAll() {
    synchronized(this) {
        mDirtyFlags = 0x2L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    // True until executeBindings runs after construction or after a call to invalidateAll.
    synchronized(this) {
      return mDirtyFlags != 0;
    }
  }
}
