/*
 * Runs the in-app billing flow for one "pro" upgrade on top of ArbStyleActivity. startBilling
 * creates the IabHelper and sets it up asynchronously; on success it registers a purchase-update
 * receiver and queries the inventory, whose listener sets isBuyingPro and orderIdPro and calls
 * updateBill. autoBill launches the purchase flow, onActivityResult hands the returned result back
 * to the helper, and the purchase listener marks the upgrade bought. mHelper is shared by all
 * callbacks, and onDestroy nulls it so late callbacks return early. Every message, including
 * numbered errors, goes through addMesBill to ArbLangGlobal.
 */
package com.dalvevex.arbbilling;

import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.dalvevex.arbactivity.ArbLangGlobal;
import com.dalvevex.arbactivity.ArbStyleActivity;

public class ArbBillingActivity extends ArbStyleActivity
        implements IabBroadcastReceiver.IabBroadcastListener{
    /**
     * Passed to IabHelper only when startBilling runs, so it has to be set before that call.
     */
    public String base64PublicKey = "Test Key";
    /**
     * startBilling replaces this with the lower-cased package name plus ".pro", e.g.
     * "Com.Demo.App" becomes "com.demo.app.pro"; the purchase callback still compares against the
     * default value.
     */
    public String skuPro = "android.test.purchased";
    private IabBroadcastReceiver mBroadcastReceiver;
    private IabHelper mHelper;
    /**
     * Request code that tags the purchase flow; onActivityResult ignores results carrying any
     * other code.
     */
    private final int requestFull = 2000;
    private static final String TAG = "TrivialDrive";

    /**
     * Set by the inventory query and by a successful pro purchase; autoBill reads it to avoid
     * buying twice.
     */
    public boolean isBuyingPro = false;
    private Purchase premiumPurchasePro;
    public String orderIdPro = "";

    public void startBilling() {
        try {
            skuPro = getApplicationContext().getPackageName().toLowerCase() + ".pro";
            mHelper = new IabHelper(this, base64PublicKey);

            mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                public void onIabSetupFinished(IabResult result) {
                    if (!result.isSuccess()) {
                        ErrorMes(1, "Problem setting up in-app billing: " + result);
                        return;
                    }

                    // Have we been disposed of in the meantime? If so, quit.
                    if (mHelper == null) return;

                    // Register for broadcast messages about updated purchases once the helper is set up,
                    // before the first inventory query.
                    mBroadcastReceiver = new IabBroadcastReceiver(ArbBillingActivity.this);
                    // Registered only after setup succeeds, so the null check in onDestroy also
                    // covers a failed setup; the receiver is given this activity as its listener,
                    // whose method is receivedBroadcast.
                    IntentFilter broadcastFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
                    registerReceiver(mBroadcastReceiver, broadcastFilter);
                    // IAB is fully set up. Now, let's get an inventory of stuff we own.
                    addMesBill("Setup successful. Querying inventory.");
                    try {
                        // Only one async helper operation may run at a time; a clash is logged as
                        // error 2 and the owned state stays unknown.
                        mHelper.queryInventoryAsync(mGotInventoryListener);
                    } catch (IabHelper.IabAsyncInProgressException e) {
                        ErrorMes(2, "Error querying inventory. Another async operation in progress.");
                    }
                }
            });

        } catch (Exception e) {
            Error(20, e);
        }
    }

    /**
     * Needs startBilling to have created mHelper first, otherwise the NullPointerException is
     * logged as error 21. Until the inventory query returns, isBuyingPro is still false, so a
     * purchase is launched.
     */
    public void autoBill() {
        try {
            if (!isBuyingPro) {
                buyBill(skuPro);
            }
        } catch (Exception e) {
            Error(21, e);
        }
    }

    // Listener that's called when we finish querying the items and subscriptions we own
    private IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            try {
                // Have we been disposed of in the meantime? If so, quit.
                if (mHelper == null) return;

                // Is it a failure?
                if (result.isFailure()) {
                    ErrorMes(3, "Failed to query inventory: " + result);
                    return;
                }

                // getPurchase gives null when the SKU is not owned, and that alone decides
                // isBuyingPro; orderIdPro keeps its earlier value when nothing is owned.
                premiumPurchasePro = inventory.getPurchase(skuPro);
                isBuyingPro = (premiumPurchasePro != null);
                if (isBuyingPro) {
                    addMesBill("isBuyingPro: true");
                    orderIdPro = premiumPurchasePro.getOrderId();
                    addMesBill(orderIdPro);
                } else {
                    addMesBill("isBuyingPro: false");
                }
                // updateBill is empty in this class and runs after every state change, so an
                // overriding subclass can react to it.
                updateBill();

            } catch (Exception e) {
                Error(22, e);
            }
        }
    };

    // Callback for when a purchase is finished
    private IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            try {
                addMesBill("Purchase finished: " + result + ", purchase: " + purchase);

                // if we were disposed of in the meantime, quit.
                if (mHelper == null) return;

                // A failure is logged and stops handling unless skuPro equals the test SKU; in
                // that case it falls through to the SKU check as if it had succeeded.
                if (result.isFailure() && !skuPro.equals("android.test.purchased")) {
                    ErrorMes(6, "Error purchasing: " + result);
                    return;
                }
                addMesBill("Purchase successful.");

                // Only the pro SKU changes isBuyingPro; any other SKU is logged as successful and
                // changes nothing.
                if (purchase.getSku().equals(skuPro)) {
                    // bought the premium upgrade!
                    showMes("Purchase is premium upgrade. Congratulating user.");
                    showMes("Thank you for upgrading to premium!");
                    addMesBill("Bill: Full");
                    isBuyingPro = true;
                    updateBill();
                }
            } catch (Exception e) {
                Error(25, e);
            }
        }
    };

    @Override
    public void receivedBroadcast() {
        // Received a broadcast notification that the inventory of items has changed
        addMesBill("Received broadcast notification. Querying inventory.");
        try {
            // Reuses the same inventory listener, so isBuyingPro and orderIdPro are refreshed from
            // the store.
            mHelper.queryInventoryAsync(mGotInventoryListener);
        } catch (IabHelper.IabAsyncInProgressException e) {
            ErrorMes(4, "Error querying inventory. Another async operation in progress.");
            Error(4, e);
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            // Pass on the activity result to the helper for handling
            if (mHelper == null) return;
            // Results for any other request code are dropped here and never reach super.
            if (requestCode != requestFull) return;

            addMesBill("onActivityResult(" + Integer.toString(requestCode) + "," + Integer.toString(resultCode) + ")");

            // A false return means the helper did not start this flow, so the base class gets it;
            // on true the helper consumes it and reports through mPurchaseFinishedListener.
            if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
                // not handled, so handle it ourselves
                super.onActivityResult(requestCode, resultCode, data);
            } else {
                addMesBill("onActivityResult handled by IABUtil.");
            }
        } catch (Exception e) {
            Error(23, e);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            if (mBroadcastReceiver != null) {
                unregisterReceiver(mBroadcastReceiver);
            }
            Log.d(TAG, "Destroying helper.");
            if (mHelper != null) {
                // disposeWhenFinished lets a running async operation complete before release, and
                // nulling mHelper makes each callback's null check return early.
                mHelper.disposeWhenFinished();
                mHelper = null;
            }
        } catch (Exception e) {
        }
    }

    private void buyBill(String sku) {
        addMesBill("Upgrade button clicked; launching purchase flow for upgrade.");
        addMesBill(sku);
        try {
            mHelper.launchPurchaseFlow(this, sku, requestFull, mPurchaseFinishedListener, "");
        } catch (IabHelper.IabAsyncInProgressException e) {
            ErrorMes(5, "Error launching purchase flow. Another async operation in progress.");
            showMes("Error launching purchase flow. Another async operation in progress.");
            Error(5, e);
        }
    }

    /**
     * pos identifies the call site in the log, e.g. ErrorMes(2, "x") adds "Error2: x".
     */
    private void ErrorMes(int pos, String logError) {
        addMesBill("Error" + Integer.toString(pos) + ": " + logError);
    }

    private void Error(int pos, Exception ex) {
        addMesBill("Error" + Integer.toString(pos) + ": " + ex.getMessage());
    }

    public void updateBill() {

    }

    public void addMesBill(String mes) {
        ArbLangGlobal.addMes(mes);
    }
}
