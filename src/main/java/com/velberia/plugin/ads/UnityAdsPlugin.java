/*
 * Routes Unity Ads calls through static state. initialize stores the activity and game id and
 * registers one shared SDK listener, loadAd and showAd request and show full-screen ads by
 * placement, and the banner methods load, position, attach and destroy a banner view. Full-screen
 * events go through adsListener to the listener set by setAdListener, while banner events go to a
 * listener captured when loadBanner runs. The banner view is kept only once the SDK reports it
 * loaded, so attachBanner works only after that callback.
 */
package com.velberia.plugin.ads;

import android.app.Activity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.services.banners.IUnityBannerListener;
import com.unity3d.services.banners.UnityBanners;
import com.unity3d.services.banners.view.BannerPosition;

import app.core.plugin.api.PluginListener;
import app.plugin.util.SdkLog;

/**
 * Unity SDK For Android
 */
public class UnityAdsPlugin {

    private static final String TAG = "UnityAdsPlugin";


    private static View bannerView;
    /**
     * Kept by initialize so loadAd can initialize again later; both stay null until initialize
     * succeeds once.
     */
    private static Activity activity;
    private static String gameId;
    private static PluginListener adListener, bannerListener;
    /**
     * Maps SDK events: ready becomes loaded, start becomes impression, any finish state becomes
     * page closed, and an error becomes onError.
     */
    private static IUnityAdsListener adsListener = new IUnityAdsListener() {
        @Override
        public void onUnityAdsReady(String s) {
            if (adListener != null)
                adListener.onAdLoaded();
        }

        @Override
        public void onUnityAdsStart(String s) {
            if (adListener != null)
                adListener.onAdImpression();
        }

        @Override
        public void onUnityAdsFinish(String s, UnityAds.FinishState finishState) {
            if (adListener != null)
                adListener.onPageClosed();
        }

        @Override
        public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String s) {
            // The code passed on is the error's position in the UnityAdsError enum, so its first
            // constant gives 0.
            if (adListener != null)
                adListener.onError(unityAdsError.ordinal(), s);
        }
    };

    /**
     * 调用成功后，SDK将执行sdk的自动初始化
     */
    public static void initialize(Activity context, String gameId) {
        if (context == null || TextUtils.isEmpty(gameId)) {
            SdkLog.error(TAG, "The context or gameId can't be null");
            return;
        }
        UnityAdsPlugin.activity = context;
        UnityAdsPlugin.gameId = gameId;
        UnityAds.initialize(context, gameId);
        UnityAds.addListener(adsListener);
    }


    private static boolean isInitialized() {
        return UnityAds.isInitialized();
    }


    /**
     * 拉取广告，未初始化时先重新初始化
     */
    public static void loadAd(String placementId) {
        // When the SDK is not initialized this starts initialization with the stored activity and
        // game id and does not load the placement, so the caller must ask again later; if
        // initialize never succeeded both are null and that call only logs an error.
        if (isInitialized()) {
            UnityAds.load(placementId);
        } else
            initialize(activity, gameId);
    }

    /**
     * 加载Banner广告
     *
     * @param placementName 广告位标识符
     */
    public void loadBanner(Activity activity, String placementName) {
        try {
            // The banner callbacks are registered before the request so the loaded event can store
            // the view.
            setBannerListener(bannerListener);
            UnityBanners.loadBanner(activity, placementName);
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示广告
     */
    public static void showAd(Activity activity, String placementId) {
        try {
            // An empty or null placement shows the default placement.
            if (TextUtils.isEmpty(placementId)) {
                UnityAds.show(activity);
            } else {
                UnityAds.show(activity, placementId);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取广告状态
     *
     * @param placementId 广告id
     */
    public static boolean isReady(String placementId) {
        // An empty or null id asks about the default placement.
        if (TextUtils.isEmpty(placementId)) {
            return UnityAds.isReady();
        }
        return UnityAds.isReady(placementId);
    }

    /**
     * set Banner Listener
     */
    private void setBannerListener(PluginListener listener) {
        UnityBanners.setBannerListener(new IUnityBannerListener() {
            @Override
            public void onUnityBannerLoaded(String s, View view) {
                if (listener != null)
                    listener.onAdLoaded();
                // The view is saved only after the listener returns, so attachBanner called inside
                // onAdLoaded still sees the earlier value.
                bannerView = view;
            }

            @Override
            public void onUnityBannerUnloaded(String s) {
            }

            @Override
            public void onUnityBannerShow(String s) {
                if (listener != null)
                    listener.onAdImpression();
            }

            @Override
            public void onUnityBannerClick(String s) {
                if (listener != null)
                    listener.onAdCliked();
            }

            @Override
            public void onUnityBannerHide(String s) {
            }

            @Override
            public void onUnityBannerError(String s) {

            }
        });
    }

    /**
     * This listener function is used to retrieve asynchronous events occurring during the ads' lifetimes.
     *
     * @param listener listener to report the ad events to
     */
    public static void setAdListener(PluginListener listener) {
        UnityAdsPlugin.adListener = listener;
    }


    /**
     * 设置Banner位置
     *
     * @param position TOP BOTTOM
     */
    public void setBannerPosition(int position) {
        // Only an exact Gravity.TOP or Gravity.BOTTOM matches; combined flags such as TOP|LEFT, or
        // any other value, leave the position unchanged.
        if (position == Gravity.TOP) {
            UnityBanners.setBannerPosition(BannerPosition.TOP_CENTER);
        } else if (position == Gravity.BOTTOM) {
            UnityBanners.setBannerPosition(BannerPosition.BOTTOM_CENTER);
        }
    }


    /**
     * 附加banner到容器内，需要在加载完广告之后加入
     */
    public void attachBanner(ViewGroup container) {
        if (bannerView == null) {
            SdkLog.error(TAG, "Unityads banner is not ready.");
            return;
        }
        // A view can have only one parent, so adding it to a second container without removing it
        // first throws IllegalStateException.
        container.addView(bannerView);
    }


    /**
     * 销毁 banner广告
     */
    public static void destroyBanner() {
        UnityBanners.destroy();
    }
}
