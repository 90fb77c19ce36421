/*
 * Shows open orders as a grid of boxes in a list, several boxes per list row, and reports which
 * order the user picks to the owning PosOrder screen. reload queries the orders into a flat array
 * padded with nulls to a whole number of rows, and getView maps each list position onto a slice of
 * that array. Clicking a box only moves the highlight, while the details button also records the
 * order's GUID in the static guidHold and asks the activity to load that order's details. The
 * static numberDayHold carries the highest daily number seen across reloads, so orders that arrive
 * after the previous reload are flagged as new.
 */
package com.taldavik.accapp;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvevex.arbdatabase.ArbDbClass;
import com.dalvevex.arbdatabase.ArbDbFormat;
import com.dalvevex.arbsqlserver.ArbDbCursor;

public class OrderPartAdapter extends BaseAdapter
{
	/**
	 * Flat array of orders in display order followed by null padding; box k of list row p reads
	 * slot p * columnCount + k.
	 */
	private ArbDbClass.OrderRow[] row;
	private PosOrder act;
	/**
	 * Background used for the empty padding boxes.
	 */
	private int colorDefault = 0xffeeeeee;
	/**
	 * Array slot of the highlighted box, or -1 for none; setBoxInfo compares it with each box's
	 * slot index.
	 */
	private int indexSelect = -1;
	/**
	 * Number of list rows, not orders; each list row shows columnCount boxes, and the value is 0
	 * after a failed query.
	 */
	private int rowCount = 0;
	/**
	 * Boxes per list row, taken from Setting.groupCount and raised to at least 1; getView fills at
	 * most five boxes.
	 */
	private int columnCount = 3;
    private int selectColor = 0;
	public int imageID = 0;
    private int rowID = R.layout.row_order;
    private int boxID = R.layout.arb_box_db;
	
	/**
	 * Set to true by reload when any loaded order is flagged new; reload never sets it back to
	 * false.
	 */
	public boolean isNew = false;
	/**
	 * GUID of the order whose details were last opened; it is static, so reloadHoldDetails can
	 * highlight the same order again after the data is reloaded.
	 */
	public static String guidHold = "00000000-0000-0000-0000-000000000000";
    /**
     * Highest daily number from the previous reload, shared by all instances; 0 means no earlier
     * value, so nothing is flagged new.
     */
    private static int numberDayHold;
	
	/**
	 * Loads the data at once, so the adapter has a row count before the list first asks for one.
	 */
	public OrderPartAdapter(PosOrder act) 
	{
		columnCount = Setting.groupCount;
		if (columnCount <= 0)
			columnCount = 1;
		
		this.indexSelect = -1;
		this.act = act;
		reload();
	}
	
