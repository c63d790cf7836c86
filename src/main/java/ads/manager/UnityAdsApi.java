/*
 * Forwards SDK set-up to an ad plugin that PluginManager holds, calling its "initialize" method by
 * reflection through PluginReflectApi. The holder class creates the one instance on the first
 * getInstance call, and the plugin object is fetched at that moment.
 */
package ads.manager;

import android.app.Activity;

import app.plugin.PluginConfig;
import app.plugin.PluginManager;
import app.plugin.PluginReflectApi;

/**
 * Calls the plugin stored under unityAdsKey by reflection; it needs an Activity.
 */
public class UnityAdsApi extends PluginReflectApi
{
    /**
     * Looked up once, when the single instance is created.
     */
    private Object plugin = PluginManager.peekInstance().getPlugin(PluginConfig.unityAdsKey);

    public static UnityAdsApi getInstance()
    {
        return UnityAdsHolder.instance;
    }

    private UnityAdsApi()
    {
    }

    public void init(Activity activity, String appId)
    {
        // Reflection looks the method up by these exact types, so the plugin must declare
        // initialize(Activity, String).
        Class<?>[] paramsClass = new Class<?>[]
                {
                        Activity.class,
                        String.class
                };

        // String.valueOf turns a null appId into the text "null" rather than passing null.
        Object[] params = new Object[]
                {
                        activity,
                        String.valueOf(appId)
                };
        invokeMethodWithArgs(plugin, "initialize", paramsClass, params);
    }

    private static class UnityAdsHolder
    {
        private static UnityAdsApi instance = new UnityAdsApi();
    }
}
