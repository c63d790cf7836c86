/* Stand-in for Vungle's Banners (not available here): loadBanner reports loaded on the main
 * looper; getBanner hands out an empty banner view and reports the ad started. */
package com.vungle.warren;

import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

public class Banners {
    private static final Set<String> loaded = new HashSet<>();

    public static boolean canPlayAd(String placementId, AdConfig.AdSize size) {
        return loaded.contains(placementId);
    }

    public static void loadBanner(final String placementId, AdConfig.AdSize size, final LoadAdCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loaded.add(placementId);
                callback.onAdLoad(placementId);
            }
        });
    }

    public static VungleBanner getBanner(String placementId, AdConfig.AdSize size, PlayAdCallback callback) {
        VungleBanner banner = new VungleBanner(Vungle.context);
        callback.onAdStart(placementId);
        return banner;
    }
}
