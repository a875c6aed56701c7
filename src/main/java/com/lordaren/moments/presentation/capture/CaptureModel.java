/*
 * Declares the state the capture screen renders, as eighteen getters of enable flags, one
 * visibility flag and int resource ids, one per control. The presenter builds it through the
 * package-private create, which passes every argument to CaptureModelImpl. Callers only read the
 * values back through the getters, and no getter here takes arguments or changes state.
 */
package com.lordaren.moments.presentation.capture;

/**
 * What the capture screen shows: which controls are enabled and which icons they carry. Built by
 * CapturePresenter; CaptureModelImpl holds the values.
 */
public abstract class CaptureModel {

  /**
   * Takes the presenter's argument order. The fast screenshot icon comes twelfth here but
   * sixteenth in the CaptureModelImpl constructor.
   */
  static CaptureModel create(boolean pickImageButtonEnabled, int switchModeButtonAttrResId, boolean switchModeButtonEnabled, boolean switchModeArrowsButtonVisible, boolean switchModeArrowsButtonEnabled, boolean actionButtonEnabled, int actionButtonIcon, boolean sceneCarouselEnabled, boolean recordButtonEnabled, int objectsButtonIcon, int backgroundEffectsButtonIcon, int actionFastScreenshotIcon, boolean importAudioButtonEnabled, boolean settingsButtonEnabled, boolean sidebarEnabled, boolean fastScreenshotButtonEnabled, boolean soundOfButtons, int audioImportResId) {
    // Every value is passed through unchanged and only its position moves. When a property is
    // added or reordered, both parameter lists must change together: the compiler checks only
    // types, so two int or two boolean arguments that trade places would still compile and end up
    // on the wrong control.
    return new CaptureModelImpl(pickImageButtonEnabled, switchModeButtonAttrResId, switchModeButtonEnabled, switchModeArrowsButtonVisible, switchModeArrowsButtonEnabled, actionButtonEnabled, actionButtonIcon, sceneCarouselEnabled, recordButtonEnabled, objectsButtonIcon, backgroundEffectsButtonIcon, importAudioButtonEnabled, settingsButtonEnabled, sidebarEnabled, fastScreenshotButtonEnabled, actionFastScreenshotIcon, soundOfButtons, audioImportResId);
  }

  public abstract boolean getPickImageButtonEnabled();

  public abstract int getSwitchModeButtonAttrResId();

  public abstract boolean getSwitchModeButtonEnabled();

  public abstract boolean getSwitchModeArrowsButtonVisible();

  public abstract boolean getSwitchModeArrowsButtonEnabled();

  public abstract boolean getActionButtonEnabled();

  public abstract int getActionButtonIcon();

  public abstract boolean getSceneCarouselEnabled();

  public abstract boolean getRecordButtonEnabled();

  public abstract int getObjectsButtonIcon();

  public abstract int getBackgroundEffectsButtonIcon();

  public abstract boolean getImportAudioButtonEnabled();

  public abstract boolean getSettingsButtonEnabled();

  public abstract boolean getSidebarEnabled();

  public abstract boolean getFastScreenshotButtonEnabled();

  public abstract int getActionFastScreenshotIcon();

  public abstract boolean getSoundOfButtons();

  public abstract int getAudioImportResId();
}
