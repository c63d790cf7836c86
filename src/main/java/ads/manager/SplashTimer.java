/*
 * Singleton holding a UI handler for splash timing. KsAdsCore.destroy calls clear to drop its
 * pending work.
 */
package ads.manager;

import app.eg.util.TimerHelper;
import app.plugin.api.SplashListener;

public class SplashTimer
{
    private TimerHelper.UiHandler handler;

    public static SplashTimer getInstance()
    {
        return SplashTimerHolder.instance;
    }

    private SplashTimer()
    {
        // the listener is created and never kept
        new SplashListener()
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

    private static class SplashTimerHolder
    {
        private static SplashTimer instance = new SplashTimer();
    }
}
