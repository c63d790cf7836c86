/*
 * Forwards app lifecycle and setup calls to a plugin object fetched from PluginManager by key:
 * attach-base-context, create, init with a user id and extra string, and destroy. Each call goes
 * through invokeMethodWithArgs or invokeMethod with a method name and parameter types. Each call
 * first checks the in-touch switch and only logs a warning when it is off. The single instance is
 * built lazily by a holder class, which fixes the delegate at that moment.
 */
package app.intouch;

import android.content.Context;

import app.plugin.PluginConfig;
import app.plugin.PluginManager;
import app.plugin.PluginReflectApi;
import app.plugin.util.SdkLog;

public class InTouchPay extends PluginReflectApi
{
    private Object delegate;

    private static class InstanceHolder
    {
        private static final InTouchPay instance = new InTouchPay();
    }

    public static InTouchPay getInstance()
    {
        return InstanceHolder.instance;
    }

    private boolean isAvailable()
    {
        if (PluginManager.pluginSwitches.isInTouchEnabled())
            return true;
        else
        {
            SdkLog.warnNotAvailable("InTouchPay");
            return false;
        }
    }

    public void notifyCreate(Context context)
    {
        if (isAvailable())
        {
            invokeMethodWithArgs(delegate, "onCreate",
                    new Class<?>[]{Context.class},
                    new Object[]{context});
        }
    }

    private InTouchPay()
    {
        delegate = PluginManager.peekInstance().getPlugin(PluginConfig.appTouchKey);
    }

    public void notifyAttachBaseContext(Context context)
    {
        if (isAvailable())
        {
            invokeMethodWithArgs(delegate, "onAttachbaseContext",
                    new Class<?>[]{Context.class},
                    new Object[]{context});
        }
    }

    public void initInTouch(Context context, String userId, String extStr)
    {
        if (isAvailable())
        {
            invokeMethodWithArgs(delegate, "initInTouch",
                    new Class<?>[]{Context.class, String.class, String.class},
                    new Object[]{context, userId, extStr});
        }
    }

    public void destroy()
    {
        if (isAvailable())
        {
            // No arguments are passed, so invokeMethod is used without type or value arrays.
            invokeMethod(delegate, "destroy");
        }
    }
}
