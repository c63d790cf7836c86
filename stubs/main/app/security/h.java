/*
 * Stand-in for the OneStore in-app client (PurchaseClient; obfuscated names kept as the code writes
 * them; the client can't be had here). A plain in-process store: connecting and the billing check
 * succeed; a buy is unpaid (the user cancelled) unless a test's own call marks the product paid with
 * markPaid; a paid purchase stays owned until consumed. The store's login is on unless a test turns
 * it off (setLoggedIn); a buy then answers RESULT_NEED_LOGIN until the login screen returns RESULT_OK.
 * Listeners are called at once, on the caller's thread. events() keeps every call given.
 * Inside h the nested listener h.i hides the purchase type, which is written app.security.i here.
 */
package app.security;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class h {

    /** Action of the buy screen's intent. */
    public static final String ACTION_BUY = "app.security.h.PURCHASE";
    /** Action of the login screen's intent. */
    public static final String ACTION_LOGIN = "app.security.h.LOGIN";

    private static final Set<String> paid = new HashSet<>();
    /** product id -> owned purchase */
    private static final Map<String, app.security.i> owned = new LinkedHashMap<>();
    private static final List<String> events = new ArrayList<>();
    private static boolean loggedIn = true;
    private static int orders;

    private final Context context;
    private final String key;
    private boolean connected;
    private o pendingPurchase;
    private m pendingLogin;

    /** The four error answers every listener below has. */
    public interface ErrorListener {
        /** The store app needs an update. */
        void a();

        /** The app's state is wrong for billing. */
        void b();

        /** The store service can't be reached. */
        void c();

        void a(f result);
    }

    public interface s {
        void onConnected();

        void onDisconnected();

        /** The store app needs an update. */
        void a();
    }

    /** Billing supported. */
    public interface i extends ErrorListener {
        void d();
    }

    /** Product details. */
    public interface p extends ErrorListener {
        void a(List<g> products);
    }

    /** Login. */
    public interface m extends ErrorListener {
        void d();
    }

    /** Purchase. */
    public interface o extends ErrorListener {
        void a(app.security.i purchase);
    }

    /** Owned purchases. */
    public interface q extends ErrorListener {
        void a(List<app.security.i> purchases, String productType);
    }

    /** Consume. */
    public interface j extends ErrorListener {
        void a(app.security.i purchase);
    }

    public h(Context context, String key) {
        this.context = context;
        this.key = key;
        event("new " + context.getPackageName());
    }

    /** Connect. */
    public void a(s listener) {
        event("connect");
        connected = true;
        listener.onConnected();
    }

    /** Release. */
    public void b() {
        event("release");
        connected = false;
    }

    /** Opens the store app's install/update page. */
    public static void a(Activity activity) {
        event("update " + activity.getPackageName());
    }

    /** Billing supported check. */
    public void a(int apiVersion, i listener) {
        event("isBillingSupported");
        if (!connected) {
            listener.c();
            return;
        }
        listener.d();
    }

    /** Product details for the ids. */
    public void a(int apiVersion, List<String> productIds, String productType, p listener) {
        event("queryProducts " + productIds + " " + productType);
        if (!connected) {
            listener.c();
            return;
        }
        List<g> products = new ArrayList<>();
        for (String productId : productIds) {
            products.add(new g(productId, productType));
        }
        listener.a(products);
    }

    /** Opens the store's login screen for result; its RESULT_OK comes back through a(Intent). */
    public void a(int apiVersion, Activity activity, int requestCode, m listener) {
        event("login");
        if (!connected) {
            listener.c();
            return;
        }
        pendingLogin = listener;
        activity.startActivityForResult(new Intent(ACTION_LOGIN), requestCode);
    }

    /** The login screen's RESULT_OK: the user is logged in. */
    public void a(Intent data) {
        event("loginResult");
        synchronized (h.class) {
            loggedIn = true;
        }
        m listener = pendingLogin;
        pendingLogin = null;
        if (listener != null) listener.d();
    }

    /** Opens the buy screen for result; its RESULT_OK data comes back through b(Intent). */
    public void a(int apiVersion, Activity activity, int requestCode, String productId, String productName,
                  String productType, String payload, String userId, boolean promotion, o listener) {
        event("buy " + productId + " " + productType + " " + payload);
        if (!connected) {
            listener.c();
            return;
        }
        synchronized (h.class) {
            if (!loggedIn) {
                listener.a(f.RESULT_NEED_LOGIN);
                return;
            }
            if (owned.containsKey(productId)) {
                listener.a(f.RESULT_ITEM_ALREADY_OWNED);
                return;
            }
        }
        pendingPurchase = listener;
        Intent buy = new Intent(ACTION_BUY);
        buy.putExtra("productId", productId);
        buy.putExtra("productName", productName);
        buy.putExtra("productType", productType);
        buy.putExtra("developerPayload", payload);
        activity.startActivityForResult(buy, requestCode);
    }

    /** The buy screen's RESULT_OK data (see answer). */
    public void b(Intent data) {
        event("buyResult");
        o listener = pendingPurchase;
        pendingPurchase = null;
        if (listener == null) return;
        app.security.i purchase;
        synchronized (h.class) {
            purchase = data == null ? null : owned.get(data.getStringExtra("productId"));
            if (purchase != null && !purchase.d().equals(data.getStringExtra("purchaseId"))) purchase = null;
        }
        if (purchase == null) {
            listener.a(f.RESULT_USER_CANCELED);
        } else {
            listener.a(purchase);
        }
    }

    /** Consume. */
    public void a(int apiVersion, app.security.i purchase, j listener) {
        event("consume " + purchase.d());
        if (!connected) {
            listener.c();
            return;
        }
        boolean consumed;
        synchronized (h.class) {
            consumed = owned.get(purchase.b()) == purchase;
            if (consumed) owned.remove(purchase.b());
        }
        if (consumed) {
            listener.a(purchase);
        } else {
            listener.a(f.RESULT_ITEM_NOT_OWNED);
        }
    }

    /** Owned purchases of the type. */
    public void a(int apiVersion, String productType, q listener) {
        event("queryPurchases " + productType);
        if (!connected) {
            listener.c();
            return;
        }
        List<app.security.i> purchases = new ArrayList<>();
        synchronized (h.class) {
            for (app.security.i purchase : owned.values()) {
                if (purchase.type.equals(productType)) purchases.add(purchase);
            }
        }
        listener.a(purchases, productType);
    }

    // ---- the user's side of the store screens, for tests and runs

    /** The next buy of this product is paid. */
    public static synchronized void markPaid(String productId) {
        events.add("markPaid " + productId);
        paid.add(productId);
    }

    public static synchronized void setLoggedIn(boolean in) {
        loggedIn = in;
    }

    /**
     * What the buy screen started with buyIntent hands back (as data, with RESULT_OK): the purchase
     * when the product was marked paid (it is then owned), otherwise no purchase (the user cancelled).
     */
    public static synchronized Intent answer(Intent buyIntent) {
        String productId = buyIntent.getStringExtra("productId");
        Intent data = new Intent();
        data.putExtra("productId", productId);
        if (!paid.remove(productId)) {
            events.add("answer " + productId + " cancelled");
            return data;
        }
        orders++;
        app.security.i purchase = new app.security.i(productId, buyIntent.getStringExtra("productType"),
                "PURCHASE." + orders, "ONESTORE." + orders, buyIntent.getStringExtra("developerPayload"));
        owned.put(productId, purchase);
        events.add("answer " + productId + " paid " + purchase);
        data.putExtra("purchaseId", purchase.d());
        return data;
    }

    public static synchronized List<String> events() {
        return new ArrayList<>(events);
    }

    /** Forgets owned and marked purchases and events; logged in again. */
    public static synchronized void reset() {
        paid.clear();
        owned.clear();
        events.clear();
        loggedIn = true;
    }

    private static synchronized void event(String event) {
        events.add(event);
    }
}
