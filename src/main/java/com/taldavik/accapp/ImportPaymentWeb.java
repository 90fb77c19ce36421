/*
 * Screen that pulls pending payments from the shop database into the local PaymentsWeb table and
 * lists them. onCreate wires the header buttons and starts importWeb at once, and the refresh
 * button runs it again. importWeb shows a progress dialog, then copies rows and builds a new
 * ImportPaymentAdapter on a worker thread. It attaches the adapter on the UI thread and dismisses
 * the dialog in a finally block.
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
import com.dalvevex.arbsqlserver.ArbDbStatement;

public class ImportPaymentWeb extends ArbDbStyleActivity
{
	/**
	 * Created in showDialog and dismissed in dismissDialog, and touched only on the UI thread.
	 */
	private ProgressDialog 			dialog;
	private ImportPaymentAdapter 	adapter;
	private ListView 				listPayment;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.import_payment_web);

		try
		{
			Global.setLayoutLang(this, R.id.layout_main);
			
			// Header
			TextView 	textTitle 		= (TextView)findViewById(R.id.textTitle);
			textTitle.setText(Global.getLang(R.string.web_customers_record));
			
			ImageView 	imageMenu 		= (ImageView)findViewById(R.id.imageMenu);				
			imageMenu.setOnClickListener(new menu_click());
			
			// Button Refresh
			ImageView 	imageRefresh 	= (ImageView)findViewById(R.id.imageRefresh);				
			imageRefresh.setOnClickListener(new refresh_click());
			
			// Button Save
			ImageView 	imageSave 	= (ImageView)findViewById(R.id.imageSave);				
			imageSave.setOnClickListener(new save_click());
			
			// List
			listPayment		= (ListView) 	findViewById(R.id.listPayment);
			
			Global.setColorLayout(this, R.id.layout_main, true);
			
			// Import
			importWeb();
		}		
		catch (Exception e)
		{
			Global.addError("337", e);
		}		
	}
	
	private class menu_click implements View.OnClickListener
	{
		@Override
		public void onClick(View view)
		{
			finish();
		}
	} 
	
	private class refresh_click implements View.OnClickListener
	{
		@Override
		public void onClick(View view)
		{
			importWeb();
		}
	}

	private class save_click implements View.OnClickListener
	{
		@Override
		public void onClick(View view)
		{
			try
			{
				if (adapter.getCountRow() == 0)
					return;

			}
			catch (Exception e)
			{
				Global.addError("337", e);
			}
		}
	}
	
	/**
	 * importWeb is called on the UI thread, where runOnUiThread runs the Runnable at once, so
	 * dialog is assigned before the worker can post dismissDialog.
	 */
	private void showDialog()
	{
		runOnUiThread(new Runnable() 
		{
			public void run() 
			{
		        try 
		        {
		            dialog = ProgressDialog.show(ImportPaymentWeb.this, "", Global.getLang(R.string.sync_please_wait), true);
				} 
		        catch (Exception e) 
		        {
					Global.addError("139", e);
				}				
			}
		});
	}
	
	private void dismissDialog()
	{
		runOnUiThread(new Runnable() 
		{			
			public void run() 
			{
		        try 
		        {
					dialog.dismiss();
				} 
		        catch (Exception e) 
		        {
					Global.addError("139", e);
				}				
			}
		});
	}
	
	public void importWeb()
	{
		showDialog();

		// Database work runs off the UI thread; only setAdapter is posted back to it.
		new Thread() 
		{
	        public void run() 
	        {
	        	try
	        	{
	        		// Numbers continue from the local maximum: with a maximum of 20, three
	        		// imported payments get 21, 22 and 23.
	        		int number = Global.getMaxNumber("PaymentsWeb");
	        		
	        		ArbDbSQL conExport = Global.openConnectionShop();
	        		try
	        		{
	        		
	        		ArbDbCursor cursor = conExport.rawQuery("select * from payments Order by ID ");
	        		try
	        		{
	        		
	        		while (!cursor.isAfterLast())
	        		{
	        			int id = cursor.getInt("ID");
	        			String custGUID = cursor.getGuid("CustGUID");
	        			String billGUID = cursor.getGuid("BillGUID");
	        			String ref = cursor.getStr("Reference");
	        			double money = cursor.getDouble("Money");

	        			// Notes is stored empty, and the shop ID is not kept in the local row.
	        			ArbDbStatement stat = Global.con().compileStatement(" insert into PaymentsWeb " +
	        					" (Number, GUID, CustomerGUID, BillGUID, Reference, Amount, Notes, ModifiedDate, UserGUID) " +
	        					" values " +
	        					" (?, ?, ?, ?, ?, ?, ?, ?, ?) ");				

	        			number++;
	        			
	        			stat.bindInt(1, number);
	        			stat.bindGuid(2, Global.newGuid());
	        			stat.bindStr(3, custGUID);
	        			stat.bindStr(4, billGUID);
	        			stat.bindStr(5, ref);
	        			stat.bindDouble(6, money);
	        			stat.bindStr(7, "");
	        			stat.bindDateTime(8, Global.getDateTimeNow());
	        			stat.bindGuid(9, Global.userGUID);
	        		
	        			// Each shop row is deleted right after its local insert. An exception
	        			// mid-loop therefore leaves earlier payments moved and later ones still in
	        			// the shop, where the next import picks them up.
	        			stat.executeInsert();
	        			
	        			// Delete
	        			conExport.execSQL(" delete from payments where ID = " + Integer.toString(id));
	        			
	        			cursor.moveToNext();	        			
	        		}
	        		}
	        		finally
	        		{
	        			cursor.close();
	        		}
	        		}
	        		finally
	        		{
	        			conExport.close();
	        		}
	        		
		            // Built after the cursor and connection are closed; its constructor reads the
		            // whole PaymentsWeb table, so the list also shows rows from earlier imports.
		            adapter 		= new ImportPaymentAdapter(ImportPaymentWeb.this);
		            
		            runOnUiThread(new Runnable() 
		            {
						@Override
						public void run() 
						{
							try
							{
					            listPayment.setAdapter(adapter);
							}
							catch (Exception e)
							{
								Global.addError("139", e);
							}							
						}
					});
	        	}
	        	catch (Exception e)
	        	{
	        		Global.addError("139", e);
	        	}
	        	finally
	        	{
	        		// Runs even when the import fails, so a failed import still closes the dialog.
	        		dismissDialog();
	        	}
	        }
		}.start();
	}
}
