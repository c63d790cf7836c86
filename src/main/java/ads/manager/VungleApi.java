/*
 * Singleton wrapper that calls initVungle on the plugin under PluginConfig.vungleKey through
 * reflection. Unlike the other wrappers, it looks the plugin up in its constructor, once, when the
 * holder creates the instance.
 */
package ads.manager;

import android.content.Context;

import app.plugin.PluginConfig;
import app.plugin.PluginManager;
import app.plugin.PluginReflectApi;
import app.plugin.api.AdListener;
import app.plugin.sdk.api.AdInitListener;

public class VungleApi extends PluginReflectApi
{
    private Object plugin;

    public static VungleApi getInstance()
    {
        return VungleHolder.instance;
    }

    private VungleApi()
    {
        // the listener is created and never kept
        new AdListener()
        {
        };
        plugin = PluginManager.peekInstance().getPlugin(PluginConfig.vungleKey);
    }

    /**
     * Sends three arguments: the context, the APPID and a fresh anonymous AdInitListener built on
     * each call. For this reason paramsClass lists AdInitListener.class in third place, matching
     * that argument.
     */
    public void init(Context context, String appId)
    {
        Class<?>[] paramsClass = new Class<?>[]
                {
                        Context.class,
                        String.class,
                        AdInitListener.class
                };

        Object[] params = new Object[]
                {
                        context,
                        appId,
                        new AdInitListener()
                        {
                        }
                };
        invokeMethodWithArgs(plugin, "initVungle", paramsClass, params);
    }

    private static class VungleHolder
    {
        private static VungleApi instance = new VungleApi();
    }
}
