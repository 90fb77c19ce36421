/*
 * A map from SKU to purchase, filled by IabHelper during an inventory query and then read by SKU.
 */
package com.dalvevex.arbbilling;

import java.util.HashMap;
import java.util.Map;

/**
 * The items and subscriptions the account owns, by SKU.
 */
public class Inventory {
    private final Map<String, Purchase> mPurchaseMap = new HashMap<String, Purchase>();

    /** The purchase of sku, or null when the account does not own it. */
    public Purchase getPurchase(String sku) { return mPurchaseMap.get(sku); }

    /**
     * Package-private, so only the billing code fills it; a later purchase with the same SKU
     * replaces the earlier one.
     */
    void addPurchase(Purchase p) { mPurchaseMap.put(p.getSku(), p); }
}
