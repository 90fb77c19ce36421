/*
 * Shows the item lines of one order in a list and marks them as printed from the end-order button.
 * startOrderDetails must run first, because it looks up listDetails, which the other methods use.
 * reloadDetails builds a new OrderDetailsAdapter for an order's guid on a worker thread and
 * attaches it on the UI thread. printOrdert then takes the GUIDs that adapter reports and adds one
 * to their Printer count in PosItems. It needs adapterDetails from an earlier reloadDetails;
 * without it, the exception is caught and logged as "271".
 */
package com.taldavik.accapp;

import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.dalvevex.arbdatabase.ArbDbClass;

public class OrderDetails extends PosBase  {
   
	/**
	 * Found in startOrderDetails; every later method reaches the list view through this field.
	 */
	private ListView listDetails;
	/**
	 * Replaced on each reloadDetails; printOrdert reads its GUID list, so it must match the order
	 * on screen.
	 */
	private OrderDetailsAdapter adapterDetails;

	//======================================================================================================================
	// startOrderDetails
	//======================================================================================================================
	public void startOrderDetails() {
		try {

			//----------------------------------------------
			// Init List
			//----------------------------------------------
			this.listDetails = (ListView)findViewById(R.id.listDetails);	    	
			// adapterDetails is still null unless reloadDetails ran earlier, so the list stays
			// empty until an order is loaded.
			this.listDetails.setAdapter(adapterDetails);

			//----------------------------------------------
			// Create Click
			//----------------------------------------------
			Button but = (Button)findViewById(R.id.butEndOrder);
			// A tap on the end-order button runs printOrdert through dialog_clicker.
			but.setOnClickListener(new dialog_clicker());

			View lay = findViewById(R.id.layoutTotal);
			lay.setVisibility(View.GONE);

		} catch (Exception e) {
			Global.addError("298", e);
		}	
	} 	

	//======================================================================================================================
	// restartDetails
	//======================================================================================================================
	public void restartDetails() {
		// Detaching the adapter empties the list; it is posted to the UI thread because Android
		// views may only be changed there.
		runOnUiThread(new Runnable() {
			public void run() {
				try {
					OrderDetails.this.listDetails.setAdapter(null);
				} catch (Exception e) {
					Global.addError("271", e);
				}
			}
		});	
	}

	//======================================================================================================================
	// reloadDetails
	//======================================================================================================================
	public void reloadDetails(final ArbDbClass.OrderRow row) {
		// The wait dialog opens here and is closed in the finally block, on success and on failure
		// alike.
		showDialogWait(R.string.print_please_wait);

		Thread th = new Thread(){
			public void run(){
				try {
					if(Global.isCheckConnect(OrderDetails.this)){

						// The adapter constructor runs its database query here, on the worker
						// thread; only setAdapter below is posted to the UI thread.
						OrderDetails.this.adapterDetails = new OrderDetailsAdapter(OrderDetails.this, row.guid, OrderDetails.this.listDetails);
						OrderDetails.this.runOnUiThread(new Runnable() {
							public void run() {
								try {
									OrderDetails.this.listDetails.setAdapter(OrderDetails.this.adapterDetails);
								} catch (Exception e) {
									Global.addError("270", e);
								}
							}
						});	


					} else {
						closeDialogWait();
					}
				} catch (Exception e) {
					Global.addError("271", e);
				} finally {
					closeDialogWait();
				}
			}
		};

		th.start(); 
	}

	//======================================================================================================================
	// printOrdert
	//======================================================================================================================
	public void printOrdert() {
		showDialogWait(R.string.print_please_wait);

		Thread th = new Thread(){
			public void run(){

				try {
					if(Global.isCheckConnect(OrderDetails.this)){

						// Comma-separated, single-quoted GUIDs of the lines that are not yet
						// printed and not flagged isLine, e.g. "'g1','g2'".
						String guidList = OrderDetails.this.adapterDetails.getGUID();

						// Adds one to Printer for each listed line, so on the next load those
						// lines are drawn green and struck through and are left out of getGUID.
						String sql = " update PosItems set ";
						sql +=  " Printer = Printer + 1 ";
						sql += " where GUID in (" + guidList + ")" ;

						Global.con().execute(sql);
						reloadDetails2(true);

					} else {
						closeDialogWait();
					}

				} catch (Exception e) {
					Global.addError("271", e);
				} finally {
					// Runs after success, after the else branch and after an exception, so the
					// dialog never stays open.
					closeDialogWait();
				}

			} 		
		};

		th.start(); 		
	}

	//======================================================================================================================
	// reloadDetails2
	//======================================================================================================================
	public void reloadDetails2(final boolean isReNumber) {

	}

	//======================================================================================================================
	// dialog_clicker 
	//======================================================================================================================
	public class dialog_clicker implements View.OnClickListener {
		/**
		 * The call sits in try/catch so that a failure while starting the print thread is logged
		 * with code "298".
		 */
		public void onClick(View v) {
			try {
				printOrdert();
			} catch (Exception e) {
				Global.addError("298", e);
			}			
		} 		
	}

}
