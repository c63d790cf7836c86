/*
 * Singleton AdsApi whose destroy tears down ad timers and the facebookAd plugin. It is gated by
 * the same isFlagI switch that AdManager.init checks.
 */
package ads.manager;

import app.data.Flags;
import app.eg.util.TimerHelper;
import app.plugin.PluginManager;
import app.plugin.util.SdkLog;

/**
 * The AdsApi behind getInstance; destroy clears pending timers and destroys the facebookAd
 * plugin.
 */
public class KsAdsCore extends AdsApi
{
    public static KsAdsCore getCore()
    {
        return KsAdsHolder.instance;
    }

    private KsAdsCore()
    {
    }

    /**
     * Treats null pluginSwitches as disabled, logging at debug level instead of throwing.
     */
    private boolean isAdsEnabled()
    {
        Flags flags = PluginManager.pluginSwitches;
        if (flags == null || !flags.isFlagI())
        {
            SdkLog.debug("KSAdsApiCore", "SG Ads isn't opened");
            return false;
        }
        return true;
    }

    @Override
    public void destroy()
    {
        if (!isAdsEnabled())
        {
            return;
        }

        // The three singleton timers are cleared before TimerHelper's timers are cancelled and the
        // plugin is destroyed. Each clear is a no-op when its handler is null.
        DelayedTaskTimer.getInstance().clear();
        SplashTimer.getInstance().clear();
        BannerTimer.getInstance().clear();
        TimerHelper.cancelTimers();
        FacebookAdApi.getInstance().destroy();
    }

    private static final class KsAdsHolder
    {
        private static final KsAdsCore instance = new KsAdsCore();
    }
}
