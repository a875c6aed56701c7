/*
 * Locates the audio player views and hands them to AudioPlayerBindingBase. It has no variables and
 * observes nothing, and its binding pass only resets the dirty flags, so the views are driven
 * entirely through the public fields. The constructor's invalidateAll still schedules one empty
 * pass.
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

public class AudioPlayerBinding extends AudioPlayerBindingBase {
  private static final ViewDataBinding.IncludedLayouts includes = null;

  private static final SparseIntArray sViewsWithIds;
  static {
    // These views hold slots 1 to 6 and the root layout holds slot 0, giving the seven slots
    // passed to mapBindings.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.play, 1);
    sViewsWithIds.put(R.id.clearAudio, 2);
    sViewsWithIds.put(R.id.songName, 3);
    sViewsWithIds.put(R.id.seekBar, 4);
    sViewsWithIds.put(R.id.playedTime, 5);
    sViewsWithIds.put(R.id.totalDuration, 6);
  }

  private long dirtyFlags = -1;
  public AudioPlayerBinding(DataBindingComponent bindingComponent, View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 7, includes, sViewsWithIds));
  }
  private AudioPlayerBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Slot order differs from parameter order: the clear button comes from slot 2 and the play
    // button from slot 1, so changing either list means updating the casts together.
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
      // No variables exist, yet any id is reported as set.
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
        // 0x1 is the only bit this class uses.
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
