package com.velberia.plugin.ads;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdListener;

import app.core.plugin.api.PluginListener;
import app.plugin.util.SdkLog;

/**
 * Facebook广告插件实现
 */
public class FacebookAdsPlugin {

    private static final String TAG = "FbAudiencePlugin";

    /**
     * All ad objects and listeners are static, so there is one of each per process. Each load call
     * destroys the previous ad of its format and replaces its field, so only the most recent ad
     * of a format can be checked, shown or destroyed.
     */
    private static AdView bannerAd;
    private static InterstitialAd interstitialAd;
    private static RewardedVideoAd rewardedVideoAd;
    /**
     * adListener receives load, click, impression and error events for the rewarded and
     * interstitial formats, so a caller cannot tell which format an event came from; bannerListener
     * gets the banner's. rewardListener only gets rewarded completion and close.
     */
    private static PluginListener adListener, bannerListener, rewardListener;

    public static void initialize(Context context) {

        // A null context logs and returns without starting the SDK.
        if (context == null) {
            SdkLog.error(TAG, "The context can not be null!");
            return;
        }
        // The application context is passed, so the SDK does not keep a reference to an Activity.
        AudienceNetworkAds.initialize(context.getApplicationContext());
    }

    private static boolean isInitialized(Context context) {

        return AudienceNetworkAds.isInitialized(context);
    }



    private static void setAdListener(PluginListener listener) {
        adListener = listener;
    }


