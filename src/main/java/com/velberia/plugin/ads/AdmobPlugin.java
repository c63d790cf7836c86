/*
 * Drives Google Mobile Ads for three formats: a banner AdView, an interstitial and a rewarded ad.
 * Each one loads first and is shown later; the show methods display only what has finished
 * loading. Every load builds its request from one shared AdRequest.Builder, so setTestDevice must
 * come before the loads it should affect. The interstitial and rewarded ad sit in static fields
 * shared by all instances, while the banner and listeners belong to the instance. SDK events reach
 * two internal AdListener relays, one for interstitials and one for the banner, and rewarded ads
 * report to the listener passed to showRewardAd.
 */
package com.velberia.plugin.ads;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import app.plugin.sdk.api.AdInitListener;
import app.plugin.sdk.api.AdLoadListener;
import app.plugin.sdk.api.AdShowListener;
import app.plugin.util.SdkLog;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import java.util.List;

public class AdmobPlugin {


    private static final String TAG = "AdmobPlugin";

    /**
     * The one banner view for this instance; showBannerAd reuses it once it exists, and each
     * loadBannerAd call replaces it.
     */
    AdView adView;
    /**
     * Target for interstitial events relayed by adListener; replaced by setAdListener, and by
     * showInterstitialAd when given a non-null listener.
     */
    private AdShowListener adShowListener;

    /**
     * Target for banner events relayed by bannerAdListener.
     */
    private AdShowListener bannerAdShowListener;

    /**
     * Static, so a single interstitial is shared by every instance, and each loadInterstitialAd
     * call replaces it.
     */
    private static InterstitialAd mInterstitialAd;

    /**
     * Google激励视频
     */
    private static RewardedAd mRewardedAd;

    /**
     * Shared request template; every load calls build() on the builder current at that moment.
     */
    private AdRequest.Builder requestBuilder = new AdRequest.Builder();

    /**
     * 初始化admob
     *
     * @param context
     */
    public void initAdmob(Context context, String appId) {
        if (context == null) {
            SdkLog.error(TAG, "initAdmob: The context is null ,please check it");
            return;
        }
        MobileAds.initialize(context.getApplicationContext(), appId);
    }

    /**
     * 加载联屏广告
     *
     * @param activity
     * @param adId
     */
    public AdView loadBannerAd(Activity activity, String adId) {
        // An empty id returns null without creating a view; showBannerAd treats that null as not
        // ready.
        if (TextUtils.isEmpty(adId)) {
            SdkLog.error(TAG, "loadBannerAd: ");
            return null;
        }
        // A fresh view is created on every call and replaces adView, so an earlier banner is no
        // longer tracked or hidden by this class.
        adView = new com.google.android.gms.ads.AdView(activity);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(adId);
        AdRequest adRequest = requestBuilder.build();
        adView.loadAd(adRequest);
        adView.setAdListener(bannerAdListener);
        return adView;
    }

    /**
     * 设置测试设备
     *
     * @param devices
     */
    public void setTestDevice(List<String> devices) {
        // A new builder replaces the old one, so each call sets the whole device list rather than
        // adding to it. A null list throws on iteration. Requests already built keep their old
        // settings.
        requestBuilder = new AdRequest.Builder();
        for (String id :
                devices) {
            requestBuilder.addTestDevice(id);
        }
    }

    /**
     * 加载插页广告
     *
     * @param context
     * @param adId
     */
    public void loadInterstitialAd(Context context, String adId) {
        // Replaces the static interstitial, dropping any ad loaded earlier. Its load result and
        // later events go through adListener to adShowListener, so a listener set beforehand also
        // hears showAdLoaded or showAdFailed.
        mInterstitialAd = new InterstitialAd(context);
        mInterstitialAd.setAdUnitId(adId);
        mInterstitialAd.loadAd(requestBuilder.build());
        mInterstitialAd.setAdListener(adListener);
    }

