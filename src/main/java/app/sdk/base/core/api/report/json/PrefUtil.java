package app.sdk.base.core.api.report.json;

import android.content.Context;

/**
 * SharedPreferences 读写
 */
public class PrefUtil {
	public static void put(Context context, String file, String key, String value) {
		context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}

	public static String get(Context context, String file, String key) {
		return context.getSharedPreferences(file, Context.MODE_PRIVATE).getString(key, null);
	}
}
