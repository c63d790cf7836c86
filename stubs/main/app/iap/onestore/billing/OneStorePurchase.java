/*
 * Stand-in for the OneStore purchase as the SDK's server check reads it (the OneStore client can't be
 * had here). app.security.i, the purchase the client hands back, is one. getOrderId() is the payload
 * given at launch (the SDK's order id); getOneStoreOrderId() is the store's order id.
 */
package app.iap.onestore.billing;

public class OneStorePurchase {
    protected final String orderId;
    protected final String oneStoreOrderId;

    public OneStorePurchase(String orderId, String oneStoreOrderId) {
        this.orderId = orderId;
        this.oneStoreOrderId = oneStoreOrderId;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getOneStoreOrderId() {
        return oneStoreOrderId;
    }
}
