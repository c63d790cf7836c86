package app.device;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 当前网络类型
 */
class NetworkUtil {
    /**
     * "WIFI", "MOBILE", another connected type's name, or "NONE" (also when context is null or the
     * state can't be read).
     */
    static String getNetworkType(Context context) {
        if (context == null) {
            return "NONE";
        }
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            if (info == null || !info.isConnected()) {
                return "NONE";
            }
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                return "WIFI";
            }
            if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                return "MOBILE";
            }
            return info.getTypeName();
        } catch (Exception e) {
            return "NONE";
        }
    }
}
