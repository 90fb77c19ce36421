// Stand-in for the store's in-app billing service (the app store's billing service that
// com.dalvevex.arbbilling.IabHelper talks to), which is not reachable here. It answers unpaid:
// billing is supported, the account owns no item and no subscription, and every purchase flow ends
// as cancelled by the user. Only a test's own call may record an owned item (setPurchaseForTest).
package com.android.vending.billing;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InAppBillingService {
    public static final int RESULT_OK = 0;
    public static final int RESULT_USER_CANCELED = 1;

    /** Purchase data (JSON with orderId and productId) by item type ("inapp" or "subs"). */
    private static final Map<String, List<String>> owned = new HashMap<>();

    /** For tests only: the account owns sku of the given type under orderId. */
    public static void setPurchaseForTest(String type, String sku, String orderId) throws JSONException {
        String data = new JSONObject().put("orderId", orderId).put("productId", sku).toString();
        synchronized (owned) {
            if (!owned.containsKey(type)) {
                owned.put(type, new ArrayList<String>());
            }
            owned.get(type).add(data);
        }
    }

    /** For tests only: the account owns nothing again. */
    public static void clearPurchasesForTest() {
        synchronized (owned) {
            owned.clear();
        }
    }

    public int isBillingSupported(String type) {
        // The type is ignored and every type counts as supported, while the store's service may
        // answer that a type is unsupported, such as subscriptions where the store offers none.
        return RESULT_OK;
    }

    /** The purchase data of the owned items of a type. */
    public ArrayList<String> getPurchases(String type) {
        synchronized (owned) {
            return owned.containsKey(type) ? new ArrayList<>(owned.get(type)) : new ArrayList<String>();
        }
    }

    /** The store's answer to a purchase: no purchase screen opens, and the user is taken to cancel. */
    public int buy(String sku, String type) {
        return RESULT_USER_CANCELED;
    }
}
