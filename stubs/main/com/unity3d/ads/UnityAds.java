/* Stand-in for Unity Ads' UnityAds (not available here): load reports the placement ready on the
 * main looper; show reports start and a completed finish, and uses the placement up; showing a
 * placement that is not ready reports an error. */
package com.unity3d.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class UnityAds {
    public enum FinishState {
        ERROR, SKIPPED, COMPLETED
    }

    public enum UnityAdsError {
        NOT_INITIALIZED, SHOW_ERROR
    }

    public static String gameId;
    private static boolean initialized;
    private static final List<IUnityAdsListener> listeners = new ArrayList<>();
    private static final Set<String> ready = new LinkedHashSet<>();

    public static void initialize(Activity activity, String gameId) {
        UnityAds.gameId = gameId;
        initialized = true;
    }

    public static void addListener(IUnityAdsListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static boolean isInitialized() {
        return initialized;
    }

    /**
     * Any placement becomes ready with no failure path, unlike Unity Ads, where loading can fail.
     */
    public static void load(final String placementId) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ready.add(placementId);
                for (IUnityAdsListener listener : listeners) {
                    listener.onUnityAdsReady(placementId);
                }
            }
        });
    }

    public static boolean isReady() {
        return !ready.isEmpty();
    }

    public static boolean isReady(String placementId) {
        return ready.contains(placementId);
    }

    public static void show(Activity activity) {
        show(activity, ready.isEmpty() ? null : ready.iterator().next());
    }

    /**
     * Start and COMPLETED finish come at once on the calling thread; Unity Ads plays the ad first
     * and may report SKIPPED.
     */
    public static void show(Activity activity, String placementId) {
        if (!initialized || !ready.remove(placementId)) {
            for (IUnityAdsListener listener : listeners) {
                listener.onUnityAdsError(initialized ? UnityAdsError.SHOW_ERROR : UnityAdsError.NOT_INITIALIZED, "not ready: " + placementId);
            }
            return;
        }
        for (IUnityAdsListener listener : listeners) {
            listener.onUnityAdsStart(placementId);
            listener.onUnityAdsFinish(placementId, FinishState.COMPLETED);
        }
    }
}
