/*
 * Runs in-app subscription billing for an activity: startBilling sets up the helper once, and
 * setup success registers a purchase-update receiver and queries inventory. Both inventory results
 * and finished purchases go to setPurchase, which records the order ID, sets isBuyingSubscription
 * and calls the updateBill hook. buySubscription starts the purchase flow, whose result comes back
 * through onActivityResult. onDestroy unregisters the receiver and releases the helper, and
 * nulling mHelper makes every listener that fires later return early.
 */
package com.dalvevex.arbdatabase;

import android.content.Intent;
import android.content.IntentFilter;

import com.dalvevex.arbbilling.IabBroadcastReceiver;
import com.dalvevex.arbbilling.IabHelper;
import com.dalvevex.arbbilling.IabResult;
import com.dalvevex.arbbilling.Inventory;
import com.dalvevex.arbbilling.Purchase;

public class ArbDbBillingAccounting extends ArbDbPartActivity
		implements IabBroadcastReceiver.IabBroadcastListener {

	/**
	 * startBilling replaces this initial value with the lowercased package name plus
	 * ".subscription", and the inventory lookup and setPurchase compare against whatever it holds
	 * at that moment.
	 */
	public String skuSubscription = "android.test.purchased";
	/**
	 * onActivityResult forwards a result to the helper only when it carries this request code.
	 */
	private final int requestSubscription = 30;

	/**
	 * Set only by setPurchase; while true, buySubscription does nothing.
	 */
	public boolean isBuyingSubscription = false;
	public String orderSubscriptionID = "ID:Subscription";

	private IabBroadcastReceiver mBroadcastReceiver;
	/**
	 * Cleared before setup begins, so startBilling runs at most once per instance, even when setup
	 * then fails.
	 */
	private boolean isStartBilling = true;
	private IabHelper mHelper;


	/**
	 * Must run before buySubscription, because buyBill uses mHelper; the rest of the setup
	 * continues asynchronously in mGotFinishedListener.
	 */
	public void startBilling() {
		if (!isStartBilling) return;
		isStartBilling = false;

		try {
			skuSubscription = getApplicationContext().getPackageName().toLowerCase() + ".subscription";
			mHelper = new IabHelper(this, com.dalvevex.arbdatabase.ArbDbTypeApp.base64PublicKey);
			mHelper.startSetup(mGotFinishedListener);
		} catch (Exception ex) {
			ArbDbGlobal.addError("0233", ex);
		}
	}

	@Override
	public void receivedBroadcast() {
		// Received a broadcast notification that the inventory of items has changed
		ArbDbGlobal.addMes("Received broadcast notification. Querying inventory.");
		try {
			// Throws if another async operation is running; that case is only logged, and the
			// query is not retried.
			mHelper.queryInventoryAsync(mGotInventoryListener);
		} catch (IabHelper.IabAsyncInProgressException e) {
			ArbDbGlobal.addMes("Error querying inventory. Another async operation in progress.");
			ArbDbGlobal.addError("0230", e);
		}
	}

	private IabHelper.OnIabSetupFinishedListener mGotFinishedListener = new IabHelper.OnIabSetupFinishedListener() {
		public void onIabSetupFinished(IabResult result) {
			try {
				if (!result.isSuccess()) {
					ArbDbGlobal.addMes("Problem setting up in-app billing: " + result);
					return;
				}
				// A null helper means onDestroy has already run, so no receiver is registered.
				if (mHelper == null) return;

				// Dynamically register for broadcast messages about updated purchases,
				// after IabHelper is set up but before the first inventory query.
				mBroadcastReceiver = new IabBroadcastReceiver(ArbDbBillingAccounting.this);
				IntentFilter broadcastFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");

				// Registered only after a successful setup, so onDestroy's null check skips
				// unregistering when setup failed.
				registerReceiver(mBroadcastReceiver, broadcastFilter);

				ArbDbGlobal.addMes("Setup successful. Querying inventory.");
				mHelper.queryInventoryAsync(mGotInventoryListener);
			} catch (Exception ex) {
				ArbDbGlobal.addMes("Error querying inventory. Another async operation in progress.");
			}
		}
	};

	// Listener that's called when we finish querying the items and subscriptions we own
	private IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			// Have we been disposed of in the meantime? If so, quit.
			try {
				if (mHelper == null) return;

				// Is it a failure?
				if (result.isFailure()) {
					ArbDbGlobal.addMes("Failed to query inventory: " + result);
					return;
				}

				if (result.isSuccess()) {
					ArbDbGlobal.addMes("Success to query inventory");

					// A missing purchase is handled inside setPurchase, which logs and returns.
					setPurchase(inventory.getPurchase(skuSubscription));

					ArbDbGlobal.addMes("Result: " + result);
				}
			} catch (Exception ex) {
				ArbDbGlobal.addError("0231", ex);
			}
		}
	};

	private IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener
			= new IabHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			try {
				ArbDbGlobal.addMes("Purchase finished: " + result + ", purchase: " + purchase);

				// if we were disposed of in the meantime, quit.
				if (mHelper == null) return;

				if (result.isFailure()) {
					ArbDbGlobal.addMes("Error purchasing: " + result);
					return;
				}

				ArbDbGlobal.addMes("Purchase successful.");

				// A finished purchase goes through the same routine as an owned one found by the
				// inventory query.
				setPurchase(purchase);
			} catch (Exception ex) {
				ArbDbGlobal.addError("0228", ex);
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			if (mHelper == null) return;

			switch (requestCode) {
				case requestSubscription:

					// Pass on the activity result to the helper for handling
					ArbDbGlobal.addMes("onActivityResult(" + Integer.toString(requestCode)
							+ "," + Integer.toString(resultCode) + ")");
					// The helper processes the data for the purchase flow started in buyBill and
					// then calls mPurchaseFinishedListener.
					if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
						ArbDbGlobal.addMes("onActivityResult handled by IABUtil. Yes");
						showMes(R.string.mes_must_restart_program_activated);
						super.onActivityResult(requestCode, resultCode, data);

					} else {
						ArbDbGlobal.addMes("onActivityResult handled by IABUtil. No");
					}
					break;
			}
		} catch (Exception ex) {
			ArbDbGlobal.addError("0229", ex);

		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		try {
			if (mBroadcastReceiver != null) {
				unregisterReceiver(mBroadcastReceiver);
			}

			// Nulling the field after disposal makes the listeners and onActivityResult return
			// early if they fire later.
			if (mHelper != null) {
				mHelper.disposeWhenFinished();
				mHelper = null;
			}

		} catch (Exception ex) {
		}
	}

	/**
	 * Ignores a null purchase and any SKU other than skuSubscription, so those leave the stored
	 * state untouched.
	 */
	private void setPurchase(Purchase purchase) {
		try {
			if (purchase == null) {
				ArbDbGlobal.addMes("purchase: Null");
				return;
			}
			ArbDbGlobal.addMes("setPurchase: " + purchase.getSku() );

			if (purchase.getSku().equals(skuSubscription)) {
				ArbDbGlobal.addMes("isBuyingSubscription: true");
				orderSubscriptionID = purchase.getOrderId();
				ArbDbGlobal.addMes(orderSubscriptionID);
				// The flag becomes true only for an order ID of exactly 24 characters; an ID of
				// any other length sets it false, and updateBill runs in both cases.
				isBuyingSubscription = orderSubscriptionID.length()==24;
				updateBill();
			}
		} catch (Exception ex) {
			showMes("Error launching purchase flow. Another async operation in progress.");
			ArbDbGlobal.addError("0234", ex);
			ArbDbGlobal.addMes("Error launching purchase flow. Another async operation in progress.");
		}
	}

	/**
	 * Uses requestSubscription so that onActivityResult can route the result back to the helper.
	 */
	public void buySubscription() {
		try {
			if (!isBuyingSubscription)
				buyBill(skuSubscription, requestSubscription);
		}catch (Exception ex) {
			ArbDbGlobal.addError("0232", ex);
		}
	}

	private void buyBill(String sku, int requestCode)  {
		ArbDbGlobal.addMes("Upgrade button clicked; launching purchase flow for upgrade.");
		ArbDbGlobal.addMes(sku);
		try {
			// The empty string is passed as the developer payload argument, and the outcome
			// arrives later in mPurchaseFinishedListener.
			mHelper.launchPurchaseFlow(this, sku, requestCode,
					mPurchaseFinishedListener, "");
		} catch (Exception ex) {
			showMes("Error launching purchase flow. Another async operation in progress.");
			ArbDbGlobal.addError("0234", ex);
			ArbDbGlobal.addMes("Error launching purchase flow. Another async operation in progress.");
		}
	}

	/**
	 * Empty hook that setPurchase calls after the subscription state changes; a subclass overrides
	 * it to react.
	 */
	public void updateBill() {}

}
