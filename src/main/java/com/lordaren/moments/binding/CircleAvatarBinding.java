/*
 * Shows an AvatarViewModel in a circular image. setItem stores and observes the model,
 * onFieldChange turns its change reports into dirty bits, and executeBindings applies those bits
 * to the avatar. The image resource and the selected frame are updated separately, so a report
 * under field id 2 alone does not reload the image.
 */
package com.lordaren.moments.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;

import com.lordaren.moments.presentation.core.ViewUtils;
import com.lordaren.moments.presentation.scene.avatar.AvatarViewModel;
import com.lordaren.moments.presentation.widget.CircleImageView;

public class CircleAvatarBinding extends CircleAvatarBindingBase {
  private static final ViewDataBinding.IncludedLayouts includes = null;

  private static final SparseIntArray sViewsWithIds = null;

  /**
   * Starts at -1 so every bit is set until the constructor's invalidateAll resets it to 0x4.
   */
  private long dirtyFlags = -1;
  public CircleAvatarBinding(DataBindingComponent bindingComponent, View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 1, includes, sViewsWithIds));
  }
  private CircleAvatarBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 1
        , (CircleImageView) bindings[0]
        );
    this.avatar.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public boolean setVariable(int variableId, Object variable)  {
    boolean variableSet = true;
    if (1 == variableId) {
      setItem((AvatarViewModel) variable);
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
        return onChangeItem((AvatarViewModel) object, fieldId);
    }
    return false;
  }
  private boolean onChangeItem(AvatarViewModel item, int fieldId) {
    if (fieldId == 0) {
      synchronized(this) {
        dirtyFlags |= 0x1L;
      }
      return true;
    }
    else if (fieldId == 2) {
      synchronized(this) {
        dirtyFlags |= 0x2L;
      }
      return true;
    }
    return false;
  }

  public void setItem(AvatarViewModel item) {
    // Moves observation on local field 0 to the new model, so later reports from it arrive in
    // onFieldChange.
    updateRegistration(0, item);
    this.item = item;
    synchronized(this) {
      dirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(1);
    super.requestRebind();
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
      dirtyFlags = this.dirtyFlags;
      this.dirtyFlags = 0;
    }
    AvatarViewModel item = this.item;
    int itemRes = 0;
    boolean itemSelected = false;
    // 0x1: item replaced, 0x2: property 2 of the item changed, 0x4: full rebind
    if ((dirtyFlags & 0x7L) != 0) {
                // Example: a field 2 report leaves only 0x2; 0x2 & 0x5 is 0, so imageRes is not
                // read and the image is left as it is.
                if ((dirtyFlags & 0x5L) != 0) {
                    if (item != null) {
                        itemRes = item.imageRes;
                    }
                }

                    // The selected state is read for any dirty bit; with a null item it stays
                    // false and the image resource stays 0.
                    if (item != null) {
                        itemSelected = item.isSelected();
                    }
                }
    if ((dirtyFlags & 0x5L) != 0) {
            ViewUtils.setImage(this.avatar, itemRes);
        }
    if ((dirtyFlags & 0x7L) != 0) {
            ViewUtils.setSelectedFrame(this.avatar, itemSelected);
        }
  }
  @Override
  public void invalidateAll() {
    synchronized(this) {
        // Bit 0x4 passes both masks, so this pass redraws both the image and the frame.
        dirtyFlags = 0x4L;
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
