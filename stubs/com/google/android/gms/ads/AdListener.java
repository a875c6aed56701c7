// Stand-in for the Mobile Ads SDK (not served by any registry): the events an ad reports.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }
}
