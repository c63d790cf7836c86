/* Stand-in for AppLovin's AppLovinAdClickListener (not available here). */
package com.applovin.sdk;

public interface AppLovinAdClickListener {
    void adClicked(AppLovinAd ad);
}
