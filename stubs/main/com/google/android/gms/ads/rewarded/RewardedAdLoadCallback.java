/* Stand-in for AdMob's RewardedAdLoadCallback (Google Play services, not available here): every
 * event does nothing unless overridden. */
package com.google.android.gms.ads.rewarded;

public abstract class RewardedAdLoadCallback {
    public void onRewardedAdLoaded() {
    }

    public void onRewardedAdFailedToLoad(int errorCode) {
    }
}
