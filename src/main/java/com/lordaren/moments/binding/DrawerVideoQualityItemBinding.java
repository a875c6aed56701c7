/*
 * Binds a drawer row with an icon, a label and a quality text to a DrawerVideoQualityItem. The
 * constructor resolves the three views by id and passes them to VideoQualityItemBinding, then
 * calls invalidateAll. setVariable accepts only variable id 1, and any other id returns false.
 * setViewModel stores the model, and executeBindings only resets the dirty flags.
 */
package com.lordaren.moments.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.constraint.ConstraintLayout;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordaren.moments.R;
import com.lordaren.moments.presentation.drawer.DrawerVideoQualityItem;

public class DrawerVideoQualityItemBinding extends VideoQualityItemBinding {
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;
  /**
   * The ids icon, label and quality take slots 1 to 3, after the row's top layout at slot 0.
   */
  private static final SparseIntArray sViewsWithIds = new SparseIntArray();

  static {
    sViewsWithIds.put(R.id.icon, 1);
    sViewsWithIds.put(R.id.label, 2);
    sViewsWithIds.put(R.id.quality, 3);
  }

  private final ConstraintLayout mboundView0;

  private long mDirtyFlags = -1L;

  public DrawerVideoQualityItemBinding(DataBindingComponent bindingComponent, View root) {
    // Four slots are needed: one for the top layout and three for the ids in sViewsWithIds.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
  }
  private DrawerVideoQualityItemBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0, (ImageView) bindings[1]
        , (TextView) bindings[2]
        , (TextView) bindings[3]
        );
    this.mboundView0 = (ConstraintLayout) bindings[0];
    // Clears the tag left on the top layout once the views have been located.
    this.mboundView0.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  public void setViewModel(DrawerVideoQualityItem viewModel) {
    this.viewModel = viewModel;
  }

  @Override
  public boolean setVariable(int variableId, Object variable)  {
    boolean variableSet = true;
    // 1 is the id of the viewModel variable
    if (1 == variableId) {
      setViewModel((DrawerVideoQualityItem) variable);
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
    // The flags are swapped out under the lock, so hasPendingBindings returns false once this pass
    // has started.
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
    // Synchronized so the check sees the value written by invalidateAll or executeBindings on
    // another thread.
    synchronized(this) {
      return mDirtyFlags != 0;
    }
  }
}
