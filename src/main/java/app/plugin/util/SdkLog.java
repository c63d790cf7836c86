/*
 * Thin wrappers over android.util.Log that prefix every tag with KSSDK==>; info, error and
 * warnNotAvailable always log, while debug logs only when enabled is true.
 */
package app.plugin.util;

import android.util.Log;

/**
 * logger utils
 */
public class SdkLog {

    private static boolean enabled;

    public static void info(String tag, String msg) {
        Log.i("KSSDK==>" + tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e("KSSDK==>" + tag, msg);
    }

    public static void debug(String tag, String msg) {
        if (enabled)
            Log.d("KSSDK==>" + tag, msg);
    }

    public static void warnNotAvailable(String tag) {
        error(tag, " The plugin not opened or the library isn't dependenced");
    }
}
