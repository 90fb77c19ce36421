/*
 * Shows each material's stock balance per store up to a given date, and lets the user enter a
 * counted balance for one row. The constructor runs a single grouped SQL query over bill items and
 * fills the row array that backs a ListView; getView paints each row by the sign of its quantity
 * and by selection. selectRow is shared by the click listener, setSearch, getView and the edit
 * dialog: a first click selects a row and a second click on it opens the dialog. On OK the dialog
 * works out the difference between the shown quantity and the entered balance and passes it to the
 * OnSetBalance listener.
 */
package com.taldavik.accapp;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dalvevex.arbdatabase.ArbDBEditText;
import com.dalvevex.arbdatabase.ArbDbDialog;
import com.dalvevex.arbdatabase.ArbDbFormat;
import com.dalvevex.arbdatabase.ArbDbTypeApp;
import com.dalvevex.arbsqlserver.ArbDbCursor;

public class ListMaterialsAdapter extends BaseAdapter 
{
	/**
	 * Rebuilt by reloadUnits each time the dialog opens, and read for unit factors by spinner
	 * position; it stays null until the first dialog, which changeUnity checks for.
	 */
	private UnitsAdapter unitsAdapter;
	/**
	 * Receives the OK result from the dialog; while it is null, setBalance does nothing.
	 */
	public OnSetBalance mOnSetBalance;
	
	public ListView list;
	private ArbDbDialog dialogDetails;
	/**
	 * Views of the current edit dialog, set in editRow and read later by row_clicker and
	 * changeUnity.
	 */
	private ArbDBEditText editMaterials,editQty,editBalance;
	private Spinner spinnerUnity;
  public ListMaterials act;
  public TListRow row[] = null;
  /**
   * selectRow is an index into row, with -1 meaning no selection; rowCount is the number of rows
   * the query reported.
   */
  public int selectRow = -1,rowCount = 0,selectColor = -1,rowColor = 0;

  /**
   * qty is the shown quantity minus the entered balance, expressed in the unit at spinner position
   * unityID, whose factor is fact.
   */
  public interface OnSetBalance {
		public void onSetBalance(double qty,TListRow inRow, int rowPos, int unityID,double fact);
  }     

  /**
   * View holder stored in each row view's tag, so findViewById and text sizing happen once per
   * inflated view rather than on every bind.
   */
  private class LayoutView
  {
		TextView textNumber,textName,textGroup,textQty,textUnity,textStore;
		LinearLayout layoutName,layoutGroup,layoutQty,layoutUnity,layoutStore;
		
    public void setBackgroundColor(int color)
    {
      textNumber.setBackgroundColor(color); 
      textName.setBackgroundColor(color); 
      textGroup.setBackgroundColor(color); 
      textQty.setBackgroundColor(color); 
      textUnity.setBackgroundColor(color); 
      textStore.setBackgroundColor(color); 
    }
    public void setTextColor(int color)
    {
      textNumber.setTextColor(color); 
      textName.setTextColor(color); 
      textGroup.setTextColor(color); 
      textQty.setTextColor(color); 
      textUnity.setTextColor(color); 
      textStore.setTextColor(color); 
    }    
     
  }  

  /**
   * One material in one store. qty is expressed in the unit chosen by the query's unit index
   * unityID, and fact is that unit's factor; number is the 1-based display position.
   */
  public static class TListRow
  {
	  public int number = 0;                      
	  public String matName = "";
	  public String matCode = "";
	  public String matGUID = "";
	  public String groupName = "";
	  public String groupGUID = "";
	  public int unityID = 0;
	  public String unityName = "";
	  public String storeGUID = "";
	  public String storeName = "";
	  public double qty = 0;
	  public double fact = 0;
  } 
  