    /**
     * 显示激励广告
     *
     * @param context    Activty Context
     * @param adId       广告id
     * @param adListener 广告监听
     */
    public void showRewardAd(Context context, String adId, AdShowListener adListener) {
        // Shows the ad from createAndLoadRewardAd only once it has loaded; otherwise it just logs.
        // The callback reports each event to adListener; a show failure is also logged.
        if (mRewardedAd != null && mRewardedAd.isLoaded()) {
            // Inside this method, adListener means the parameter, which shadows the field of that
            // name, so rewarded events never pass through the interstitial relay.
            RewardedAdCallback adCallback = new RewardedAdCallback() {
                @Override
                public void onRewardedAdOpened() {
                    // Ad opened.
                    if (adListener != null) {
                        adListener.showAdOpened();
                    }
                }

                @Override
                public void onRewardedAdClosed() {
                    // Ad closed.
                    if (adListener != null) {
                        adListener.showAdClosed();
                    }
                }

                @Override
                public void onUserEarnedReward(RewardItem reward) {
                    // User earned reward.
                    if (adListener != null) {
                        adListener.showAdRewarded();
                    }
                }

                @Override
                public void onRewardedAdFailedToShow(int errorCode) {
                    // Ad failed to display.
                    Log.e(TAG, "onRewardedAdFailedToShow: the rewarded ad show failed");
                    if (adListener != null) {
                        adListener.showAdFailed(errorCode);
                    }
                }
            };
            // The cast requires context to be an Activity; any other Context type throws
            // ClassCastException.
            mRewardedAd.show((Activity) context, adCallback);
        } else {
            SdkLog.error("TAG", "The rewarded ad wasn't loaded yet.");
        }
    }

    /**
     * 创建并加载激励广告
     *
     * @param context
     * @param adId
     */
    public void createAndLoadRewardAd(Context context, final String adId, final AdLoadListener loadListener) {
        if (TextUtils.isEmpty(adId)) {
            SdkLog.error(TAG, "loadRewardAd: The adid must not be null");
            return;
        }

        // Stored in the static field before loading, so isRewaredReady and showRewardAd see the
        // new object at once but act only after its load completes. A previously loaded rewarded
        // ad can no longer be shown.
        mRewardedAd = new RewardedAd(context, adId);
        RewardedAdLoadCallback adLoadCallback = new RewardedAdLoadCallback() {
            // Both callbacks report the ad id this load was started with, letting one listener
            // tell ad units apart.
            @Override
            public void onRewardedAdLoaded() {
                // Ad successfully loaded.
                if (loadListener != null) {
                    loadListener.loadSuccess(adId);
                }
            }

            @Override
            public void onRewardedAdFailedToLoad(int errorCode) {
                if (loadListener != null) {
                    loadListener.loadFailed(adId, errorCode);
                }
                // Ad failed to load.
            }
        };
        mRewardedAd.loadAd(requestBuilder.build(), adLoadCallback);
    }


