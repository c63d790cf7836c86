package app.eg.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;

import app.eg.config.AccountStore;
import app.util.DigestUtil;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import impl.SdkApplication;
import impl.SdkImpl;
import sdk.SdkFlags;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public class SdkUtil {

    /** Returned by getAdvertiseIdOrFetch when there is no id of any kind. */
    public static final String NO_DEVICE_ID = "CannotGetDeviceId";

    /** The Google advertising id once fetched; null before and when the fetch fails. */
    private static volatile String advertiseId = null;

    public static void log(String tag, String msg) {
        if (SdkFlags.debugEnabled) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static int parseIntOrDefault(String s, int def) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return def;
        }
    }

    private static Context appContext(Context context) {
        return context != null ? context : SdkApplication.getAppContext();
    }

    public static boolean isNetworkConnected(Context context) {
        context = appContext(context);
        if (context == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    // ---------------------------- device id ----------------------------

    /**
     * Fetches the advertising id from Play services on a thread of its own and keeps it, then marks
     * the fetch done; when the fetch fails the id stays null and the login asks the server for an
     * android id instead (NetAccountManager.getRelateTypeByDeviceId).
     */
    public static void prefetchAdvertiseId(Activity activity) {
        final Context context = appContext(activity);
        if (context == null) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                String id = null;
                try {
                    id = AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
                } catch (Exception e) {
                    log("EGSDK.Util", "advertising id: " + e);
                }
                advertiseId = id;
                AccountStore.setAdvIdDone(context, true);
            }
        }, "advertising-id").start();
    }

    public static String getAdvertiseId(Context context) {
        return advertiseId;
    }

    /** The advertising id, else the android id the server gave this device, else NO_DEVICE_ID. */
    public static String getAdvertiseIdOrFetch(Activity activity) {
        if (!TextUtils.isEmpty(advertiseId)) {
            return advertiseId;
        }
        Context context = appContext(activity);
        String androidId = context == null ? null : AccountStore.getAndroidId(context);
        if (!TextUtils.isEmpty(androidId)) {
            return androidId;
        }
        return NO_DEVICE_ID;
    }

    public static String getDeviceModelInfo() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    // ---------------------------- signing ----------------------------

    /** md5 over the parameters sorted by name, as k=v joined by '&', followed by the app key. */
    public static String buildSignedQuery(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<String, String>(params).entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(e.getKey()).append('=').append(e.getValue() == null ? "" : e.getValue());
        }
        String key = SdkImpl.getInstance().gameKey;
        sb.append(key == null ? "" : key);
        return md5(sb.toString());
    }

    public static String md5(String s) {
        try {
            return DigestUtil.digest(s);
        } catch (Exception e) {
            return "";
        }
    }

    // ---------------------------- input checks ----------------------------

    /** A tip when the e-mail is empty or not an e-mail address, else null. */
    public static String getEmailErrorTip(Context context, String email) {
        if (TextUtils.isEmpty(email)) {
            return ResUtil.getString(context, "eg_string_tip_email_empty");
        }
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            return ResUtil.getString(context, "eg_string_tip_email_invalid");
        }
        return null;
    }

    private static String getPasswordErrorTip(Context context, String password) {
        if (TextUtils.isEmpty(password)) {
            return ResUtil.getString(context, "eg_string_tip_password_empty");
        }
        if (password.length() < 6 || password.length() > 20) {
            return ResUtil.getString(context, "eg_string_tip_password_length");
        }
        return null;
    }

    /** Checks an account (e-mail) and password: the first fault's tip, or null. The login screen calls it. */
    public static String getRegisterErrorTip(Context context, String account, String password) {
        String tip = getEmailErrorTip(context, account);
        return tip != null ? tip : getPasswordErrorTip(context, password);
    }

    /** The same check as getRegisterErrorTip; the register and bind screens call it. */
    public static String getLoginErrorTip(Context context, String account, String password) {
        return getRegisterErrorTip(context, account, password);
    }

    public static String getPasswordConfirmError(Context context, String password, String confirm) {
        String tip = getPasswordErrorTip(context, password);
        if (tip != null) {
            return tip;
        }
        if (!password.equals(confirm)) {
            return ResUtil.getString(context, "eg_string_tip_password_not_same");
        }
        return null;
    }

    // ---------------------------- app / locale ----------------------------

    public static String getVersion() {
        return Constants.SDK_VERSION;
    }

    /** The locale as language-COUNTRY, e.g. "zh-CN" or "ko-KR". */
    public static String getLocaleTag(Context context) {
        Locale locale = appContext(context) == null ? Locale.getDefault()
                : appContext(context).getResources().getConfiguration().getLocales().get(0);
        if (TextUtils.isEmpty(locale.getCountry())) {
            return locale.getLanguage();
        }
        return locale.getLanguage() + "-" + locale.getCountry();
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isPlayStoreInstalled(Context context) {
        return isAppInstalled(context, Constants.PKG_PLAY_STORE);
    }

    public static boolean isTstoreInstalled(Context context) {
        return isAppInstalled(context, Constants.PKG_ONE_STORE);
    }

    public static boolean isBazaarInstalled(Context context) {
        return isAppInstalled(context, Constants.PKG_BAZAAR);
    }

    public static boolean isWhatsAppInstalled(Context context) {
        return isAppInstalled(context, Constants.PKG_WHATSAPP);
    }

    public static boolean isFacebookInstalled(Context context) {
        return isAppInstalled(context, Constants.PKG_FACEBOOK);
    }

    // ---------------------------- urls ----------------------------

    /**
     * The common query of the portal pages: app, channel, platform, language and device;
     * "yes" adds the saved user (uid and token). Signed like the API calls.
     */
    public static HashMap<String, String> buildPayParams(String withUser, Context context) {
        SdkImpl sdk = SdkImpl.getInstance();
        context = appContext(context);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("app_id", sdk.getAppId());
        params.put("app_channel", sdk.channelId);
        params.put("client_plat", "android");
        params.put("lang", getLocaleTag(context));
        String deviceId = getAdvertiseIdOrFetch(sdk.getActivity());
        if (!NO_DEVICE_ID.equals(deviceId)) {
            params.put("device_id", deviceId);
        }
        if ("yes".equals(withUser) && context != null) {
            params.put("uid", AccountStore.getLongUid(context));
            params.put("access_token", AccountStore.getTokenId(context));
        }
        params.put("sign", buildSignedQuery(params));
        return params;
    }

    /** The host of a URL ("" when it has none). */
    public static String extractHost(String url) {
        String host = url == null ? null : Uri.parse(url).getHost();
        return host == null ? "" : host;
    }

    /** True for pages of the SDK's own web portal. */
    public static boolean isInternalUrl(String url) {
        String host = extractHost(url);
        for (String h : Constants.PORTAL_HOSTS) {
            if (host.equals(h) || host.endsWith("." + h)) {
                return true;
            }
        }
        return false;
    }

    /** The query parameters of a URL, or null when it has none. */
    public static Map<String, String> parseUrlParams(String url) {
        if (url == null || url.indexOf('?') < 0) {
            return null;
        }
        Uri uri = Uri.parse(url);
        Map<String, String> params = new HashMap<String, String>();
        for (String name : uri.getQueryParameterNames()) {
            params.put(name, uri.getQueryParameter(name));
        }
        return params;
    }
}
