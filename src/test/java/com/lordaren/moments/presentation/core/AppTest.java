/*
 * Checks the application that Robolectric builds from the manifest. The first test checks what
 * onCreate leaves behind: the singleton, injection objects, the main-thread check, the session
 * zoom taken from display density, and three loaded ads. The second test shows each ad, then sends
 * a connectivity broadcast and checks that the two rewarded ads are loaded again.
 */
package com.lordaren.moments.presentation.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.lordaren.moments.presentation.media.UiUtils;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    @Test
    public void onCreateFromTheManifestSetsUpInjectionStateAndAds() throws Exception {
        // The application comes from the manifest, so onCreate has run before the test body.
        App app = (App) RuntimeEnvironment.getApplication();

        assertSame(app, App.getInstance());
        assertNotNull(app.getAppComponent());
        assertNotNull(app.getActivityInjector());
        assertTrue(UiUtils.isMainThread());
        // setZoom has no getter: the density it stored is read from the field
        Field zoom = SessionState.class.getDeclaredField("zoom");
        zoom.setAccessible(true);
        assertEquals(app.getResources().getDisplayMetrics().density, zoom.getFloat(app.sessionState), 0f);

        assertTrue(app.getInterstitialAd().isLoaded());
        assertTrue(app.getRewardedAd().isLoaded());
        assertTrue(app.getSecondaryRewardedAd().isLoaded());
    }

    @Test
    public void connectivityChangeReloadsTheAdsThatWereShown() {
        App app = (App) RuntimeEnvironment.getApplication();
        app.getRewardedAd().show();
        app.getSecondaryRewardedAd().show();
        app.getInterstitialAd().show();
        // Runs pending main-looper tasks so the callbacks from showing the ads have happened
        // before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        // the interstitial's own listener reloads it when it closes
        assertTrue(app.getInterstitialAd().isLoaded());
        assertFalse(app.getRewardedAd().isLoaded());

        // The broadcast is delivered on the main looper, so that looper is idled again before the
        // ads are checked.
        app.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(app.getRewardedAd().isLoaded());
        assertTrue(app.getSecondaryRewardedAd().isLoaded());
    }
}
