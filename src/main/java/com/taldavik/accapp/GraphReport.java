/*
 * Shows a chart of daily totals over a date range for up to four series (box account, POS sales,
 * bank account, expenses account), with each series' range total in a label drawn in that series'
 * colour. onCreate binds the views and hides any series that does not apply to the app mode or
 * account settings. It then draws once and attaches listeners so that each checkbox toggle
 * redraws. execute reads the dates and checkbox states on the UI thread and runs one query per
 * enabled series on a worker thread, filling the shared graph. It then posts back to the UI thread
 * to set the labels and render the bitmap. The same graph object is cleared at the start of every
 * run and released in onDestroy.
 */
package com.taldavik.accapp;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldavik.acclib.CalendarEdit;
import com.dalvevex.arbdatabase.ArbDbFormat;
import com.dalvevex.arbdatabase.ArbDbGlobal;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;
import com.dalvevex.arbdatabase.ArbDbTypeApp;
import com.dalvevex.arbimagezoom.ArbImageZoom;
import com.dalvevex.arbsqlserver.ArbDbCursor;

//*********************************************************************************************************
public class GraphReport extends ArbDbStyleActivity
{
	/**
	 * Holds the rendered chart bitmap; tapping it opens a zoom view of that bitmap.
	 */
	private ImageView imageGraph;
	private CalendarEdit editFromDate,editToDate;
	private TextView textBalancePOS,textBalanceBox,textBalanceBank,textBalanceExpenses;
	private CheckBox checkBalancePOS,checkBalanceBox,checkBalanceBank,checkBalanceExpenses;
	/**
	 * Created once in onCreate and reused by every execute run; series 0 to 3 hold box, POS, bank
	 * and expenses respectively.
	 */
	private ArbGraph graph; 
	/**
	 * Key passed to both Setting.settingLayout2 in onCreate and Setting.settingLayout in execute
	 * for the cards layout.
	 */
	private String optionSaveGUID;

