/*
 * Singleton holding a UI handler for banner timing. KsAdsCore.destroy calls clear to drop the
 * handler's pending work.
 */
package ads.manager;

import app.eg.util.TimerHelper;
import app.plugin.api.AdListener;

public class BannerTimer
{
    private TimerHelper.UiHandler handler;

    public static BannerTimer getInstance()
    {
        return BannerTimerHolder.instance;
    }

    private BannerTimer()
    {
        // the listener is created and never kept
        new AdListener()
        {
        };
    }

    /**
     * Passes a null token to removeCallbacksAndMessages, then nulls the field so a repeated call
     * does nothing.
     */
    public void clear()
    {
        if (handler != null)
        {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    private static class BannerTimerHolder
    {
        private static BannerTimer instance = new BannerTimer();
    }
}
