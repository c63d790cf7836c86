/*
 * Turns server response strings into result objects or into stored settings. Most parsers first
 * return early on an empty body or on the literal "Disconnet", which they mark as a network
 * failure (setNetworkError or code -200). They then read the numeric "code" field and in most
 * cases read "result" only when the code is 0. Parsers returning ApiResult put the single useful
 * value, or the server's "reason", in message. parseGoogleKey, parseConfig, parseAndroidId and
 * parseAdConfig also write what they find into AccountStore, while buildAdvertiseJson goes the
 * other way, turning a Batch and an ad-point map back into JSON text.
 */
package app.eg.util;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.data.Batch;
import app.data.TokenInfo;
import app.data.Session;
import app.eg.config.AccountStore;
import app.eg.config.NetAccountManager;
import impl.SdkFacade;

public class JsonParser {
    /**
     * Log tag shared by the SdkUtil.log calls and by the Log.e calls in parseAdConfig.
     */
    private static String TAG = "EGParserJson";


    /**
     * Parses s as a decimal int and returns defVal for anything Integer.parseInt rejects,
     * including null, blanks or overflow: "7" gives 7, while "7a" or "99999999999" with defVal -1
     * give -1. The parsers that read code as a string go through it, so a non-numeric code becomes
     * -1.
     */
    public static int parseIntOr(String s, int defVal) {
        int ret = defVal;
        try {
            ret = Integer.parseInt(s);
        } catch (Exception e) {

        }

        return ret;
    }

    /**
     * Returns an ApiResult whose message holds one field from result on success, or the server's
     * reason otherwise; empty input becomes a server error and "Disconnet" a network error before
     * any JSON is read.
     */
    public static NetAccountManager.ApiResult parseResultInfo(String data) {
        NetAccountManager.ApiResult result = new NetAccountManager.ApiResult();

        if (TextUtils.isEmpty(data)) {
            result.setServerError();
            return result;
        }

        if ("Disconnet".equals(data)) {
            result.setNetworkError();
            return result;
        }

        try {
            JSONObject json = new JSONObject(data);
            result.code = parseIntOr(json.getString("code"), -1);
            // The optional keys are checked in a fixed order and each hit overwrites message, so
            // the last present one wins: a result with price "9" and audit "1" yields message "1".
            // If none is present, message keeps its initial value.
            if (result.code == 0) {
                JSONObject innerJson = json.getJSONObject("result");
                if (innerJson.has("sgPoint")) {
                    result.message = innerJson.getString("sgPoint");
                }
                if (innerJson.has("price")) {
                    result.message = innerJson.getString("price");
                }
                if (innerJson.has("relate_type")) {
                    result.message = innerJson.getString("relate_type");
                }

                if (innerJson.has("audit")) {
                    result.message = innerJson.getString("audit");
                }

                if (innerJson.has("new_message_number")) {
                    result.message = innerJson.getString("new_message_number");
                }

                if (innerJson.has("noticeInfo")) {
                    result.message = innerJson.getString("noticeInfo");
                }
            } else {
                // A failed response without a reason field throws here and ends in the catch,
                // which turns the result into a server error.
                String reason = json.getString("reason");
                result.message = reason;
            }
        } catch (Exception e) {
            // Covers malformed JSON and any missing required field, so callers see a server error
            // rather than an exception.
            result.setServerError();
        }

        return result;

    }

    /**
     * Copies result.uid into message on success; unlike parseResultInfo, a missing result or uid
     * is not an error and leaves message unset with code 0.
     */
    public static NetAccountManager.ApiResult parseUid(String data) {
        NetAccountManager.ApiResult result = new NetAccountManager.ApiResult();
        if (TextUtils.isEmpty(data)) {
            result.setServerError();
            return result;
        }

        if ("Disconnet".equals(data)) {
            result.setNetworkError();
            return result;
        }

        try {
            JSONObject json = new JSONObject(data);
            result.code = parseIntOr(json.getString("code"), -1);
            if (result.code == 0) {
                if (json.has("result")) {
                    JSONObject rsltJo = json.getJSONObject("result");
                    if (rsltJo.has("uid")) {
                        result.message = rsltJo.getString("uid");
                    }
                }
            } else {
                String reason = json.getString("reason");
                result.message = reason;
            }
        } catch (Exception e) {
            result.setServerError();
        }

        return result;
    }

