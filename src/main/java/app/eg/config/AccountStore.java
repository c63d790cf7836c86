/*
 * Persists SDK account, session and configuration values. Account and session fields go through
 * writeValue and readString to StorageUtils under one directory pair and file name. Per-slot
 * values are keyed by appending an index to the key. Guest counts, order id, advertising ids,
 * config and ad values go through PrefUtils, each in its own named preference file. Flags are
 * stored as the strings 1 and 0 and read back through readInt, which falls back to a default when
 * nothing is stored.
 */
package app.eg.config;

import android.content.Context;

import app.eg.util.PrefUtils;
import app.eg.util.SdkUtil;
import app.eg.util.StorageUtils;

import java.util.Map;

public class AccountStore {

    private static String sdkDir = "/com.velberia.sdkxs";
    private static String accDir = "/acc";
    private static String keyAccount = "eg_account";
    private static String keyOldPwd = "eg_oldPwd";
    private static String keyNewPwd = "eg_newPwd";
    private static String keyType = "eg_type";
    private static String keyCursor = "eg_cursor";
    private static String keyTokenId = "tokenid";
    private static String keyTokenExpireTime = "tokenid_expire_time";
    private static String keyLongUid = "long_uid";
    private static String keyLoginOut = "login_out";
    private static String keyAndroidId = "android_id";
    private static String keyLoginType = "login_type";
    private static String keyLoginDirectly = "login_directly";
    private static String keyAdvIdDone = "ef_get_adid_done";
    private static String accFileName = "com.velberia.sdkxs.acc2";

    private static String keyIsFirst = "isfirst";
    private static String cfgFileName = "eg_ol_cfg";
    private static String keyGuestLoginCount = "eg_sdk_count";

    private static String orderIdFileName = "orderId_fileName";
    private static String advIdFileName = "advId_fileName";

    /**
     * Removes what StorageUtils keeps at the directory pair and file name that writeValue and
     * readString use; the PrefUtils files for guest count, config, order id and advertising ids
     * are not touched by this call.
     */
    public static void clear(Context c) {
        StorageUtils.removeString(c, sdkDir, accDir, accFileName);
    }

    /**
     * Returns def when nothing is stored or the stored string is empty, so unset flags read as 0
     * and an unset login type as 2; non-empty text is handed with def to
     * SdkUtil.parseIntOrDefault.
     */
    private static int readInt(Context c, String key, int def) {
        String i = readString(c, key);
        if (i != null && i.length() > 0) {
            return SdkUtil.parseIntOrDefault(i, def);
        }
        return def;
    }

    /**
     * The slot index is appended to the key, so slot 3 is stored under eg_newPwd3; getNewPassword
     * must be given the same index to read it back.
     */
    public static void saveNewPassword(Context c, int i, String s) {
        writeValue(c, keyNewPwd + i, s);
    }

    public static void saveType(Context c, int i, String s) {
        writeValue(c, keyType + i, s);
    }

    private static void writeValue(Context c, String key, String value) {
        StorageUtils.saveString(c, key, value, sdkDir, accDir, accFileName);
    }

    public static String getLongUid(Context c) {
        return readString(c, keyLongUid);
    }

    /**
     * Defaults to 2 when no login type has been written.
     */
    public static int getLoginType(Context c) {
        return readInt(c, keyLoginType, 2);
    }

    /**
     * 读取是否已退出。
     */
    public static boolean isLoggedOut(Context c) {
        // Only a stored 1 counts as logged out; 0, any other number or no value reads as false.
        return readInt(c, keyLoginOut, 0) == 1;
    }

    private static String readString(Context c, String key) {
        return StorageUtils.readString(c, key, sdkDir, accDir, accFileName);
    }

    public static boolean isAdvIdDone(Context c) {
        return readInt(c, keyAdvIdDone, 0) == 1;
    }

    /**
     * Config values come from the eg_ol_cfg preference file; googleKey has no default, so this
     * returns null until setGoogleKey has stored one.
     */
    public static String getGoogleKey(Context c) {
        return getCfgValue(c, "googleKey", null);
    }

    /**
     * Returns no when the thirdpay entry is absent.
     */
    public static String getThirdPay(Context c) {
        return getCfgValue(c, "thirdpay", "no");
    }

    /**
     * Stored under sdk_guest_login_count in a preference file named by keyGuestLoginCount, not in
     * the StorageUtils account storage.
     */
    public static int getGuestLoginCount(Context c) {
        return PrefUtils.getPrefInt(c, "sdk_guest_login_count", 0, keyGuestLoginCount);
    }

    /**
     * Kept as a string with default 3; LoginManager parses it with Integer.valueOf, so a stored
     * value must be numeric.
     */
    public static String getBindTimes(Context c) {
        return getCfgValue(c, "bind_times", "3");
    }

    public static String getOrderId(Context c) {
        return PrefUtils.getPref(c, "orderId", "", orderIdFileName);

    }

