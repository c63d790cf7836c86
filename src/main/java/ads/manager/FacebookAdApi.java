/*
 * Singleton whose plugin is looked up once under PluginConfig.facebookAdKey, when the holder first
 * creates the instance. AdManager calls init when a config source ends with that key.
 * KsAdsCore.destroy calls destroy.
 */
package ads.manager;

import android.content.Context;

import app.plugin.PluginConfig;
import app.plugin.PluginManager;
import app.plugin.PluginReflectApi;

/**
 * Calls the facebookAd plugin by reflection; init and destroy reach its "initialize" and
 * "destroyAds" methods.
 */
public class FacebookAdApi extends PluginReflectApi
{
    private Object plugin = PluginManager.peekInstance().getPlugin(PluginConfig.facebookAdKey);

    public static FacebookAdApi getInstance()
    {
        return FacebookAdHolder.instance;
    }

    /**
     * Only the context is passed; the APPID from the config is not used for this plugin.
     */
    public void init(Context context)
    {
        Class[] paramsClass = new Class[]
                {
                        Context.class
                };

        Object[] params = new Object[]
                {
                        context
                };

        invokeMethodWithArgs(plugin, "initialize", paramsClass, params);
    }

    private FacebookAdApi()
    {
    }

    public void destroy()
    {
        invokeMethod(plugin, "destroyAds");
    }

    private static class FacebookAdHolder
    {
        private static FacebookAdApi instance = new FacebookAdApi();
    }
}
