/*
 * Loads key-value settings from the sdk_config.properties asset into one static Properties object
 * and exposes one getter per key. Getters return null for absent keys and until loadAssetConfig
 * has succeeded. A failed open is logged and leaves earlier values in place.
 */
package app.plugin;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * 从 assets 中的 sdk_config.properties 读取 SDK 配置
 */
public class SdkConfig {
    private static Properties properties = new Properties();

    public static void loadAssetConfig(Context ctx) {
        try (InputStream is = ctx.getAssets().open("sdk_config.properties")) {
            // A second call merges into the same Properties and overwrites any keys it repeats.
            properties.load(is);
        } catch (IOException e) {
            e.printStackTrace();
            Log.e("SGInfo", "loadAssetFile: faield to load config file");
        }
    }

    /** Base URL of the SDK's API (account, pay and ads endpoints); null keeps the code's own host. */
    public static String getApiBaseUrl() {
        return properties.getProperty("ApiBaseUrl");
    }

    public static String getIntouchAppKey() {
        return properties.getProperty("KsIntouchAppkey");
    }

    public static String getAfDevKey() {
        return properties.getProperty("KsAfDevKey");
    }

    public static String getAppId() {
        // Property keys are case-sensitive, and this one starts with a lowercase ks unlike the
        // others.
        return properties.getProperty("ksAppId");
    }

    public static String getIntouchAppId() {
        return properties.containsKey("KsIntouchAppId")
                ?properties.getProperty("KsIntouchAppId")
                :null;
    }
}
