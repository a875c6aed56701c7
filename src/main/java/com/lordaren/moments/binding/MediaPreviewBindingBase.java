/*
 * Holds the eleven media preview views as public final fields, assigned once by the constructor
 * for MediaPreviewBinding.
 */
package com.lordaren.moments.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.constraint.ConstraintLayout;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

public abstract class MediaPreviewBindingBase extends ViewDataBinding {
  public final ImageView deleteButton;

  /**
   * Typed as TextView, so only TextView methods are available through this field without a cast.
   */
  public final TextView doneButton;

  public final FrameLayout drawerContainer;

  public final DrawerLayout drawerLayout;

  public final ProgressBar imageLoadingProgressBar;

  public final ImageView imageView;

  /**
   * The only field typed as Button.
   */
  public final Button removeWatermarkButton;

  public final ConstraintLayout rootLayout;

  public final ImageView settingsButton;

  public final ImageView shareButton;

  public final VideoView videoView;

  /**
   * Parameters are in alphabetical order of field name. Four of them are ImageViews, so swapping
   * two still compiles and points a field at the wrong view.
   */
  protected MediaPreviewBindingBase(DataBindingComponent _bindingComponent, View _root, int _localFieldCount,
      ImageView deleteButton, TextView doneButton, FrameLayout drawerContainer,
      DrawerLayout drawerLayout, ProgressBar imageLoadingProgressBar, ImageView imageView,
      Button removeWatermarkButton, ConstraintLayout rootLayout, ImageView settingsButton,
      ImageView shareButton, VideoView videoView) {
    // The local field count comes from the subclass, which passes 0.
    super(_bindingComponent, _root, _localFieldCount);
    this.deleteButton = deleteButton;
    this.doneButton = doneButton;
    this.drawerContainer = drawerContainer;
    this.drawerLayout = drawerLayout;
    this.imageLoadingProgressBar = imageLoadingProgressBar;
    this.imageView = imageView;
    this.removeWatermarkButton = removeWatermarkButton;
    this.rootLayout = rootLayout;
    this.settingsButton = settingsButton;
    this.shareButton = shareButton;
    this.videoView = videoView;
  }
}
