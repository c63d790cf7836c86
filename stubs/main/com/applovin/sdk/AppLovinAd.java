/* Stand-in for AppLovin's AppLovinAd (not available here): a loaded ad, with nothing in it. */
package com.applovin.sdk;

public class AppLovinAd {
}
