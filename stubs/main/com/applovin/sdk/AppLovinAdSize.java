/* Stand-in for AppLovin's AppLovinAdSize (not available here). */
package com.applovin.sdk;

public class AppLovinAdSize {
    public static final AppLovinAdSize INTERSTITIAL = new AppLovinAdSize();
}
