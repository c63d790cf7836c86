/*
 * Starts the ad plugins named in the ad config, first from the copy stored on the device and then
 * from a fresh server fetch. init passes each Profile section to its config handler. applyAdConfig
 * turns the source-to-APPID map into init calls on the matching plugin wrappers. Three static
 * flags, shared across calls and never set back to their starting values, decide whether init
 * fetches again and whether a fetched config starts the plugins.
 */
package ads.manager;

import android.app.Activity;
import android.content.Context;

import java.util.Map;

import app.data.Profile;
import app.eg.config.NetAccountManager;
import app.plugin.PluginConfig;
import app.plugin.PluginManager;
import app.plugin.util.SdkLog;
import callback.AccountCallback;

public class AdManager
{
    /**
     * applyConfig turns false once a stored config is found, requesting turns true at the first
     * fetch, and firstInit turns false after the first fetched config starts plugins.
     */
    private static boolean applyConfig = true;
    private static boolean requesting = false;
    private static boolean firstInit = true;

    private static void applyBannerConfig(Profile configInfo)
    {
        BannerConfigHandler.apply(configInfo.getHeader());
    }

    private static void applyExcitationConfig(Profile configInfo)
    {
        ExcitationConfigHandler.apply(configInfo.getDetail());
    }

    private static void applyScreenConfig(Profile configInfo)
    {
        ScreenConfigHandler.apply(configInfo.getConfig());
    }

    /**
     * Worked case with a stored config: the first call starts plugins from it and fetches, and the
     * first successful reply starts them again from the fetched config. A second call starts
     * plugins from the stored copy and returns without fetching. With no stored config, every call
     * fetches and every successful reply starts plugins.
     */
    public static void init(Context context)
    {
        try
        {
            if (!PluginManager.pluginSwitches.isFlagI())
            {
                return;
            }

            Profile adConfig = AdConfigStore.loadAdConfig(context);
            if (adConfig != null)
            {
                applyConfig = false;
                applyBannerConfig(adConfig);
                applyExcitationConfig(adConfig);
                applyScreenConfig(adConfig);
                applyAdConfig(adConfig, context);
            }

            if (requesting && !applyConfig)
            {
                return;
            }

            requesting = true;
            NetAccountManager.getInstance().getAdSourceConfig(context, new AccountCallback()
            {
                @Override
                public void onAccount(int status, Profile configInfo)
                {
                    if (status == 0 && configInfo != null)
                    {
                        applyBannerConfig(configInfo);
                        applyExcitationConfig(configInfo);
                        applyScreenConfig(configInfo);
                        // Handlers always receive the fetched config. Plugins start from it only
                        // on the first successful reply, or while no stored config has been found.
                        if (!firstInit && !applyConfig)
                        {
                            return;
                        }

                        firstInit = false;
                        applyAdConfig(configInfo, context);
                        return;
                    }

                    if (status != 0)
                    {
                        SdkLog.error("AdManager", "Get Ad configinfo error with " + status);
                    }
                }
            });
        }
        catch (NullPointerException e)
        {
            e.printStackTrace();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Each key is a section's source text. A key ending in more than one plugin key starts each of
     * them, and the plugins that need an Activity start only when context is one.
     */
    private static void applyAdConfig(Profile configInfo, Context context)
    {
        Map<String, String> appIds = AdConfigStore.extractAppIds(configInfo);
        for (String key : appIds.keySet())
        {
            String appId = appIds.get(key);
            startSdks(context, appId, key);

            if (context instanceof Activity)
            {
                startActivitySdks((Activity) context, appId, key);
            }
        }
    }

    private static void startSdks(Context context, String appId, String key)
    {
        if (key.endsWith(PluginConfig.admobKey))
        {
            // The admobKey branch also asks NetAccountManager for the ad config before calling
            // initAdmob.
            NetAccountManager.getInstance().getAdConfig(context);
            AdmobApi.getInstance().init(context, appId);
        }
        if (key.endsWith(PluginConfig.applovinKey))
        {
            ApplovinApi.getInstance().init(context);
        }
        if (key.endsWith(PluginConfig.vungleKey))
        {
            VungleApi.getInstance().init(context, appId);
        }
        if (key.endsWith(PluginConfig.facebookAdKey))
        {
            FacebookAdApi.getInstance().init(context);
        }
    }

    private static void startActivitySdks(Activity activity, String appId, String key)
    {
        if (key.endsWith(PluginConfig.ironSourceKey))
        {
            IronSourceApi.getInstance().init(activity, appId);
        }
        if (key.endsWith(PluginConfig.unityAdsKey))
        {
            UnityAdsApi.getInstance().init(activity, appId);
        }
    }
}
