/*
 * Parses the store's purchase JSON once, in the package-private constructor, and keeps the raw
 * text and signature as given. The fields are package-visible, so BillingHelper and Inventory read
 * sku and purchaseToken directly.
 */
package com.velberia.sdk.pay.gp;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase as the store reports it: the signed purchase JSON and the store's signature over it.
 */
public class Purchase {

    String itemType;

    String orderId;

    String sku;

    String developerPayload;

    String purchaseToken;

    String signedData;

    String signature;

    Purchase(String itemType, String signedData, String signature) throws JSONException {
        this.itemType = itemType;
        this.signedData = signedData;
        this.signature = signature;
        // A malformed string throws JSONException out of the constructor; through optString,
        // missing keys give empty strings rather than null.
        JSONObject object = new JSONObject(signedData);
        orderId = object.optString("orderId");
        sku = object.optString("productId");
        developerPayload = object.optString("developerPayload");
        purchaseToken = object.optString("purchaseToken");
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public String getSignedData() {
        return signedData;
    }

    public String getSignature() {
        return signature;
    }

    @Override
    public String toString() {
        return "Purchase(type:" + itemType + "):" + signedData;
    }
}