    /**
     * Builds a LoginInfo from a login response: errorCode is -1 for empty input or a non-numeric
     * code, -200 for "Disconnet", otherwise the server's code.
     */
    public static SdkFacade.LoginInfo parseUserInfo(String data) {
        SdkFacade.LoginInfo info = new SdkFacade.LoginInfo();

        // reset runs before the checks, so early returns hand back a reset object with only
        // errorCode set.
        info.reset();
        if (TextUtils.isEmpty(data)) {
            info.errorCode = -1;
            return info;
        }

        if ("Disconnet".equals(data)) {
            info.errorCode = -200;
            return info;
        }

        try {
            JSONObject json = new JSONObject(data);
            String code = json.getString("code");

            info.errorCode = parseIntOr(code, -1);
            if (info.errorCode == 0) {
                // Every userinfo field read below is required; a missing one throws and the catch
                // resets the whole object.
                JSONObject resuObject = json.getJSONObject("result");
                JSONObject jObject = resuObject.getJSONObject("userinfo");
                String isBindEmail = jObject.getString("isBindEmail");
                String isBindPhone = jObject.getString("isBindPhone");
                String isBindEgAccount = jObject.getString("isBindEgAccount");
                String shortUid = jObject.getString("shortUid");
                String uid = jObject.getString("uid");
                String name = jObject.getString("username");
                String sessionId = jObject.getString("accessToken");
                // Fields are copied only when shortUid is non-empty, so an empty shortUid leaves
                // errorCode 0 with no user data; the short uid, not the full uid, goes into token.
                if (shortUid != null && shortUid.length() > 0) {
                    if (name != null && name.length() > 0) {
                        // An empty username leaves name as reset left it.
                        info.name = name;
                    }
                    info.userId = uid;
                    info.token = shortUid;
                    info.sessionId = sessionId;

                    boolean isPhoneBind = isBindPhone != null && isBindPhone.contentEquals("1");
                    boolean isEmailBind = isBindEmail != null && isBindEmail.contentEquals("1");
                    // loggedIn is true only when isBindEgAccount is exactly "1"; values like
                    // "true" or "01" count as false.
                    info.loggedIn = isBindEgAccount != null && isBindEgAccount.contentEquals("1");
                }
            }
        } catch (Exception e) {
            // Drops any fields filled before the failure, so callers never get a half-copied user.
            info.reset();
        }

        return info;
    }

    /**
     * txt must be non-null because equals is called on it; for any non-null input the result is
     * true exactly when txt is not empty.
     */
    public static boolean isValid(String txt) {
        return (!txt.equals("") && !txt.equals(null));
    }

    /**
     * Builds a Batch from an ads response, storing the raw ads array as items and each ad's id as
     * a tag. Empty input returns a fresh Batch with no code set; "Disconnet" sets code -200.
     */
    public static Batch parseAdInfo(String json) {
        Batch mAdvInfo = new Batch();

        if (TextUtils.isEmpty(json)) {
            return mAdvInfo;
        }

        if ("Disconnet".equals(json)) {
            mAdvInfo.setCode(-200);
            return mAdvInfo;
        }

        List<String> tags = new ArrayList<String>();
        mAdvInfo.clearItems();

        try {
            JSONObject jsonObject = new JSONObject(json);
            // The code is stored before result is read and is not checked, so a non-zero code with
            // no result still records that code and then clears items in the catch.
            mAdvInfo.setCode(parseIntOr(jsonObject.getString("code"), -1));


            JSONObject jsonResult = jsonObject.getJSONObject("result");
            JSONArray jsonAds = jsonResult.getJSONArray("ads");

            // The whole array is stored before ids are read; if any entry lacks an id, the catch
            // clears the items and setTags is never reached.
            mAdvInfo.setItems(jsonAds);
            for (int i = 0; i < jsonAds.length(); i++) {
                JSONObject jsonItem;

                jsonItem = jsonAds.getJSONObject(i);
                String adId = jsonItem.getString("id");
                tags.add(adId);
            }

            mAdvInfo.setTags(tags);


        } catch (JSONException e) {
            e.printStackTrace();
            mAdvInfo.clearItems();
        }

        return mAdvInfo;
    }

