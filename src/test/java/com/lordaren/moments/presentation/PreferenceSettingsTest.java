/*
 * PreferenceSettings keeps quality, record duration and the sound flag so that a new instance on
 * the same application reads back what an earlier one saved, and quality reads as MEDIUM before
 * anything is saved. Each setter runs on its own short-lived instance, so the values cannot be
 * held in one object.
 */
package com.lordaren.moments.presentation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import com.lordaren.moments.encoder.BitrateLevel;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PreferenceSettingsTest {

    @Test
    public void savedSettingsAreReadBackAndQualityDefaultsToMedium() {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals(BitrateLevel.MEDIUM, new PreferenceSettings(app).getQuality());

        new PreferenceSettings(app).setQuality(BitrateLevel.HIGH);
        new PreferenceSettings(app).setRecordDuration(60);
        new PreferenceSettings(app).setSoundEnabled(false);

        Settings settings = new PreferenceSettings(app);
        assertEquals(BitrateLevel.HIGH, settings.getQuality());
        assertEquals(60, settings.getRecordDuration());
        assertFalse(settings.isSoundEnabled());
    }
}
