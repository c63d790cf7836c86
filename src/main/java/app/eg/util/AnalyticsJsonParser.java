/*
 * Converts JSON text sent by the game into RoleInfo, PaymentInfo and EventData objects for
 * analytics. Each parse method builds a JSONObject, copies the named keys through the shared
 * helpers optString and optMap, and returns the filled object. Each method catches every exception
 * on its own and logs it under TAG, so one bad string never stops the caller.
 */
package app.eg.util;

import android.util.Log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

import sdk.analytics.data.client.api.EventData;
import sdk.analytics.data.client.api.PaymentInfo;
import sdk.analytics.data.client.api.RoleInfo;

/**
 * Reads the game's role, payment and event JSON into the analytics data classes. The keys are the
 * classes' field names; missing keys stay null (money 0). Invalid JSON gives null.
 */
public class AnalyticsJsonParser {
    /**
     * Log tag shared by the three parse methods.
     */
    private static String TAG = "EGParserJson2";

    public static RoleInfo parseRole(String json) {
        try {
            JSONObject obj = new JSONObject(json);
            RoleInfo role = new RoleInfo();
            role.setRoleId(optString(obj, "roleId"));
            role.setRoleName(optString(obj, "roleName"));
            role.setRoleType(optString(obj, "roleType"));
            role.setZone(optString(obj, "zone"));
            role.setZoneName(optString(obj, "zoneName"));
            role.setServer(optString(obj, "server"));
            role.setServerName(optString(obj, "serverName"));
            role.setRoleLevel(optString(obj, "roleLevel"));
            role.setRoleVipLevel(optString(obj, "roleVipLevel"));
            role.setGender(optString(obj, "gender"));
            role.setPartyName(optString(obj, "partyName"));
            // ext is an optional nested object of extra text pairs; see optMap.
            role.setExt(optMap(obj, "ext"));
            return role;
        } catch (Exception e) {
            Log.e(TAG, "parseRole: " + e.getMessage());
            return null;
        }
    }

    public static PaymentInfo parsePayment(String json) {
        try {
            JSONObject obj = new JSONObject(json);
            PaymentInfo payment = new PaymentInfo();
            payment.setCurrency(optString(obj, "currency"));
            // optDouble also reads a numeric string, so "money":"9.99" gives 9.99, while
            // "money":"abc" or a missing key gives 0.
            payment.setMoney(obj.optDouble("money", 0));
            payment.setGameTradeNo(optString(obj, "gameTradeNo"));
            payment.setExt(optMap(obj, "ext"));
            return payment;
        } catch (Exception e) {
            Log.e(TAG, "parsePayment: " + e.getMessage());
            return null;
        }
    }

    public static EventData parseEvent(String json) {
        try {
            JSONObject obj = new JSONObject(json);
            EventData event = new EventData();
            event.setEventId(optString(obj, "eventId"));
            event.setEventDesc(optString(obj, "eventDesc"));
            // The raw value is kept as whatever JSON type it has, such as a number, a string or a
            // nested object. An absent key or an explicit JSON null gives null rather than
            // JSONObject.NULL.
            event.setEventVal(obj.isNull("eventVal") ? null : obj.opt("eventVal"));
            event.setEventBody(optString(obj, "eventBody"));
            return event;
        } catch (Exception e) {
            Log.e(TAG, "parseEvent: " + e.getMessage());
            return null;
        }
    }

    private static String optString(JSONObject obj, String key) {
        // isNull is true both for a missing key and for a JSON null, so both give null instead of
        // an empty string. Other values are turned into text, so "roleLevel": 12 becomes "12".
        return obj.isNull(key) ? null : obj.optString(key);
    }

    private static Map<String, String> optMap(JSONObject obj, String key) {
        // A key that holds a string or an array instead of an object also gives null.
        JSONObject ext = obj.optJSONObject(key);
        if (ext == null) {
            return null;
        }
        // A HashMap, so the key order of ext is not kept.
        Map<String, String> map = new HashMap<String, String>();
        Iterator<String> keys = ext.keys();
        while (keys.hasNext()) {
            String k = keys.next();
            // Each value becomes text, so a number 5 gives "5" and a nested object gives its JSON
            // text.
            map.put(k, ext.optString(k));
        }
        return map;
    }
}
