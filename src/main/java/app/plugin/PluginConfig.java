/*
 * Holds the name of the JSON asset that PluginManager reads, plus pairs of registry key and fully
 * qualified class name that it registers. Each key becomes an entry name in PluginManager's plugin
 * map, and the paired class name is what that entry later loads. The public keys let callers fetch
 * a loaded plugin through getPlugin. Every field is static and non-final, so an assignment
 * elsewhere changes what later registration uses.
 */
package app.plugin;

/**
 * 插件配置
 */
public class PluginConfig {
    /**
     * Asset file name that the PluginManager constructor passes to readConfig; it also appears in
     * that class's log messages.
     */
    static String configFileName = "kssgplugin_config.txt";


    public static String appTouchKey = "AppTouch";
    static String appTouchClassName = "com.velberia.apptouch.SGInTouch";
    public static String admobKey = "Admob";
    static String admobClassName = "com.velberia.plugin.ads.AdmobPlugin";
    public static String applovinKey = "Applovin";
    static String applovinClassName = "com.velberia.plugin.ads.ApplovinPlugin";
    public static String vungleKey = "Vungle";
    static String vungleClassName = "com.velberia.plugin.ads.VunglePlugin";
    public static String ironSourceKey = "IronSource";
    static String ironSourceClassName = "com.velberia.plugin.ads.IronSourceAdsPlugin";
    public static String unityAdsKey = "UnityAds";
    static String unityAdsClassName = "com.velberia.plugin.ads.UnityAdsPlugin";
    public static String facebookAdKey = "FacebookAd";
    static String facebookAdClassName = "com.velberia.plugin.ads.FacebookAdsPlugin";
    public static String appsflyerKey = "Appsflyer";
    static String appsflyerClassName = "com.velberia.market.appsflyer.SGAppsFlyerPlugin";
    public static String firebaseKey = "firebase";
    static String firebaseClassName = "com.velberia.market.firebase.FirebasePlugin";
    public static String facebookKey = "facebook";
    static String facebookClassName = "com.velberia.facebook.FbPlugin";
    public static String googleAchievementKey = "google_acheivement";
    static String googleAchievementClassName = "com.velberia.googlegame.GpAcheivePlugin";
    public static String googleSigninKey = "google_signin";
    static String googleSigninClassName = "com.velberia.ggsign.GpLoginPlugin";
}
