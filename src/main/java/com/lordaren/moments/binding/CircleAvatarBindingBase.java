/*
 * Holds the circular avatar view, and the model it shows, for CircleAvatarBinding.
 */
package com.lordaren.moments.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.view.View;

import com.lordaren.moments.presentation.widget.CircleImageView;

public abstract class CircleAvatarBindingBase extends ViewDataBinding {
  /**
   * Also the root view of the layout.
   */
  public final CircleImageView avatar;

  /**
   * Null until setItem is called; read by each binding pass.
   */
  protected com.lordaren.moments.presentation.scene.avatar.AvatarViewModel item;

  protected CircleAvatarBindingBase(DataBindingComponent _bindingComponent, View _root, int _localFieldCount,
      CircleImageView avatar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.avatar = avatar;
  }
}
