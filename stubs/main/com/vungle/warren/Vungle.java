/* Stand-in for Vungle's Vungle (not available here): init and loads report success on the main
 * looper; playAd reports start, then an end fully watched, and uses the ad up. */
package com.vungle.warren;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

public class Vungle {
    public static String appId;
    static Context context;
    private static boolean initialized;
    private static final Set<String> loaded = new HashSet<>();

    public static void init(String appId, Context context, final InitCallback callback) {
        Vungle.appId = appId;
        Vungle.context = context;
        initialized = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess();
            }
        });
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static boolean canPlayAd(String placementId) {
        return loaded.contains(placementId);
    }

    public static void loadAd(final String placementId, final LoadAdCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loaded.add(placementId);
                callback.onAdLoad(placementId);
            }
        });
    }

    /**
     * Both callbacks run before this returns, with completed always true; Vungle instead opens a
     * full-screen ad and reports its start and end later.
     */
    public static void playAd(String placementId, AdConfig config, PlayAdCallback callback) {
        if (!loaded.remove(placementId)) {
            callback.onError(placementId, new IllegalStateException("ad not loaded"));
            return;
        }
        callback.onAdStart(placementId);
        callback.onAdEnd(placementId, true, false);
    }
}
