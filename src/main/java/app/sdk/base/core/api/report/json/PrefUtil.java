/*
 * Reads and writes string preferences in a named file by passing through to PrefUtils with
 * arguments reordered; reads pass null as the default.
 */
package app.sdk.base.core.api.report.json;

import android.content.Context;

import app.eg.util.PrefUtils;

/**
 * SharedPreferences 读写; hands on to PrefUtils
 */
public class PrefUtil {
	public static void put(Context context, String file, String key, String value) {
		PrefUtils.savePref(context, key, value, file);
	}

	public static String get(Context context, String file, String key) {
		return PrefUtils.getPref(context, key, null, file);
	}
}