    /**
     * Returns every entry of the advertising-id preference file, cast unchecked to String values;
     * WebManager treats each key as an ad id and each value as a timestamp in seconds.
     */
    public static Map<String, String> getAdvIds(Context c) {
        return (Map<String, String>) PrefUtils.getAllPrefs(c, advIdFileName);
    }

    private static void writeInt(Context c, String key, int value) {
        writeValue(c, key, String.valueOf(value));
    }

    public static String getNewPassword(Context c, int i) {
        return readString(c, keyNewPwd + i);
    }

    public static String getType(Context c, int i) {
        return readString(c, keyType + i);
    }

    public static void setCursor(Context c, int cursor) {
        writeInt(c, keyCursor, cursor);
    }

    public static void setLoginType(Context c, int type) {
        writeInt(c, keyLoginType, type);
    }

    public static void setGuestLoginCount(Context c, int count) {
        // The count is stored as text; getGuestLoginCount reads it back through
        // PrefUtils.getPrefInt with default 0.
        PrefUtils.savePref(c, "sdk_guest_login_count", String.valueOf(count), keyGuestLoginCount);
    }

    /**
     * Deletes only the entry keyed by advId from the advertising-id file.
     */
    public static void removeAdvId(Context c, String advId) {
        PrefUtils.removePref(c, advIdFileName, advId);
    }

    public static boolean isLoginDirectly(Context c) {
        return readInt(c, keyLoginDirectly, 0) == 1;
    }

    public static void setAccount(Context c, int i, String a) {
        writeValue(c, keyAccount + i, a);
    }

    public static String getAndroidId(Context c) {
        return readString(c, keyAndroidId);
    }

    public static String getTokenId(Context c) {
        return readString(c, keyTokenId);
    }

    public static String getTokenExpireTime(Context c) {
        return readString(c, keyTokenExpireTime);
    }

    /**
     * Writes through PrefUtils with accFileName as the preference file name, a different path from
     * writeValue, which stores through StorageUtils under the SDK directories.
     */
    private static void writeAccountFile(Context c, String key, String value) {
        PrefUtils.savePref(c, key, value, accFileName);
    }

    public static void setOrderId(Context c, String orderId) {
        PrefUtils.savePref(c, "orderId", orderId, orderIdFileName);
    }

    public static String getAccount(Context c, int i) {
        return readString(c, keyAccount + i);
    }

    public static void setOldPassword(Context c, int i, String s) {
        writeValue(c, keyOldPwd + i, s);
    }

    public static void setTokenExpireTime(Context c, String tet) {
        writeValue(c, keyTokenExpireTime, tet);
    }

    public static void setLongUid(Context c, String longUid) {
        writeValue(c, keyLongUid, longUid);
    }

    /**
     * Goes through writeAccountFile, so the value lands in preferences rather than in the storage
     * readString reads.
     */
    public static void setIsFirst(Context c, String isFirst) {
        writeAccountFile(c, keyIsFirst, isFirst);
    }

    public static void setGoogleKey(Context c, String key) {
        setCfgValue(c, "googleKey", key);
    }

    public static void setAndroidId(Context c, String andId) {
        writeValue(c, keyAndroidId, andId);
    }

    public static String getOldPassword(Context c, int i) {
        return readString(c, keyOldPwd + i);
    }

    /**
     * Booleans are stored as 1 or 0 so isAdvIdDone can read them back through readInt.
     */
    public static void setAdvIdDone(Context c, boolean done) {
        writeInt(c, keyAdvIdDone, done ? 1 : 0);
    }

    /**
     * Admob values go to their own preference file, apart from config and account data;
     * setAdmobLong stores longs there as decimal text.
     */
    public static void setAdmobValue(Context c, String adkey, String value) {
        PrefUtils.savePref(c, adkey, value, "ks_ad_admob_file");
    }

    public static void setLoginOut(Context c, boolean out) {
        writeInt(c, keyLoginOut, out ? 1 : 0);
    }

    public static int getCursor(Context c) {
        return readInt(c, keyCursor, 0);
    }

    public static void setAdvIdValue(Context c, String key, String value) {
        PrefUtils.savePref(c, key, value, advIdFileName);
    }

    public static void setCfgValue(Context c, String key, String value) {
        PrefUtils.savePref(c, key, value, cfgFileName);
    }

    public static void setTokenId(Context c, String token) {
        writeValue(c, keyTokenId, token);
    }

    public static void setAdmobLong(Context c, String adkey, long value) {
        PrefUtils.savePref(c, adkey, String.valueOf(value), "ks_ad_admob_file");
    }

    public static void setLoginDirectly(Context c, boolean direct) {
        writeInt(c, keyLoginDirectly, direct ? 1 : 0);
    }

    /**
     * Swaps in the application context when c is non-null; a null c is passed on as null to
     * PrefUtils.getPref.
     */
    public static String getCfgValue(Context c, String key, String def) {
        Context appc = c != null ? c.getApplicationContext() : c;
        return PrefUtils.getPref(appc, key, def, cfgFileName);
    }
}
