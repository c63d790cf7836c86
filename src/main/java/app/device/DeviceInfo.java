/*
 * Reads device and app identifiers once through Android system services, settings, the package
 * manager and a private preferences file, and keeps them in static fields that the getters return.
 * init must run first: until then every getter except getNetwork returns null. Most readers catch
 * any exception and return null, so a missing permission or service leaves only that field null.
 * The device id prefers the Android ID and falls back to a UUID that is generated once and
 * persisted.
 */
package app.device;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import app.util.Logger;

import java.util.UUID;

public class DeviceInfo {
    private static final Logger log = new Logger(DeviceInfo.class.getName());

    /**
     * Each of these stays null until init assigns it, and every call to init reassigns all of
     * them.
     */
    private static String imei,uuid,macAddress,deviceId,androidId;
    private static String screenSize = null;
    private static String appVersion = null;
    private static String appVersionCode = null;
    private static String packageName = null;
    private static Context appContext = null;

    private static String readAndroidId(Context context) {
        String androidId = null;
        try {
          androidId = Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch(Exception e) {
            log.debug(e.getMessage());
        }
        return androidId;
    }
    private static String readVersionName(Context context) {
        String version = null;
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            log.debug(e.getMessage());
        }
        return version;
    }
    private static String readVersionCode(Context context) {
        String vercode = null;
        try {
            // versionCode is an int and is turned into its decimal text, e.g. 42 becomes "42"; a
            // failed lookup gives null.
            vercode = String.valueOf(
                    context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
        } catch (Exception e) {
            log.debug(e.getMessage());
        }
        return vercode;
    }
    /**
     * A null or empty Android ID falls through to the persisted UUID; the result is null only if
     * both lookups fail.
     */
    private static String readDeviceId(Context context) {
        try {
            String androidId = readAndroidId(context);
            // 使用 androidId
            if (!TextUtils.isEmpty(androidId)) {
                return androidId;
            }
            // 使用创建的 UUID
            return readOrCreateUuid(context);
        } catch (Exception e) {
            log.error("error when _getDeviceId()", e);
        }
        return null;
    }
    /**
     * A missing telephony service, or a refused permission caught below, gives null.
     */
    private static String readImei(Context context) {
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager != null) {
                final String deviceId = telephonyManager.getDeviceId();
                // 判断imei合法性
                if ("012345678912345".equals(deviceId)) {
                    return null;
                }
                if ("000000000000000".equals(deviceId)) {
                    return null;
                }
                if (!TextUtils.isEmpty(deviceId)) {
                    return deviceId;
                }
            }
        } catch (Exception e) {
            log.debug(e.getMessage());
        }
        return null;
    }
    /**
     * Only SecurityException is caught here, so any other runtime exception from the Wi-Fi service
     * propagates out of init.
     */
    private static String readMacAddress(Context context) {
        try {
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            if(wifiManager != null){
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                if (wifiInfo != null) {
                    // An empty address or this exact fixed value counts as no address and gives
                    // null.
                    if (!TextUtils.isEmpty(wifiInfo.getMacAddress()) && !"02:00:00:00:00:00".equals(wifiInfo.getMacAddress())) {
                        return wifiInfo.getMacAddress();
                    }
                }
            }
        } catch (SecurityException e) {
            log.debug(e.getMessage());
        }
        return null;
    }
    private static String readPackageName(Context context) {
        String packageName = null;
        try {
            packageName = context.getPackageName();
        } catch (Exception e) {
            log.debug(e.getMessage());
        }
        return packageName;
    }
    private static String readScreenSize(Context context) {
        String screenSize = null;
        try {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            int screenWidth = dm.widthPixels;
            int screenHeigh = dm.heightPixels;
            // Width, then height in pixels, joined by an asterisk: 1080 by 1920 gives "1080*1920".
            screenSize = new StringBuilder().append(screenWidth).append("*")
                    .append(screenHeigh).toString();
        } catch (Exception e) {
            log.debug(e.getMessage());
        }
        return screenSize;
    }
    /**
     * Reads "UUID" from the private "xgsdk" preferences; when it is absent, generates a random one
     * and writes it back with a synchronous commit, so later calls and launches get the same
     * value.
     */
    private static String readOrCreateUuid(Context context) {
        String uuid = null;
        try {
            SharedPreferences prefs = context.getSharedPreferences("xgsdk", Context.MODE_PRIVATE);
            uuid = prefs.getString("UUID", null);
            if (uuid == null) {
                uuid = UUID.randomUUID().toString();
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("UUID", uuid);
                editor.commit();
            }
        } catch (Exception e) {
            log.debug(e.getMessage());
        }
        return uuid;
    }


    /**
     * The UUID is created before readDeviceId runs, so when the Android ID is empty the device id
     * reuses the UUID just stored rather than making another.
     */
    public static void init(Context context) {
        appContext = context;
        imei = readImei(context);
        macAddress = readMacAddress(context);
        uuid = readOrCreateUuid(context);
        deviceId = readDeviceId(context);
        packageName = readPackageName(context);
        appVersion = readVersionName(context);
        appVersionCode = readVersionCode(context);
        androidId = readAndroidId(context);
        screenSize = readScreenSize(context);
    }
    public static String getAndroidId() {
        return androidId;
    }
    /**
     * Unlike the other getters, this is computed on each call, using the context that init saved.
     */
    public static String getNetwork() {
        return NetworkUtil.getNetworkType(appContext);
    }
    public static String getAppVersion() {
        return appVersion;
    }
    public static String getAppVersionCode() {
        return appVersionCode;
    }
    public static String getDeviceId() {
        return deviceId;
    }
    public static String getPackageName() {
        return packageName;
    }
    public static String getMacAddress() {
        return macAddress;
    }
    public static String getImei() {
        return imei;
    }
    public static String getScreenSize() {
        return screenSize;
    }
    public static String getUuid() {
        return uuid;
    }
}
