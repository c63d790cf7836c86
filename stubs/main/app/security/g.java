/*
 * Stand-in for the OneStore in-app client's product detail (obfuscated name kept as the code writes
 * it; the client can't be had here).
 */
package app.security;

public class g {
    final String productId;
    final String type;

    g(String productId, String type) {
        this.productId = productId;
        this.type = type;
    }

    @Override
    public String toString() {
        return "ProductDetail{" + productId + ", " + type + "}";
    }
}
