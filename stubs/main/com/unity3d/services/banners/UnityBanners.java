/* Stand-in for Unity Ads' UnityBanners (not available here): loadBanner hands an empty FrameLayout
 * to the banner listener on the main looper; destroy takes it out of its parent. */
package com.unity3d.services.banners;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.unity3d.services.banners.view.BannerPosition;

public class UnityBanners {
    public static BannerPosition position;
    private static IUnityBannerListener listener;
    private static FrameLayout banner;
    private static String placement;

    public static void setBannerListener(IUnityBannerListener bannerListener) {
        listener = bannerListener;
    }

    public static void setBannerPosition(BannerPosition bannerPosition) {
        position = bannerPosition;
    }

    /**
     * Loading never fails here and never calls onUnityBannerError, unlike Unity, which reports
     * there a banner it could not load.
     */
    public static void loadBanner(final Activity activity, final String placementId) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                banner = new FrameLayout(activity);
                placement = placementId;
                if (listener != null) {
                    listener.onUnityBannerLoaded(placementId, banner);
                }
            }
        });
    }

    public static void destroy() {
        if (banner == null) {
            return;
        }
        if (banner.getParent() instanceof ViewGroup) {
            ((ViewGroup) banner.getParent()).removeView(banner);
        }
        banner = null;
        if (listener != null) {
            listener.onUnityBannerUnloaded(placement);
        }
    }
}
