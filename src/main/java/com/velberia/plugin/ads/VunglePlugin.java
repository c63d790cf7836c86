/*
 * Wraps Vungle in static methods over static state. initVungle stores the context, app id and init
 * listener and starts the SDK. loadAd and loadBannerAd fetch ads by placement id, and showAd and
 * showBannerAd play what has loaded. Three shared callback objects relay SDK events to the
 * listeners stored most recently, so one load listener and one show listener serve every
 * placement, and each call replaces them. A load attempted before initialisation retries init
 * instead, and the caller has to request the load again after sdkInitSuccess.
 */
package com.velberia.plugin.ads;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;

import app.plugin.sdk.api.AdConfigParams;
import app.plugin.sdk.api.AdInitListener;
import app.plugin.sdk.api.AdLoadListener;
import app.plugin.sdk.api.AdShowListener;
import app.plugin.util.SdkLog;

import com.vungle.warren.AdConfig;
import com.vungle.warren.Banners;
import com.vungle.warren.InitCallback;
import com.vungle.warren.LoadAdCallback;
import com.vungle.warren.PlayAdCallback;
import com.vungle.warren.Vungle;
import com.vungle.warren.VungleBanner;

/**
 * Vungle Ads Interface
 */
public class VunglePlugin {

    private static final String TAG = "VunglePlugin";

    /**
     * Kept from initVungle so the load methods can retry initialisation with the same values.
     */
    private static String mAppId;
    private static Context mContext;
    private static AdInitListener mInitListener;
    private static AdLoadListener loadListener;
    private static AdShowListener showListener;

    /**
     * 横幅广告
     */
    private static VungleBanner banner;

    /**
     * Shared by every init attempt, including retries from the load methods, so mInitListener
     * hears the outcome of each one. Auto-cache notices are not relayed.
     */
    private static InitCallback initCallback = new InitCallback() {
        @Override
        public void onSuccess() {
            if (mInitListener != null) {
                mInitListener.sdkInitSuccess();
            }
        }

        @Override
        public void onError(Throwable throwable) {
            SdkLog.error(TAG, "initVungle: Vungle init failed,please check " + throwable.toString());
            if (mInitListener != null) {
                mInitListener.sdkInitFailed();
            }
        }

        @Override
        public void onAutoCacheAdAvailable(String s) {

        }
    };

    /**
     * Shared by interstitial and banner loads alike, reporting to whichever loadListener was set
     * last.
     */
    private static LoadAdCallback loadAdCallback = new LoadAdCallback() {
        @Override
        public void onAdLoad(String s) {
            if (loadListener != null) {
                loadListener.loadSuccess(s);
            }
        }

        @Override
        public void onError(String s, Throwable throwable) {
            if (loadListener != null) {
                // The SDK error carries no numeric code here, so 0 is reported with the placement
                // id.
                loadListener.loadFailed(s, 0);
            }
        }
    };

    /**
     * Vungle广告状态事件回调
     */
    private static PlayAdCallback playAdCallback = new PlayAdCallback() {
        // This one-argument onAdEnd only logs; the three-argument overload below drives the
        // listener.
        @Override
        public void onAdEnd(String s) {
            SdkLog.info(TAG, "onAdEnd: no args");

        }

        /**
         * Called after an Ad starts to play
         * @param s
         */
        @Override
        public void onAdStart(String s) {
            if (showListener != null) {
                showListener.showAdOpened();
            }
        }

        // Events go out in this order: clicked if the call-to-action was tapped, rewarded if the
        // ad was fully watched, then closed every time. For example, completeWatched true and
        // ctaClicked false gives showAdRewarded followed by showAdClosed.
        @Override
        public void onAdEnd(String vungleId, boolean completeWatched, boolean ctaClicked) {
            if (ctaClicked) {
                if (showListener != null) {
                    showListener.showAdClicked();

                }
            }
            if (completeWatched) {
                if (showListener != null) {
                    showListener.showAdRewarded();
                }
            }
            if (showListener != null) {
                showListener.showAdClosed();
            }
        }

        @Override
        public void onError(String s, Throwable throwable) {
            SdkLog.error(TAG, "onError: " + throwable.getMessage());
            if (showListener != null) {
                // As with load errors, 0 stands in as the failure code.
                showListener.showAdFailed(0);
            }
        }
    };