	/**
	 * Builds the screen, hides series that cannot be shown, and draws the first chart. If any step
	 * throws, the exception is logged and the remaining setup is skipped, so graph can stay null.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);
		try
		{
			optionSaveGUID = "report_graph";

			setContentView(R.layout.graph_report);
		  
			ArbDbGlobal.setLayoutLang(this,R.id.layout_main);
			ArbDbGlobal.setColorLayout(this,R.id.layout_main,true);
			((ImageView)findViewById(R.id.imageMenu)).setOnClickListener(new close_click());			
			((ImageView)findViewById(R.id.imageRefresh)).setOnClickListener(new refresh_click());			
	        textBalancePOS = (TextView)findViewById(R.id.textBalancePOS);
	        textBalanceBox = (TextView)findViewById(R.id.textBalanceBox);
	        textBalanceBank = (TextView)findViewById(R.id.textBalanceBank);
	        textBalanceExpenses = (TextView)findViewById(R.id.textBalanceExpenses);
	        
	        checkBalancePOS = (CheckBox)findViewById(R.id.checkBalancePOS);
	        checkBalanceBox = (CheckBox)findViewById(R.id.checkBalanceBox);
	        checkBalanceBank = (CheckBox)findViewById(R.id.checkBalanceBank);
	        checkBalanceExpenses = (CheckBox)findViewById(R.id.checkBalanceExpenses);
	        
			((TextView)findViewById(R.id.textTitle)).setText(Global.getLang(R.string.graph_report));
			imageGraph = (ImageView)findViewById(R.id.imageGraph);
			imageGraph.setOnClickListener(new graph_click());
			editFromDate = (CalendarEdit)findViewById(R.id.editFromDate);
			editFromDate.execute(this);
			editToDate = (CalendarEdit)findViewById(R.id.editToDate);
			editToDate.execute(this);
			editFromDate.startYear();
			gravityTextView(R.id.layoutCards);
			TextView From = (TextView)findViewById(R.id.textFromDate);
			TextView To = (TextView)findViewById(R.id.textToDate);
			From.setGravity(Gravity.CENTER);
			To.setGravity(Gravity.CENTER);
			graph = new ArbGraph(Global.getLang(R.string.graph_report));
			Setting.settingLayout2(this,R.id.layoutCards,optionSaveGUID,false);
			// The POS series is hidden and unchecked when Setting.isPartPos is false or the app
			// runs in Business1 or Simplified mode.
			if(!Setting.isPartPos || TypeApp.modeApp == ArbDbTypeApp.ModeApp.Business1 || TypeApp.modeApp == ArbDbTypeApp.ModeApp.Simplified)
			{
				checkBalancePOS.setVisibility(View.GONE);
		        textBalancePOS.setVisibility(View.GONE);
				checkBalancePOS.setChecked(false);
			}
			// In POS mode the three account series are hidden, leaving only sales, if the check
			// above did not hide that too.
			if(TypeApp.modeApp == ArbDbTypeApp.ModeApp.POS)
			{
				checkBalanceBox.setVisibility(View.GONE);
		        textBalanceBox.setVisibility(View.GONE);
				checkBalanceBox.setChecked(false);
				checkBalanceBank.setVisibility(View.GONE);
		        textBalanceBank.setVisibility(View.GONE);
				checkBalanceBank.setChecked(false);
				checkBalanceExpenses.setVisibility(View.GONE);
		        textBalanceExpenses.setVisibility(View.GONE);
				checkBalanceExpenses.setChecked(false);
			}
			// Each account series is also hidden when its configured account GUID equals the
			// constant compared here; execute repeats the same test before querying.
			if(Setting.accountBox.equals("00000000-0000-0000-0000-000000000000"))
			{
				checkBalanceBox.setVisibility(View.GONE);
		        textBalanceBox.setVisibility(View.GONE);
				checkBalanceBox.setChecked(false);
			}
			if(Setting.accountBank.equals("00000000-0000-0000-0000-000000000000"))
			{
				checkBalanceBank.setVisibility(View.GONE);
		        textBalanceBank.setVisibility(View.GONE);
				checkBalanceBank.setChecked(false);
			}
			if(Setting.accountExpenses.equals("00000000-0000-0000-0000-000000000000"))
			{
				checkBalanceExpenses.setVisibility(View.GONE);
		        textBalanceExpenses.setVisibility(View.GONE);
				checkBalanceExpenses.setChecked(false);
			}
			// Runs before the listeners are attached, so the setChecked(false) calls above do not
			// each start a query thread; only this call draws the first chart.
			execute();
			// Every toggle reruns the full query and redraw for all checked series, not just the
			// one that changed.
			checkBalancePOS.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() 
			{ 
					@Override 
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
					{
						execute();
					} 
			}); 
			checkBalanceBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() 
			{ 
					@Override 
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
					{
						execute();
					} 
			}); 
			checkBalanceBank.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() 
			{ 
					@Override 
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
					{
						execute();
					} 
			}); 
			checkBalanceExpenses.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() 
			{ 
					@Override 
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
					{
						execute();
					} 
			}); 
		}
		catch (Exception e) 
		{
			ArbDbGlobal.addError("0062",e);
		}
	}
//---------------------------------------------------------------------------------------------------------
	public void execute()
	{
		// Dates and checkbox states are read here on the UI thread; the finals are captured by the
		// worker, which must not touch the views.
		String dateFrom = editFromDate.getDate();
		String dateTo = editToDate.getDate();
		final boolean isBalancePOS = checkBalancePOS.isChecked();
		final boolean isBalanceBox = checkBalanceBox.isChecked();
		final boolean isBalanceBank = checkBalanceBank.isChecked();
		final boolean isBalanceExpenses = checkBalanceExpenses.isChecked();
		Setting.settingLayout(this,R.id.layoutCards,optionSaveGUID,true);
		// Indeterminate wait dialog, dismissed in the worker's finally block whether the queries
		// succeed or fail.
		final ProgressDialog dialogWait = ProgressDialog.show(this,"",ArbDbGlobal.getLang(R.string.loading_please_wait),true);
		Thread thread = new Thread() 
		{
			@Override
			public void run() 
			{
				try 
				{
					// Each run rebuilds from empty, so a series whose box was unchecked disappears
					// from the new chart.
					graph.clear();
					String sSQL,date;
					ArbDbCursor cursor = null;
					// amount1 to amount4 are running sums of the daily totals for box, POS, bank
					// and expenses; a series that is skipped keeps a sum of 0.
					double amount,amount1 = 0,amount2 = 0,amount3 = 0,amount4 = 0;
					if(isBalanceBox && !Setting.accountBox.equals("00000000-0000-0000-0000-000000000000"))
					{
						// One row per EntryBonds date within the range, summing Debit minus Credit
						// over items whose account is in the list from getParentAcccount. For
						// example, items on one date with debit 100 and credit 30 give 70 for that
						// date.
						sSQL = " select EntryBonds.Date, sum(EntryBondsItems.Debit-EntryBondsItems.Credit) as Total from EntryBonds "+
							   " inner join EntryBondsItems on EntryBonds.GUID = EntryBondsItems.ParentGUID ";
						
						sSQL += " where EntryBondsItems.AccountGUID in ("+Global.getParentAcccount(Setting.accountBox)+") ";
						sSQL += " and EntryBonds.Date >= '"+dateFrom+"' and  EntryBonds.Date <= '"+dateTo+"'";
						sSQL += " group by EntryBonds.Date ";
						sSQL += " order by EntryBonds.Date ";
						
						try
						{
							cursor = Global.con().rawQuery(sSQL);
							cursor.moveToFirst();
							while (!cursor.isAfterLast()) 
							{
								date = ArbDbFormat.date(cursor.getDate("Date"));
								amount = cursor.getDouble("Total");
								// The label shows the sum over the range: daily totals of 70 and
								// -20 give a box balance of 50.
								amount1 += amount;
								graph.addAmount0(date,amount);
								cursor.moveToNext();
							}
						}
						finally
						{
							if(cursor != null) cursor.close();
						}
					}
					if(isBalancePOS)
					{
						// Sums TotalNet per Pos date, counting only rows whose StateBill is 2.
						// This series only depends on its checkbox, with no account check.
						sSQL = " select Pos.Date, sum(TotalNet) as Total from Pos "+
							   " where (StateBill = "+Integer.toString(2)+") ";
						
						sSQL += " and Pos.Date >= '"+dateFrom+"' and  Pos.Date <= '"+dateTo+"'";
						sSQL += " group by Pos.Date ";
						sSQL += " order by Pos.Date ";

						try
						{
							cursor = Global.con().rawQuery(sSQL);
							cursor.moveToFirst();
							while (!cursor.isAfterLast()) 
							{
								date = ArbDbFormat.date(cursor.getDate("Date"));
								amount = cursor.getDouble("Total");
								amount2 += amount;
								graph.addAmount1(date,amount);
								cursor.moveToNext();
							}
						}
						finally
						{
							if(cursor != null) cursor.close();
						}
					}
					// Same query shape as the box series, against the bank account's list, feeding
					// series 2.
					if(isBalanceBank && !Setting.accountBank.equals("00000000-0000-0000-0000-000000000000"))
					{
						sSQL = " select EntryBonds.Date, sum(EntryBondsItems.Debit-EntryBondsItems.Credit) as Total from EntryBonds "+
							   " inner join EntryBondsItems on EntryBonds.GUID = EntryBondsItems.ParentGUID ";
						
						sSQL += " where EntryBondsItems.AccountGUID in ("+Global.getParentAcccount(Setting.accountBank)+") ";
						sSQL += " and EntryBonds.Date >= '"+dateFrom+"' and  EntryBonds.Date <= '"+dateTo+"'";
						sSQL += " group by EntryBonds.Date ";
						sSQL += " order by EntryBonds.Date ";
						
						try
						{
							cursor = Global.con().rawQuery(sSQL);
							cursor.moveToFirst();
							while (!cursor.isAfterLast()) 
							{
								date = ArbDbFormat.date(cursor.getDate("Date"));
								amount = cursor.getDouble("Total");
								amount3 += amount;
								graph.addAmount2(date,amount);
								cursor.moveToNext();
							}
						}
						finally
						{
							if(cursor != null) cursor.close();
						}
					}
					// Same query shape again for the expenses account, feeding series 3.
					if(isBalanceExpenses && !Setting.accountExpenses.equals("00000000-0000-0000-0000-000000000000"))
					{
						sSQL = " select EntryBonds.Date, sum(EntryBondsItems.Debit-EntryBondsItems.Credit) as Total from EntryBonds "+
							   " inner join EntryBondsItems on EntryBonds.GUID = EntryBondsItems.ParentGUID ";
						
						sSQL += " where EntryBondsItems.AccountGUID in ("+Global.getParentAcccount(Setting.accountExpenses)+") ";
						sSQL += " and EntryBonds.Date >= '"+dateFrom+"' and  EntryBonds.Date <= '"+dateTo+"'";
						sSQL += " group by EntryBonds.Date ";
						sSQL += " order by EntryBonds.Date ";
						
						try
						{
							cursor = Global.con().rawQuery(sSQL);
							cursor.moveToFirst();
							while (!cursor.isAfterLast()) 
							{
								date = ArbDbFormat.date(cursor.getDate("Date"));
								amount = cursor.getDouble("Total");
								amount4 += amount;
								graph.addAmount3(date,amount);
								cursor.moveToNext();
							}
						}
						finally
						{
							if(cursor != null) cursor.close();
						}
					}
					// Account names for the labels are looked up on the conSync connection for all
					// three accounts, whether or not their series was queried.
					String nameBox = Global.conSync().getValueStr("Accounts",Global.getFieldName(),"GUID = '"+Setting.accountBox+"'","");
					String nameBank = Global.conSync().getValueStr("Accounts",Global.getFieldName(),"GUID = '"+Setting.accountBank+"'","");
					String nameExpenses = Global.conSync().getValueStr("Accounts",Global.getFieldName(),"GUID = '"+Setting.accountExpenses+"'","");
					// Final copies are required because the anonymous Runnable can only capture
					// effectively final locals, and amount1 to amount4 were reassigned in the
					// loops.
					final double balanceBox = amount1;
					final double balancePOS = amount2;
					final double balanceBank = amount3;
					final double balanceExpenses = amount4;
					// Label and image updates are posted to the UI thread; the dialog may already
					// be closed by the worker's finally block before this runs.
					runOnUiThread(new Runnable() 
					{
						public void run() 
						{
							try 
							{
								// textColor.
								textBalanceBox.setTextColor(graph.colorAmount0);
								textBalancePOS.setTextColor(graph.colorAmount1);
								textBalanceBank.setTextColor(graph.colorAmount2);
								textBalanceExpenses.setTextColor(graph.colorAmount3);
								
								// Text.
								textBalancePOS.setText(Global.getLang(R.string.sales)+": "+ArbDbFormat.price(balancePOS,true));
								textBalanceBox.setText(nameBox+": "+ArbDbFormat.price(balanceBox,true));
								textBalanceBank.setText(nameBank+": "+ArbDbFormat.price(balanceBank,true));
								textBalanceExpenses.setText(nameExpenses+": "+ArbDbFormat.price(balanceExpenses,true));
								// The bitmap is rendered at the view's current pixel size so it
								// fills the on-screen image.
								int width = imageGraph.getWidth();
								int height = imageGraph.getHeight();
								imageGraph.setImageBitmap(graph.execute(width,height));
							}
							catch (Exception e)
							{
								Global.addError("526",e);
							}
						}
					});
				} 
				catch (Exception e) 
				{
					Global.addError("526",e);
				}
				finally 
				{
					dialogWait.cancel();
				}
			}
		};
		thread.start();
	} 
//----------------------------------------------------------------------------------------------------
	@Override
	public void onDestroy() 
	{
		try
		{
			if(graph != null) graph.destroy();
		}
		catch(Exception e)
		{
			Global.addError("526",e);
		}
		super.onDestroy();
	} 
//----------------------------------------------------------------------------------------------------------
	public class graph_click implements View.OnClickListener 
	{
		@Override
		public void onClick(View v) 
		{
			try 
			{
				// If the image has no drawable yet, or it is not a BitmapDrawable, the cast or
				// call throws, and the error is logged under "0062".
				Bitmap imgBitmap = ((BitmapDrawable)imageGraph.getDrawable()).getBitmap();
				new ArbImageZoom().Execute(GraphReport.this,imgBitmap);
			}
		    catch (Exception e) 
		    {
		    	ArbDbGlobal.addError("0062",e);
			}
		}		
	}
//---------------------------------------------------------------------------------------------------------
	public class refresh_click implements View.OnClickListener 
	{
		@Override
		public void onClick(View v) 
		{
			execute();
		}		
	}
//---------------------------------------------------------------------------------------------------------
}
