/*
 * Immutable value describing one render of the capture screen: enable and visibility flags plus
 * integer resource ids for icons. All eighteen fields are set once by the constructor and read
 * through getters. equals, hashCode and toString each cover every field, so two models built from
 * the same arguments compare equal, hash alike and print alike.
 */
package com.lordaren.moments.presentation.capture;

final class CaptureModelImpl extends CaptureModel {
  private final boolean pickImageButtonEnabled;

  private final int switchModeButtonAttrResId;

  private final boolean switchModeButtonEnabled;

  private final boolean switchModeArrowsButtonVisible;

  private final boolean switchModeArrowsButtonEnabled;

  private final boolean actionButtonEnabled;

  private final int actionButtonIcon;

  private final boolean sceneCarouselEnabled;

  private final boolean recordButtonEnabled;

  private final int objectsButtonIcon;

  private final int backgroundEffectsButtonIcon;

  private final boolean importAudioButtonEnabled;

  private final boolean settingsButtonEnabled;

  private final boolean sidebarEnabled;

  private final boolean fastScreenshotButtonEnabled;

  private final int actionFastScreenshotIcon;

  private final boolean soundOfButtons;

  private final int audioImportResId;

  /**
   * Arguments are stored as given with no checks, in the order of the parameter list; since most
   * are adjacent booleans or ints, swapping two of them still compiles and silently changes which
   * control they drive.
   */
  CaptureModelImpl(boolean pickImageButtonEnabled, int switchModeButtonAttrResId, boolean switchModeButtonEnabled, boolean switchModeArrowsButtonVisible, boolean switchModeArrowsButtonEnabled, boolean actionButtonEnabled, int actionButtonIcon, boolean sceneCarouselEnabled, boolean recordButtonEnabled, int objectsButtonIcon, int backgroundEffectsButtonIcon, boolean importAudioButtonEnabled, boolean settingsButtonEnabled, boolean sidebarEnabled, boolean fastScreenshotButtonEnabled, int actionFastScreenshotIcon, boolean soundOfButtons, int audioImportResId) {
    this.pickImageButtonEnabled = pickImageButtonEnabled;
    this.switchModeButtonAttrResId = switchModeButtonAttrResId;
    this.switchModeButtonEnabled = switchModeButtonEnabled;
    this.switchModeArrowsButtonVisible = switchModeArrowsButtonVisible;
    this.switchModeArrowsButtonEnabled = switchModeArrowsButtonEnabled;
    this.actionButtonEnabled = actionButtonEnabled;
    this.actionButtonIcon = actionButtonIcon;
    this.sceneCarouselEnabled = sceneCarouselEnabled;
    this.recordButtonEnabled = recordButtonEnabled;
    this.objectsButtonIcon = objectsButtonIcon;
    this.backgroundEffectsButtonIcon = backgroundEffectsButtonIcon;
    this.importAudioButtonEnabled = importAudioButtonEnabled;
    this.settingsButtonEnabled = settingsButtonEnabled;
    this.sidebarEnabled = sidebarEnabled;
    this.fastScreenshotButtonEnabled = fastScreenshotButtonEnabled;
    this.actionFastScreenshotIcon = actionFastScreenshotIcon;
    this.soundOfButtons = soundOfButtons;
    this.audioImportResId = audioImportResId;
  }

  /**
   * Getters return the stored value unchanged; equals reads the other model only through them.
   */
  @Override
  public boolean getPickImageButtonEnabled() {
    return pickImageButtonEnabled;
  }

  @Override
  public int getSwitchModeButtonAttrResId() {
    return switchModeButtonAttrResId;
  }

  @Override
  public boolean getSwitchModeButtonEnabled() {
    return switchModeButtonEnabled;
  }

  @Override
  public boolean getSwitchModeArrowsButtonVisible() {
    return switchModeArrowsButtonVisible;
  }

  @Override
  public boolean getSwitchModeArrowsButtonEnabled() {
    return switchModeArrowsButtonEnabled;
  }

