/*
 * Stand-in for the store app's in-app billing service (Google Play, and Cafe Bazaar, which offers
 * the same service; neither can be had here). One plain in-process store for both: a buy is unpaid
 * (the user cancelled) unless a test's own call marks the SKU paid with markPaid. A paid purchase
 * stays owned until consumed, and its data is signed (SHA512withRSA, as app.security.SignatureVerifier
 * checks) with a key pair made here; publicKey() gives its public half (Base64 X.509), to be served as
 * the store key. events() keeps every call the store was given.
 */
package com.android.vending.billing;

import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public final class StoreBilling {

    public static final String RESPONSE_CODE = "RESPONSE_CODE";
    public static final String BUY_INTENT = "BUY_INTENT";
    public static final String INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    public static final String INAPP_DATA_SIGNATURE = "INAPP_DATA_SIGNATURE";
    public static final String INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
    public static final String INAPP_DATA_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";

    /** Action of the buy screen's intent. */
    public static final String ACTION_BUY = "com.android.vending.billing.PURCHASE";

    static final int OK = 0, USER_CANCELED = 1, BILLING_UNAVAILABLE = 3, ITEM_ALREADY_OWNED = 7, ITEM_NOT_OWNED = 8;

    private static KeyPair keyPair;
    private static boolean billingSupported = true;
    private static final Set<String> paid = new HashSet<>();
    /** sku -> {type, purchase data, signature, purchase token} */
    private static final Map<String, String[]> owned = new LinkedHashMap<>();
    private static final List<String> events = new ArrayList<>();
    private static int orders;

    private StoreBilling() {
    }

    // ---- the store, as the billing helper talks to it

    public static synchronized int isBillingSupported(String packageName, String type) {
        events.add("isBillingSupported " + packageName + " " + type);
        return billingSupported ? OK : BILLING_UNAVAILABLE;
    }

    /** RESPONSE_CODE, and BUY_INTENT (the buy screen, to be started for result) when it is 0. */
    public static synchronized Bundle getBuyIntent(String packageName, String sku, String type, String payload) {
        events.add("getBuyIntent " + packageName + " " + sku + " " + type + " " + payload);
        Bundle bundle = new Bundle();
        if (owned.containsKey(sku)) {
            bundle.putInt(RESPONSE_CODE, ITEM_ALREADY_OWNED);
            return bundle;
        }
        Intent buy = new Intent(ACTION_BUY);
        buy.putExtra("packageName", packageName);
        buy.putExtra("sku", sku);
        buy.putExtra("type", type);
        buy.putExtra("developerPayload", payload);
        bundle.putInt(RESPONSE_CODE, OK);
        bundle.putParcelable(BUY_INTENT, buy);
        return bundle;
    }

    /** RESPONSE_CODE and the owned purchases of the type, with their signatures. */
    public static synchronized Bundle getPurchases(String packageName, String type) {
        events.add("getPurchases " + packageName + " " + type);
        ArrayList<String> data = new ArrayList<>();
        ArrayList<String> signatures = new ArrayList<>();
        for (String[] purchase : owned.values()) {
            if (purchase[0].equals(type)) {
                data.add(purchase[1]);
                signatures.add(purchase[2]);
            }
        }
        Bundle bundle = new Bundle();
        bundle.putInt(RESPONSE_CODE, OK);
        bundle.putStringArrayList(INAPP_PURCHASE_DATA_LIST, data);
        bundle.putStringArrayList(INAPP_DATA_SIGNATURE_LIST, signatures);
        return bundle;
    }

    public static synchronized int consumePurchase(String packageName, String purchaseToken) {
        events.add("consumePurchase " + packageName + " " + purchaseToken);
        for (Map.Entry<String, String[]> entry : owned.entrySet()) {
            if (entry.getValue()[3].equals(purchaseToken)) {
                owned.remove(entry.getKey());
                return OK;
            }
        }
        return ITEM_NOT_OWNED;
    }

    // ---- the user's side of the buy screen, for tests and runs

    /** The next buy of this SKU is paid. */
    public static synchronized void markPaid(String sku) {
        events.add("markPaid " + sku);
        paid.add(sku);
    }

    /**
     * What the buy screen started with buyIntent hands back (as data, with RESULT_OK): the signed
     * purchase when the SKU was marked paid, otherwise response 1 (the user cancelled).
     */
    public static synchronized Intent answer(Intent buyIntent) {
        String sku = buyIntent.getStringExtra("sku");
        Intent data = new Intent();
        if (!paid.remove(sku)) {
            events.add("answer " + sku + " cancelled");
            data.putExtra(RESPONSE_CODE, USER_CANCELED);
            return data;
        }
        String type = buyIntent.getStringExtra("type");
        String token = UUID.randomUUID().toString();
        String purchaseData;
        try {
            purchaseData = new JSONObject()
                    .put("orderId", "ORDER." + (++orders))
                    .put("packageName", buyIntent.getStringExtra("packageName"))
                    .put("productId", sku)
                    .put("purchaseTime", System.currentTimeMillis())
                    .put("purchaseState", 0)
                    .put("developerPayload", buyIntent.getStringExtra("developerPayload"))
                    .put("purchaseToken", token)
                    .toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        String signature = sign(purchaseData);
        owned.put(sku, new String[]{type, purchaseData, signature, token});
        events.add("answer " + sku + " paid " + purchaseData);
        data.putExtra(RESPONSE_CODE, OK);
        data.putExtra(INAPP_PURCHASE_DATA, purchaseData);
        data.putExtra(INAPP_DATA_SIGNATURE, signature);
        return data;
    }

    /** The public half of the store's signing key, Base64 of its X.509 encoding. */
    public static synchronized String publicKey() {
        return Base64.getEncoder().encodeToString(keyPair().getPublic().getEncoded());
    }

    public static synchronized void setBillingSupported(boolean supported) {
        billingSupported = supported;
    }

    public static synchronized List<String> events() {
        return new ArrayList<>(events);
    }

    /** Forgets owned and marked purchases and events; the key pair stays. */
    public static synchronized void reset() {
        billingSupported = true;
        paid.clear();
        owned.clear();
        events.clear();
    }

    private static String sign(String data) {
        try {
            Signature signature = Signature.getInstance("SHA512withRSA");
            signature.initSign(keyPair().getPrivate());
            signature.update(data.getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(signature.sign());
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static KeyPair keyPair() {
        if (keyPair == null) {
            try {
                KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
                generator.initialize(2048);
                keyPair = generator.generateKeyPair();
            } catch (GeneralSecurityException e) {
                throw new IllegalStateException(e);
            }
        }
        return keyPair;
    }
}
