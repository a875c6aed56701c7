/*
 * Application entry point that, in onCreate, sets a static instance and wires crash reporting and
 * Timber logging. It then builds the dependency component, which injects the activity injector and
 * SessionState into this object, initializes Mobile Ads, and creates and preloads one interstitial
 * and two rewarded video ads. A connectivity receiver registered in initAds reloads ads when the
 * network changes. Other code reaches the ads through the getters and the three load methods.
 */
package com.lordaren.moments.presentation.core;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.core.CrashlyticsCore;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.lordaren.moments.presentation.media.UiUtils;
import com.lordaren.moments.presentation.utils.FileUtils;

import dagger.android.AndroidInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.HasActivityInjector;
import io.fabric.sdk.android.Fabric;
import timber.log.Timber;

public class App extends Application implements HasActivityInjector {

    /**
     * Set at the start of onCreate; getInstance returns null before that has run.
     */
    private static App instance;

    public static App getInstance() {
        return instance;
    }

    /**
     * Package-private and never assigned in this class so AppMembersInjector can set it; this
     * field and sessionState stay null until initAppComponent has run.
     */
    DispatchingAndroidInjector<Activity> activityInjector;

    SessionState sessionState;

    private AppComponent appComponent;

    private InterstitialAd interstitialAd;

    private RewardedVideoAd rewardedAd;
    private RewardedVideoAd secondaryRewardedAd;

    /**
     * Called once, from onCreate after MobileAds.initialize. The interstitial is built only while
     * still null, but the rewarded ads are fetched and loaded, and the receiver registered, on
     * every call.
     */
    private void initAds() {
        if (interstitialAd == null) {
            interstitialAd = new InterstitialAd(this);
            interstitialAd.setAdUnitId("INTERSTITIAL_AD_UNIT_ID");
            interstitialAd.loadAd(new AdRequest.Builder().build());
            // Reloads the same interstitial each time onAdClosed() fires, so one instance serves every
            // showing.
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    interstitialAd.loadAd(new AdRequest.Builder().build());
                }
            });
        }

        rewardedAd = MobileAds.getRewardedVideoAdInstance(this);
        loadRewardedAd();

        secondaryRewardedAd = MobileAds.getRewardedVideoAdInstance(this);
        loadSecondaryRewardedAd();

        // The receiver is registered last, so every ad field it touches is already assigned when
        // it first fires and its load calls don't hit null.
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        registerReceiver(connectivityReceiver, filter);
    }

    // Retries ad loading whenever connectivity changes
    private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Both rewarded ads are reloaded only when the primary one has no ad ready; the
            // secondary's own state is not checked. The interstitial is reloaded on every
            // broadcast.
            if (!rewardedAd.isLoaded()) {
                loadRewardedAd();
                loadSecondaryRewardedAd();
            }

            loadInterstitialAd();
        }
    };

    public AppComponent getAppComponent() {
        return appComponent;
    }

    public InterstitialAd getInterstitialAd() {
        return interstitialAd;
    }

    public RewardedVideoAd getRewardedAd() {
        return rewardedAd;
    }

    public RewardedVideoAd getSecondaryRewardedAd() { return secondaryRewardedAd; }

    /**
     * Builds the component around an AppModule holding this Application, then injects this object.
     * Anything that reads activityInjector or sessionState must run after this call.
     */
    protected void initAppComponent() {
        appComponent = PresentationComponent.builder()
                .appModule(new AppModule(this))
                .build();

        appComponent.inject(this);
    }

    public DispatchingAndroidInjector<Activity> getActivityInjector() {
        return activityInjector;
    }

    /**
     * Dagger's activity injection asks the application for this injector; it hands back the
     * injected DispatchingAndroidInjector.
     */
    @Override
    public AndroidInjector activityInjector() {
        return getActivityInjector();
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Assigned before anything else so that code reached from the later setup steps can
        // already use getInstance.
        instance = this;

        Crashlytics crashlyticsKit = new Crashlytics.Builder()
                .core(new CrashlyticsCore.Builder()
                        .disabled(false)
                        .build())
                .build();
        // Crash reporting starts before the Timber tree is planted, because CrashlyticsTree
        // forwards every log call to Crashlytics.
        Fabric.with(this, crashlyticsKit, new Crashlytics());
        Timber.plant(new CrashlyticsTree());

        // Must come before the sessionState call below, which would otherwise throw
        // NullPointerException on the still-null field.
        initAppComponent();

        MobileAds.initialize(this, "ADMOB_APP_ID");

        // Stores the display density as the starting zoom; for example, a density of 2.0 (320 dpi
        // against the 160 dpi baseline) gives a zoom of 2.0.
        sessionState.setZoom(getResources().getDisplayMetrics().density);

        UiUtils.init();
        initAds();
        FileUtils.init(this);
    }

    /**
     * Starts a new request on the existing interstitial; calling this before initAds has created
     * it throws NullPointerException.
     */
    public void loadInterstitialAd() {
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    public void loadRewardedAd() {
        rewardedAd.loadAd("REWARDED_AD_UNIT_ID", new AdRequest.Builder().build());
    }

    public void loadSecondaryRewardedAd() {
        secondaryRewardedAd.loadAd("SECOND_REWARDED_AD_UNIT_ID", new AdRequest.Builder().build());
    }
}
