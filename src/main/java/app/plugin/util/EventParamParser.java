/*
 * Turns a flat JSON object string into event parameters. The result is either a Map with the
 * currency key renamed, or a Bundle that keeps only string and double values.
 */
package app.plugin.util;

import android.os.Bundle;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Converts JSON text into a Map or a {@link android.os.Bundle}.
 */
public class EventParamParser {

    public static Map<String, Object> parseToMap(String textResult) {
        if (TextUtils.isEmpty(textResult)) return null;
        Map<String, Object> map = new HashMap<>();
        try {
            JSONObject payload = new JSONObject(textResult);
            String key;
            Iterator<String> iterator = payload.keys();
            while (iterator != null && iterator.hasNext()) {
                key = iterator.next();
                // Only the currency key is renamed: currency USD with value 1.5 becomes
                // af_currency USD and value 1.5.
                if (key.equals("currency")) {
                    map.put("af_currency", payload.get("currency"));
                } else {
                    // Values keep their org.json types, so a nested object stays a JSONObject and
                    // a JSON null becomes JSONObject.NULL.
                    map.put(key, payload.get(key));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returns null for empty input, but an empty map when the text does not parse as a JSON
        // object.
        return map;
    }

    public static Bundle parseToBundle(String textResult) {
        if (TextUtils.isEmpty(textResult)) return null;
        Bundle bundle = new Bundle();
        try {
            JSONObject payload = new JSONObject(textResult);
            String key;
            Iterator<String> iterator = payload.keys();
            while (iterator != null && iterator.hasNext()) {
                key = iterator.next();
                Object value = payload.get(key);
                // Other value types are dropped: from price 9.99, qty 2 and sku "a", only price
                // and sku reach the bundle, because org.json reads 2 as an Integer.
                if (value instanceof String) {
                    bundle.putString(key, (String) value);
                } else if (value instanceof Double) {
                    bundle.putDouble(key, (Double) value);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // As with parseToMap, text that fails to parse gives an empty bundle rather than null.
        return bundle;
    }
}
