/*
 * Implements Settings by storing each value in the app's default SharedPreferences under a fixed
 * string key, with the default supplied at read time. Typed get and put helpers wrap the
 * preference calls, and each public setting pairs a getter and a setter on one key. Quality is
 * kept as an enum ordinal, and an ad counter is kept whose value isAdDue tests against a cycle of
 * three.
 */
package com.lordaren.moments.presentation;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.lordaren.moments.encoder.BitrateLevel;

public class PreferenceSettings implements Settings {

    private final Context appContext;

    public PreferenceSettings(Application application) {
        this.appContext = application;
    }

    public int getIntPref(String key, int defaultValue) {
        return preferences().getInt(key, defaultValue);
    }

    @Override
    public BitrateLevel getQuality() {
        // Stored as the ordinal, so reordering BitrateLevel changes what saved values mean, and a
        // stored number past the last constant makes the array index throw
        // ArrayIndexOutOfBoundsException.
        return BitrateLevel.values()[getIntPref("QUALITY", BitrateLevel.MEDIUM.ordinal())];
    }

    @Override
    public void setRecordDuration(int duration) {
        putIntPref("RECORD_DURATION", duration);
    }

    @Override
    public void setQuality(BitrateLevel level) {
        putIntPref("QUALITY", level.ordinal());
    }

    @Override
    public void setSoundEnabled(boolean enabled) {
        putBooleanPref("IS_SOUND_ENABLED", enabled);
    }

    public boolean getBooleanPref(String key, boolean defaultValue) {
        return preferences().getBoolean(key, defaultValue);
    }

    @Override
    public int getRecordDuration() {
        return getIntPref("RECORD_DURATION", 30);
    }

    public void putIntPref(String key, int value) {
        // apply() updates the in-memory preferences at once and writes to disk in the background
        // without reporting failure.
        preferences()
                .edit()
                .putInt(key, value)
                .apply();
    }

    public void putBooleanPref(String key, boolean value) {
        preferences()
                .edit()
                .putBoolean(key, value)
                .apply();
    }

    @Override
    public void setDarkTheme(boolean enabled) {
        putBooleanPref("DARK_THEME", enabled);
    }

    @Override
    public void setShowSavingContentInfoDialog(boolean enabled) {
        putBooleanPref("SHOW_SAVING_CONTENT_INFO_DIALOG", enabled);
    }

    @Override
    public boolean isSoundEnabled() {
        return getBooleanPref("IS_SOUND_ENABLED", true);
    }

    @Override
    public boolean isDarkTheme() {
        return getBooleanPref("DARK_THEME", false);
    }

    @Override
    public boolean isShowSavingContentInfoDialog() {
        return getBooleanPref("SHOW_SAVING_CONTENT_INFO_DIALOG", true);
    }

    @Override
    public void incrementAdAudioCount() {
        putIntPref("AD_AUDIO_COUNT", getIntPref("AD_AUDIO_COUNT", 0) + 1);
    }

    @Override
    public boolean isAdDue() {
        // Tests the count as it would be after the next increment, without changing it: stored 2
        // gives 3 % 3 == 0 and true, while stored 0 or 1 give false.
        int adAudioCount = getIntPref("AD_AUDIO_COUNT", 0) + 1;
        int preAdAudioCount = 3;
        return adAudioCount % preAdAudioCount == 0;
    }

    public SharedPreferences preferences() {
        // Looked up on every call, from the application context passed to the constructor.
        return PreferenceManager.getDefaultSharedPreferences(appContext);
    }
}
