/*
 * Lists showrooms and the Tables rows, each joined with its Pos bill whose StateBill is below 2,
 * and opens or prints that bill when a table is tapped or long-pressed. onCreate fills the
 * showroom list once. reloadTablesThread rebuilds the table list: it shows a progress dialog and
 * runs reloadTables on a worker thread, which builds the adapter and hands it to the UI thread.
 * Picking a showroom stores its GUID in lastGUID, so later refreshes from onResume, the refresh
 * icon and printing keep the same filter. Behaviour branches on TypeApp.modeApp: Waiter mode
 * limits tables by host, hides the total and opens PosWaiter.
 */
package com.taldavik.accapp;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.taldavik.acclib.ShowroomsAdapter;
import com.taldavik.acclib.StateTablesAdapter;
import com.dalvevex.arbactivity.ArbStyleActivity;
import com.dalvevex.arbdatabase.ArbDbAdapter;
import com.dalvevex.arbdatabase.ArbDbClass;
import com.dalvevex.arbdatabase.ArbDbFormat;
import com.dalvevex.arbdatabase.ArbDbGlobal;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;
import com.dalvevex.arbdatabase.ArbDbTypeApp;
import com.dalvevex.arbsqlserver.ArbDbCursor;

public class StateTable extends ArbDbStyleActivity 
{
	private ListView listTable,listShowrooms;
	private StateTablesAdapter adapter;
	private TextView textTitle;
	/**
	 * Showroom filter for the parameterless reloads. While it holds this starting all-zero value,
	 * reloadTables skips the showroom condition, so every visible table is listed until a showroom
	 * is picked.
	 */
	private String lastGUID="00000000-0000-0000-0000-000000000000";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);


		setContentView(R.layout.state_table);

		try
		{
			Global.setLayoutLang(this, R.id.layout_main); 
			Global.setColorLayout(this, R.id.layout_main,true);

			((ImageView)findViewById(R.id.imageMenu)).setOnClickListener(new ArbDbStyleActivity.close_click());
			((ImageView)findViewById(R.id.imageRefresh)).setOnClickListener(new refresh_click());

			listTable = (ListView) findViewById(R.id.listTable);
			listShowrooms = (ListView) findViewById(R.id.listShowrooms);
			
			// Must run before any reload, because reloadTables writes the total into textTitle and
			// this method is what assigns that field.
			loadFontTotal();	
			
			// Tables are not loaded here; onResume, which follows onCreate, does the first load
			// using lastGUID.
			reloadShowrooms();
		}
		catch(Exception e)
		{
			Global.addError("269", e);
		}


	}
	public void loadFontTotal()
	{
		try
		{
			Typeface faceTotal = Typeface.createFromAsset(getAssets(), "fonts/total.ttf");
			textTitle = (TextView) findViewById(R.id.textTitle);
	
			// setTextAppearance also applies the style's text colour, so the current colours are
			// saved here and restored after the size change.
			ColorStateList colorSave = (ColorStateList) textTitle.getTextColors();
			if(Setting.typeSize ==	ArbStyleActivity.TypeSize.Small)
				textTitle.setTextAppearance(this, android.R.style.TextAppearance_Medium);
			else
				textTitle.setTextAppearance(this, android.R.style.TextAppearance_Large);			
	
			textTitle.setTextColor(colorSave);
			textTitle.setTypeface(faceTotal);
			textTitle.setText(Global.getLang(R.string.state_tables));
		}
		catch(Exception e)
		{
			Global.addError("269", e);
		}
	}
	private void reloadShowrooms()
	{
		try
		{
			String sql = "";
			sql = sql + " select Number, GUID, '' as Code, " + Global.getFieldName() + " as Name, Color as Color ";
			sql = sql + " from Showrooms ";
			sql = sql + " where IsView = 1 ";

			sql = sql + " order by Ord ";

			// The adapter is built on the calling thread; only attaching it to the list is posted
			// to the UI thread.
			final ShowroomsAdapter adapterShowrooms = new ShowroomsAdapter(this,null,Global.conSync(), sql, false,Const.defPath, "Name", -1);
			runOnUiThread(new Runnable()
			{
				public void run()
				{ 
					try
					{
						listShowrooms.setAdapter(adapterShowrooms);						
						// With no visible showrooms the list is hidden, and the table list keeps
						// whatever filter lastGUID holds.
						if(adapterShowrooms.rowCount == 0)
							listShowrooms.setVisibility(View.GONE);
					}
					catch(Exception e)
					{	
						Global.addError("464", e);
					} 
				}
			});	

			// Selecting a showroom reloads the tables filtered by its GUID; reloadTables then
			// remembers that GUID in lastGUID.
			adapterShowrooms.setOnSetRow(new ArbDbAdapter.OnSetRow()
			{
				public void onSetRow(ArbDbClass.ArRow row)
				{
					reloadTablesThread(row.guid);
				}
			});
		}
		catch(Exception e)
		{
			Global.addError("464", e);
		}
	}
	private void reloadTablesThread()
	{
		reloadTablesThread(lastGUID);
	}
	private void reloadTablesThread(String showroomsGUID)
	{
		try
		{
			// The worker cancels the dialog in its finally block, so the dialog closes even when
			// reloadTables fails.
			final ProgressDialog dialog1 = ProgressDialog.show(this, "", ArbDbGlobal.getLang(R.string.loading_please_wait), true);
			new Thread()
			{
				public void run()
				{
					try
					{
						reloadTables(showroomsGUID);
					}
					catch(Exception e)
					{	
						Global.addError("526", e);
					}
					finally
					{	
						dialog1.cancel();
					}
				}
			}.start();
		}
		catch(Exception e)
		{
			Global.addError("621", e);
		}
	}
	/**
	 * Runs on the worker thread. It reads the open-bill total and builds the table adapter from
	 * its query, then posts the UI updates and installs the tap and long-press handlers.
	 */
	private void reloadTables(String showroomsGUID)
	{
		try
		{		
			// Saved first, so a refresh after a failed load still uses this filter.
			lastGUID = showroomsGUID;
			final String total;
			String sql;

			// Sums TotalNet over all bills that have a table and a StateBill below 2, across every
			// showroom. "0" is the fallback value passed to getValueSQL.
			sql = " select sum(Pos.TotalNet) as Total from Pos where TableGUID <> '00000000-0000-0000-0000-000000000000' ";
			sql = sql + " and StateBill < " + Integer.toString(2);

			total = Global.con().getValueSQL(sql,"Total", "0");

			sql = "";
			// The left join keeps tables that have no such bill. For them Hold is the all-zero
			// GUID, Time is empty and Price is 0.
			sql = sql + " select Tables.Number, Tables.GUID, '' as Code, coalesce(Pos.GUID, '00000000-0000-0000-0000-000000000000') as Hold,  ";
			sql = sql + " Tables."+Global.getFieldName()+" as Name, ";
			sql = sql + " coalesce(Pos.DateTime, '') as Time, ";
			sql = sql + " coalesce(Pos.TotalNet, 0) as Price ";

			sql = sql + " from Tables ";
			sql = sql + " left join Pos on Pos.TableGUID = Tables.GUID and StateBill < " + Integer.toString(2);
			sql = sql + " where IsView = 1 ";
			// A chosen showroom lists its own tables plus those whose ShowroomGUID is all-zero.
			// For example, picking showroom A shows A's tables and the unassigned ones, never
			// showroom B's.
			if(!showroomsGUID.equals("00000000-0000-0000-0000-000000000000"))
				sql = sql + " and ((ShowroomGUID = '00000000-0000-0000-0000-000000000000') or (ShowroomGUID = '" + showroomsGUID + "'))";

			// Waiter mode narrows the list further, to tables whose HostGUID is all-zero or equals
			// Global.userGUID.
			if(TypeApp.modeApp == ArbDbTypeApp.ModeApp.Waiter)
				sql = sql + " and ((Tables.HostGUID = '00000000-0000-0000-0000-000000000000') or (Tables.HostGUID = '" + Global.userGUID + "'))";

			sql = sql + " order by Ord ";

			adapter = new StateTablesAdapter(this,null,Global.con(), sql, true,Const.defPath, "Name", -1);
			runOnUiThread(new Runnable()
			{
				public void run()
				{ 
					try
					{
						listTable.setAdapter(adapter);
						// In Waiter mode the title keeps its text instead of showing the formatted
						// total.
						if(TypeApp.modeApp !=  ArbDbTypeApp.ModeApp.Waiter) 
							textTitle.setText(ArbDbFormat.price(total));
					}
					catch(Exception e)
					{	
						Global.addError("464", e);
					} 
				}
			});	
			

			adapter.setOnSetRow(new ArbDbAdapter.OnSetRow()
			{
				public void onSetRow(ArbDbClass.ArRow row)
				{
					try
					{
						// Looks up the table's bill with StateBill below 2 again at tap time
						// instead of reading the Hold column, so open() gets the current bill
						// GUID.
						String guid = Global.con().getValueGuid("Pos","GUID","TableGUID = '" + row.guid + "'  and StateBill < " + Integer.toString(2));
						open(guid,row.guid);
					}
					catch(Exception e)
					{	
						Global.addError("481", e);
					}					
				}
			});
			
			// Admin1 mode gets no long-press handler; print() also returns early for Admin1 and
			// Waiter.
			if(TypeApp.modeApp != ArbDbTypeApp.ModeApp.Admin1)
			{ 
				adapter.setOnSetLongRow(new ArbDbAdapter.OnSetLongRow()
				{
					public void onSetLongRow(ArbDbClass.ArRow row)
					{
						try
						{
							String guid = Global.con().getValueGuid("Pos","GUID","TableGUID = '" + row.guid + "'  and StateBill < " + Integer.toString(2));
							// When the lookup gives the all-zero GUID there is no bill to print,
							// so the list is only refreshed.
							if(guid.equals("00000000-0000-0000-0000-000000000000"))
							{
								reloadTablesThread();
							}
							else
							{	
								print(guid);
							}
						}
						catch(Exception e)
						{	
							Global.addError("464", e);
						}
						
					}
				});

			}
		}
		catch(Exception e)
		{	
			Global.addError("464", e);
		}
	}
    /**
     * Waiter mode opens PosWaiter and other modes open PosTouchBase. An all-zero guidPos starts a
     * bill for guidTable with the mode's pattern; otherwise the existing bill opens with the
     * pattern stored on it.
     */
    private void open(String guidPos,String guidTable)
    {
    	try
    	{
    		Intent intent ;
    		if(TypeApp.modeApp ==  ArbDbTypeApp.ModeApp.Waiter)		
    			intent= new Intent(this,PosWaiter.class);
    		else
    			intent= new Intent(this,PosTouchBase.class); 
    		
    		if(guidPos.equals("00000000-0000-0000-0000-000000000000"))
    		{
    		    if(TypeApp.modeApp ==  ArbDbTypeApp.ModeApp.Waiter)		
    		    	intent.putExtra("PatternsGUID",Global.posPatternsGUID); 
    		    else
    		    	intent.putExtra("PatternsGUID",Setting.posPatternsWeb); 

    		    intent.putExtra("TableGUID",guidTable);
    		}
    		else
    		{
    			intent.putExtra("GUID", guidPos);
    		    intent.putExtra("PatternsGUID",Global.con().getValueGuid("Pos","PosPatternsGUID","GUID = '" + guidPos + "'"));
    		}

    		startActivity(intent);
    	}
    	catch(Exception e)
    	{	
    		Global.addError("465", e);
    	}
		
    }
    
    /**
     * Reads IsCloseAfterPrint from the bill's PosPatterns row and passes it to Global.setPrintPos.
     * It then prints the bill and reloads the table list with lastGUID.
     */
    private void print(String guid)
    {
    	try
    	{
    		if(TypeApp.modeApp == ArbDbTypeApp.ModeApp.Waiter || TypeApp.modeApp == ArbDbTypeApp.ModeApp.Admin1)
    			return;
    		
   			boolean isClose = false;
   			String sql = " select IsCloseAfterPrint from PosPatterns " + 
   									  " where GUID = '" + Global.con().getValueGuid("Pos", "PosPatternsGUID", "GUID = '" + guid + "'") + "' ";
   									
   			ArbDbCursor cursor = null;
	   		try
	   		{
	   			cursor = (ArbDbCursor) Global.conSync().rawQuery(sql);

	   			// If the pattern row is missing, the cursor is after last and isClose stays false.
	   			cursor.moveToFirst();
	   			// read the pattern's close-after-print flag
	   			if (!cursor.isAfterLast())
	   			{
	   				isClose = cursor.getBool("IsCloseAfterPrint");
	   			}
	    	}
	   		finally
	   		{
	   			// Closed in finally, so the cursor is released even when reading the flag throws.
	   			if(cursor != null)
	   				cursor.close();
	   		}
	    	
   			Global.setPrintPos(guid,isClose);
   			
   			Global.printerGlobal.printPOS(this,guid,Setting.isPriceOrder,false,Global.userGUID,Setting.isPrintRemoteSystem);		
   			
   			reloadTablesThread();
    	}
    	catch(Exception e)
    	{		
    		Global.addError("466", e);
    	}
    }

    @Override
	public void onStart()
	{
		super.onStart();
		
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Reloads on every resume, using the remembered showroom. This covers the first start and
		// the return from the bill screen that open() starts.
		reloadTablesThread();
		
	}

    
	@Override
	public void onStop()
	{
		super.onStop();
	}


    /**
     * Handler for the refresh icon; reloads with lastGUID.
     */
    public class refresh_click implements View.OnClickListener
	{
		public void onClick(View v)
		{
			reloadTablesThread();
		}
	}

}
