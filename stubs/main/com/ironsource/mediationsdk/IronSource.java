/* Stand-in for ironSource's IronSource (not available here): after init a rewarded video is
 * always available; loads report ready/loaded on the main looper; a show reports opened, the
 * reward (rewarded video) and closed to the listener set last. */
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

public class IronSource {
    public enum AD_UNIT {
        INTERSTITIAL, REWARDED_VIDEO, BANNER
    }

    public static String appKey;
    private static boolean initialized;
    private static boolean interstitialReady;
    private static RewardedVideoListener rewardedVideoListener;
    private static InterstitialListener interstitialListener;

    /**
     * adUnits is ignored, so every unit counts as started, unlike ironSource, which initializes
     * only the units passed.
     */
    public static void init(Activity activity, String appKey, AD_UNIT... adUnits) {
        IronSource.appKey = appKey;
        initialized = true;
    }

    public static void onPause(Activity activity) {
    }

    public static void onResume(Activity activity) {
    }

    public static void setRewardedVideoListener(RewardedVideoListener listener) {
        rewardedVideoListener = listener;
    }

    /**
     * True right after init, whereas ironSource answers true only once a video has loaded.
     */
    public static boolean isRewardedVideoAvailable() {
        return initialized;
    }

    public static void showRewardedVideo() {
        showRewardedVideo(null);
    }

    /**
     * The callbacks run at once on the calling thread, and a show that cannot happen reports
     * nothing, where ironSource reports a show failure.
     */
    public static void showRewardedVideo(String placementName) {
        if (!initialized || rewardedVideoListener == null) {
            return;
        }
        rewardedVideoListener.onRewardedVideoAdOpened();
        rewardedVideoListener.onRewardedVideoAdStarted();
        rewardedVideoListener.onRewardedVideoAdEnded();
        rewardedVideoListener.onRewardedVideoAdRewarded(new Placement());
        rewardedVideoListener.onRewardedVideoAdClosed();
    }

    public static IronSourceBannerLayout createBanner(Activity activity, ISBannerSize size) {
        return new IronSourceBannerLayout(activity);
    }

    public static void loadBanner(IronSourceBannerLayout banner) {
        loadBanner(banner, null);
    }

    public static void loadBanner(final IronSourceBannerLayout banner, String placementName) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (banner.getBannerListener() != null) {
                    banner.getBannerListener().onBannerAdLoaded();
                }
            }
        });
    }

    public static void destroyBanner(IronSourceBannerLayout banner) {
        if (banner.getParent() instanceof ViewGroup) {
            ((ViewGroup) banner.getParent()).removeView(banner);
        }
    }

    public static void setInterstitialListener(InterstitialListener listener) {
        interstitialListener = listener;
    }

    public static void loadInterstitial() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                interstitialReady = true;
                if (interstitialListener != null) {
                    interstitialListener.onInterstitialAdReady();
                }
            }
        });
    }

    public static boolean isInterstitialReady() {
        return interstitialReady;
    }

    public static void showInterstitial() {
        showInterstitial(null);
    }

    public static void showInterstitial(String placementName) {
        if (!interstitialReady) {
            return;
        }
        interstitialReady = false;
        if (interstitialListener != null) {
            interstitialListener.onInterstitialAdOpened();
            interstitialListener.onInterstitialAdShowSucceeded();
            interstitialListener.onInterstitialAdClosed();
        }
    }
}
