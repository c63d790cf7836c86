/*
 * Thin wrappers over SharedPreferences in which each call names the preference file; StorageUtils
 * uses them as its fallback store.
 */
package app.eg.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import java.util.Map;

public class PrefUtils {
    private static void log(String msg) {
        SdkUtil.log("EGSDK.Pref", msg);
    }

    /**
     * Returns defValue without opening the file when DialogUtil.isSuppressed(context) is true. The
     * log line reads the stored value a second time.
     */
    public static String getPref(Context context, String key, String defValue, String prefFile) {
        if (DialogUtil.isSuppressed(context)) {
            return defValue;
        }

        SharedPreferences pref = context.getApplicationContext().getSharedPreferences(prefFile, Activity.MODE_PRIVATE);

        log("getPref: " + key + ":" + pref.getString(key, defValue));
        return pref.getString(key, defValue);
    }

    public static void clearPrefs(Context context, String prefFile) {
        SharedPreferences pref = context.getSharedPreferences(prefFile, Activity.MODE_PRIVATE);
        log("clearPrefs sharedpref");

        // commit writes synchronously and blocks the caller; clear removes every key in the file,
        // not just one.
        Editor editor = pref.edit();
        editor.clear();
        editor.commit();
    }

    public static void savePref(Context context, String key, String value, String prefFile) {
        SharedPreferences pref = context.getApplicationContext().getSharedPreferences(prefFile, Activity.MODE_PRIVATE);
        Editor editor = pref.edit();
        editor.putString(key, value);
        editor.commit();

        log("savePref: " + key + ":" + value);
    }

    public static Map<String, ?> getAllPrefs(Context context, String prefFile) {
        SharedPreferences pref = context.getSharedPreferences(prefFile, Activity.MODE_PRIVATE);
        return pref.getAll();
    }

    /**
     * The default goes in as text and comes back through SdkUtil.parseIntOrDefault: with no stored
     * key and defValue 5 the result is 5, and a stored empty string also yields defValue.
     */
    public static int getPrefInt(Context context, String key, int defValue, String prefFile) {
        String val = getPref(context, key, "" + defValue, prefFile);
        if (val != null && val.length() > 0) {
            return SdkUtil.parseIntOrDefault(val, defValue);
        }
        return defValue;
    }

    /**
     * Removes only the key named by config and commits synchronously.
     */
    public static void removePref(Context context, String prefFile, String config) {
        SharedPreferences pref = context.getSharedPreferences(prefFile, Activity.MODE_PRIVATE);
        log("removePrefs sharedpref");
        pref.edit().remove(config).commit();
    }
}
