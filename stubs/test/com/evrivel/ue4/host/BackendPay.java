/* Stand-in for the SDK maker's backend, part two (see Backend): config params, store keys, prices, EG points,
 * orders and their verification, adverts and ad config. A store purchase is verified only from the store
 * stand-ins' own signed data (StoreBilling) or paid marks (OneStore's app.security.h), i.e. only when a
 * test's own call marked it paid; what can't be verified gets a non-200 status with an empty body. */
package com.evrivel.ue4.host;

import com.android.vending.billing.StoreBilling;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class BackendPay {

    static final Map<String, String> params = new LinkedHashMap<>();
    static final Set<String> removedKeys = new HashSet<>();
    static final Map<String, String> prices = new HashMap<>();
    static final Map<String, Integer> points = new HashMap<>();
    /** order id -> order_type, goods_id, uid, role_id, server_id, status ("created" or "paid") */
    public static final Map<String, Map<String, String>> orders = new LinkedHashMap<>();
    static String ads = "[]";
    static JSONObject adConfig = new JSONObject(), adSources = new JSONObject();
    private static int nextOrder;

    private BackendPay() {
    }

    static void reset() {
        params.clear();
        removedKeys.clear();
        prices.clear();
        points.clear();
        orders.clear();
        ads = "[]";
        adConfig = new JSONObject();
        adSources = new JSONObject();
    }

    // ---- what tests set and read (config, keys, prices, points, orders; the ads setters are on Backend)

    /** A config param (thirdpay, bind_times, is_show_bind, ...). */
    public static void setParam(String key, String value) {
        synchronized (Backend.class) {
            params.put(key, value);
        }
    }

    /** kind "google_key", "onestore_key" or "cafebazaar_key": that key fetch answers 3002 (no app). */
    public static void removeStoreKey(String kind) {
        synchronized (Backend.class) {
            removedKeys.add(kind);
        }
    }

    /** The goods' price, a decimal string (an EG-point purchase takes price x 100 points). */
    public static void setPrice(String goodsId, String price) {
        synchronized (Backend.class) {
            prices.put(goodsId, price);
        }
    }

    public static void setPoints(String uid, int n) {
        synchronized (Backend.class) {
            points.put(uid, n);
        }
    }

    public static int points(String uid) {
        synchronized (Backend.class) {
            Integer n = points.get(uid);
            return n == null ? 0 : n;
        }
    }

    /** "created", "paid", or null for an unknown order. */
    public static String orderStatus(String orderId) {
        synchronized (Backend.class) {
            Map<String, String> order = orders.get(orderId);
            return order == null ? null : order.get("status");
        }
    }

    public static String lastOrderId() {
        synchronized (Backend.class) {
            String last = null;
            for (String id : orders.keySet()) last = id;
            return last;
        }
    }

    // ---- the endpoints (called under Backend's lock)

    static Object handle(String path, Map<String, String> p) throws JSONException {
        switch (path) {
            case "/pout/info/param/confirm":
                JSONArray list = new JSONArray();
                for (Map.Entry<String, String> e : params.entrySet()) {
                    list.put(new JSONObject().put("paramKey", e.getKey())
                            .put("paramValue", URLEncoder.encode(e.getValue(), StandardCharsets.UTF_8)));
                }
                return Backend.ok(new JSONObject().put("paramInfoList", list));
            case "/pout/info/google_key":
            case "/pout/info/onestore_key":
            case "/pout/info/cafebazaar_key":
                String kind = path.substring("/pout/info/".length());
                if (removedKeys.contains(kind)) return Backend.err(3002, "no such app");
                return Backend.ok(new JSONObject().put("key", StoreBilling.publicKey()));
            case "/pout/info/good/price":
                String price = prices.get(p.get("good_id"));
                if (price == null) return Backend.err(2, "no such goods");
                return Backend.ok(new JSONObject().put("price", price));
            case "/pout/info/sg_pay/pre_data":
                String uid = Backend.loggedIn(p);
                if (uid == null) return Backend.err(-4, "token invalid");
                JSONObject pre = new JSONObject().put("sgPoint", String.valueOf(points(uid)));
                String goods = p.get("good_id");
                if (goods != null && !goods.isEmpty()) {
                    if (!prices.containsKey(goods)) return Backend.err(2, "no such goods");
                    pre.put("price", prices.get(goods));
                }
                return Backend.ok(pre);
            case "/pout/p_order/create":
                uid = Backend.loggedIn(p);
                if (uid == null) return Backend.err(-4, "token invalid");
                if (!prices.containsKey(p.get("goods_id"))) return Backend.err(2, "no such goods");
                String orderId = "EG" + (100000 + ++nextOrder);
                Map<String, String> order = new HashMap<>();
                for (String key : new String[]{"order_type", "goods_id", "role_id", "server_id"}) {
                    order.put(key, p.get(key));
                }
                order.put("uid", uid);
                order.put("status", "created");
                orders.put(orderId, order);
                return Backend.ok(new JSONObject().put("orderId", orderId));
            case "/pout/p_order/purchase_order/sg_pay":
                order = orders.get(p.get("order_id"));
                if (order == null || !order.get("uid").equals(p.get("uid"))) return Backend.err(2, "no such order");
                // The cost is the price times 100, cut to a whole number: price "2.5" costs 250
                // points.
                int cost = (int) (Double.parseDouble(prices.get(order.get("goods_id"))) * 100.0);
                // Paying an order that is already paid takes no more points and still answers ok
                // with the uid.
                if (!"paid".equals(order.get("status"))) {
                    if (points(order.get("uid")) < cost) return Backend.err(2007, "not enough points");
                    points.put(order.get("uid"), points(order.get("uid")) - cost);
                    order.put("status", "paid");
                }
                return Backend.ok(new JSONObject().put("uid", order.get("uid")));
            case "/pout/p_order/google_pay":
                return googlePay(p.get("signed_data"), p.get("google_signature"));
            case "/pout/p_order/cafebazaar_pay":
                return bazaarPay(p.get("order_id"), p.get("purchase_token"));
            case "/pout/p_order/one_store_v5":
                // the OneStore stand-in's own record of a purchase it answered paid
                String mark = "orderId=" + p.get("one_store_order_id") + ", developerPayload=" + p.get("order_id")
                        + "}";
                for (String event : app.security.h.events()) {
                    if (event.startsWith("answer ") && event.contains(" paid ") && event.endsWith(mark)
                            && pay(p.get("order_id"))) {
                        return Backend.ok(new JSONObject().put("orderId", p.get("order_id")));
                    }
                }
                return 500;
            case "/uout/ad/get":
                return Backend.ok(new JSONObject().put("ads", new JSONArray(ads)));
            case "/uout/ad/getAdConfig":
                return Backend.ok(new JSONObject().put("errorMessage", "")
                        .put("adConfig", new JSONObject(adConfig.toString())));
            case "/uout/ad/getAdSourceConfig":
                JSONObject result = new JSONObject();
                if (adSources.length() > 0) result.put("adSourceConfigData", new JSONObject(adSources.toString()));
                return Backend.ok(result);
            default:
                return 404;
        }
    }

    /** Google Play: the store's signature over the data must verify, and its payload must name an order of ours. */
    private static Object googlePay(String signedData, String signature) throws JSONException {
        try {
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.getDecoder().decode(StoreBilling.publicKey())));
            Signature check = Signature.getInstance("SHA512withRSA");
            check.initVerify(key);
            check.update(signedData.getBytes(StandardCharsets.UTF_8));
            if (!check.verify(Base64.getDecoder().decode(signature))) return 500;
        } catch (Exception e) {
            return 500;
        }
        String orderId = new JSONObject(signedData).optString("developerPayload");
        return pay(orderId) ? Backend.ok(new JSONObject().put("orderId", orderId)) : 500;
    }

    /** Cafe Bazaar: the store must have handed out this paid purchase; its payload names our order. */
    private static Object bazaarPay(String storeOrderId, String token) throws JSONException {
        for (String event : StoreBilling.events()) {
            int at = event.indexOf(" paid {");
            if (!event.startsWith("answer ") || at < 0) continue;
            JSONObject data = new JSONObject(event.substring(at + 6));
            if (data.optString("orderId").equals(storeOrderId) && data.optString("purchaseToken").equals(token)
                    && pay(data.optString("developerPayload"))) {
                return Backend.ok(new JSONObject().put("orderId", data.optString("developerPayload")));
            }
        }
        return 500;
    }

    private static boolean pay(String orderId) {
        Map<String, String> order = orders.get(orderId);
        if (order == null) return false;
        order.put("status", "paid");
        return true;
    }
}
