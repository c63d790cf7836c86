/*
 * Wraps an achievements plugin object, fetched from PluginManager by key, in a lazily built
 * singleton. Each public method first checks the achieve switch and only logs a warning when it is
 * off. When the switch is on, it hands invokeMethodWithArgs the delegate, a method name and
 * matching parameter types and values. The delegate is looked up once, when the holder class
 * initializes, and is never reassigned.
 */
package app.achievement;

import android.content.Context;
import android.content.Intent;

import app.plugin.PluginConfig;
import app.plugin.PluginManager;
import app.plugin.PluginReflectApi;
import app.plugin.util.SdkLog;

public class GpAchievement extends PluginReflectApi
{
    /**
     * Static, so the silent sign-in runs at most once per process across all callers. It is
     * cleared only on a call made while the switch is on.
     */
    private static boolean firstSignIn = true;

    private Object delegate;

    /**
     * The JVM builds the instance on the first getInstance call, and class initialization makes
     * that happen once.
     */
    private static class InstanceHolder
    {
        private static GpAchievement instance = new GpAchievement();
    }

    public static GpAchievement getInstance()
    {
        return GpAchievement.InstanceHolder.instance;
    }

    private boolean isAvailable()
    {
        if (PluginManager.pluginSwitches.isAchieveEnabled())
        {
            return true;
        }
        else
        {
            SdkLog.warnNotAvailable("GpAcheiveApi");
            return false;
        }
    }

    private GpAchievement()
    {
        delegate = PluginManager.peekInstance().getPlugin(PluginConfig.googleAchievementKey);
    }

    /**
     * initialize Google achievements API
     *
     * @param context
     */
    public void initAchieve(Context context)
    {
        if (isAvailable())
        {
            invokeMethodWithArgs(delegate, "initGpAcheive",
                    new Class<?>[]{Context.class},
                    new Object[]{context});
        }
    }

    /**
     * sign google player account in
     *
     * @param context
     */
    public void signInSilently(Context context)
    {
        if (isAvailable() && firstSignIn)
        {
            // The flag is cleared before the call, so even a failed sign-in is not retried.
            firstSignIn = false;
            invokeMethodWithArgs(delegate, "signInSilently",
                    new Class<?>[]{Context.class},
                    new Object[]{context});
        }
    }

    /**
     * you should call this method when you activity's onActivityResult
     *
     * @param context
     * @param requestCode
     * @param resultCode
     * @param data
     */
    public void handleActivityResult(Context context, int requestCode,
                                     int resultCode, Intent data)
    {
        if (isAvailable() && context != null)
        {
            invokeMethodWithArgs(delegate, "onActivityResult",
                    new Class<?>[]{Context.class, int.class, int.class, Intent.class},
                    new Object[]{context, requestCode, resultCode, data});
        }
    }
}
