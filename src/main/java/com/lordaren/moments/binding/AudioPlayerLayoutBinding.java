/*
 * Performs the same view lookup as AudioPlayerBinding and feeds the views to an
 * AudioPlayerLayoutBindingBase: seven slots, no variables and no observed fields. Its binding pass
 * only clears the dirty flags, so after construction the views are used solely through the
 * inherited public fields.
 */
package com.lordaren.moments.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordaren.moments.R;
import com.lordaren.moments.presentation.audio.player.AudioSeekBar;
import com.lordaren.moments.presentation.widget.MaxHeightConstraintLayout;

public class AudioPlayerLayoutBinding extends AudioPlayerLayoutBindingBase {
  private static final ViewDataBinding.IncludedLayouts includes = null;

  private static final SparseIntArray sViewsWithIds;
  static {
    // Slot numbers here must match the casts in the private constructor; slot 0 is the root
    // MaxHeightConstraintLayout.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.play, 1);
    sViewsWithIds.put(R.id.clearAudio, 2);
    sViewsWithIds.put(R.id.songName, 3);
    sViewsWithIds.put(R.id.seekBar, 4);
    sViewsWithIds.put(R.id.playedTime, 5);
    sViewsWithIds.put(R.id.totalDuration, 6);
  }

  private long dirtyFlags = -1;
  public AudioPlayerLayoutBinding(DataBindingComponent bindingComponent, View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 7, includes, sViewsWithIds));
  }
  private AudioPlayerLayoutBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Zero local fields because nothing is observed; the seekBar comes from slot 4 and the
    // playedTime label from slot 5.
    super(bindingComponent, root, 0
        , (ImageView) bindings[2]
        , (ImageView) bindings[1]
        , (TextView) bindings[5]
        , (MaxHeightConstraintLayout) bindings[0]
        , (AudioSeekBar) bindings[4]
        , (TextView) bindings[3]
        , (TextView) bindings[6]
        );
    this.rootLayout.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public boolean setVariable(int variableId, Object variable)  {
    boolean variableSet = true;
      // Accepts any variable id and reports success while storing nothing.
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
      // Clearing the flags makes hasPendingBindings return false after each pass.
      this.dirtyFlags = 0;
    }
  }
  @Override
  public void invalidateAll() {
    synchronized(this) {
        // Assigns rather than ORs, leaving exactly bit 0x1 set until the next pass.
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
