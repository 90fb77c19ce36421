/*
 * Screen that lists pending customer registrations from the shop database and saves them into the
 * local customer tables. importWeb reads the register table on a worker thread and hands the
 * cursor to a new ImportCustomersAdapter on the UI thread. Saving runs the adapter's writes,
 * starts a customers-only ExportWeb task, deletes the loaded register rows and reloads the list.
 * showDialog and dismissDialog share the dialog field and both post their work to the UI thread.
 */
package com.taldavik.accapp;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvevex.arbdatabase.ArbDbStyleActivity;
import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbsqlserver.ArbDbSQL;

public class ImportCustomersWeb extends ArbDbStyleActivity {
	private ListView listCustomers ; 
	private ImportCustomersAdapter adapter ; 
    private ProgressDialog dialog; 
 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.card_customers_web);
	
		try{
			Global.setLayoutLang(this, R.id.layout_main);
			
			((TextView)findViewById(R.id.textTitle)).setText(Global.getLang(R.string.web_customers_record)); 
		    ((ImageView)findViewById(R.id.imageMenu)).setOnClickListener(new menu_click()); 
		    ((ImageView)findViewById(R.id.imageRefresh)).setOnClickListener(new refresh_click()); 
		    ((ImageView)findViewById(R.id.imageSave)).setOnClickListener(new save_click());

		    listCustomers = (ListView)findViewById(R.id.listCustomers);
		    Global.setColorLayout(this, R.id.layout_main, true); 
		    importWeb(); 
		    
		} catch(Exception ex ){
			Global.addError("337", ex);
		}
	}
	
	private class save_click implements View.OnClickListener {
		public void onClick(View view) {
			saveCustomer(); 
		}
	}
	
	private class refresh_click implements View.OnClickListener {
		public void onClick(View view) {
			importWeb(); 
		}
	}	

	private class menu_click implements View.OnClickListener {
		public void onClick(View view) {
			finish(); 
		}
	}

	/**
	 * Runs on a worker thread, and the finally block reloads the list even when a step has failed.
	 */
	private void saveCustomer(){
		showDialog();
		new Thread() {
			public void run() {
				ArbDbSQL db = null;
				try {
					adapter.saveCustomers();
					exportCustomers();	
					
					db = Global.openConnectionShop(); 
					// Every loaded row is deleted from register by its ID, including rows marked
					// for removal, so none of them appear on the next import.
					for(int t = 0 ; t < adapter.rowCount ; t++){
						db.execSQL(" delete from register where ID = " + Integer.toString(adapter.row[t].id) );
					}
				} catch (Exception ex) {
					Global.addError("139", ex) ; 
				} finally {
					if (db != null)
						db.close();
					dismissDialog();
					runOnUiThread(new Runnable() {
						public void run() {		
							importWeb(); 	
						}
					});
				}
				
				
			}
		}.start();
		  	
	}
	
	private void showDialog() {
		runOnUiThread(new Runnable() {
			public void run() {
				try {					
					// The dialog field is set here and later dismissed by dismissDialog.
					dialog = ProgressDialog.show(ImportCustomersWeb.this, "", Global.getLang(R.string.sync_please_wait), true);
				} catch (Exception ex) {
					Global.addError("139", ex) ; 
				}
			}
		});
	}

	private void dismissDialog() {
		runOnUiThread(new Runnable() {
			public void run() {
				try {				
					dialog.dismiss();
				} catch (Exception ex) {
					Global.addError("139", ex) ;
				}
			}
		});		
	}
	
	public void importWeb(){
		showDialog();
		new Thread() {
			public void run() {
				try {
					final ArbDbSQL con = Global.openConnectionShop();
					String str = "select * from register Order by ID " ; 
					final ArbDbCursor cursor = con.rawQuery(str); 
					
					runOnUiThread(new Runnable() {
						public void run() {
							try{
								// The adapter constructor reads the whole cursor, so the
								// connection is closed only after it has run.
								adapter = new ImportCustomersAdapter(ImportCustomersWeb.this, listCustomers, cursor);
								listCustomers.setAdapter(adapter);
							}catch (Exception ex) {
								Global.addError("139", ex) ;
							} finally {
								con.close();
							}
						}
					});				
				} catch (Exception ex) {
					Global.addError("139", ex) ; 
				} finally {
					dismissDialog();
				}
			}
		}.start();
	}
	
	public void exportCustomers(){
		try{ 		
			// Only the customers flag is set, so this export covers customers alone.
			ExportWeb async = new ExportWeb(this, Global.getPriceField(6)); 
			async.isCustomers = true ; 
			async.isGroups    = false ; 
			async.isMaterials = false ; 
			async.isImages    = false ; 
			async.isOptions   = false ; 
			async.isGallery   = false ; 
			async.execute() ;
		}catch(Exception ex ){
			Global.addError("143", ex) ;
		}
	}  	
}