    /**
     * 加载奖励视频广告
     */
    public static void loadRewardedVideo(Context context, String adId) {
        // A null or empty id logs and returns before any field changes, so the previous rewarded
        // ad stays in place.
        if (isInvalidUnitId(adId)) {
            return;
        }
        // Exceptions here are only printed, and no listener callback fires. rewardedVideoAd may
        // already point at the new, unloaded object.
        try {
            if (rewardedVideoAd != null)
                rewardedVideoAd.destroy();
            rewardedVideoAd = new RewardedVideoAd(context, adId);
            RewardedVideoAd.RewardedVideoLoadAdConfig loadAdConfig = rewardedVideoAd.buildLoadAdConfig().withAdListener(
                    new RewardedVideoAdListener() {
                        @Override
                        public void onError(Ad ad, AdError adError) {
                            // Rewarded video ad failed to load
                            if (adListener != null)
                                adListener.onError(adError.getErrorCode(), adError.getErrorMessage());
                        }

                        @Override
                        public void onAdLoaded(Ad ad) {
                            // Rewarded video ad is loaded and ready to be displayed
                            if (adListener != null)
                                adListener.onAdLoaded();
                        }

                        @Override
                        public void onAdClicked(Ad ad) {
                            // Rewarded video ad clicked
                            if (adListener != null)
                                adListener.onAdCliked();
                        }

                        @Override
                        public void onLoggingImpression(Ad ad) {
                            // Rewarded Video ad impression - the event will fire when the
                            // video starts playing
                            if (adListener != null)
                                adListener.onAdImpression();
                        }

                        // Completion and close go to rewardListener, not adListener. A caller
                        // needs both listeners set to see the whole rewarded flow.
                        @Override
                        public void onRewardedVideoCompleted() {
                            // Rewarded Video View Complete - the video has been played to the end.
                            if (rewardListener != null)
                                rewardListener.onRewardedVideoCompleted();
                        }

                        @Override
                        public void onRewardedVideoClosed() {
                            // The Rewarded Video ad was closed
                            if (rewardListener != null)
                                rewardListener.onRewardedVideoClosed();
                        }
                    }).build();
            rewardedVideoAd.loadAd(loadAdConfig);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 判断奖励视频是否准备好
     */
    public static boolean isRewardedVideoLoaded() {
        // This is false before the first load and after destroyAds clears the field.
        return rewardedVideoAd != null && rewardedVideoAd.isAdLoaded();
    }

    /**
     * 显示奖励视频广告
     */
    public static void showRewardedVideo() {
        // When nothing is loaded, the call is skipped silently and no callback reports it.
        if (isRewardedVideoLoaded()) {
            rewardedVideoAd.show();
        }
    }


    /**
     * 销毁广告
     */
    public static void destroyAds() {
        // Each ad is destroyed and its field reset to null.
        if (interstitialAd != null) {
            interstitialAd.destroy();
            interstitialAd = null;
        }
        if (bannerAd != null) {
            bannerAd.destroy();
            bannerAd = null;
        }
        if (rewardedVideoAd != null) {
            rewardedVideoAd.destroy();
            rewardedVideoAd = null;
        }

    }

    /**
     * 展示插屏广告
     */
    public static void showInterstitial() {
        if (isInterstitialLoaded()) {
            interstitialAd.show();
        }
    }


    /**
     * 隐藏Banner广告
     */
    public static void hideBanner() {
        // This acts only on a visible banner. The view is hidden and destroyed but is not removed
        // from its container; bannerAd is cleared, so a new banner must be loaded to attach.
        if (bannerAd != null && bannerAd.getVisibility() == View.VISIBLE) {
            bannerAd.setVisibility(View.GONE);
            bannerAd.destroy();
            bannerAd = null;
        }
    }


    /**
     * 加载插屏广告
     */
    public static void loadInterstitial(Context context, String adUnitId) {
        if (isInvalidUnitId(adUnitId)) {
            return;
        }
        try {
            // The same rules as the rewarded load apply: the field is replaced first, and failures
            // are only printed.
            if (interstitialAd != null)
                interstitialAd.destroy();
            interstitialAd = new InterstitialAd(context, adUnitId);
            InterstitialAd.InterstitialLoadAdConfig loadAdConfig = interstitialAd.buildLoadAdConfig().withAdListener(
                    new InterstitialAdListener() {
                        @Override
                        public void onError(Ad ad, AdError adError) {
                            // Interstitial ad failed to load

                            if (adListener != null) {
                                adListener.onError(adError.getErrorCode(), adError.getErrorMessage());
                            }
                        }

                        @Override
                        public void onAdLoaded(Ad ad) {
                            // Interstitial ad is loaded and ready to be displayed
                            if (adListener != null) {
                                adListener.onAdLoaded();
                            }
                        }

                        @Override
                        public void onAdClicked(Ad ad) {
                            // Interstitial ad clicked
                            if (adListener != null) {
                                adListener.onAdCliked();
                            }
                        }

                        @Override
                        public void onLoggingImpression(Ad ad) {
                            // Interstitial ad impression
                            if (adListener != null) {
                                adListener.onAdImpression();
                            }
                        }

                        // Display and dismiss map to onPageOpen and onPageClosed, the same events
                        // the other plugins use for full-screen pages.
                        @Override
                        public void onInterstitialDisplayed(Ad ad) {
                            // Interstitial ad displayed callback
                            if (adListener != null) {
                                adListener.onPageOpen();
                            }
                        }

                        @Override
                        public void onInterstitialDismissed(Ad ad) {
                            if (adListener != null) {
                                adListener.onPageClosed();
                            }
                        }
                    }).build();
            interstitialAd.loadAd(loadAdConfig);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 加载Banner广告 建议关注高度
     */
    public static void loadBanner(Context context, String adUnitId) {

        if (isInvalidUnitId(adUnitId)) {
            return;
        }
        try {
            // The banner height is fixed at 50dp, so the container must leave room for it. An
            // earlier banner is destroyed and leaves its container.
            if (bannerAd != null) {
                bannerAd.destroy();
                if (bannerAd.getParent() instanceof ViewGroup)
                    ((ViewGroup) bannerAd.getParent()).removeView(bannerAd);
            }
            bannerAd = new AdView(context, adUnitId, AdSize.BANNER_HEIGHT_50);
            // Banner events go to bannerListener.
            AdView.AdViewLoadConfig loadAdConfig = bannerAd.buildLoadAdConfig().withAdListener(
                    new AdListener() {
                        @Override
                        public void onError(Ad ad, AdError adError) {
                            // Ad failed to load
                            if (bannerListener != null)
                                bannerListener.onError(adError.getErrorCode(), adError.getErrorMessage());
                        }

                        @Override
                        public void onAdLoaded(Ad ad) {
                            // Ad is loaded and ready to be displayed
                            if (bannerListener != null)
                                bannerListener.onAdLoaded();
                        }

                        @Override
                        public void onAdClicked(Ad ad) {
                            // Ad clicked
                            if (bannerListener != null)
                                bannerListener.onAdCliked();
                        }

                        @Override
                        public void onLoggingImpression(Ad ad) {
                            // Ad impression
                            if (bannerListener != null)
                                bannerListener.onAdImpression();
                        }
                    }).build();
            bannerAd.loadAd(loadAdConfig);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 判断插屏广告是否准备好
     */
    public static boolean isInterstitialLoaded() {
        return interstitialAd != null && interstitialAd.isAdLoaded();
    }


    public static void setRewardListener(PluginListener listener) {
        rewardListener = listener;
    }

    public static void setBannerListener(PluginListener listener) {
        bannerListener = listener;
    }


    /**
     * 展示Banner广告
     */
    public static void attachBanner(ViewGroup container) {
        // A non-null bannerAd only means a load was started, so the view can be attached while it
        // is still loading. Attaching it twice without removing it makes addView throw, because a
        // View can have only one parent.
        if (bannerAd == null) {
            SdkLog.error(TAG, "Banner ad isn't ready");
            return;
        }
        container.addView(bannerAd);
    }

    private static boolean isInvalidUnitId(String adUnitId) {
        // Only null or "" counts as invalid. An id made of whitespace passes.
        if (TextUtils.isEmpty(adUnitId)) {
            SdkLog.error(TAG, "Unitid is empty.");
            return true;
        }
        return false;
    }
}
