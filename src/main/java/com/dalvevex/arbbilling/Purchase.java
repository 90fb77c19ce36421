/*
 * Parses the purchase JSON once in its constructor and keeps only the order ID and the SKU.
 */
package com.dalvevex.arbbilling;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An item the account owns, read from the store's purchase data (JSON).
 */
public class Purchase {
    private final String mOrderId;
    private final String mSku;

    public Purchase(String jsonPurchaseInfo) throws JSONException {
        JSONObject o = new JSONObject(jsonPurchaseInfo);
        // optString yields an empty string for a missing key, so only malformed JSON makes the
        // constructor throw.
        mOrderId = o.optString("orderId");
        mSku = o.optString("productId");
    }

    public String getOrderId() { return mOrderId; }

    public String getSku() { return mSku; }

    @Override
    public String toString() { return "Purchase(" + mSku + ", " + mOrderId + ")"; }
}
