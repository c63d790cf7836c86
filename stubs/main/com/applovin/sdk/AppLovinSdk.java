/* Stand-in for AppLovin's AppLovinSdk (not available here): one shared instance with its ad
 * service; initializeSdk only marks the SDK started. */
package com.applovin.sdk;

import android.content.Context;

public class AppLovinSdk {
    private static final AppLovinSdk instance = new AppLovinSdk();
    public static boolean initialized;

    private final AppLovinAdService adService = new AppLovinAdService();

    public static AppLovinSdk getInstance(Context context) {
        return instance;
    }

    public static void initializeSdk(Context context) {
        initialized = true;
    }

    public AppLovinAdService getAdService() {
        return adService;
    }
}
