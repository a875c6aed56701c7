/*
 * Abstract base for a binding whose layout has one round avatar view. It exposes that view and
 * keeps a view model field that the concrete subclass assigns and reads when binding.
 */
package com.lordaren.moments.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.view.View;

import com.lordaren.moments.presentation.scene.avatar.AvatarViewModel;
import com.lordaren.moments.presentation.widget.CircleImageView;

public abstract class AvatarItemBinding extends ViewDataBinding {
  public final CircleImageView avatar;
  protected AvatarViewModel viewModel;

  protected AvatarItemBinding(DataBindingComponent bindingComponent, View root, int localFieldCount,
      CircleImageView avatar) {
    super(bindingComponent, root, localFieldCount);
    this.avatar = avatar;
  }
}
