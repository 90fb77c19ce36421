/*
 * Loads the item lines of one web order into an in-memory array and shows them in a ListView, one
 * row per line. Each line's stored quantity is divided by its unit factor for display, and
 * multiplied back whenever lines are saved or handed out. Tapping remove on a row adds that row's
 * GUID to a delete list instead of changing the array. Every total, copy and save method skips
 * rows whose GUID is on that list, until clearDeleteDetails empties it. refresh pushes the change
 * to the list on the UI thread.
 */
package com.taldavik.accapp;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvevex.arbdatabase.ArbDbClass;
import com.dalvevex.arbdatabase.ArbDbFormat;
import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbsqlserver.ArbDbStatement;

public class OrderWebAdapter extends DetailsMaterialAdapter
{
	/**
	 * Source table for the lines; the constructor reads from it and deleteDetails deletes from it.
	 */
	private String tableName = "OrdersItemsWeb";
	private OrderWeb act;

    /**
     * posGUID selects the order whose lines are loaded, and the three flags hide the unit, barcode
     * and notes areas of every row.
     */
    public OrderWebAdapter(OrderWeb act0, ListView list0, String posGUID, String priceField0
            , boolean isShowUnity0, boolean isShowBarcode0, boolean isShowNotes0)
	{
		try
		{
			priceField = priceField0;
            list = list0;
            act = act0;
            isShowUnity = isShowUnity0;
            isShowBarcode = isShowBarcode0;
            isShowNotes = isShowNotes0;
            actDetails = act;
			rowColor = Global.getRowDefaultColor();
			selectColor = Global.getRowSelectColor();
			// Each CASE maps the line's Unity code to a unit column of the material: 1 to 4 pick
			// Unit2 to Unit5, and any other value picks the base unit. Fact falls back to 1 in
			// that case, so a base-unit line needs no factor. posGUID has its single quotes
			// doubled so it stays inside the SQL literal.
			String SqlSort =   " select it.Number as Number, it.GUID as GUID, it.MaterialGUID as MaterialGUID"
			+ ", Materials."+Global.getFieldName()+" as MaterialName, it.Price as Price, it.Qty as Qty, it.Notes as Notes " 
			+ " ,it.Unity as UnityID "
			+ " ,case it.Unity "
									+ "   When 1 then Materials.Unit2"
									+ "   When 2 then Materials.Unit3"
									+ "   When 3 then Materials.Unit4"
									+ "   When 4 then Materials.Unit5"
									+ "   else Materials.Unity" 
								+ " end as UnityName "
			+ " ,case it.Unity "
									+ "   When 1 then Materials.Unit2Fact"
									+ "   When 2 then Materials.Unit3Fact"
									+ "   When 3 then Materials.Unit4Fact"
									+ "   When 4 then Materials.Unit5Fact"
									+ "   else 1" 
								+ " end as Fact "
			+ " ,case it.Unity "
									+ "   When 1 then Materials.Barcode2"
									+ "   When 2 then Materials.Barcode3"
									+ "   When 3 then Materials.Barcode4"
									+ "   When 4 then Materials.Barcode5"
									+ "   else Materials.Barcode" 
								+ " end as Barcode "

			+ " from "+tableName+" as it" 
			
			+ " inner join Materials on Materials.GUID = MaterialGUID"

			+ " where it.ParentGUID = '"+ String.valueOf(posGUID).replace("'", "''") +"' "
			
			+ " order by it.Number ";
	
			ArbDbCursor recOpenItems = null;
			try
			{
				recOpenItems = Global.con().rawQuery(SqlSort);
				rowCount = recOpenItems.getCountRow();
				// The array is sized once from the cursor's row count, so the loop below must
				// visit exactly that many rows.
				row = new ArbDbClass.MaterialItems[rowCount];
				recOpenItems.moveToFirst();
				int i = -1;
				double fact;
				while (!recOpenItems.isAfterLast()) 
				{
					i = i + 1;
					row[i] = new ArbDbClass.MaterialItems();
					// Numbers are renumbered 1, 2, 3 in the order of the query, not copied from
					// the stored Number column.
					row[i].number = i + 1;
					row[i].guid = recOpenItems.getGuid("GUID");
					row[i].matGUID = recOpenItems.getGuid("MaterialGUID");
					row[i].matName = recOpenItems.getStr("MaterialName");
					
					fact = recOpenItems.getDouble("Fact");
					// A zero factor is treated as 1, so the division below never divides by zero.
					if(fact == 0)
						fact = 1.0d;
					
					// The stored quantity is in base units and is shown in the chosen unit; for
					// example, a stored Qty of 24 with a factor of 12 is shown as 2.
					row[i].qty = (recOpenItems.getDouble("Qty")  / (double)fact);
					row[i].fact = fact;
					row[i].price = recOpenItems.getDouble("Price");
					row[i].unityID = recOpenItems.getInt("UnityID");
					row[i].unityName = recOpenItems.getStr("UnityName");
					row[i].barcode = recOpenItems.getStr("Barcode");
					row[i].notes = recOpenItems.getStr("Notes");
					recOpenItems.moveToNext();
				}
			}
			finally 
			{
				// The cursor is closed even when reading a row throws.
				if(recOpenItems != null)
					recOpenItems.close();
			}
			
		}
		catch (Exception e1)
		{
			Global.addError("038",e1);
		}
	      
        // The click listener is attached even when loading failed, so the list stays selectable.
        list.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
          @Override
          public void onItemClick(AdapterView<?> parent, View view, int position, long id)
          {
	        	// Clicking the row that is already selected does nothing, so the list is not
	        	// redrawn for it.
	        	if (selectRow != position)
	        	{
	        		selectRow = position;
	        		refresh();
	        	}
          }
        });

	}

	/**
	 * Selects and scrolls to the first row whose GUID matches; if no row matches, the current
	 * selection is kept.
	 */
	public void setSelect(String GUID)
	{
		try
		{
			for (int i = 0; i < rowCount; i++)
			{
				if (row[i].guid.equals(GUID))
				{
					selectRow = i;
					list.setSelection(i);
					break;
				}
			}
		}
		catch (Exception e1)
		{Global.addError("313",e1);}
		
	}
	
	/**
	 * Inserts every row not marked for deletion as a new line under guidParent. Each row gets a
	 * fresh GUID, which replaces the GUID held in the array.
	 */
	public void saveDetails(String guidParent)
	{
		
		try
		{
			for (int i = 0; i < rowCount; i++)
			{
				if (isDeleteDetails(row[i].guid) == -1)
				{
					row[i].guid = Global.newGuid();
					// The statement is compiled again for each row that is inserted.
					ArbDbStatement orderLine = Global.con().compileStatement(
							" insert into PosItems "
							+ " (Number, NumberOrder, GUID, MaterialGUID, Price, Qty, Notes, Unity, VAT, Printer, ModifiedDate, UserGUID, ParentGUID) "
							+ " values "
							+ " (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ");
					orderLine.bindInt(1, row[i].number);
					orderLine.bindInt(2, 1);
					orderLine.bindGuid(3, row[i].guid);
					orderLine.bindGuid(4, row[i].matGUID);
					orderLine.bindDouble(5, row[i].price);
					// The quantity is converted back to base units; a displayed 2 with a factor of
					// 12 is stored as 24.
					orderLine.bindDouble(6, (row[i].qty * row[i].fact));
					orderLine.bindStr(7, row[i].notes);
					orderLine.bindInt(8, row[i].unityID);
                    orderLine.bindDouble(9, row[i].vat);
					// Rows are always saved with NumberOrder 1, Printer 0, the current time and
					// the current user.
					orderLine.bindInt(10, 0);
                    orderLine.bindDateTime(11, Global.getDateTimeNow());
                    orderLine.bindGuid(12, Global.userGUID);
					orderLine.bindGuid(13, guidParent);
					orderLine.executeInsert();
				}
			}
			
		}
		catch (Exception e1)
		{Global.addError("505",e1);}

	}
	
	/**
	 * Makes two passes over the rows: the first counts the rows that are kept, so the array can be
	 * sized exactly, and the second fills it. Quantities are in base units. On an exception the
	 * error is logged and null is returned.
	 */
	public ArbDbClass.BillItems[] getDetails()
	{
		try
		{
			int countSuc = 0;
			for (int i = 0; i < rowCount; i++)
			{
				if (isDeleteDetails(row[i].guid) == -1)
					countSuc += 1;
			}
	
			ArbDbClass.BillItems[] sucItem = new ArbDbClass.BillItems[countSuc];
	
			int c = -1;
			for (int i = 0; i < rowCount; i++)
			{
				if (isDeleteDetails(row[i].guid) == -1)
				{
					c = c + 1;
					sucItem[c] = new ArbDbClass.BillItems();
					sucItem[c].matGUID = row[i].matGUID;
					sucItem[c].price = row[i].price;
					sucItem[c].qty = row[i].qty * row[i].fact;
					sucItem[c].unity = row[i].unityID;
	                sucItem[c].fact = row[i].fact;
				}
			}
			
			return sucItem;
		}
		catch (Exception e1)
		{Global.addError("505",e1);return null;}

	}

	public int getCountRow()
	{
		return rowCount;
	}
	
	/**
	 * Sums price times the displayed quantity of every kept row; a row with price 5 and quantity 2
	 * adds 10.
	 */
	public double getTotal()
	{
		double total = 0;
		try
		{
			for (int i = 0; i < rowCount; i++)
			{
				if (isDeleteDetails(row[i].guid) == -1)
						total += row[i].price * row[i].qty;
			}
		}
		catch (Exception e1)
		{Global.addError("682",e1);}

		return total;
	}

	/**
	 * Adds up the displayed quantities, not the base-unit ones.
	 */
	public double getTotalMats()
	{
		double total = 0;
		try
		{
			for (int i = 0; i < rowCount; i++)
			{
				if (isDeleteDetails(row[i].guid) == -1)
					total += row[i].qty;
			}
		}
		catch (Exception e1)
		{Global.addError("507",e1);}

		return total;
	}

	/**
	 * Counts the kept rows, returned as a double.
	 */
	public double getTotalRows()
	{
		double total = 0;
		try
		{
			for (int i = 0; i < rowCount; i++)
			{
				if (isDeleteDetails(row[i].guid) == -1)
					total += 1;
			}
		}
		catch (Exception e1)
		{Global.addError("689",e1);}

		return total;
	}

	/**
	 * Deletes every line of the given order from the source table, whatever the delete list holds.
	 * Errors are passed to the caller instead of being logged.
	 */
	public void deleteDetails(String guidParent)
	throws Exception
	{
		String sqlString = "delete from " + tableName + " where ParentGUID = '" + String.valueOf(guidParent).replace("'", "''") + "'";
        Global.con().execute(sqlString);
	}

	@Override
	public int getCount()
	{
		return rowCount;
	}


    /**
     * Returns the position itself as the item.
     */
    @Override
	public Object getItem(int arg0)
	{
		return arg0;
	}


    @Override
	public long getItemId(int arg0)
	{
		return arg0;
	}

	/**
	 * Uses the holder pattern: a row layout is inflated only when no recycled view is passed in.
	 * Its views are looked up once and stored in the tag.
	 */
	@Override
	public View getView(int arg0, View arg1, ViewGroup arg2)
	{
		try 
		{
			LayoutInflater inflater = (LayoutInflater)act.getLayoutInflater();
			
			final LayoutView lView;
			
			if(arg1 == null)
			{
				lView = new LayoutView();
				arg1 = inflater.inflate(R.layout.box_details_sales, null);
	
				lView.textNumber = (TextView) arg1.findViewById(R.id.textNumber);
				Global.setSizeTextView(lView.textNumber);
				lView.textName = (TextView) arg1.findViewById(R.id.textName);
				Global.setSizeTextView(lView.textName);
				lView.textQty = (TextView) arg1.findViewById(R.id.textQty);
				Global.setSizeTextView(lView.textQty);
				lView.textPrice = (TextView) arg1.findViewById(R.id.textPrice);
				Global.setSizeTextView(lView.textPrice);
				lView.textTotal = (TextView) arg1.findViewById(R.id.textTotal);
				Global.setSizeTextView(lView.textTotal);

                lView.textUnity = (TextView) arg1.findViewById(R.id.textUnity);
                Global.setSizeTextView(lView.textUnity);

                lView.textBarcode = (TextView) arg1.findViewById(R.id.textBarcode);
                Global.setSizeTextView(lView.textBarcode);

                lView.textNotes = (TextView) arg1.findViewById(R.id.textNotes);
                Global.setSizeTextView(lView.textNotes);

                lView.imageRemove = (ImageView) arg1.findViewById(R.id.imageRemove);

                // The optional areas are hidden only when a view is inflated, so a recycled view
                // keeps the visibility it got then.
                if(!isShowUnity)
                    arg1.findViewById(R.id.layoutUnity).setVisibility(View.GONE);

                if(!isShowBarcode)
                    arg1.findViewById(R.id.layoutBarcode).setVisibility(View.GONE);

                if(!isShowNotes)
                    arg1.findViewById(R.id.layoutNotes).setVisibility(View.GONE);

                lView.linearRemove = (LinearLayout) arg1.findViewById(R.id.linearRemove);
	            lView.imageRemove.setVisibility(View.VISIBLE);
	            
                arg1.setTag(lView);
			}
			else
	
				lView = (LayoutView) arg1.getTag();
	
			if (row[arg0] != null)
			{
				lView.textNumber.setText(Integer.toString(row[arg0].number));
				lView.textName.setText(row[arg0].matName);
				// New or modified rows use the formatter's "None" variants for quantity, price and
				// total.
				if (row[arg0].isNew == true || row[arg0].isModify == true)
				{
					lView.textQty.setText(ArbDbFormat.qtyNone(row[arg0].qty));
					lView.textPrice.setText(ArbDbFormat.priceNone(row[arg0].price));
					lView.textTotal.setText(ArbDbFormat.priceNone(row[arg0].price * row[arg0].qty));
				}
				else
				{
					lView.textQty.setText(ArbDbFormat.qty(row[arg0].qty));
					lView.textPrice.setText(ArbDbFormat.price(row[arg0].price));
					lView.textTotal.setText(ArbDbFormat.price(row[arg0].price * row[arg0].qty));
				}
                lView.textUnity.setText(row[arg0].unityName);
                lView.textBarcode.setText(row[arg0].barcode);
                lView.textNotes.setText(row[arg0].notes);

                // The row's position is stored in the tag again on every bind, because a recycled
                // view may now show a different row.
                lView.linearRemove.setTag(Integer.valueOf(arg0));
                lView.linearRemove.setOnClickListener(new remove_click());

                lView.imageRemove.setTag(Integer.valueOf(arg0));
                lView.imageRemove.setOnClickListener(new remove_click());
	
				lView.setTextColor(Color.BLACK);
			}
			else
			{
				lView.textNumber.setText("");
				lView.textName.setText("");
				lView.textQty.setText("");
				lView.textPrice.setText("");
				lView.textTotal.setText("");
                lView.textUnity.setText("");
                lView.textBarcode.setText("");
                lView.textNotes.setText("");

                lView.linearRemove.setTag(Integer.valueOf(arg0));
                lView.linearRemove.setOnClickListener(new remove_click());

                lView.imageRemove.setTag(Integer.valueOf(arg0));
                lView.imageRemove.setOnClickListener(new remove_click());
			}
			
			// The background is chosen in this order: red for a row marked for deletion, then the
			// select colour for the selected row, then white on even positions and rowColor on odd
			// ones. So row 0 is white and row 1 uses rowColor.
			if (isDeleteDetails(row[arg0].guid) != -1)
				lView.setBackgroundColor(Color.RED);
				else
				{
				if (selectRow == arg0)
					lView.setBackgroundColor(selectColor);
					else
					{
						if ((arg0 % 2 == 0))
							lView.setBackgroundColor(Color.WHITE);
						else
							lView.setBackgroundColor(rowColor);
					}
				}
			
		}
		catch (Exception e) 
		{
			Global.addError("039",e);
		}

		return arg1;
	}

    /**
     * Reads the row position from the clicked view's tag. A row is marked for deletion only if the
     * position is not negative, the row exists and its GUID is not empty. After marking, the list
     * is redrawn and the activity recalculates its totals.
     */
    private class remove_click implements View.OnClickListener
    {

        @Override
        public void onClick(View view)
        {
            try 
            {
                int indexRow = (Integer)view.getTag();
                if(indexRow >= 0)
                {
                    if(row[indexRow] != null)
	                {
		                if (row[indexRow].guid.equals("") == false)
	                	{
	                		addDeleteDetails(row[indexRow].guid);
	                        refresh();
                            act.reloadTotal();
	                	}
	                }
                }
            }
            catch (Exception e)
            {
            	Global.addError("217",e);
            }
            
        }
    }

    /**
     * Holds the views of one row so that a recycled view does not need findViewById again. Its two
     * methods colour all the cells of the row together.
     */
    private class LayoutView
    {
        TextView textNumber;
        TextView textName;
        TextView textQty;
        TextView textPrice;
        TextView textUnity;
        TextView textBarcode;
        TextView textTotal;
        TextView textNotes;

        LinearLayout linearRemove;
        ImageView imageRemove;

        public void setBackgroundColor(int color)
        {
            linearRemove.setBackgroundColor(color);
            textNumber.setBackgroundColor(color);
            textName.setBackgroundColor(color);
            textQty.setBackgroundColor(color);
            textPrice.setBackgroundColor(color);
            textUnity.setBackgroundColor(color);
            textBarcode.setBackgroundColor(color);
            textTotal.setBackgroundColor(color);
            textNotes.setBackgroundColor(color);
        }

        public void setTextColor(int color)
        {
            textNumber.setTextColor(color);
            textName.setTextColor(color);
            textQty.setTextColor(color);
            textPrice.setTextColor(color);
            textUnity.setTextColor(color);
            textBarcode.setTextColor(color);
            textTotal.setTextColor(color);
            textNotes.setTextColor(color);
        }

    }

    /**
     * notifyDataSetChanged runs through runOnUiThread, so refresh can be called from any thread.
     */
    @Override
	public void refresh()
	{
		try 
		{
			act.runOnUiThread(new Runnable()
			{
	            @Override
	            public void run()
	            {
	            	try
	            	{
	                    notifyDataSetChanged();
			        }
	                catch (Exception e) 
					{
	                	Global.addError("345",e);
					}
	            }
	        });
		}
		catch (Exception e) 
		{Global.addError("218",e);}
	}

	/**
	 * Empties the delete list by resetting its last index; old entries stay in the array but are
	 * no longer scanned.
	 */
	public void clearDeleteDetails()
	{
		indexDeleteDetails = -1;
	}

	/**
	 * Scans delete-list slots 0 through indexDeleteDetails and returns the first slot holding
	 * guid, or -1 when there is none.
	 */
	@Override
	public int isDeleteDetails(String guid)
	{
		try 
		{
			for (int i = 0; i <= indexDeleteDetails; i++)
			{
				if (deleteDetailsRow[i].equals(guid) == true)
					return i;
			}
		}
		catch (Exception e) 
		{Global.addError("220",e);}
		return -1;
	}

	/**
	 * A GUID already on the list has its slot overwritten with a fixed GUID rather than removed,
	 * so the list never shrinks. A new GUID is written to the next slot after indexDeleteDetails.
	 */
	public void addDeleteDetails(String guid)
	{
		try 
		{		
			int countdelete = isDeleteDetails(guid);
			if (countdelete != -1)
			{
				deleteDetailsRow[countdelete] = "00000000-0000-0000-0000-000000000000";
			}
			else
			{
				indexDeleteDetails = indexDeleteDetails + 1;
				deleteDetailsRow[indexDeleteDetails] = guid;
			}
		}
		catch (Exception e) 
		{Global.addError("221",e);}

	}

	@Override
	public void reloadTotal()
	{
		act.reloadTotal();
	}
	
}
