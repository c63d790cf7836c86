/*
 * Stand-in for the OneStore in-app client's purchase data (obfuscated name kept as the code writes it;
 * the client can't be had here). It is an app.iap.onestore.billing.OneStorePurchase.
 * b() product id, c() store order id, d() purchase id, e() developer payload (the SDK's order id).
 */
package app.security;

import app.iap.onestore.billing.OneStorePurchase;

public class i extends OneStorePurchase {
    final String productId;
    final String purchaseId;
    final String type;

    i(String productId, String type, String purchaseId, String oneStoreOrderId, String payload) {
        super(payload, oneStoreOrderId);
        this.productId = productId;
        this.type = type;
        this.purchaseId = purchaseId;
    }

    public String b() {
        return productId;
    }

    public String c() {
        return oneStoreOrderId;
    }

    public String d() {
        return purchaseId;
    }

    public String e() {
        return orderId;
    }

    @Override
    public String toString() {
        return "PurchaseData{productId=" + productId + ", purchaseId=" + purchaseId + ", orderId="
                + oneStoreOrderId + ", developerPayload=" + orderId + "}";
    }
}