    /**
     * Reads the access_token object into a TokenInfo. The code comes from getInt rather than
     * parseIntOr, so a code getInt can't read throws and the catch resets the info.
     */
    public static TokenInfo parseAccessToken(String data) {
        TokenInfo info = new TokenInfo();

        if (TextUtils.isEmpty(data)) {
            return info;
        }

        if ("Disconnet".equals(data)) {
            info.setCode(-200);
            return info;
        }

        try {
            JSONObject json = new JSONObject(data);
            int code = json.getInt("code");
            info.setCode(code);
            if (code == 0) {
                JSONObject jsonObject = json.getJSONObject("result");
                JSONObject token = jsonObject.getJSONObject("access_token");
                String expireTime = token.getString("expireTime");
                String id = token.getString("id");
                String uid = token.getString("uid");
                String deviceId = token.getString("deviceId");
                String createTime = token.getString("createTime");
                // newUser is optional; when it is absent, the TokenInfo keeps its default.
                if (token.has("newUser")) {
                    info.setNewUser(token.getBoolean("newUser"));
                }

                info.setTokenId(id);
                // createTime and expireTime arrive as strings holding numbers, and expireTime
                // becomes the timestamp. Long.parseLong throws NumberFormatException, which the
                // JSONException catch below does not cover, so a non-numeric time reaches the
                // caller.
                info.setCreateTime(Long.parseLong(createTime));
                info.setTimestamp(Long.parseLong(expireTime));
                info.setDeviceId(deviceId);
                info.setUid(uid);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // reset undoes setters already called, including setCode, before the info is returned.
            info.reset();
            SdkUtil.log(TAG, "get token fail...");
        }

        return info;
    }

    /**
     * Reads a profile response into LoginInfo, with cpUid going into token and uid into userId.
     * Empty input returns the reset object without touching errorCode, while "Disconnet" sets
     * -200.
     */
    public static SdkFacade.LoginInfo parseUserProfile(String data) {
        SdkFacade.LoginInfo info = new SdkFacade.LoginInfo();

        info.reset();
        if (TextUtils.isEmpty(data)) {
            return info;
        }

        if ("Disconnet".equals(data)) {
            info.errorCode = -200;
            return info;
        }

        try {
            JSONObject json = new JSONObject(data);
            String code = json.getString("code");

            info.errorCode = parseIntOr(code, -1);
            if (info.errorCode == 0) {
                JSONObject myJsonObject = json.getJSONObject("result");
                JSONObject userInfo = myJsonObject.getJSONObject("userinfo");

                String cpUid = userInfo.getString("cpUid");
                String uid = userInfo.getString("uid");
                String showName = null;
                // showName is optional and leaves name null when missing; cpUid and uid are
                // required, and a missing one resets everything in the catch.
                if (userInfo.has("showName"))
                    showName = userInfo.getString("showName");
                else
                    showName = null;
                info.userId = uid;
                info.token = cpUid;
                info.name = showName;
            }
        } catch (Exception e) {
            info.reset();
        }

        return info;
    }

    /**
     * Reads price and sgPoint into a Session, using setToken for price and setNonce for sgPoint.
     * State is -1 for empty input or any parse failure and -200 for "Disconnet".
     */
    public static Session parsePriceInfo(String data) {
        Session info = new Session();

        String sgPoint, price;

        if (TextUtils.isEmpty(data)) {
            info.setState(-1);
            return info;
        }

        if ("Disconnet".equals(data)) {
            info.setState(-200);
            return info;
        }

        try {
            JSONObject json = new JSONObject(data);
            info.setState(parseIntOr(json.getString("code"), -1));

            // result is read whatever the code is, so a failure response that still carries result
            // fills price and sgPoint too; both keys are optional.
            if (json.has("result")) {
                JSONObject result = json.getJSONObject("result");
                if (result.has("price")) {
                    price = result.getString("price");
                    info.setToken(price);
                }

                if (result.has("sgPoint")) {
                    sgPoint = result.getString("sgPoint");
                    info.setNonce(sgPoint);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
            info.setState(-1);
        } catch (Exception e) {
            e.printStackTrace();
            info.setState(-1);
        }

        return info;
    }

    /**
     * On code 0, message carries result.orderId, otherwise the server's reason; a missing orderId
     * or reason makes the result a server error.
     */
    public static NetAccountManager.ApiResult parseOrderId(String data) {
        NetAccountManager.ApiResult result = new NetAccountManager.ApiResult();
        if (TextUtils.isEmpty(data)) {
            result.setServerError();
            return result;
        }

        if ("Disconnet".equals(data)) {
            result.setNetworkError();
            return result;
        }

        try {
            JSONObject json = new JSONObject(data);
            result.code = parseIntOr(json.getString("code"), -1);
            if (result.code == 0) {
                JSONObject resuObject = json.getJSONObject("result");
                String orderId = resuObject.getString("orderId");

                result.message = orderId;

            } else {
                String reason = json.getString("reason");
                result.message = reason;
            }
        } catch (Exception e) {
            result.setServerError();
        }

        return result;
    }

    /**
     * Stores result.key in AccountStore on success and shows a dialog on failure: code 3002 uses
     * the eg_new_get_googlekey_no_app_tips resource text, and any other code uses ErrorUtil's
     * message for it.
     */
    public static void parseGoogleKey(String data, Activity activity) {

        // There is no empty or "Disconnet" check; such input fails in the JSONObject constructor
        // and is only logged.
        try {
            JSONObject json = new JSONObject(data);
            // Integer.valueOf throws on a non-numeric code, and that too is only logged.
            int code = Integer.valueOf(json.getString("code"));
            if (code == 0) {
                String googleKey = json.getJSONObject("result").getString("key");
                // An empty key is ignored, so a previously stored key is kept.
                if (!TextUtils.isEmpty(googleKey)) {
                    AccountStore.setGoogleKey(activity, googleKey);
                }
            } else if (code == 3002) {
                DialogUtil.showMessage(activity, ResUtil.getString(activity, "eg_new_get_googlekey_no_app_tips"));
            } else {
                DialogUtil.showMessage(activity, ErrorUtil.getMessage(activity, code));
            }

        } catch (Exception e) {
            e.printStackTrace();
            SdkUtil.log(TAG, "google key get fail");
        }


    }

    /**
     * Copies result.paramInfoList into AccountStore config values, one per paramKey.
     */
    public static void parseConfig(String data, Activity activity) {
        int code = -1;

        try {
            JSONObject json = new JSONObject(data);
            code = json.getInt("code");
            // A non-zero code is only logged, and stored config stays as it was.
            if (code != 0) {
                SdkUtil.log(TAG, "parseCfg code " + code);
                return;
            }

            JSONObject resuObject = json.getJSONObject("result");

            JSONArray pairs = resuObject.getJSONArray("paramInfoList");
            if (pairs != null && pairs.length() > 0) {
                int n = pairs.length();
                // Any exception mid-loop, such as a missing field or a bad escape, ends parsing
                // silently; pairs stored before it remain.
                for (int i = 0; i < n; ++i) {
                    JSONObject kv = pairs.getJSONObject(i);
                    String k = kv.getString("paramKey");
                    // Values are URL-decoded as UTF-8, so "a%20b" and "a+b" are both stored as "a
                    // b".
                    String v = URLDecoder.decode(kv.getString("paramValue"), "UTF-8");

                    // Pairs with an empty key or an empty decoded value are skipped; the others
                    // are written in list order.
                    if (k != null && v != null && k.length() > 0 && v.length() > 0) {
                        AccountStore.setCfgValue(activity, k, v);
                    }
                }
            } else {
                SdkUtil.log(TAG, "parseCfg pairs null");
            }
        } catch (Exception e) {

        }
    }

    public static String buildAdvertiseJson(Batch advInfo, Map<String, String> adPointMap) {
        JSONArray jArray = new JSONArray();
        jArray.put(advInfo.getItems());

        SdkUtil.log(TAG, "advInfo.getJsonArray()..." + advInfo.getItems());
        JSONArray jArray2 = new JSONArray();
        Set<String> keys = adPointMap.keySet();
        for (String key : keys) {
            if (key.equals("anno")) {
                continue;
            }
            jArray2.put(key);
        }
        jArray.put(jArray2);
        SdkUtil.log(TAG, "jsonForm..." + jArray.toString());
        return jArray.toString();
    }


    /**
     * On code 0, a non-empty result.android_id is saved through AccountStore and returned in
     * message, while an empty one leaves both untouched. Other codes are logged and return the
     * reason.
     */
    public static NetAccountManager.ApiResult parseAndroidId(String data, Context context) {
        NetAccountManager.ApiResult result = new NetAccountManager.ApiResult();

        if (TextUtils.isEmpty(data)) {
            result.setServerError();
            return result;
        }

        if ("Disconnet".equals(data)) {
            result.setNetworkError();
            return result;
        }

        try {
            JSONObject json = new JSONObject(data);
            String code = json.getString("code");
            result.code = parseIntOr(code, -1);
            if (result.code == 0) {
                JSONObject innerJson = json.getJSONObject("result");

                String android_id = innerJson.getString("android_id");
                if (android_id != null && android_id.length() > 0) {
                    AccountStore.setAndroidId(context, android_id);
                    result.message = android_id;
                }
            } else {
                SdkUtil.log(TAG, "get andoid code " + code);
                String reason = json.getString("reason");
                result.message = reason;
            }

        } catch (Exception e) {
            result.setServerError();
        }

        return result;
    }

    /**
     * Saves the ad config from a response into AccountStore; on empty input, "Disconnet" or a
     * non-zero code, it logs and returns without changes.
     */
    public static void parseAdConfig(Context context, String data) {
        if (TextUtils.isEmpty(data)) {
            Log.e(TAG, "parseAdConfigJson: can ad config is null,please check the server");
            return;
        }

        if ("Disconnet".equals(data)) {
            Log.e(TAG, "parseAdConfigJson: No network,can not get ad config");
            return;
        }

        JSONObject json = null;
        try {
            json = new JSONObject(data);
            int code = json.getInt("code");
            if (code != 0) {
                Log.e(TAG, "parseAdConfigJson: can not get the ad config,the reason" + code);
                return;
            }

            JSONObject result = json.getJSONObject("result");
            // errorMessage is stored before adConfig is read, so it persists even when a missing
            // adConfig later throws.
            AccountStore.setAdmobValue(context, "ad_error_msg", result.getString("errorMessage"));

            JSONObject adConfig = result.getJSONObject("adConfig");

            // Each of screen, excitation and banner is optional. Within one, the value under key
            // "1" is stored as the matching success interval and the value under "2" as the failed
            // interval, both as longs. Absent sections or keys keep earlier stored values.
            if (adConfig.has("screen")) {
                JSONObject screen = adConfig.getJSONObject("screen");
                if (screen.has("1")) {
                    // getLong throws if the value can't be read as a number, which abandons the
                    // remaining sections but keeps those already stored.
                    long screenSuccessInterval = screen.getLong("1");
                    AccountStore.setAdmobLong(context, "ad_interisital_success_intervar", screenSuccessInterval);
                }
                if (screen.has("2")) {
                    long screenFailedInterval = screen.getLong("2");
                    AccountStore.setAdmobLong(context, "ad_interisital_failed_intervar", screenFailedInterval);
                }
            }

            if (adConfig.has("excitation")) {
                JSONObject excitation = adConfig.getJSONObject("excitation");
                if (excitation.has("1")) {
                    long excitationSuccessInterval = excitation.getLong("1");
                    AccountStore.setAdmobLong(context, "ad_reward_success_intervar", excitationSuccessInterval);
                }
                if (excitation.has("2")) {
                    long excitationFailedInterval = excitation.getLong("2");
                    AccountStore.setAdmobLong(context, "ad_reward_failed_intervar", excitationFailedInterval);
                }
            }
            if (adConfig.has("banner")) {
                JSONObject banner = adConfig.getJSONObject("banner");
                if (banner.has("1")) {
                    long bannerSuccessInterval = banner.getLong("1");
                    AccountStore.setAdmobLong(context, "ad_banner_success_intervar", bannerSuccessInterval);
                }
                if (banner.has("2")) {
                    long bannerFailedInterval = banner.getLong("2");
                    AccountStore.setAdmobLong(context, "ad_banner_failed_intervar", bannerFailedInterval);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(TAG, "parseAdConfigJson: can not get the ad config because of the parse exception");
            return;
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "parseAdConfigJson: can not get the ad config because of the parse exception");
            return;
        }
    }
}
