/* Stand-in for AdMob's AdSize (Google Play services, not available here). */
package com.google.android.gms.ads;

public class AdSize {
    public static final AdSize BANNER = new AdSize();
}
