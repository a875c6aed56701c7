package com.lordaren.moments.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.constraint.ConstraintLayout;
import android.support.v4.widget.DrawerLayout;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lordaren.moments.presentation.RecordButton;

/**
 * Holds the views of the record layout. Every field is final and assigned once in the constructor.
 */
public abstract class RecordBindingBase extends ViewDataBinding {
  public final ImageView closeButton;

  public final ImageView flashButton;

  public final ImageView switchCameraButton;

  public final ConstraintLayout rootLayout;

  public final FrameLayout previewContainer;

  public final DrawerLayout drawerLayout;

  public final TextView timerText;

  public final FrameLayout countdownContainer;

  public final TextView countdownText;

  public final ImageView beautyButton;

  public final ImageView filterButton;

  public final ImageView stickerButton;

  public final ImageView musicButton;

  public final ProgressBar recordProgressBar;

  public final RecordButton recordButton;

  public final ImageView deleteButton;

  public final View maskView;

  public final SurfaceView surfaceView;

  public final ImageView focusImage;

  public final ImageView gridButton;

  /**
   * The parameter order is fixed and mixes ten ImageViews, two FrameLayouts and two TextViews.
   * Passing two of the same type swapped still compiles but wires the wrong view, for example
   * flashButton into switchCameraButton.
   */
  protected RecordBindingBase(DataBindingComponent _bindingComponent, View _root, int _localFieldCount,
      ImageView closeButton, ImageView flashButton, ImageView switchCameraButton,
      ConstraintLayout rootLayout, FrameLayout previewContainer, DrawerLayout drawerLayout,
      TextView timerText, FrameLayout countdownContainer, TextView countdownText,
      ImageView beautyButton, ImageView filterButton, ImageView stickerButton,
      ImageView musicButton, ProgressBar recordProgressBar, RecordButton recordButton,
      ImageView deleteButton, View maskView, SurfaceView surfaceView, ImageView focusImage,
      ImageView gridButton) {
    super(_bindingComponent, _root, _localFieldCount);
    this.closeButton = closeButton;
    this.flashButton = flashButton;
    this.switchCameraButton = switchCameraButton;
    this.rootLayout = rootLayout;
    this.previewContainer = previewContainer;
    this.drawerLayout = drawerLayout;
    this.timerText = timerText;
    this.countdownContainer = countdownContainer;
    this.countdownText = countdownText;
    this.beautyButton = beautyButton;
    this.filterButton = filterButton;
    this.stickerButton = stickerButton;
    this.musicButton = musicButton;
    this.recordProgressBar = recordProgressBar;
    this.recordButton = recordButton;
    this.deleteButton = deleteButton;
    this.maskView = maskView;
    this.surfaceView = surfaceView;
    this.focusImage = focusImage;
    this.gridButton = gridButton;
  }
}
