package com.velberia.sdk.pay.gp;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The purchases the store lists as owned, by SKU.
 */
public class Inventory {

    Map<String, Purchase> purchases = new LinkedHashMap<>();

    void addPurchase(Purchase purchase) {
        purchases.put(purchase.sku, purchase);
    }

    /**
     * The SKUs of the owned purchases of the given item type.
     */
    public List<String> getPurchases(String itemType) {
        List<String> skus = new ArrayList<>();
        for (Purchase purchase : purchases.values()) {
            if (purchase.itemType.equals(itemType)) {
                skus.add(purchase.sku);
            }
        }
        return skus;
    }

    public Purchase getPurchase(String sku) {
        return purchases.get(sku);
    }
}
