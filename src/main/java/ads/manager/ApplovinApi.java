/*
 * Singleton wrapper that calls initApplovin(Context) on the plugin under PluginConfig.applovinKey
 * through reflection. The plugin is looked up once, when the holder creates the instance.
 */
package ads.manager;

import android.content.Context;
import android.util.Log;

import app.plugin.PluginConfig;
import app.plugin.PluginManager;
import app.plugin.PluginReflectApi;

public class ApplovinApi extends PluginReflectApi
{
    private Object plugin = PluginManager.peekInstance().getPlugin(PluginConfig.applovinKey);

    public static ApplovinApi getInstance()
    {
        return ApplovinHolder.instance;
    }

    private ApplovinApi()
    {
    }

    /**
     * Takes no app id, so the APPID that AdManager found for this source is not passed on. A null
     * context is logged, and no reflective call is made.
     */
    public void init(Context context)
    {
        if (context == null)
        {
            Log.e("ApplovinPluginApi", "initApplovin: The context is null ,please check it");
            return;
        }
        Class<?>[] paramsClass = new Class<?>[]
                {
                        Context.class
                };
        Object[] params = new Object[]
                {
                        context
                };
        invokeMethodWithArgs(plugin, "initApplovin", paramsClass, params);
    }

    private static class ApplovinHolder
    {
        private static final ApplovinApi instance = new ApplovinApi();
    }
}