    /**
     * initialize Vungle
     * @param context
     * @param appId
     */
    public static void initVungle(Context context, String appId, AdInitListener listener) {
        // Nothing is stored when either check fails, so the earlier values, if any, stay in place.
        if (context == null || TextUtils.isEmpty(appId)) {
            SdkLog.error(TAG, "initVungle: The context or appid can not be null");
            return;
        }
        mContext = context;
        mAppId = appId;
        mInitListener = listener;
        // mContext keeps the caller's context, while this first init receives the application
        // context.
        Vungle.init(mAppId, context.getApplicationContext(), initCallback);
    }

    private static boolean isInit() {
        return Vungle.isInitialized();
    }

    public static boolean isReady(String pid) {
        return Vungle.canPlayAd(pid);
    }

    public static boolean isBannerReady(String pid) {
        return Banners.canPlayAd(pid, AdConfig.AdSize.BANNER);
    }


    /**
     *
     * @param pid Vungle广告id
     */
    public static void loadAd(String pid, AdLoadListener listener) {
        // An empty id returns silently, before the stored listener is replaced.
        if (AdPluginUtils.isEmptyString(pid)) {
            return;
        }
        loadListener = listener;

        // If the SDK is not initialised, nothing is loaded. Init is retried with the values saved
        // by initVungle, and any exception from that retry is printed and swallowed.
        if (isInit()) {
            Vungle.loadAd(pid, loadAdCallback);

        } else {
            SdkLog.error(TAG, "loadAd: not init yet,try again");
            try {
                Vungle.init(mAppId, mContext, initCallback);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Load banner ad
     * @param pid
     */
    public static void loadBannerAd(String pid, AdLoadListener listener) {
        // Unlike loadAd, there is no empty-id check, and the listener is replaced before anything
        // else.
        loadListener = listener;
        if (isInit()) {
            Banners.loadBanner(pid, AdConfig.AdSize.BANNER, loadAdCallback);

        } else {
            SdkLog.error(TAG, "loadBannerAd: vungle haven't init");
            try {
                Vungle.init(mAppId, mContext, initCallback);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     *
     * @param pid
     */
    public static void showAd(String pid, AdShowListener listener) {
        if (AdPluginUtils.isEmptyString(pid)) {
            return;
        }
        showListener = listener;
        if (Vungle.canPlayAd(pid)) {
            // Plays with no AdConfig; playback events go to playAdCallback and from there to
            // showListener.
            Vungle.playAd(pid, null, playAdCallback);

        } else {
            Log.e(TAG, "showAd: the ad is not ready");
        }
    }

    /**
     * Show banner ad
     * @param pid
     * @param parent
     * @param listener
     */
    public static void showBannerAd(String pid, ViewGroup parent, AdShowListener listener) {
        if (AdPluginUtils.isEmptyString(pid)) {
            return;
        }
        showListener = listener;
        if (Banners.canPlayAd(pid, AdConfig.AdSize.BANNER)) {
            // The banner view is kept in the static field so destroyBanner can release it; parent
            // must be non-null.
            banner = Banners.getBanner(pid, AdConfig.AdSize.BANNER, playAdCallback);
            parent.addView(banner);
        } else {
            SdkLog.error(TAG, "showBannerAd: the ad is not ready");
        }
    }

    /**
     * destroy banner ad
     */
    public static void destroyBanner() {
        // Does nothing when no banner has been shown yet.
        if (banner != null) {
            banner.destroyAd();
        }
    }

    /**
     * 设置广告配置信息
     * @param configParams
     * @return
     */
    private AdConfig setAdConfig(AdConfigParams configParams) {
        AdConfig adConfig = new AdConfig();
        if (null == configParams) {
            return adConfig;
        }

        return adConfig;
    }
}
