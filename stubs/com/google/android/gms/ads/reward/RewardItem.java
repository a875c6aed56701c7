// Stand-in for the Mobile Ads SDK (not served by any registry): the reward a watched video gives.
package com.google.android.gms.ads.reward;

public interface RewardItem {
}
