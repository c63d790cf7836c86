/*
 * Loads and shows AppLovin interstitials through static state only. loadInterstitialAd asks the ad
 * service for the next interstitial and caches what it receives. showIntertitialAd renders that
 * cached ad in a newly built dialog. One static AdShowListener, set by setInterstitialListiner,
 * hears load results, failures, clicks and hides, so it should be set before loading for the load
 * result to be reported. initApplovin starts the SDK with the application context.
 */
package com.velberia.plugin.ads;

import android.content.Context;

import app.plugin.sdk.api.AdShowListener;
import app.plugin.util.SdkLog;

import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.adview.AppLovinInterstitialAdDialog;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinSdk;

/**
 * Applovin广告接入
 */
public class ApplovinPlugin {
    private static final String TAG = "ApplovinPlugin";
    /**
     * Holds the last received ad; a newer load result overwrites one that has not yet been shown.
     */
    private static AppLovinAd mInterstitialAd;
    /**
     * Read when each callback fires, so whichever listener is set at that moment is the one
     * notified.
     */
    private static AdShowListener mIntertitialListiner;

    public static void loadInterstitialAd(Context context) {
        AppLovinSdk.getInstance(context).getAdService().loadNextAd(AppLovinAdSize.INTERSTITIAL, new AppLovinAdLoadListener() {
            @Override
            public void adReceived(AppLovinAd appLovinAd) {
                // Cached before notifying, so a listener that shows the ad from showAdLoaded finds
                // it ready.
                mInterstitialAd = appLovinAd;

                if (mIntertitialListiner != null) {
                    mIntertitialListiner.showAdLoaded();
                }

            }

            @Override
            public void failedToReceiveAd(int i) {
                if (mIntertitialListiner != null) {
                    // The SDK's failure code goes to the listener unchanged.
                    mIntertitialListiner.showAdFailed(i);
                }
            }
        });
    }

    public static void setInterstitialListiner(AdShowListener listener) {
        mIntertitialListiner = listener;
    }

    public static void showIntertitialAd(Context context) {
        // A new dialog with fresh listeners is built on every call, even when no ad is cached.
        AppLovinInterstitialAdDialog dialog = AppLovinInterstitialAd.create(AppLovinSdk.getInstance(context), context);
        dialog.setAdClickListener(new AppLovinAdClickListener() {
            @Override
            public void adClicked(AppLovinAd appLovinAd) {
                if (mIntertitialListiner !=null){
                    mIntertitialListiner.showAdClicked();
                }
            }
        });
        dialog.setAdDisplayListener(new AppLovinAdDisplayListener() {
            // Display and video playback events are received but not relayed; only clicks and
            // hides reach the listener.
            @Override
            public void adDisplayed(AppLovinAd appLovinAd) {

            }

            @Override
            public void adHidden(AppLovinAd appLovinAd) {
                if (mIntertitialListiner !=null){
                    mIntertitialListiner.showAdClosed();
                }
            }
        });
        dialog.setAdVideoPlaybackListener(new AppLovinAdVideoPlaybackListener() {
            @Override
            public void videoPlaybackBegan(AppLovinAd appLovinAd) {

            }

            @Override
            public void videoPlaybackEnded(AppLovinAd appLovinAd, double v, boolean b) {

            }
        });
        // Nothing shows until an ad has been received. The cached ad is cleared after showing,
        // so a later call shows only a newly loaded ad.
        if (mInterstitialAd != null) {
            dialog.showAndRender(mInterstitialAd);
            mInterstitialAd = null;
        }
    }

    public static void initApplovin(Context context) {
        // A null context stops with an error log and leaves the SDK uninitialised.
        if (context == null) {
            SdkLog.error(TAG, "The context can't be null!");
            return;
        }
        AppLovinSdk.initializeSdk(context.getApplicationContext());
    }


}