	/**
	 * Rebuilds the order array from the database and pads it to full rows; callers must call
	 * notifyDataSetChanged themselves because this method does not.
	 */
	public void reload() 
	{
		int i = -1;
		try
		{
			// The joins to PosItems and Materials restrict orders to those with at least one item
			// where Printer = 0, and they allow filtering by the material's part; the group by
			// below turns the repeated rows back into one row per order.
			String sql = ""
					+ " select Pos.GUID, Pos.NumberDay, Pos.Date, Pos.DateTime, Coalesce(Tables." + Global.getFieldName() + ", '') as TableName, Pos.Notes from Pos " 
					+ " inner join PosItems on PosItems.ParentGUID = Pos.GUID"
					+ " inner join Materials on Materials.GUID = PosItems.MaterialGUID"
					+ " left join Tables on Tables.GUID = TableGUID "
					+ " where (PosItems.Printer = 0) and (Pos.IsExport = 0) ";
			
			// Takes StateBill 0 only, or also StateBill 2 when Setting.isShowClosePos is set.
			if(Setting.isShowClosePos)
				sql += " and (Pos.StateBill = " + Integer.toString(0) + " or Pos.StateBill = " + Integer.toString(2) + ")";
			else
				sql += " and (Pos.StateBill = "  + Integer.toString(0) + ")";
			
			// When partDef differs from the constant GUID compared here, only orders with a
			// material whose PartGUID is in the list built by Global.getParentPart are kept.
			if (!Setting.partDef.equals("00000000-0000-0000-0000-000000000000"))
				sql += " and (Materials.PartGUID in (" + Global.getParentPart(Setting.partDef) + ")) ";
			
			sql += " group by Pos.GUID, Pos.NumberDay, Pos.Date, Pos.DateTime, Tables." + Global.getFieldName() + ", Pos.Notes ";
			
			// Oldest orders come first, so the array fills in time order and ties are broken by
			// daily number.
			sql += " order by Pos.DateTime, Pos.NumberDay  ";						
						
            this.selectColor = Global.getRowSelectColor();
            ArbDbCursor cur = null;
			try
			{
				cur = Global.con().rawQuery(sql);
				// The array gets one extra full row of slots so the padding loop below has room;
				// for example, 7 orders with 3 columns give 10 slots.
				this.rowCount = cur.getCountRow() + columnCount;
				this.row = new ArbDbClass.OrderRow[rowCount];
				int max = 0;
				
				for (cur.moveToFirst(); !cur.isAfterLast(); cur.moveToNext()) 
				{
					i++;
					this.row[i] = new ArbDbClass.OrderRow();
					this.row[i].guid = cur.getGuid("GUID");					
					this.row[i].numberDay = cur.getInt("NumberDay");
					this.row[i].date = ArbDbFormat.date(cur.getDate("Date"));
					this.row[i].time = ArbDbFormat.time(cur.getDateTime("DateTime"));
					this.row[i].table = cur.getStr("TableName");
					this.row[i].notes = cur.getStr("Notes");
					
                    // Tracks the largest daily number in this result so the next reload can tell
                    // which orders are new.
                    if (this.row[i].numberDay > max)
                        max = this.row[i].numberDay;

                    // For example, if the previous reload saw at most 15 and this one returns 14,
                    // 15, 16 and 17, then 16 and 17 are flagged new and numberDayHold becomes 17.
                    if ((this.row[i].numberDay > OrderPartAdapter.numberDayHold) && (OrderPartAdapter.numberDayHold != 0))
                    {
                        this.row[i].isNew = true;
                        isNew = true;
                    }
				}
				
                // An empty result stores 0 here, so the next reload flags nothing as new.
                OrderPartAdapter.numberDayHold = max;
			}
			finally
			{
				if (cur != null) 
					cur.close();				
			}			
		}
		catch (Exception err) 
		{
			// On failure the grid shows no rows, but the array from the last successful reload is
			// kept.
			Global.addError("496", err);
			this.rowCount = 0;
			return;
		}

		try
		{
			// Changes the index of the last filled slot into the number of orders; with no orders
			// it goes from -1 to 0.
			i++;
			
			// متمم
            this.rowCount = i / columnCount;
            if (this.rowCount * columnCount < i)
                this.rowCount++;
                
            // Clears the slots after the last order up to rowCount * columnCount; in the example,
            // slots 7 and 8 become null, which setBoxInfo draws as blank boxes.
            while(this.rowCount * columnCount > i)
            {
                this.row[i] = null;
                i++;
            }
		}
		catch (Exception err)
		{
			Global.addError("0027", err);
		}
	}
		
