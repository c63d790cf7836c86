/*
 * Persists the parsed ad config through ObjectStore and derives the source-to-APPID map that
 * AdManager uses to start plugins. The whole Profile and each of its three sections go under
 * separate keys within the same "sg_adconfig_info" store name. Only the whole Profile is read back
 * here.
 */
package ads.manager;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import app.data.Profile;
import app.eg.util.ObjectStore;
import app.plugin.util.SdkLog;

public class AdConfigStore
{
    static
    {
        // the list is created and never kept
        new ArrayList<String>();
    }

    /**
     * Shared by every call and cleared by each call with a config, so it holds only that config's
     * ids.
     */
    private static Map<String, String> appIds = new HashMap();

    /**
     * A null config or context makes this and each section save method a no-op.
     */
    public static void saveAdConfig(Context context, Profile configInfo)
    {
        if (configInfo == null || context == null)
        {
            return;
        }

        ObjectStore.saveObject(context.getApplicationContext(), configInfo, "sg_adconfig_key", "sg_adconfig_info");
    }

    /**
     * Unlike the save methods, this does not check context, so a null context throws
     * NullPointerException. A stored object of another type throws ClassCastException.
     */
    public static Profile loadAdConfig(Context context)
    {
        Object result = ObjectStore.loadObject(context.getApplicationContext(), "sg_adconfig_key", "sg_adconfig_info");
        return result == null ? null : (Profile) result;
    }

    public static void saveBannerConfig(Context context, Profile.Header configInfo)
    {
        if (configInfo == null || context == null)
        {
            return;
        }

        ObjectStore.saveObject(context.getApplicationContext(), configInfo, "sg_banner_adconfig_key", "sg_adconfig_info");
    }

    public static void saveExcitationConfig(Context context, Profile.Detail configInfo)
    {
        if (configInfo == null || context == null)
        {
            return;
        }

        ObjectStore.saveObject(context.getApplicationContext(), configInfo, "sg_reward_adconfig_key", "sg_adconfig_info");
    }

    public static void saveScreenConfig(Context context, Profile.Config configInfo)
    {
        if (configInfo == null || context == null)
        {
            return;
        }

        ObjectStore.saveObject(context.getApplicationContext(), configInfo, "sg_interitail_adconfig_key", "sg_adconfig_info");
    }

    /**
     * Adds source-to-APPID pairs from header, detail and config in that order, skipping a section
     * whose source or APPID is empty. When two sections share a source, the later one wins: a
     * banner and a screen section both with source "x" leave only the screen's APPID under "x". A
     * null config returns the map without clearing it.
     */
    static Map<String, String> extractAppIds(Profile configInfo)
    {
        if (configInfo == null)
        {
            SdkLog.error("AdConfig", "The Adconfig is empty.");
            return appIds;
        }

        appIds.clear();
        Profile.Header header = configInfo.getHeader();
        if (header != null)
        {
            String shortName = header.getText();
            String appId = header.getParams().get("APPID");
            if (!TextUtils.isEmpty(shortName) && !TextUtils.isEmpty(appId))
            {
                appIds.put(shortName, appId);
            }
        }
        Profile.Detail detail = configInfo.getDetail();
        if (detail != null)
        {
            String shortName = detail.getText();
            String appId = detail.getParams().get("APPID");
            if (!TextUtils.isEmpty(shortName) && !TextUtils.isEmpty(appId))
            {
                appIds.put(shortName, appId);
            }
        }
        Profile.Config config = configInfo.getConfig();
        if (config != null)
        {
            String shortName = config.getText();
            String appId = config.getParams().get("APPID");
            if (!TextUtils.isEmpty(shortName) && !TextUtils.isEmpty(appId))
            {
                appIds.put(shortName, appId);
            }
        }
        return appIds;
    }
}
