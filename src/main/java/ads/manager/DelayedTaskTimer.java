/*
 * Singleton holding a UI handler for delayed tasks. KsAdsCore.destroy calls clear to drop its
 * pending work.
 */
package ads.manager;

import app.eg.util.TimerHelper;

public class DelayedTaskTimer
{
    private TimerHelper.UiHandler handler;

    public static DelayedTaskTimer getInstance()
    {
        return DelayedTaskHolder.instance;
    }

    private DelayedTaskTimer()
    {
    }

    /**
     * Passes a null token to removeCallbacksAndMessages, then nulls the field, so repeated calls
     * are no-ops.
     */
    public void clear()
    {
        if (handler != null)
        {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    private static class DelayedTaskHolder
    {
        private static DelayedTaskTimer instance = new DelayedTaskTimer();
    }
}
