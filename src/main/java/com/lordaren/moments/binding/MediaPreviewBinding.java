/*
 * Locates the media preview views, a DrawerLayout root plus ten views found by id, and passes them
 * to MediaPreviewBindingBase. No variables or observed fields exist, so each binding pass only
 * clears the dirty flags, and callers work with the views through the inherited fields.
 */
package com.lordaren.moments.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.constraint.ConstraintLayout;
import android.support.v4.widget.DrawerLayout;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.lordaren.moments.R;

public class MediaPreviewBinding extends MediaPreviewBindingBase {
  private static final ViewDataBinding.IncludedLayouts includes = null;

  private static final SparseIntArray sViewsWithIds;
  static {
    sViewsWithIds = new SparseIntArray();
    // These ids fill slots 1 to 10 and the root DrawerLayout holds slot 0, giving the 11 slots
    // passed to mapBindings.
    sViewsWithIds.put(R.id.root, 1);
    sViewsWithIds.put(R.id.videoView, 2);
    sViewsWithIds.put(R.id.imageView, 3);
    sViewsWithIds.put(R.id.imageLoadingProgressBar, 4);
    sViewsWithIds.put(R.id.settings, 5);
    sViewsWithIds.put(R.id.delete, 6);
    sViewsWithIds.put(R.id.share, 7);
    sViewsWithIds.put(R.id.doneButton, 8);
    sViewsWithIds.put(R.id.removeWatermark, 9);
    sViewsWithIds.put(R.id.drawerContainer, 10);
  }

  private long dirtyFlags = -1;
  public MediaPreviewBinding(DataBindingComponent bindingComponent, View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 11, includes, sViewsWithIds));
  }
  private MediaPreviewBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Arguments follow the base constructor's parameter order, not slot order: the delete button
    // is slot 6, the done button slot 8 and the drawer container slot 10. Several ImageViews share
    // a type, so a wrong index here compiles and binds the wrong view.
    super(bindingComponent, root, 0
        , (ImageView) bindings[6]
        , (TextView) bindings[8]
        , (FrameLayout) bindings[10]
        , (DrawerLayout) bindings[0]
        , (ProgressBar) bindings[4]
        , (ImageView) bindings[3]
        , (Button) bindings[9]
        , (ConstraintLayout) bindings[1]
        , (ImageView) bindings[5]
        , (ImageView) bindings[7]
        , (VideoView) bindings[2]
        );
    this.drawerLayout.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public boolean setVariable(int variableId, Object variable)  {
    boolean variableSet = true;
      // Any variable id is reported as accepted, though nothing is stored.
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
        // Bit 0x1 is the only flag; it stays set until the next pass clears it.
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
