/*
 * Singleton wrapper that calls initAdmob on the plugin registered under PluginConfig.admobKey,
 * through PluginReflectApi. The holder class creates the instance on the first getInstance call;
 * the plugin is looked up once then and kept.
 */
package ads.manager;

import android.content.Context;

import app.plugin.PluginConfig;
import app.plugin.PluginManager;
import app.plugin.PluginReflectApi;

public class AdmobApi extends PluginReflectApi
{
    private Object plugin = PluginManager.peekInstance().getPlugin(PluginConfig.admobKey);

    public static AdmobApi getInstance()
    {
        return AdmobHolder.instance;
    }

    private AdmobApi()
    {
    }

    /**
     * The two arrays line up by position: the Class entries name the (Context, String) signature,
     * and the Object entries are the arguments.
     */
    public void init(Context context, String appId)
    {
        Class<?>[] paramsClass = new Class<?>[]
                {
                        Context.class,
                        String.class
                };
        Object[] params = new Object[]
                {
                        context,
                        appId
                };
        invokeMethodWithArgs(plugin, "initAdmob", paramsClass, params);
    }

    private static class AdmobHolder
    {
        private static AdmobApi instance = new AdmobApi();
    }
}
