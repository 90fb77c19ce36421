/*
 * Shows materials with their balances for a chosen date, group and unit, and records inventory
 * settlement bills for them. Any change to the unit, date or group, or a tap on refresh, calls
 * execute. execute builds a ListMaterialsAdapter on a worker thread and then attaches it on the UI
 * thread in execute2. The adapter reports each balance back through OnSetBalance to setBalance.
 * setBalance adds an item to the in-bill or out-bill state that startBalance resets, saves that
 * bill, and reloads the list.
 */
package com.taldavik.accapp;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.taldavik.acclib.CalendarEdit;
import com.taldavik.acclib.GroupsEdit;
import com.taldavik.acclib.UnitySpinner;
import com.dalvevex.arbdatabase.ArbDBEditText;
import com.dalvevex.arbdatabase.ArbDbClass;
import com.dalvevex.arbdatabase.ArbDbSearchEdit;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;
import com.dalvevex.arbdatabase.ArbDbTypeApp;
import com.dalvevex.arbsqlserver.ArbDbCursor;

public class ListMaterials extends ArbDbStyleActivity
{
	public CalendarEdit editDate;	
	public GroupsEdit editGroups;
	
	private UnitySpinner spinnerUntiy;
	
	private ListView listView;	
	private ListMaterialsAdapter adapter;	
	private ArbDBEditText editSearch;

	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_materials);
		
		try 
		{				
			Global.setLayoutLang(this, R.id.layout_main);
			Global.setColorLayout(this, R.id.layout_main, true);

			ImageView imageMenu = (ImageView)findViewById(R.id.imageMenu);						
			imageMenu.setOnClickListener(new close_click());
			
			ImageView imageRefresh = (ImageView)findViewById(R.id.imageRefresh);						
			imageRefresh.setOnClickListener(new refresh_click());
			
			editDate = (CalendarEdit)findViewById(R.id.editDate);
			editDate.execute(this);	
		
			editSearch = (ArbDBEditText)findViewById(R.id.editArbSearch);
			
			editGroups = (GroupsEdit)findViewById(R.id.editGroups);
			editGroups.execute(this);
			
			listView = (ListView)findViewById(R.id.listTree);		
					
			TextView title = (TextView)findViewById(R.id.textTitle);
			title.setText(Global.getLang(R.string.inventory_settlement));
			
			spinnerUntiy = (UnitySpinner)findViewById(R.id.spinnerUntis);
			spinnerUntiy.execute(this);

			// In simplified mode the unit spinner is hidden, but getUnity still reads its index.
			if (TypeApp.modeApp==ArbDbTypeApp.ModeApp.Simplified)
				spinnerUntiy.setVisibility(View.GONE);

									
			editSearch.setOnEditorActionListener(new edit_search());
			
			spinnerUntiy.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() 
			{
				public void onItemSelected(AdapterView<?> parent, View v, int position, long id) 
				{			
					execute(-1);
				}
				public void onNothingSelected(AdapterView<?> parent) {}
			});
			
			editDate.addTextChangedListener(new TextWatcher() 
			{		
				public void afterTextChanged(Editable s) 
				{
					execute(-1);			
				}			
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {}			
				public void onTextChanged(CharSequence s, int start, int before, int count) {}
			}); 
			
			editGroups.setOnSetGuid(new ArbDbSearchEdit.OnSetGuid() 
			{				
				public void onSetGuid(String treeGUID, String treeCode) 
				{
					// Uses the treeGUID passed to the callback rather than reading it back from
					// editGroups.
					execute(-1, treeGUID, editDate.getDate());
				}
			});
            					            
			// The first load starts before startBalance sets up the bill arrays.
			execute(-1);
			
			startBalance();
			setEnableAds();
		}
		catch (Exception e) 
		{
			Global.addError("477", e);
		}
	}
	
	public void execute(final int pos)
	{
		execute(pos, editGroups.getGUID(), editDate.getDate());
	}
	
	/**
	 * The adapter is built off the UI thread, and setAdapter runs back on it through
	 * runOnUiThread. The finally block cancels the progress dialog whether or not construction
	 * fails. A pos of -1 skips restoring a row position.
	 */
	public void execute(final int pos, final String groupGUID, final String date)
	{		
		final ProgressDialog dialog1 = ProgressDialog.show(ListMaterials.this,
				"", Global.getLang(R.string.loading_please_wait), true);

		Thread thread = new Thread()
		{
			public void run()
			{
				try
				{	
					// Replaces the shared adapter field, which execute2 and searchEdit read
					// afterwards.
					adapter = new ListMaterialsAdapter(ListMaterials.this, listView, groupGUID, getUnity(), date);
					adapter.setOnSetBalance(new ListMaterialsAdapter.OnSetBalance() 
					{			
						public void onSetBalance(double beginBal, ListMaterialsAdapter.TListRow row, int pos, int unity, double fact) 
						{
							setBalance(beginBal, row, pos, unity, fact);
						}
					});
					
					runOnUiThread(new Runnable()
					{
						public void run()
						{
							execute2(pos);
						}
					});
				}
				catch (Exception e)
				{
					Global.addError("346", e);
				}
				finally
				{
					dialog1.cancel();
				}
			}
		};
		thread.start();

	}
	
	public void execute2(int pos)
	{
		try 
		{
			listView.setAdapter(adapter);
			
			// Each call registers a TextWatcher on editSearch, so every edit reruns the search on
			// the current adapter.
			editSearch.addTextChangedListener(new TextWatcher()
			{
				public void afterTextChanged(Editable s)
				{
					searchEdit();
				}

				public void beforeTextChanged(CharSequence s, int start, int count, int after)
				{
				}

				public void onTextChanged(CharSequence s, int start, int before, int count)
				{
				}
			});

			// setPosRow is called only when the caller passed a position other than -1, such as
			// setBalance reloading after it saves a bill.
			if (pos != -1)
				adapter.setPosRow(pos);
		} 
		catch (Exception e) 
		{
			Global.addError("477", e);
		}
	}
	
	private boolean searchEdit()
	{
		// The text is trimmed before the adapter filters, so surrounding spaces never change the
		// match.
		String s = editSearch.getText().toString().trim();
		return adapter.setSearch(s);						
	}
		
	/**
	 * Index 0 returns the column expression "Materials.DefUnit". Any other index returns one less
	 * as text, so index 2 gives "1".
	 */
	private String getUnity()
	{
		int unity = spinnerUntiy.getIndex();
		
		if (unity == 0)
			return "Materials.DefUnit";
		else
		{
			unity--;
			return Integer.toString(unity);
		}
	}
	
	public class refresh_click implements View.OnClickListener
	{
		public void onClick(View v)
		{
			execute(-1);
		}
	}

	private class edit_search implements TextView.OnEditorActionListener
	{
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
		{
			// Consumes the search key action without doing anything more; filtering happens in the
			// TextWatcher.
			if (actionId == EditorInfo.IME_ACTION_SEARCH)
			{
				return true;
			}

			return false;
		}

	}
		
	/**
	 * Each direction gets its index set to -1, a fresh bill GUID, and a 1000-slot item array. All
	 * settlements made while this screen is open go into these two bills.
	 */
	private void startBalance()
	{
		try 
		{
			indexItemsIn = -1;		
			guidBillsIn = Global.newGuid();
			
			billsIn = new AppBills();
			
			// Holds at most 1000 items. A further item throws at the array store, and the catch in
			// setBalance logs it.
			billItemsIn = new ArbDbClass.BillItems[1000];
			for(int i = 0; i < billItemsIn.length; i++)		
				billItemsIn[i] = null;
					
			indexItemsOut = -1;		
			guidBillsOut = Global.newGuid();
			
			billsOut = new AppBills();
			
			billItemsOut = new ArbDbClass.BillItems[1000];
			for(int i = 0; i < billItemsOut.length; i++)		
				billItemsOut[i] = null;
		}
		catch (Exception e) 
		{			
			Global.addError("223", e);
		}
	}
	
	private int indexItemsIn;
	private int indexItemsOut;
	
	ArbDbClass.BillItems[] billItemsIn;
	ArbDbClass.BillItems[] billItemsOut;
	
	private String guidBillsIn;
	private String guidBillsOut;
	
	private AppBills billsIn;
	private AppBills billsOut;
	
	/**
	 * beginBal is the material's balance reported by the adapter. A negative balance adds an
	 * in-bill item and a positive one adds an out-bill item, in both cases with price 0.
	 */
	public void setBalance(double beginBal, ListMaterialsAdapter.TListRow row, int pos, int unity, double fact)
	{
		// A zero balance needs no settlement, so no item is added and no reload happens.
		if (beginBal==0.0) return;
		
		try 
		{
			String currencyGUID = Global.getCurrencyDef();
			
			String date = editDate.getDate();
			String num = Global.getLang(R.string.inventory_settlement);
			
			String storeGUID = row.storeGUID;

			
			String patternsStoreIn;
			boolean modeIn = false;
			
			// a negative balance is settled by an in-bill, a positive one by an out-bill
			if (beginBal<0)
			{
				modeIn = true;
				
				patternsStoreIn = Setting.patternsStoreIn;
				
				indexItemsIn++;
				billItemsIn[indexItemsIn] = new ArbDbClass.BillItems();
				
				billItemsIn[indexItemsIn].matGUID = row.matGUID;
				billItemsIn[indexItemsIn].price = 0;
				// The sign is flipped so the quantity is positive: a beginBal of -4 with fact 12
				// gives a qty of 48.
				billItemsIn[indexItemsIn].qty = beginBal*-1*fact;
				billItemsIn[indexItemsIn].unity = unity;
				billItemsIn[indexItemsIn].fact = fact;
			}			
			else
			{
				patternsStoreIn = Setting.patternsStoreOut;				
				
				indexItemsOut++;
				billItemsOut[indexItemsOut] = new ArbDbClass.BillItems();
				
				billItemsOut[indexItemsOut].matGUID = row.matGUID;				
				billItemsOut[indexItemsOut].price = 0;
				billItemsOut[indexItemsOut].qty = beginBal*fact;
				billItemsOut[indexItemsOut].unity = unity;
				billItemsOut[indexItemsOut].fact = fact;			
			}		
			
			boolean isAutoEntry = false;
			// These all-zero defaults stay in place if the pattern lookup finds no row.
			String accountGUID = "00000000-0000-0000-0000-000000000000";
			String paymentGUID = "00000000-0000-0000-0000-000000000000";
							
			ArbDbCursor cur = null;
			try 
			{
				String sql =					
					" select DefStoreGUID, DefCashAccGUID, DefBankAccGUID, IsAutoEntry from BillsPatterns " +
					" where GUID = '"+patternsStoreIn+"'";
								
				cur = Global.con().rawQuery(sql);
				cur.moveToFirst();
				if (!cur.isAfterLast())
				{
					accountGUID = cur.getGuid("DefCashAccGUID");				
					isAutoEntry = cur.getBool("IsAutoEntry");
				}
			}
			finally
			{
				// The cursor is closed in finally even if reading it fails.
				if (cur!=null)
					cur.close();
			}
			
			
			if (modeIn)
			{
				// The same bill GUID and the whole item array are passed on every call, so the
				// saved bill carries every item added so far in this direction.
				billsIn.createBill(guidBillsIn, isAutoEntry, false, patternsStoreIn, date, num, 0, paymentGUID, accountGUID, storeGUID, 0,0, 0, 0, 0, 0, 0, 0, 0, false, Global.userGUID, currencyGUID, 1, billItemsIn, false);
			}
			else
			{
				billsOut.createBill(guidBillsOut, isAutoEntry, false, patternsStoreIn, date, num, 0, paymentGUID, accountGUID, storeGUID, 0,0, 0, 0, 0, 0, 0, 0, 0, false, Global.userGUID, currencyGUID, 1, billItemsOut, false);
			}					
			
			// Reloads the list and restores the row position the adapter reported.
			execute(pos);
		}
		catch (Exception e) 
		{			
			Global.addError("223", e);
		}
	}
}
