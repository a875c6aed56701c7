/*
 * Robolectric checks of the launcher screen: once fully set up it starts CaptureActivity and
 * finishes itself, and under an Arabic right-to-left configuration both the JVM's default locale
 * and the screen's resources come out in English.
 */
package com.lordaren.moments.presentation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.lordaren.moments.presentation.capture.CaptureActivity;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void launcherOpensTheCaptureScreenAndLeavesTheBackStack() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        // getNextStartedActivity pops the intent the splash sent, and isFinishing shows the splash
        // removed itself, so back does not return to it.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(CaptureActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    @Config(qualifiers = "ar-ldrtl")
    public void aRightToLeftConfigurationIsShownInEnglish() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        assertEquals("en", Locale.getDefault().getLanguage());
        assertEquals("en", splash.getResources().getConfiguration().getLocales().get(0).getLanguage());
    }
}
