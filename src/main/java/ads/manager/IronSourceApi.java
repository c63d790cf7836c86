/*
 * Singleton wrapper that calls initIronSource(Activity, String) on the plugin under
 * PluginConfig.ironSourceKey through reflection. The plugin is looked up once, at instance
 * creation.
 */
package ads.manager;

import android.app.Activity;

import app.plugin.PluginConfig;
import app.plugin.PluginManager;
import app.plugin.PluginReflectApi;

public class IronSourceApi extends PluginReflectApi
{
    private Object plugin = PluginManager.peekInstance().getPlugin(PluginConfig.ironSourceKey);

    public static IronSourceApi getInstance()
    {
        return IronSourceHolder.instance;
    }

    private IronSourceApi()
    {
    }

    /**
     * AdManager calls this only when its context is an Activity, so an application context skips
     * this plugin.
     */
    public void init(Activity activity, String appId)
    {
        Class<?>[] paramsClass = new Class<?>[]
                {
                        Activity.class,
                        String.class
                };

        Object[] params = new Object[]
                {
                        activity,
                        appId
                };
        invokeMethodWithArgs(plugin, "initIronSource", paramsClass, params);
    }

    private static class IronSourceHolder
    {
        private static IronSourceApi instance = new IronSourceApi();
    }
}
