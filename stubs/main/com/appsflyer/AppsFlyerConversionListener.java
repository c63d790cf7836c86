/* Stand-in for the AppsFlyer SDK's AppsFlyerConversionListener (not available here): the callbacks the project implements; the stand-in never calls them. */
package com.appsflyer;

import java.util.Map;

public interface AppsFlyerConversionListener {
    void onAppOpenAttribution(Map<String, String> map);

    void onAttributionFailure(String s);

    void onConversionDataFail(String s);

    void onConversionDataSuccess(Map<String, Object> map);
}
