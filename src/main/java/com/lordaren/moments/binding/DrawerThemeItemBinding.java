/*
 * Binds a drawer row with an icon, a label and a switch to a DrawerThemeItem. The constructor
 * finds the three views by id, hands them to ThemeItemBinding, marks the binding dirty and asks
 * for a rebind. setVariable sends variable id 1 to setViewModel, which only stores the model.
 * executeBindings clears the dirty flags and writes nothing to the views.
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
import com.lordaren.moments.presentation.drawer.DrawerThemeItem;

public class DrawerThemeItemBinding extends ThemeItemBinding {
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;
  /**
   * Maps each child view id to its slot in the bindings array. Slot 0 holds the root, so the three
   * ids take slots 1 to 3.
   */
  private static final SparseIntArray sViewsWithIds = new SparseIntArray();

  static {
    sViewsWithIds.put(R.id.icon, 1);
    sViewsWithIds.put(R.id.label, 2);
    sViewsWithIds.put(R.id.theme, 3);
  }

  private final ConstraintLayout mboundView0;

  private long mDirtyFlags = -1L;

  public DrawerThemeItemBinding(DataBindingComponent bindingComponent, View root) {
    // Four slots: the root at 0 plus the three ids listed in sViewsWithIds.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
  }
  private DrawerThemeItemBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Zero local fields means no observable is registered, which is why onFieldChange returns
    // false for every id.
    super(bindingComponent, root, 0, (ImageView) bindings[1]
        , (TextView) bindings[2]
        , (SwitchCompat) bindings[3]
        );
    this.mboundView0 = (ConstraintLayout) bindings[0];
    this.mboundView0.setTag(null);
    // Records this binding on the root view so it can be found from the view later. invalidateAll
    // then sets the dirty flag, so hasPendingBindings is true until the first executeBindings
    // pass.
    setRootTag(root);
    invalidateAll();
  }

  public void setViewModel(DrawerThemeItem viewModel) {
    this.viewModel = viewModel;
  }

  @Override
  public boolean setVariable(int variableId, Object variable)  {
    boolean variableSet = true;
    // 1 is the id of the viewModel variable
    if (1 == variableId) {
      setViewModel((DrawerThemeItem) variable);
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
    synchronized(this) {
      return mDirtyFlags != 0;
    }
  }
}