    /**
     * 显示插页广告
     *
     * @param showListener
     */
    public void showInterstitialAd(AdShowListener showListener) {

        // A listener passed here replaces adShowListener. When no interstitial is loaded, only an
        // error is logged.
        if (showListener != null) {
            adShowListener = showListener;
        }
        if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        } else {
            Log.e(TAG, "showInterstitialAd: not ready yet");
        }
    }

    /**
     * 隐藏Banner广告
     */
    public void hidenBanner() {
        // Hiding only changes visibility; the view stays in its layout, and showBannerAd can show
        // it again.
        if (adView != null && adView.getVisibility() == View.VISIBLE) {
            adView.setVisibility(View.GONE);
        }
    }

    /**
     * 显示Banner广告
     *
     * @param context
     * @param bannerId
     * @param bannerLayout
     * @param showListener
     */
    public void showBannerAd(Activity context, String bannerId, ViewGroup bannerLayout, AdShowListener showListener) {

        // The banner is built only while adView is null. After that, later calls reuse it and
        // ignore bannerId.
        if (adView == null) {
            adView = loadBannerAd(context, bannerId);
        }
        // Still null here means bannerId was empty.
        if (adView == null) {
            SdkLog.error(TAG, "showBannerAd: Banner ad is not ready");
            return;
        }
        if (showListener != null) {
            bannerAdShowListener = showListener;
        }
        // bannerLayout must be non-null. A banner shown before leaves its old layout and shows
        // again.
        if (adView.getParent() instanceof ViewGroup) {
            ((ViewGroup) adView.getParent()).removeView(adView);
        }
        bannerLayout.addView(adView);
        adView.setVisibility(View.VISIBLE);
    }

    /**
     * 插页广告是否准备好
     *
     * @return
     */
    public boolean isInterstitailReady() {
        return mInterstitialAd != null && mInterstitialAd.isLoaded();
    }

    /**
     * 激励广告是否准备好
     *
     * @return
     */
    public boolean isRewaredReady() {
        return mRewardedAd != null && mRewardedAd.isLoaded();
    }

    /**
     * 广告状态监听
     *
     * @param showListener
     */
    public void setAdListener(AdShowListener showListener) {
        // Unlike showInterstitialAd, a null argument here clears the stored listener. The same
        // adListener relay is reattached, so only the target of the relayed events changes.
        adShowListener = showListener;
        if (mInterstitialAd != null) {
            mInterstitialAd.setAdListener(adListener);
        }
    }

    /**
     * 横幅广告状态监听
     *
     * @param showListener
     */
    public void setBannerListener(AdShowListener showListener) {
        // A null argument clears the banner target. The relay object stays the same, so only where
        // events go changes.
        bannerAdShowListener = showListener;
        if (adView != null) {
            adView.setAdListener(bannerAdListener);
        }
    }

    /**
     * Interstitial relay. Each callback reads adShowListener when it fires, so replacing the
     * listener later also redirects events from an ad that is already loading. Load failures
     * arrive as showAdFailed with the SDK error code, and impressions are not forwarded.
     */
    private AdListener adListener = new AdListener() {
        @Override
        public void onAdClicked() {
            if (adShowListener != null) {
                adShowListener.showAdClicked();
            }
            super.onAdClicked();
        }

        @Override
        public void onAdClosed() {
            if (adShowListener != null) {
                adShowListener.showAdClosed();
            }
            super.onAdClosed();
        }

        @Override
        public void onAdFailedToLoad(int i) {
            if (adShowListener != null) {
                adShowListener.showAdFailed(i);
            }
            super.onAdFailedToLoad(i);
        }

        @Override
        public void onAdImpression() {
            super.onAdImpression();
        }

        @Override
        public void onAdLeftApplication() {
            if (adShowListener != null) {
                adShowListener.showAdLeftApplication();
            }
            super.onAdLeftApplication();
        }

        @Override
        public void onAdLoaded() {
            // Code to be executed when an ad finishes loading.
            if (adShowListener != null) {
                adShowListener.showAdLoaded();
            }
            super.onAdLoaded();

        }

        @Override
        public void onAdOpened() {
            if (adShowListener != null) {
                adShowListener.showAdOpened();
            }
            super.onAdOpened();
        }
    };

    /**
     * Banner relay. It works like adListener but forwards to bannerAdShowListener, keeping banner
     * events apart from interstitial ones.
     */
    private AdListener bannerAdListener = new AdListener() {
        @Override
        public void onAdClicked() {
            if (bannerAdShowListener != null) {
                bannerAdShowListener.showAdClicked();
            }
            super.onAdClicked();
        }

        @Override
        public void onAdClosed() {
            if (bannerAdShowListener != null) {
                bannerAdShowListener.showAdClosed();
            }
            super.onAdClosed();
        }

        @Override
        public void onAdFailedToLoad(int i) {
            if (bannerAdShowListener != null) {
                bannerAdShowListener.showAdFailed(i);
            }
            super.onAdFailedToLoad(i);
        }

        @Override
        public void onAdImpression() {
            super.onAdImpression();
        }

        @Override
        public void onAdLeftApplication() {
            if (bannerAdShowListener != null) {
                bannerAdShowListener.showAdLeftApplication();
            }
            super.onAdLeftApplication();
        }

        @Override
        public void onAdLoaded() {
            // Code to be executed when an ad finishes loading.
            if (bannerAdShowListener != null) {
                bannerAdShowListener.showAdLoaded();
            }
            super.onAdLoaded();

        }

        @Override
        public void onAdOpened() {
            if (bannerAdShowListener != null) {
                bannerAdShowListener.showAdOpened();
            }
            super.onAdOpened();
        }
    };

    public void test() {
        Log.e("Test", "test....");
    }

    public void initAdmob(Context context, AdInitListener initListener) {
    }
}