  /**
   * Builds and runs the balance query, fills row, then installs the click listener. If anything
   * throws before rowCount is set, the error is logged under "477" and the list stays empty; a
   * failure partway through the cursor leaves null entries, which getView draws as blank rows.
   */
  public ListMaterialsAdapter(ListMaterials parentAct,ListView listView,String aGroupGUID,
		  String uQuery,String repToDate) 
  {
	  
	  try
	  {
			selectRow = -1;
	      
	    list = listView;
		  act = parentAct;
		  
		  selectColor = Global.getRowSelectColor();
		  rowColor = Global.getRowDefaultColor();
		  
		  // uQuery is an SQL expression giving the unit index (0..4) used for quantities
		  String sql =
	 	  " select "+
	    "  Groups.GUID as GroupGUID,"+
	    "  Groups."+Global.getFieldName()+" as GroupName, "+

	    "  Materials.Code as MaterialCode,"+
	    "  Materials.Guid as MaterialGUID,"+
	    "  Materials."+Global.getFieldName()+" as MaterialName, "+
	    " "+
	    "  sum( "+
	    "   Case BillsPatterns.IsInput "+
	    "    When 0 then BillItems.Qty * -1 "+
	    "    else BillItems.Qty "+
	    "  end "+
	    "  / Case "+uQuery+
	    "    When 1 then Materials.Unit2Fact "+
	    "    When 2 then Materials.Unit3Fact "+
	    "    When 3 then Materials.Unit4Fact "+
	    "    When 4 then Materials.Unit5Fact "+
	    "    else 1 "+
	    " end "+
	    " ) as Qty,"+
	    "Case "+uQuery+
	    "  When 1 then Materials.Unit2 "+
	    "  When 2 then Materials.Unit3 "+
	    "  When 3 then Materials.Unit4 "+
	    "  When 4 then Materials.Unit5 "+
	    "  else Materials.Unity "+
	    " end as Unity ";
	    
		  // UnitFact repeats the same CASE as the divisor above, so each row keeps its factor.
		  // Example: with unit index 2, a Unit3Fact of 12, and bills of 24 in and 6 out, Qty = 18
		  // / 12 = 1.5, Unity is Unit3 and UnitFact is 12.
		  sql += ",Case "+uQuery+
	    "  When 1 then Materials.Unit2Fact "+
	    "  When 2 then Materials.Unit3Fact "+
	    "  When 3 then Materials.Unit4Fact "+
	    "  When 4 then Materials.Unit5Fact "+
	    "  else 1 "+
	    " end as UnitFact";
	    
	    sql += " , Coalesce(Stores.GUID, '00000000-0000-0000-0000-000000000000') as StoreGUID ";
	    sql += " , Coalesce(Stores."+Global.getFieldName()+", '') as StoreName ";
	    // Stores the unit index itself, which editRow later uses as the unit spinner position.
	    sql += " , "+uQuery+" as UnityID ";
	    
	    sql += 
	    " from BillItems " + 
	    
	    " inner join Bills on Bills.Guid = BillItems.ParentGUID  "+
	    
	    " inner join BillsPatterns on BillsPatterns.Guid = BillsPatternsGUID "+
	    " inner join Materials on Materials.Guid = BillItems.MaterialGUID "+
	    " inner join Groups on Groups.Guid = Materials.GroupGUID "+
	    
	    " inner join Stores on Stores.Guid = Bills.StoreGUID ";

	    // Only an upper bound, inclusive, is set, so the balance adds up every earlier bill.
	    sql += " where (Bills.Date <= '"+repToDate+"') ";
	    
	    if (!aGroupGUID.equals("00000000-0000-0000-0000-000000000000"))
	    {
	    	// The string from getParentGroup is placed as-is inside IN (...).
	    	sql += " and (Materials.GroupGUID in ("+Global.getParentGroup(aGroupGUID)+")) ";
	    }

	    // In Distribution mode only bills of the store linked to the current user are counted;
	    // that store is read from Users through the sync connection.
	    if ((TypeApp.modeApp == ArbDbTypeApp.ModeApp.Distribution)) 
	    {
	    	sql += " and (Bills.StoreGUID ='"+
	    	Global.conSync().getValueGuid("Users","StoreGUID", "GUID = '"+Global.userGUID+"'")+
	    	"') ";
	    }
	    
	    // Grouping also by store gives a material one row per store it has bills in. The unit
	    // columns are grouped so the CASE expressions can use them.
	    sql += " group by Materials.Guid, Materials.Code, Bills.StoreGUID, "+			
	          " Materials."+Global.getFieldName();
	    
	    sql += " , Groups.GUID, Groups."+Global.getFieldName();
	    sql += " , Materials.DefUnit, Materials.Unity, Materials.Unit2, Materials.Unit3, "+
	    		"Materials.Unit4, Materials.Unit5, "+
	    				"Materials.Unit2Fact, Materials.Unit3Fact, Materials.Unit4Fact, Materials.Unit5Fact,"+
	    				"Stores.GUID, Stores."+Global.getFieldName();
	    
	    sql += " order by Materials."+Global.getFieldName();
		  
			  ArbDbCursor cur = null;  
			  try
			  {
				  // Starting at -1 makes the first increment give index 0 and number 1.
				  int pos = - 1; 
				  cur = Global.con().rawQuery(sql);
				  rowCount = cur.getCountRow();
				  // The loop trusts the cursor to return exactly getCountRow rows; the array is
				  // sized once from that count.
				  row = new TListRow[rowCount];
				  
				  for (cur.moveToFirst();!cur.isAfterLast();cur.moveToNext())
				  {
					  pos++;
					  row[pos] = new TListRow();
					  
					  row[pos].number = pos + 1;
					  row[pos].matGUID = cur.getGuid("MaterialGUID");
					  row[pos].matCode = cur.getStr("MaterialCode");
					  row[pos].matName = cur.getStr("MaterialName");
					  
					  row[pos].groupGUID = cur.getGuid("GroupGUID");
					  row[pos].groupName = cur.getStr("GroupName");
					  
					  row[pos].qty = cur.getDouble("Qty");
					  row[pos].unityName = cur.getStr("Unity");
					  row[pos].storeGUID = cur.getGuid("StoreGUID");
					  row[pos].storeName = cur.getStr("StoreName");
					  
					  row[pos].fact = cur.getDouble("UnitFact");
					  row[pos].unityID = cur.getInt("UnityID");
					  
					  
				  }
				  Global.addMes("rowCount: "+Integer.toString(rowCount));
			  }
			  finally
			  {
				  if (cur != null)
					  cur.close();
			  }
	    
	    list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		    public void onItemClick(AdapterView<?> av, View v, int pos, long id) 
		 	  {
		 		   // first click selects the row, a click on the selected row edits it
		 		   if (selectRow != pos)
		 		   {
	 		       selectRow = pos;
		 		     
			  	   refresh(); 
	             
			  	   
		 		   } else
	  				  {
	  					  editRow();
	  				  } 
		 	  }
		 	}); 
	  } catch (Exception e) 
	  {
		  Global.addError("477",e);
	  }
	 	  
  }
  public boolean setSearch(String val)
  {
  	try
    {
  		// Five passes in priority order: exact code, code substring, exact name, name substring,
  		// then case-insensitive name substring. Within a pass the first row in display order wins.
  		// Example: for "12" with codes "112" then "12", the exact pass picks "12" even though
  		// "112" comes first.
  		for (int row = 0; row < rowCount;row++)
  		{
  			if (this.row[row].matCode.equals(val))
  			{
  				setPosRow(row);
  				return true;
  			}
  		}
  		for (int row = 0; row < rowCount;row++)
  		{
  			if (this.row[row].matCode.indexOf(val) >= 0)
  			{
  				setPosRow(row);
  				return true;
  			}
  		}
  		for (int row = 0; row < rowCount;row++)
  		{
  			if (this.row[row].matName.equals(val))
  			{
  				setPosRow(row);
  				return true;
  			}
  		}
  		for (int row = 0; row < rowCount;row++)
  		{
  			if (this.row[row].matName.indexOf(val) >= 0)
  			{
  				setPosRow(row);
  				return true;
  			}
  		}
  		for (int row = 0; row < rowCount;row++)
  		{
  			if (this.row[row].matName.toUpperCase().indexOf(val.toUpperCase()) >= 0)
  			{
  				setPosRow(row);
  				return true;
  			}
  		}

  		// Nothing matched, so the selection is cleared and false is returned; an exception also
  		// returns false.
  		selectRow = -1;
  		
  		refresh(); 
    } catch (Exception e) 
    {
      Global.addError("222",e);
      return false;
    }
  	return false;
  }
  
  /**
   * Marks the row and scrolls to it; refresh only posts the redraw, so the highlight shows up
   * later.
   */
  public void setPosRow(int aPos) {
    try
    {
      selectRow = aPos;
      refresh();
      list.setSelection(aPos);
      
    } catch (Exception e) 
    {
      Global.addError("222",e);
    }
}

  /**
   * Uses rowCount rather than row.length; both are equal once the constructor has finished.
   */
  public int getCount() {
    return rowCount;
  }

  /**
   * Returns the position itself, not the row data; callers read row[position] for the material.
   */
  public Object getItem(int position) 
  {
    return position;
  }

  public long getItemId(int position) 
  {
    return position;
  }
 
  public View getView(final int position, View convertView, ViewGroup parent) 
  {
    View vi=convertView;
    LayoutView holder;
    try
    {
		      LayoutInflater inflater = act.getLayoutInflater();
		    
	 	      // A new view is inflated only when no recycled view is given; otherwise its holder
	 	      // is taken from the tag.
	 	      if (convertView == null)
	 	      {
	 	        holder = new LayoutView();
		        vi = inflater.inflate(R.layout.box_list_materials, null);
	          holder.textNumber = (TextView) vi.findViewById(R.id.textNumber);
	          Global.setSizeTextView(holder.textNumber);
		        
	 	        holder.textName = (TextView) vi.findViewById(R.id.textName);
	          Global.setSizeTextView(holder.textName);
		        
	 	        holder.textGroup = (TextView) vi.findViewById(R.id.textGroup);
	          Global.setSizeTextView(holder.textGroup);
	          
	 	        holder.textQty = (TextView) vi.findViewById(R.id.textQty);
	          Global.setSizeTextView(holder.textQty);
	          
	 	        holder.textUnity = (TextView) vi.findViewById(R.id.textUnity);
	          Global.setSizeTextView(holder.textUnity);

	          holder.textStore = (TextView) vi.findViewById(R.id.textStore);
	          Global.setSizeTextView(holder.textStore);

	          holder.layoutName = (LinearLayout) vi.findViewById(R.id.layoutName); 
	          // layoutGroup is bound to the view with id layoutPrice.
	          holder.layoutGroup = (LinearLayout) vi.findViewById(R.id.layoutPrice); 
	          holder.layoutQty = (LinearLayout) vi.findViewById(R.id.layoutQty); 
	          holder.layoutUnity = (LinearLayout) vi.findViewById(R.id.layoutUnity); 
	          holder.layoutStore = (LinearLayout) vi.findViewById(R.id.layoutStore); 
	               
	          vi.setTag(holder);
	 	} else
	 	{
	 	  holder = (LayoutView)vi.getTag();
	 	}
	 	
	 	if (row[position] != null) 
	 	{
		 	holder.textNumber.setText(Integer.toString(row[position].number));
		 	if (Setting.isShowCode == true)
		 	  holder.textName.setText(row[position].matCode+ "- " + row[position].matName);
		 	else
		 	  holder.textName.setText(row[position].matName);
		 	
		 	holder.textGroup.setText(row[position].groupName);
		 	
		 	holder.textQty.setText(ArbDbFormat.qty(row[position].qty));
		 	holder.textUnity.setText(row[position].unityName);
		 	holder.textStore.setText(row[position].storeName);
		 	
		 	
		 	// Text colour follows the sign of the quantity: green for zero, black for positive,
		 	// red for negative.
		 	if (row[position].qty == 0)
		 	{
		 		holder.setTextColor(0xFF009640);
		 	} else if (row[position].qty > 0)
		 	{
		 		holder.setTextColor(Color.BLACK);
		 	} else
		 	{
		 		holder.setTextColor(Color.RED);
		 	}
		 
		 	// Selection overrides striping; otherwise even positions are white and odd ones use
		 	// rowColor.
		 	if (selectRow == position)  
		 	{
		 		holder.setBackgroundColor(selectColor);
		 	} else if (position % 2 == 0)
		 	{
		 		holder.setBackgroundColor(Color.WHITE);
		 	} else
		 	{
		 		holder.setBackgroundColor(rowColor);
		 	}
		 	
	 	} else
	 	{
		 	holder.textNumber.setText("");
		 	holder.textName.setText("");
		 	holder.textGroup.setText("");
		 	holder.textQty.setText("");
		 	holder.textUnity.setText("");
		 	holder.textStore.setText("");
		 	holder.setTextColor(Color.BLACK);
		 	
	 		holder.setBackgroundColor(Color.WHITE);
	 	} 
	 	
    } catch (Exception e) 
    {
      Global.addError("216",e);
    }
    
    return vi;
  }    
  /**
   * Posts notifyDataSetChanged to the UI thread so it can be called from any thread; the redraw
   * runs after this method returns.
   */
  public void refresh()
  {
    try
    {
      act.runOnUiThread(new Runnable() 
 	    {
 		    public void run() 
 		    {
 		    	try
 		    	{
 		    		ListMaterialsAdapter.this.notifyDataSetChanged();
 		    	} catch (Exception e) 
 		    	{
 		    		Global.addError("345",e);
 		    	}
 		    	
 		    }
 	    });  
    } catch (Exception e) 
    {
      Global.addError("218",e);
    }

  }



	/**
	 * Opens the settlement dialog for row[selectRow], so selectRow must be a valid index; it is
	 * called from the click listener right after a selection. It returns without doing anything in
	 * Distribution mode or while a dialog is already showing.
	 */
	public void editRow()
	{
		if ((TypeApp.modeApp == ArbDbTypeApp.ModeApp.Distribution)) return;
		try
		  {
			    if ((dialogDetails != null) && (dialogDetails.isShowing())) return;
					
				dialogDetails = new ArbDbDialog(act,R.layout.edit_list_materials,
						R.string.inventory_settlement);
	    
				dialogDetails.gravityTextView(R.id.layoutTexts);
				editMaterials = (ArbDBEditText) dialogDetails.findViewById(R.id.editMaterials);
				editMaterials.setText(row[selectRow].matName);
				editMaterials.setReadOnly();
				
				spinnerUnity = (Spinner) dialogDetails.findViewById(R.id.spinnerUnity);
				reloadUnits(row[selectRow].matGUID);
				// Overrides any default unit chosen in reloadUnits with the row's own unit index,
				// assuming spinner positions match the 0..4 index used in the query.
				spinnerUnity.setSelection(row[selectRow].unityID);
				
				editQty = (ArbDBEditText) dialogDetails.findViewById(R.id.editQty);
				// editQty shows the computed quantity read-only, and editBalance starts empty for
				// the counted value.
				editQty.setText(ArbDbFormat.qtyNone(row[selectRow].qty));
				editQty.setReadOnly();
				
				editBalance = (ArbDBEditText) dialogDetails.findViewById(R.id.editBalance);
				editBalance.setText("");
				
				editBalance.setTag(1);
				
				// The spinner also fires for the initial selection, which rewrites editQty in the
				// chosen unit.
				spinnerUnity.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
				{
					public void onItemSelected(AdapterView<?> adapter, View v, int position,long id) 
					{
						changeUnity(position);
					}
    
					public void onNothingSelected(AdapterView<?> adapter) 
					{
					}
				});
				
				Button buttonOK = (Button) dialogDetails.findViewById(R.id.buttonOK);
				// The tag picks the action in row_clicker: 1 means OK and 0 means cancel.
				buttonOK.setTag(1);
				buttonOK.setOnClickListener(new row_clicker());
				
				Button buttonCancel = (Button) dialogDetails.findViewById(R.id.buttonCancel);
				buttonCancel.setTag(0);
				buttonCancel.setOnClickListener(new row_clicker());
				
				dialogDetails.setCanceledOnTouchOutside(false);
				dialogDetails.show();

			} catch (Exception e) 
			{
				Global.addError("222",e);
				
			} 
	}
	/**
	 * Shared handler for both dialog buttons; the dialog is dismissed after either button.
	 */
	private class row_clicker implements View.OnClickListener 
	{
	    public void onClick(View view) 
	    {
	    	try
	   	 	{
	   	 		int cmd = (Integer) view.getTag();
	   	 		if (cmd == 1)
	   	 		{
	   	 			int unityID = spinnerUnity.getSelectedItemPosition();
	   	 			double fact = unitsAdapter.getFact(unityID);
	   	 			// With no spinner position or a zero factor, it falls back to the row's own
	   	 			// unit and factor so unityID and fact stay consistent.
	   	 			if ((unityID < 0) || (fact == 0))
	   	 			{
	   	 				unityID = row[selectRow].unityID;
	   	 				fact = row[selectRow].fact;
	   	 			}
	   	 			// The shown quantity, already in the selected unit, minus the counted balance.
	   	 			// Example: 10 shown and 7 entered gives 3.
	   	 			double qty = editQty.getDouble() - editBalance.getDouble();
	   	 			setBalance(qty,row[selectRow],selectRow,unityID,fact);
	   	 		}
	   	 		
	       	dialogDetails.dismiss();
		   	} catch (Exception e) 
		   	{
		      Global.addError("223",e);
		   	}
	    }
	}

	/**
	 * Recomputes editQty from the row's stored quantity each time rather than from the text shown,
	 * so switching units back and forth adds no rounding. Example: 2 in a unit of factor 12 shown
	 * in a unit of factor 1 gives 2 * 12 / 1 = 24.
	 */
	private void changeUnity(int unityID)
	{
	  try
	 	{
			if (unitsAdapter != null)
			{
				double qty = row[selectRow].qty;
				// Choosing the row's own unit again shows the original quantity unchanged.
				if (row[selectRow].unityID == unityID)
				{
					editQty.setText(ArbDbFormat.qty(qty));
				} else
				{
					// convert the quantity from the row's unit to the chosen unit
					qty = qty * unitsAdapter.getFact(row[selectRow].unityID); 
					qty = qty / unitsAdapter.getFact(unityID);
					
					editQty.setText(ArbDbFormat.qty(qty));
				}
			}
	 	} catch (Exception e) 
		{
			Global.addError("508",e);
		}
	}
	/**
	 * Creates a fresh units adapter for the material and moves the spinner to its default row when
	 * that row is not 0; editRow then selects the row's own unit.
	 */
	private void reloadUnits(String aGUID)
	{
	  try
	 	{
			unitsAdapter = new UnitsAdapter(act,aGUID,Const.priceConsumerDef,"00000000-0000-0000-0000-000000000000");
			spinnerUnity.setAdapter(unitsAdapter);
			if (unitsAdapter.rowDef != 0 )
			{
				spinnerUnity.setSelection(unitsAdapter.rowDef);
			}
	 	} catch (Exception e) 
		{
			Global.addError("508",e);
		}
	}

	/**
	 * Only one listener is held; a new call replaces the previous one.
	 */
	public void setOnSetBalance(OnSetBalance onSetBalance)
	{
		mOnSetBalance = onSetBalance;
	}
	/**
	 * Forwards to the listener; any exception it throws is logged under "002" and not thrown
	 * again.
	 */
	public void setBalance(double qty,TListRow row,int rowPos,int unityID,double fact)
	{
		try
		{
			if (mOnSetBalance != null)
			{
				mOnSetBalance.onSetBalance(qty,row,rowPos,unityID,fact);
			}
		} catch (Exception e) 
    {
      Global.addError("002",e);
    }
  }
}
