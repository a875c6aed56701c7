/*
 * Holds the twenty views of the recording screen as public final fields, so code that owns a
 * binding reaches each view directly without looking it up. The class does no binding of its own:
 * it only stores the references its constructor receives and passes the root and local field count
 * up to ViewDataBinding.
 */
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

public abstract class RecordBindingBase extends ViewDataBinding {
  public final ImageView actionButton;

  public final ImageView actionFastScreenshot;

  public final ImageView backgroundEffect;

  public final ConstraintLayout container;

  /**
   * One of two FrameLayouts, along with fragmentContainer; keep them apart when wiring.
   */
  public final FrameLayout drawerContainer;

  public final DrawerLayout drawerLayout;

  public final TextView fpsLabel;

  public final FrameLayout fragmentContainer;

  public final TextView frameTitle;

  public final ImageView importAudio;

  public final ImageView navigationButton;

  public final ImageView objectsButton;

  public final ImageView pickImage;

  public final ProgressBar progressBar;

  /**
   * Typed as the app's own RecordButton rather than a platform widget.
   */
  public final RecordButton recordButton;

  public final ImageView settings;

  /**
   * Typed as a plain View, so any widget can fill it and callers get only View methods.
   */
  public final View shadow;

  public final SurfaceView surfaceView;

  public final ImageView switchMode;

  public final ImageView switchModeArrows;

  /**
   * The parameter order is fixed and mixes ten ImageViews, two FrameLayouts and two TextViews.
   * Passing two of the same type swapped still compiles but wires the wrong view, for example
   * actionFastScreenshot into backgroundEffect.
   */
  protected RecordBindingBase(DataBindingComponent _bindingComponent, View _root, int _localFieldCount,
      ImageView actionButton, ImageView actionFastScreenshot, ImageView backgroundEffect,
      ConstraintLayout container, FrameLayout drawerContainer, DrawerLayout drawerLayout,
      TextView fpsLabel, FrameLayout fragmentContainer, TextView frameTitle,
      ImageView importAudio, ImageView navigationButton, ImageView objectsButton,
      ImageView pickImage, ProgressBar progressBar, RecordButton recordButton,
      ImageView settings, View shadow, SurfaceView surfaceView, ImageView switchMode,
      ImageView switchModeArrows) {
    // The local field count tells ViewDataBinding how many observable fields a subclass may
    // register.
    super(_bindingComponent, _root, _localFieldCount);
    // The assignments follow the parameter list, which is in alphabetical order of field name.
    this.actionButton = actionButton;
    this.actionFastScreenshot = actionFastScreenshot;
    this.backgroundEffect = backgroundEffect;
    this.container = container;
    this.drawerContainer = drawerContainer;
    this.drawerLayout = drawerLayout;
    this.fpsLabel = fpsLabel;
    this.fragmentContainer = fragmentContainer;
    this.frameTitle = frameTitle;
    this.importAudio = importAudio;
    this.navigationButton = navigationButton;
    this.objectsButton = objectsButton;
    this.pickImage = pickImage;
    this.progressBar = progressBar;
    this.recordButton = recordButton;
    this.settings = settings;
    this.shadow = shadow;
    this.surfaceView = surfaceView;
    this.switchMode = switchMode;
    this.switchModeArrows = switchModeArrows;
  }
}
