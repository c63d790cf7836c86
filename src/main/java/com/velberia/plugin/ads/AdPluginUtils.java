/*
 * String constants naming ad networks, a key string for the Vungle app id, and the null-or-empty
 * check that the ad plugins run on placement ids before acting.
 */
package com.velberia.plugin.ads;

import android.text.TextUtils;

public class AdPluginUtils {

    /**
     * AdColony广告接入
     */
    public static final String ADCOLONY_NETWORK = "AdColony";
    /**
     * Vungle广告接入
     */
    public static final String VUNGLE_NETWORK = "Vungle";

    /**
     * 广告配置文件的名字
     */
    private static final String CONFIG_NAME = "AdPluginConfig";
    /**
     * Applovin广告接入
     */
    public static final String
            APPLOVIN_NETWORK = "AppLovin";
    /**
     * facebook广告
     */
    public static final String
            FB_NETWORK = "Fb";
    /**
     * Google广告
     */
    public static final String
            ADMOB_NETWORK = "AdMob";
    /**
     * Mopub广告
     */
    public static final String
            MOPUB_NETWORK = "Mopub";
    /**
     * Unity广告
     */
    public static final String
            UNITYADS_NETWORK = "UnityAds";
    /**
     * ironsource广告
     */
    public static final String IRONSOURCE_NETWORK = "IronSource";
    /**
     * vungle广告的appid
     */
    public static final String VUNGLE_APP_ID_KEY = "com.velberia.vungle.sdk.APPID";


    /**
     * Fyber广告接入
     */
    public static final String FYBER_NETWORK = "Fyber";


    /**
     * True for null and for the empty string. A string of spaces counts as non-empty, e.g. " "
     * gives false.
     */
    public static boolean isEmptyString(String id) {
        if (TextUtils.isEmpty(id)) {
            return true;
        }
        return false;
    }

}
