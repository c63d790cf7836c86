/*
 * Keeps a product's raw JSON text for toString and reads its productId field once, when the object
 * is built.
 */
package com.velberia.sdk.pay.gp;

import org.json.JSONObject;

import lombok.SneakyThrows;

public class SkuDetails
{
    String skuJson;

    String productId;

    /**
     * SneakyThrows lets an exception thrown by the JSONObject constructor on malformed text leave
     * this constructor without a throws clause.
     */
    @SneakyThrows
    public SkuDetails(String jsonType, String json)
    {

        skuJson = json;
        JSONObject object;
        object = new JSONObject(skuJson);
        // optString returns an empty string for a missing key, so productId is never null.
        productId = object.optString("productId");
        String type = object.optString("type");
        String price = object.optString("price");
        String title = object.optString("title");
        String description = object.optString("description");
    }

    public String getProductId()
    {
        return productId;
    }

    @Override
    public String toString()
    {
        return "SkuDetails:" + skuJson;
    }
}
