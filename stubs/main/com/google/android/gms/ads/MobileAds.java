/* Stand-in for AdMob's MobileAds (Google Play services, not available here): it starts no ad
 * service, it only keeps the app id it was started with. */
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    public static String appId;

    public static void initialize(Context context, String appId) {
        MobileAds.appId = appId;
    }
}