	@Override
	public int getCount() 
	{
		return rowCount;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * View holder for one list row, stored as the tag of the row view; only the first columnCount
	 * fields are set.
	 */
	private class RowAds
    {
        BoxAds ads1;
        BoxAds ads2;
        BoxAds ads3;
        BoxAds ads4;
        BoxAds ads5;        
    }
	
	   /**
	    * Views of one order box; getBoxAds fills the content views, and getView adds linearBorder
	    * and linearIn from the row container.
	    */
	   public class BoxAds
	    {
	        public LinearLayout linearLayout;
	        public LinearLayout linearIn;
	        public LinearLayout linearBorder;
	        
	        public TextView textNumberDay;
	        public TextView textDate;
	        public TextView textTime;
	        public TextView textTable;
	        public TextView textNotes;
	        
	        public Button butDetails;
	    }		
	 
	 /**
	  * Inflates one order box layout with no parent so getView can add it to a slot of the row
	  * container, applies the shared text sizing, and hides the date line. If inflation fails, the
	  * error is logged and the holder is returned with null fields.
	  */
	 public BoxAds getBoxAds()
	    {
	         BoxAds colAds = new BoxAds();
	         
	         try
	         {
	             View row = act.getLayoutInflater().inflate(rowID, null);
	     
	             colAds.linearLayout = (LinearLayout)row.findViewById(R.id.linearLayout);
	             
	             colAds.textNumberDay = (TextView)row.findViewById(R.id.textNumberDay);
	             colAds.textDate = (TextView)row.findViewById(R.id.textDate);
	             colAds.textTime = (TextView)row.findViewById(R.id.textTime);
	             colAds.textTable = (TextView)row.findViewById(R.id.textTable);
	             colAds.textNotes = (TextView)row.findViewById(R.id.textNotes);
	             colAds.butDetails = (Button)row.findViewById(R.id.butDetails);
	             
	             Global.setSizeTextView(colAds.textNumberDay);	             
	             Global.setSizeTextView(colAds.textDate);
	             Global.setSizeTextView(colAds.textTime);
	             Global.setSizeTextView(colAds.textTable);
	             Global.setSizeTextView(colAds.textNotes);	             	             
	             
	             Global.setSizeTextView(colAds.butDetails);
	             
	             colAds.textDate.setVisibility(View.GONE);
	         }
	         catch (Exception err)
	         {
	             Global.addError("074", err);		         	             
	         }	         
	         
	         return colAds;
	    }
	 
	 /**
	  * Details button handler: it selects the box and also passes its order to the activity.
	  */
	 public class details_clicker implements View.OnClickListener
	    {
	    	@Override
	        public void onClick(View v) 
	    	{
	    		try
	            {
	                // The tag is the slot index that setBoxInfo stored on the button.
	                int index = (Integer)v.getTag();  

	                // Stores the GUID before the activity reloads, so reloadHoldDetails can find
	                // this order again later.
	                guidHold = row[index].guid;
	                act.reloadDetails(row[index]);
	                 
	                OrderPartAdapter.this.indexSelect = index; 
	                notifyDataSetChanged();
	            }
	            catch(Exception err)
	            {
	                Global.addError("094", err);
	            }
	        }
	    }	 
	 
	 /**
	  * Box handler that only moves the highlight, without loading details.
	  */
	 public class box_click implements View.OnClickListener
	    {                
	        public void onClick(View v)
	        {
	            try
	            {
	                int index = (Integer)v.getTag();
	                // Padding boxes carry tag -1, which setBox rejects, so clicking them does
	                // nothing.
	                setBox(index);
	            }
	            catch(Exception err)
	            {
	                Global.addError("094", err);
	            }
	        }
	    }
	            
            
	 /**
	  * Selects the first order and shows its details; it returns early when there are no rows, so
	  * row[0] is a real order whenever the code runs.
	  */
	 public void reloadStartDetails()
     {
         if (rowCount == 0)
             return;

         // Runs on the UI thread because it touches the activity and notifies the list.
         act.runOnUiThread(new Runnable() {
             public void run() 
             {         
            	 try
            	 {
            		 guidHold = row[0].guid;
                     act.reloadDetails(row[0]);
                     indexSelect = 0;
                     notifyDataSetChanged();
            	 }
            	 catch(Exception err)
            	 {
            		 Global.addError("094", err);
}	            	 
             }
         });
     }

	 /**
	  * After a reload, looks up the order saved in guidHold and highlights it again, without
	  * reloading its details; if that order is gone, the selection is left as it was.
	  */
	 public void reloadHoldDetails()
     {
         if (rowCount == 0)
             return;
         
         act.runOnUiThread(new Runnable() {public void run() 
               {
	        	 try
	        	 {
	                 // The null check skips padding slots, which have no GUID.
	                 for (int i = 0; i < row.length; i++)
	                 {
	                     if (row[i] != null && row[i].guid.equals(guidHold))
	                     {
	                         indexSelect = i;
	                         notifyDataSetChanged();
	                         return;
	                     }
	                 }
	        	 }
	        	 catch (Exception err)
	        	 {
	        		 Global.addError("094", err);
	        	 }	                 
               }
         });
     }
	 
	 /**
	  * Highlights the box at slot i and redraws the list; an index outside the array, such as the
	  * -1 of padding boxes, is ignored.
	  */
	 private void setBox(int i)
	    {
	        try
	        {
	            if (i < 0 || i >= row.length)
	                return;
	         
	            this.indexSelect = i;
	            notifyDataSetChanged();	             
	        }
	        catch (Exception err)
	        {
	            Global.addError("094", err);
	        }
	    } 
	 
	 /**
	  * Builds or reuses one list row holding columnCount boxes and binds each box to its slot in
	  * row.
	  */
	 @Override
	    public View getView(int position, View convertView, ViewGroup parent) 
	    {               
	        View v;       
	        LayoutInflater inflater = act.getLayoutInflater();        
	        RowAds rowAds = null;
	                 
	            // A new view gets one box per column, each placed inside its numbered slot of the
	            // container; a reused view takes its boxes from its tag.
	            if (convertView == null)
	            {
	            	rowAds = new RowAds();
	            	v = inflater.inflate(boxID, null);
	            			
	            	rowAds.ads1 = getBoxAds();	            	 	            	 
					rowAds.ads1.linearBorder = (LinearLayout)v.findViewById(R.id.linearLayout1);
					rowAds.ads1.linearIn = (LinearLayout)v.findViewById(R.id.linearLayoutIn1);
					rowAds.ads1.linearIn.addView(rowAds.ads1.linearLayout);
	            	
	                if (columnCount >= 2)
	                {
	                	rowAds.ads2 = getBoxAds();
	                	rowAds.ads2.linearBorder = (LinearLayout)v.findViewById(R.id.linearLayout2);
	                	rowAds.ads2.linearIn = (LinearLayout)v.findViewById(R.id.linearLayoutIn2);
	                	rowAds.ads2.linearIn.addView(rowAds.ads2.linearLayout);
	                	// Slots 2 to 5 are made visible only when there are enough columns to use
	                	// them.
	                	v.findViewById(R.id.linearLayout2).setVisibility(View.VISIBLE);
	                }
	                
	                if (columnCount >= 3)
	                {
	                	rowAds.ads3 = getBoxAds();
	                	rowAds.ads3.linearBorder = (LinearLayout)v.findViewById(R.id.linearLayout3);
	                	rowAds.ads3.linearIn = (LinearLayout)v.findViewById(R.id.linearLayoutIn3);
	                	rowAds.ads3.linearIn.addView(rowAds.ads3.linearLayout);
	                	v.findViewById(R.id.linearLayout3).setVisibility(View.VISIBLE);
	                }
	                
	                if (columnCount >= 4)
	                {
	                	rowAds.ads4 = getBoxAds();
	                	rowAds.ads4.linearBorder = (LinearLayout)v.findViewById(R.id.linearLayout4);
	                	rowAds.ads4.linearIn = (LinearLayout)v.findViewById(R.id.linearLayoutIn4);
	                	rowAds.ads4.linearIn.addView(rowAds.ads4.linearLayout);
	                	v.findViewById(R.id.linearLayout4).setVisibility(View.VISIBLE);
	                }
	                
	                if (columnCount >= 5)
	                {
	                	rowAds.ads5 = getBoxAds();
	                	rowAds.ads5.linearBorder = (LinearLayout)v.findViewById(R.id.linearLayout5);
	                	rowAds.ads5.linearIn = (LinearLayout)v.findViewById(R.id.linearLayoutIn5);
	                	rowAds.ads5.linearIn.addView(rowAds.ads5.linearLayout);
	                	v.findViewById(R.id.linearLayout5).setVisibility(View.VISIBLE);
	                }
	                
	                // Saved on the view so a reused convertView skips inflation.
	                v.setTag(rowAds);
	                
	            } // End if (convertView == null)
	            else
	            {
	                v = convertView;
	                rowAds = (RowAds)v.getTag();
	            }
	            
	            // The first slot of this list row; for example, position 2 with 3 columns binds
	            // slots 6, 7 and 8.
	            int index = position * columnCount;
	            
	            setBoxInfo(rowAds.ads1, this.row[index], index);
	            
	            if (columnCount >= 2)
	            {
	                index++;
	                setBoxInfo(rowAds.ads2, this.row[index], index);
	            }                

	            if (columnCount >= 3)
	            {
	                index++;
	                setBoxInfo(rowAds.ads3, this.row[index], index);
	            }    
	            
	            if (columnCount >= 4)
	            {
	                index++;
	                setBoxInfo(rowAds.ads4, this.row[index], index);
	            } 
	            
	            if (columnCount >= 5)
	            {
	                index++;
	                setBoxInfo(rowAds.ads5, this.row[index], index);
	            }                                
	            
	            return v;
	        }
	    
	    
    /**
     * Fills one box from an order, or blanks it for a null padding slot, and sets its click tags
     * and colours from the current selection.
     */
    public void setBoxInfo(BoxAds ads, ArbDbClass.OrderRow row, int index)
    {
        try
        {
            // A null order is a padding slot created by reload.
            if (row != null)
            {
                ads.textNumberDay.setText(Global.getLang(R.string.no_daily) + ": " + Integer.toString(row.numberDay));
                ads.textDate.setText(Global.getLang(R.string.acc_date) + ": " + row.date);
                ads.textTime.setText(Global.getLang(R.string.time) + ": " + row.time);
                ads.textTable.setText(Global.getLang(R.string.table) + ": " + row.table);
                ads.textNotes.setText(Global.getLang(R.string.notes) + ": " + row.notes);                                 
                
                ads.butDetails.setText(Global.getLang(R.string.details));
                // The button and the box both carry the slot index, which the click handlers read
                // back as an Integer.
                ads.butDetails.setTag(index);
                ads.butDetails.setOnClickListener(new details_clicker());    
                
                ads.linearLayout.setTag(index);
                ads.linearLayout.setOnClickListener(new box_click());
                
                ads.linearLayout.setBackgroundResource(R.drawable.arb_db_but_more);					

                
                // The selected box gets the row select colour that reload read from Global; every
                // other box gets white.
                if (this.indexSelect == index)
                {
                    ads.linearLayout.setBackgroundColor(this.selectColor);
                    ads.linearIn.setBackgroundColor(this.selectColor);
                    ads.textNumberDay.setBackgroundColor(this.selectColor);
                    ads.textDate.setBackgroundColor(this.selectColor);
                    ads.textTime.setBackgroundColor(this.selectColor);
                    ads.textTable.setBackgroundColor(this.selectColor);
                    ads.textNotes.setBackgroundColor(this.selectColor);   
                }
                else
                {
                    ads.linearLayout.setBackgroundColor(0xffffffff);
                    ads.linearIn.setBackgroundColor(0xffffffff);
                    ads.textNumberDay.setBackgroundColor(0xffffffff);
                    ads.textDate.setBackgroundColor(0xffffffff);
                    ads.textTime.setBackgroundColor(0xffffffff);
                    ads.textTable.setBackgroundColor(0xffffffff);
                    ads.textNotes.setBackgroundColor(0xffffffff);
                    
                    // A new order gets a green details button; otherwise the button style follows
                    // Setting.styleIndex: 1 is blue, 2 is green, and any other value uses the
                    // default.
                    if (row.isNew)
                    {
                    	 ads.butDetails.setBackgroundResource(R.drawable.arb_db_button_green);
                	}
                	else
                    	
                    {   if (Setting.styleIndex ==1)
                    		 
                    		 ads.butDetails.setBackgroundResource(R.drawable.arb_db_button_blue);
                    		
                    		
                    		else
                    			
                    			if (Setting.styleIndex == 2)
                    				 ads.butDetails.setBackgroundResource(R.drawable.arb_db_button_green);
                        		
                                else
                                	
                                	  ads.butDetails.setBackgroundResource(R.drawable.arb_db_button);
                    }
                    
                }
            }
            else
            {
                // Recycled views may still show an earlier order, so every field is cleared here.
                ads.textNumberDay.setText("");
                ads.textDate.setText("");
                ads.textTime.setText("");
                ads.textTable.setText("");
                ads.textNotes.setText("");                                 
                
                ads.butDetails.setText("");                
                
                ads.textNumberDay.setBackgroundColor(colorDefault);
                ads.textDate.setBackgroundColor(colorDefault);
                ads.textTime.setBackgroundColor(colorDefault);
                ads.textTable.setBackgroundColor(colorDefault);
                ads.textNotes.setBackgroundColor(colorDefault);
                ads.butDetails.setBackgroundColor(colorDefault);
                
                // Tag -1 makes box_click a no-op for this empty box.
                ads.linearLayout.setTag(-1);
                ads.linearLayout.setOnClickListener(new box_click());
                
                ads.linearLayout.setBackgroundColor(colorDefault);
                ads.linearBorder.setBackgroundColor(colorDefault);
                ads.linearIn.setBackgroundColor(colorDefault);
                
            }
        }
        catch (Exception err)
        {
            Global.addError("074", err);
        }
    }
    
}
