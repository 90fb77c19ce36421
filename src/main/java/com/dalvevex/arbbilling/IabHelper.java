/*
 * Wraps InAppBillingService in the listener-style calls of an in-app billing helper. startSetup
 * must succeed first: it keeps the service only when in-app billing is supported, and every later
 * operation checks that through checkSetupDone. Each operation is bracketed by flagStartAsync and
 * flagEndAsync on the shared mAsyncOperation field, so a second operation started while one is
 * flagged fails with IabAsyncInProgressException. The flag is cleared before the listener runs, so
 * a listener may start the next operation.
 */
package com.dalvevex.arbbilling;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.android.vending.billing.InAppBillingService;

import org.json.JSONException;

/**
 * Talks to the store's billing service (InAppBillingService, a stand-in that answers unpaid):
 * set-up, the inventory of owned items and subscriptions, and the purchase flow. The service
 * answers at once, so each listener is called before its operation returns; one operation runs at
 * a time.
 */
public class IabHelper {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final String ITEM_TYPE_INAPP = "inapp";
    public static final String ITEM_TYPE_SUBS = "subs";

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }

    private InAppBillingService mService;
    /**
     * Checked only at setup; decides whether an inventory query also reads subscriptions.
     */
    private boolean mSubscriptionsSupported = false;
    /**
     * Name of the operation in progress, or null when none; it both blocks overlapping operations
     * and names the running one in the error.
     */
    private String mAsyncOperation = null;

    /**
     * ctx and base64PublicKey name the app and its key to a real store; the store's service here
     * (stubs/com/android/vending/billing) needs neither.
     */
    public IabHelper(Context ctx, String base64PublicKey) {
    }

    public void startSetup(OnIabSetupFinishedListener listener) {
        // Setting up twice is refused; after disposeWhenFinished clears the service, setup may run
        // again.
        if (mService != null) throw new IllegalStateException("IAB helper is already set up.");
        InAppBillingService service = new InAppBillingService();
        int response = service.isBillingSupported(ITEM_TYPE_INAPP);
        // On any other response the service is dropped and mService stays null, so every later
        // operation throws IllegalStateException.
        if (response == BILLING_RESPONSE_RESULT_OK) {
            mService = service;
            mSubscriptionsSupported = service.isBillingSupported(ITEM_TYPE_SUBS) == BILLING_RESPONSE_RESULT_OK;
        }
        // The listener is told in every case, so it must check isSuccess before querying or
        // buying.
        listener.onIabSetupFinished(new IabResult(response, "Setup of in-app billing"));
    }

    public void queryInventoryAsync(QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
        checkSetupDone("queryInventory");
        flagStartAsync("refresh inventory");
        Inventory inv = new Inventory();
        IabResult result;
        try {
            queryPurchases(inv, ITEM_TYPE_INAPP);
            // Subscriptions go into the same inventory only when the service supported them at
            // setup.
            if (mSubscriptionsSupported) queryPurchases(inv, ITEM_TYPE_SUBS);
            result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
        } catch (JSONException ex) {
            // One unreadable purchase fails the whole query; the listener still gets the inventory
            // with the purchases read before it.
            result = new IabResult(IABHELPER_BAD_RESPONSE, "Error parsing purchase data: " + ex.getMessage());
        } finally {
            // Cleared even when parsing throws, so a failed query never blocks later operations.
            flagEndAsync();
        }
        listener.onQueryInventoryFinished(result, inv);
    }

    /**
     * The store answers the purchase at once (no purchase screen opens); an item it sells then shows
     * in the inventory, so the listener gets the store's answer without a purchase.
     */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData)
            throws IabAsyncInProgressException {
        checkSetupDone("launchPurchaseFlow");
        flagStartAsync("launchPurchaseFlow");
        int response;
        try {
            // Only in-app items are bought here; the service's response code is passed on
            // unchanged.
            response = mService.buy(sku, ITEM_TYPE_INAPP);
        } finally {
            flagEndAsync();
        }
        // The purchase argument is always null; a caller learns what it owns by querying the
        // inventory again.
        listener.onIabPurchaseFinished(new IabResult(response, "Purchase of " + sku), null);
    }

    /**
     * No purchase screen of this helper is ever left open, so no activity result is the helper's.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    /** No operation outlives its call, so the helper is disposed of at once. */
    public void disposeWhenFinished() {
        // Later calls fail the setup check with IllegalStateException until startSetup runs again.
        mService = null;
    }

    private void queryPurchases(Inventory inv, String itemType) throws JSONException {
        for (String data : mService.getPurchases(itemType)) {
            // Purchases are keyed by SKU, so a subscription with the same SKU as an item replaces
            // it in the inventory.
            inv.addPurchase(new Purchase(data));
        }
    }

    private void checkSetupDone(String operation) {
        if (mService == null) {
            throw new IllegalStateException("IAB helper is not set up. Can't perform operation: " + operation);
        }
    }

    /**
     * synchronized makes the check and the set one step, so two threads cannot both pass the
     * check.
     */
    private synchronized void flagStartAsync(String operation) throws IabAsyncInProgressException {
        if (mAsyncOperation != null) {
            throw new IabAsyncInProgressException("Can't start async operation (" + operation
                    + ") because another async operation (" + mAsyncOperation + ") is in progress.");
        }
        mAsyncOperation = operation;
    }

    private synchronized void flagEndAsync() {
        mAsyncOperation = null;
    }
}
