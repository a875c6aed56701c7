/*
 * Fills one audio list row from an AudioItem. setAudio stores and observes the item, and
 * onFieldChange reacts when the item reports a change; both mark the binding dirty and request a
 * rebind. executeBindings then takes and clears the dirty bits under the object's lock, copies the
 * item's title into the title view, and hands its uri to AudioImageLoader for the cover. Bit 0x1
 * marks a new or changed item and bit 0x2 a full refresh from invalidateAll; either one redraws
 * both views.
 */
package com.lordaren.moments.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.net.Uri;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lordaren.moments.presentation.audio.list.AudioImageLoader;
import com.lordaren.moments.presentation.audio.list.AudioItem;

public class AudioItemBinding extends AudioItemBindingBase {
  private static final ViewDataBinding.IncludedLayouts includes = null;

  private static final SparseIntArray sViewsWithIds = null;

  private final RelativeLayout rootLayout;

  /**
   * Starts with every bit set, so the binding reports pending work until the constructor's
   * invalidateAll narrows it to 0x2.
   */
  private long dirtyFlags = -1;
  public AudioItemBinding(DataBindingComponent bindingComponent, View root) {
    // Three slots: index 0 is the root layout, 1 the cover and 2 the title, matching the casts in
    // the next constructor.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 3, includes, sViewsWithIds));
  }
  private AudioItemBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 1
        , (TextView) bindings[2]
        , (ImageView) bindings[1]
        );
    this.title.setTag(null);
    this.cover.setTag(null);
    this.rootLayout = (RelativeLayout) bindings[0];
    this.rootLayout.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public boolean setVariable(int variableId, Object variable)  {
    boolean variableSet = true;
    if (1 == variableId) {
      setAudio((AudioItem) variable);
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
        return onChangeAudio((AudioItem) object, fieldId);
    }
    return false;
  }
  private boolean onChangeAudio(AudioItem audio, int fieldId) {
    if (fieldId == 0) {
      synchronized(this) {
        dirtyFlags |= 0x1L;
      }
      return true;
    }
    return false;
  }

  public void setAudio(AudioItem audio) {
    // Moves observation on local field 0 to the new item before it is stored.
    updateRegistration(0, audio);
    this.audioItem = audio;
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
    AudioItem audio = this.audioItem;
    String audioTitle = null;
    Uri audioUri = null;
    // With a null audio both values stay null, so the title is cleared and loadThumbnail receives
    // a null uri.
    if ((dirtyFlags & 0x3L) != 0) {
                if (audio != null) {
                    audioTitle = audio.title;
                    audioUri = audio.uri;
                }
            }
    if ((dirtyFlags & 0x3L) != 0) {
            TextViewBindingAdapter.setText(this.title, audioTitle);
                AudioImageLoader.loadThumbnail(this.cover, audioUri);
        }
  }
  @Override
  public void invalidateAll() {
    synchronized(this) {
        dirtyFlags = 0x2L;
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
