/*
 * Binds a square list cell holding a round avatar to an AvatarViewModel and shows whether it is
 * selected. setViewModel registers this binding as a listener on the model at local field 0. A
 * property change then reaches onFieldChange and onChangeViewModel, which set a dirty bit and
 * return true to trigger a rebind. executeBindings reads isSelected() and passes it to
 * ViewUtils.setSelectedFrame on the avatar. Dirty bits: 0x1 means the model was replaced or field
 * 0 changed, 0x2 means field 2 changed, and 0x4 comes from invalidateAll.
 */
package com.lordaren.moments.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;

import com.lordaren.moments.presentation.core.ViewUtils;
import com.lordaren.moments.presentation.scene.avatar.AvatarViewModel;
import com.lordaren.moments.presentation.widget.CircleImageView;
import com.lordaren.moments.presentation.widget.SquareWidthFrameLayout;

public class NoSceneListItemBinding extends AvatarItemBinding {
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;
  private static final SparseIntArray sViewsWithIds = null;

  private final SquareWidthFrameLayout container;

  private long mDirtyFlags = -1L;

  public NoSceneListItemBinding(DataBindingComponent bindingComponent, View root) {
    // Two slots: the container at 0 and the avatar at 1.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
  }
  private NoSceneListItemBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // One local field, the slot that updateRegistration(0, ...) uses for the view model.
    super(bindingComponent, root, 1, (CircleImageView) bindings[1]
        );
    this.avatar.setTag(null);
    this.container = (SquareWidthFrameLayout) bindings[0];
    this.container.setTag(null);
    setRootTag(root);
    invalidateAll();
  }
  /**
   * Returns true for field ids 0 and 2 so that the base class requests a rebind. Any other id sets
   * no bit and returns false.
   */
  private boolean onChangeViewModel(AvatarViewModel ViewModel, int fieldId) {
    switch(fieldId) {
      case 0: {
        synchronized(this) {
          mDirtyFlags |= 0x1L;
        }
        return true;
      }
      case 2: {
        synchronized(this) {
          mDirtyFlags |= 0x2L;
        }
        return true;
      }
    }
    return false;
  }

  public void setViewModel(AvatarViewModel viewModel) {
    // Moves the change listener at local field 0 to the new model. Passing null leaves the binding
    // observing nothing.
    updateRegistration(0, viewModel);
    this.viewModel = viewModel;
    synchronized(this) {
      mDirtyFlags |= 0x1L;
    }
    // 1 is the id of the viewModel variable
    notifyPropertyChanged(1);
    super.requestRebind();
  }

  @Override
  public boolean setVariable(int variableId, Object variable)  {
    boolean variableSet = true;
    if (1 == variableId) {
      setViewModel((AvatarViewModel) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    switch (localFieldId) {
      case 0 :
        return onChangeViewModel((AvatarViewModel) object, fieldId);
    }
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    boolean selected = false;
    AvatarViewModel viewModel = this.viewModel;

    // Any of the bits 0x1, 0x2 or 0x4 means the selection may have changed. For example, flags of
    // 0x2 after a field 2 change pass the 0x7 mask and re-read isSelected().
    if ((dirtyFlags & 0x7L) != 0) {

        // With no model, selected stays false and the avatar is framed as unselected.
        if (viewModel != null) {
          selected = viewModel.isSelected();
        }
    }
    if ((dirtyFlags & 0x7L) != 0) {
      ViewUtils.setSelectedFrame(this.avatar, selected);
    }
  }
  @Override
  public void invalidateAll() {
    synchronized(this) {
        mDirtyFlags = 0x4L;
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
