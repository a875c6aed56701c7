/*
 * Contract for user settings: recording quality and duration, sound, dark theme, the saving-info
 * dialog flag, and an ad counter with a check for whether an ad is due.
 */
package com.lordaren.moments.presentation;

import com.lordaren.moments.encoder.BitrateLevel;

public interface Settings {

    BitrateLevel getQuality();

    void setRecordDuration(int duration);

    void setQuality(BitrateLevel level);

    void setSoundEnabled(boolean enabled);

    int getRecordDuration();

    void setDarkTheme(boolean isEnabled);

    void setShowSavingContentInfoDialog(boolean isEnabled);

    boolean isSoundEnabled();

    boolean isDarkTheme();

    boolean isShowSavingContentInfoDialog();

    void incrementAdAudioCount();

    boolean isAdDue();
}