  /**
   * Compares field by field against the other model's getters; && stops at the first mismatch.
   */
  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // The test is against CaptureModel rather than this class, so any CaptureModel whose getters
    // return the same eighteen values counts as equal.
    if (o instanceof CaptureModel) {
      CaptureModel that = (CaptureModel) o;
      return ((this.pickImageButtonEnabled == that.getPickImageButtonEnabled()))
           && ((this.switchModeButtonAttrResId == that.getSwitchModeButtonAttrResId()))
           && ((this.switchModeButtonEnabled == that.getSwitchModeButtonEnabled()))
           && ((this.switchModeArrowsButtonVisible == that.getSwitchModeArrowsButtonVisible()))
           && ((this.switchModeArrowsButtonEnabled == that.getSwitchModeArrowsButtonEnabled()))
           && ((this.actionButtonEnabled == that.getActionButtonEnabled()))
           && ((this.actionButtonIcon == that.getActionButtonIcon()))
           && ((this.sceneCarouselEnabled == that.getSceneCarouselEnabled()))
           && ((this.recordButtonEnabled == that.getRecordButtonEnabled()))
           && ((this.objectsButtonIcon == that.getObjectsButtonIcon()))
           && ((this.backgroundEffectsButtonIcon == that.getBackgroundEffectsButtonIcon()))
           && ((this.importAudioButtonEnabled == that.getImportAudioButtonEnabled()))
           && ((this.settingsButtonEnabled == that.getSettingsButtonEnabled()))
           && ((this.sidebarEnabled == that.getSidebarEnabled()))
           && ((this.fastScreenshotButtonEnabled == that.getFastScreenshotButtonEnabled()))
           && ((this.actionFastScreenshotIcon == that.getActionFastScreenshotIcon()))
           && ((this.soundOfButtons == that.getSoundOfButtons()))
           && ((this.audioImportResId == that.getAudioImportResId()));
    }
    // A null argument also lands here because instanceof is false for null.
    return false;
  }

  @Override
  public boolean getActionButtonEnabled() {
    return actionButtonEnabled;
  }

  @Override
  public int getActionButtonIcon() {
    return actionButtonIcon;
  }

  @Override
  public boolean getSceneCarouselEnabled() {
    return sceneCarouselEnabled;
  }

  /**
   * Folds the fields in the same order as equals, multiplying by 1000003 and XORing in each field,
   * so models that are equal under equals always produce the same hash.
   */
  @Override
  public int hashCode() {
    int h = 1;
    h *= 1000003;
    // Booleans contribute 1231 or 1237, the values Boolean.hashCode uses. Trace: with
    // pickImageButtonEnabled true, h goes from 1 to 1000003 and then to 1000003 ^ 1231.
    h ^= (pickImageButtonEnabled ? 1231 : 1237);
    h *= 1000003;
    // Int fields are XORed in as they are, so resource ids that differ in any bit change the hash.
    h ^= switchModeButtonAttrResId;
    h *= 1000003;
    h ^= (switchModeButtonEnabled ? 1231 : 1237);
    h *= 1000003;
    h ^= (switchModeArrowsButtonVisible ? 1231 : 1237);
    h *= 1000003;
    h ^= (switchModeArrowsButtonEnabled ? 1231 : 1237);
    h *= 1000003;
    h ^= (actionButtonEnabled ? 1231 : 1237);
    h *= 1000003;
    h ^= actionButtonIcon;
    h *= 1000003;
    h ^= (sceneCarouselEnabled ? 1231 : 1237);
    h *= 1000003;
    h ^= (recordButtonEnabled ? 1231 : 1237);
    h *= 1000003;
    h ^= objectsButtonIcon;
    h *= 1000003;
    h ^= backgroundEffectsButtonIcon;
    h *= 1000003;
    h ^= (importAudioButtonEnabled ? 1231 : 1237);
    h *= 1000003;
    h ^= (settingsButtonEnabled ? 1231 : 1237);
    h *= 1000003;
    h ^= (sidebarEnabled ? 1231 : 1237);
    h *= 1000003;
    h ^= (fastScreenshotButtonEnabled ? 1231 : 1237);
    h *= 1000003;
    h ^= actionFastScreenshotIcon;
    h *= 1000003;
    h ^= (soundOfButtons ? 1231 : 1237);
    h *= 1000003;
    h ^= audioImportResId;
    // The multiplications overflow and wrap around; the result stays deterministic, which is all
    // hashing needs.
    return h;
  }

  @Override
  public boolean getRecordButtonEnabled() {
    return recordButtonEnabled;
  }

  @Override
  public int getObjectsButtonIcon() {
    return objectsButtonIcon;
  }

  @Override
  public int getBackgroundEffectsButtonIcon() {
    return backgroundEffectsButtonIcon;
  }

  @Override
  public boolean getImportAudioButtonEnabled() {
    return importAudioButtonEnabled;
  }

  @Override
  public boolean getSettingsButtonEnabled() {
    return settingsButtonEnabled;
  }

  @Override
  public boolean getSidebarEnabled() {
    return sidebarEnabled;
  }

  @Override
  public boolean getFastScreenshotButtonEnabled() {
    return fastScreenshotButtonEnabled;
  }

  @Override
  public int getActionFastScreenshotIcon() {
    return actionFastScreenshotIcon;
  }

  @Override
  public boolean getSoundOfButtons() {
    return soundOfButtons;
  }

  @Override
  public int getAudioImportResId() {
    return audioImportResId;
  }

  /**
   * Lists every field in declaration order under the name CaptureModel; the int fields print as
   * raw numbers, not resource names.
   */
  @Override
  public String toString() {
    return "CaptureModel{"
        + "pickImageButtonEnabled=" + pickImageButtonEnabled + ", "
        + "switchModeButtonAttrResId=" + switchModeButtonAttrResId + ", "
        + "switchModeButtonEnabled=" + switchModeButtonEnabled + ", "
        + "switchModeArrowsButtonVisible=" + switchModeArrowsButtonVisible + ", "
        + "switchModeArrowsButtonEnabled=" + switchModeArrowsButtonEnabled + ", "
        + "actionButtonEnabled=" + actionButtonEnabled + ", "
        + "actionButtonIcon=" + actionButtonIcon + ", "
        + "sceneCarouselEnabled=" + sceneCarouselEnabled + ", "
        + "recordButtonEnabled=" + recordButtonEnabled + ", "
        + "objectsButtonIcon=" + objectsButtonIcon + ", "
        + "backgroundEffectsButtonIcon=" + backgroundEffectsButtonIcon + ", "
        + "importAudioButtonEnabled=" + importAudioButtonEnabled + ", "
        + "settingsButtonEnabled=" + settingsButtonEnabled + ", "
        + "sidebarEnabled=" + sidebarEnabled + ", "
        + "fastScreenshotButtonEnabled=" + fastScreenshotButtonEnabled + ", "
        + "actionFastScreenshotIcon=" + actionFastScreenshotIcon + ", "
        + "soundOfButtons=" + soundOfButtons + ", "
        + "audioImportResId=" + audioImportResId
        + "}";
  }
}
