/* Stand-in for the SDK maker's backend, part three (see Backend): the BI collection endpoint
 * POST /bisdk/batchpush?appId=..&crypto=1&platform=android&sign=.. and the report strategy URL. The key is
 * md5 hex of appId + "APP_SECRET_PLACEHOLDER"; the sign (HmacSHA256 hex over the posted bytes) is checked, the
 * body decrypted (AES/ECB/PKCS5, the key's first 16 bytes) and the batch {head, content[...]} kept. */
package com.evrivel.ue4.host;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class BackendBi {

    static final List<String> batches = new ArrayList<>();
    static final List<String> messages = new ArrayList<>();
    static int failNext;
    static String exclude;

    private BackendBi() {
    }

    static void reset() {
        batches.clear();
        messages.clear();
        failNext = 0;
        exclude = null;
    }

    // ---- what tests set and read

    /** Every message received (each element of a batch's content), as JSON text, in arrival order. */
    public static List<String> messages() {
        synchronized (Backend.class) {
            return new ArrayList<>(messages);
        }
    }

    /** Every decrypted batch, {head, content}, as JSON text. */
    public static List<String> batches() {
        synchronized (Backend.class) {
            return new ArrayList<>(batches);
        }
    }

    /** The next n posts answer 500. */
    public static void failNext(int n) {
        synchronized (Backend.class) {
            failNext = n;
        }
    }

    /** The strategy's exclude list: msgTypes, or custom.event.<eventId>; no argument for none. */
    public static void setExclude(String... types) {
        synchronized (Backend.class) {
            exclude = types.length == 0 ? null : String.join(",", types);
        }
    }

    // ---- the endpoints (called under Backend's lock)

    static Object handle(String path, Map<String, String> p, byte[] body) throws JSONException {
        if (path.equals("/strategy/service/config.do")) {
            return exclude == null ? new JSONObject() : new JSONObject().put("exclude", exclude);
        }
        if (!path.equals("/bisdk/batchpush")) {
            return 404;
        }
        if (failNext > 0) {
            failNext--;
            return 500;
        }
        String key = Backend.md5(p.get("appId") + "APP_SECRET_PLACEHOLDER").toLowerCase();
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            StringBuilder sign = new StringBuilder();
            for (byte b : mac.doFinal(body)) sign.append(String.format("%02x", b & 0xff));
            if (!sign.toString().equals(p.get("sign")) || !"1".equals(p.get("crypto"))) {
                return 403;
            }
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            byte[] aesKey = Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), 16);
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(aesKey, "AES"));
            String batch = new String(cipher.doFinal(body), StandardCharsets.UTF_8);
            JSONArray content = new JSONObject(batch).getJSONArray("content");
            batches.add(batch);
            for (int i = 0; i < content.length(); i++) {
                messages.add(content.getJSONObject(i).toString());
            }
            return new JSONObject().put("code", 0);
        } catch (Exception e) {
            return 400;
        }
    }
}
