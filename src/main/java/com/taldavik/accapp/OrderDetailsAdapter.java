/*
 * Loads the item lines of one order, identified by its parent GUID, from PosItems joined with
 * Materials into a fixed ListRow array, then serves that array to a ListView. All of the loading
 * happens in the constructor, which also registers a tap listener on the list; later calls only
 * read the array. getView reuses row views through a LayoutView holder kept in each view's tag. It
 * sets each line's text style and colour from its print count, its isLine flag and whether it
 * belongs to the newest order round. getGUID gives OrderDetails the quoted GUIDs of the lines
 * still to be printed.
 */
package com.taldavik.accapp;

import android.graphics.Color;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvevex.arbdatabase.ArbDbFormat;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;
import com.dalvevex.arbsqlserver.ArbDbCursor;

public class OrderDetailsAdapter extends BaseAdapter {

	/**
	 * Index is the list position; the array is sized to the query's row count, and any entry left
	 * unfilled by a failed read stays null.
	 */
	public ListRow row[];
	private ArbDbStyleActivity act;
	/**
	 * Set once from the cursor and never changed, so getCount stays the same after construction;
	 * it stays 0 if the query fails.
	 */
	private int rowCount = 0;
	private int rowColor = 0;
	/**
	 * Position of the tapped row, -1 while nothing has been tapped.
	 */
	private int selectRow = -1;  
	private int selectColor = -1;  

	/**
	 * Highest NumberOrder among the loaded lines; lines with this value are drawn blue. For
	 * NumberOrder values 1, 2, 2, it ends at 2, so the last two are blue.
	 */
	private int numberOrder = 0; 
	//======================================================================================================================
	//
	// Class LayoutView
	//
	//======================================================================================================================
	private class LayoutView {
	   
		TextView textNumber;
	    TextView textName;
	    TextView textQty;
	    TextView textPrice;
	    TextView textTotal;
	    TextView textNotes;

		//======================================================================================================================
		// setBackgroundColor
		//======================================================================================================================
	    public void setBackgroundColor(int color) {
	    	textNumber.setBackgroundColor(color);
	    	textName.setBackgroundColor(color);
	    	textQty.setBackgroundColor(color);
	    	textPrice.setBackgroundColor(color);
	    	textTotal.setBackgroundColor(color);
	    	textNotes.setBackgroundColor(color);
	    }

		//======================================================================================================================
		// setTextColor
		//======================================================================================================================
	    public void setTextColor(int color) {
	    	textNumber.setTextColor(color);
	    	textName.setTextColor(color);
	    	textQty.setTextColor(color);
	    	textPrice.setTextColor(color);
	    	textTotal.setTextColor(color);
	    	textNotes.setTextColor(color);
	    }

		//======================================================================================================================
		// setTextItalic
		//======================================================================================================================
	    public void setTextItalic() {
	    	// Adds the strike-through flag to all six views; each new flag value is built from
	    	// textName's current flags.
	    	textNumber.setPaintFlags(textName.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
	    	textName.setPaintFlags(textName.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
	    	textQty.setPaintFlags(textName.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
	    	textPrice.setPaintFlags(textName.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
	    	textTotal.setPaintFlags(textName.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
	    	textNotes.setPaintFlags(textName.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
	    }

		//======================================================================================================================
		// setTextNormal
		//======================================================================================================================
	    public void setTextNormal() {
		   	// Clears every paint flag, so a reused view that was struck through is drawn plain
		   	// again.
		   	textNumber.setPaintFlags(0);
	    	textName.setPaintFlags(0);
	    	textQty.setPaintFlags(0);
	    	textPrice.setPaintFlags(0);
	    	textTotal.setPaintFlags(0);
	    	textNotes.setPaintFlags(0);
	    }	    
   
	}	

	//======================================================================================================================
	//
	// Class ListRow
	//
	//======================================================================================================================
	public static class ListRow {
		public String  guid      = "";
		public int     number    = 0;
	    public int     numberOrder   = 1;
		public String  matName   = "";
	    public double  qty       = 0;
	    public double  price     = 0;
	    public String  notes     = "";
	    public boolean isLine    = false;
	    public int     printer   = 0;
	}
      
	//======================================================================================================================
	// constructor
	//======================================================================================================================
	public OrderDetailsAdapter(ArbDbStyleActivity act, String guidParent, ListView listDetails) {
		
		try {
            String sql = "";
            int    i = -1; 
        	ArbDbCursor tab; 
    		rowColor = Global.getRowDefaultColor();
    		selectColor = Global.getRowSelectColor();

			this.act = act;

			// The material name column comes from Global.getFieldName() and is aliased
			// MaterialName, which is the name the loop reads.
			sql 	= " select PosItems.Number, PosItems.NumberOrder, PosItems.GUID, Materials.PartGUID, Materials."+Global.getFieldName()+" as MaterialName, ";
			sql 	+= " PosItems.Price as Price, PosItems.Qty as Qty,";
			sql 	+= "PosItems.Notes as Notes, PosItems.Printer from PosItems ";
			sql 	+= " inner join Materials on Materials.GUID = PosItems.MaterialGUID ";
			// guidParent is placed inside quotes in the SQL text, so it must not contain a single
			// quote.
			sql 	+= " where (PosItems.ParentGUID = '" + guidParent + "') ";
			
			
			String part = Global.getParentPart(Setting.partDef); 
			// Unless department printing is on or partDef is the constant shown, only unprinted
			// lines whose material part is in part are loaded.
			if (!Setting.partDef.equals("00000000-0000-0000-0000-000000000000") && !Setting.isPrintOrdersDepartments) {
				sql 	+= " and (PosItems.Printer = 0) " ;  
				sql += " and (Materials.PartGUID in (" + part + ")) " ;  
		    }
			
			if (Setting.isPrintOrdersDepartments) {
				// With department printing on, every line of the order is loaded. Lines sort by
				// Printer ascending (unprinted first), then by the part test descending, then by
				// NumberOrder descending. Without this setting no ORDER BY is added.
				sql 	+= " order by PosItems.Printer, Materials.PartGUID in (" + part + ") DESC, PosItems.NumberOrder DESC " ;  
			}

			tab = null;  
      		try {	
      			
      		    tab = Global.con().rawQuery(sql);

      		    rowCount = tab.getCountRow();
    			// The array is sized from getCountRow before reading; i starts at -1 and is raised
    			// first, so the first row lands at index 0.
    			this.row = new ListRow[rowCount];  
      			for (tab.moveToFirst(); !(tab.isAfterLast()); tab.moveToNext()) {   
      				i++;
      				row[i] = new ListRow();
					row[i].number    = i + 1;
					row[i].numberOrder = tab.getInt("NumberOrder");
					row[i].guid      = tab.getGuid("GUID");
					row[i].matName   = tab.getStr("MaterialName");
					row[i].qty       = tab.getDouble("Qty");
					row[i].price     = tab.getDouble("Price");
					row[i].notes     = tab.getStr("Notes");
					row[i].printer   = tab.getInt("Printer");
					String partGUID   = tab.getGuid("PartGUID");
            
		            if (!part.equals("00000000-0000-0000-0000-000000000000") && Setting.isPrintOrdersDepartments) {					
		            	// isLine marks a line whose PartGUID does not appear anywhere in the part
		            	// text, e.g. part "'A','B'" and PartGUID C gives true.
		            	row[i].isLine = (part.indexOf(partGUID) < 0);
		            }
					if(row[i].numberOrder  > numberOrder ) numberOrder  = row[i].numberOrder ;
      			}
      		} finally {
      			// The cursor is closed even if reading a column throws; the outer catch then logs
      			// the error as "476".
      			if (tab != null) tab.close();
      		} 
      		
			listDetails.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			    public void onItemClick(AdapterView<?> arg0, View v, int position, long arg3) {
		    		// Tapping the row that is already selected does nothing; another row becomes
		    		// selectRow and all rows are redrawn.
		    		if (selectRow != position) {
			    		selectRow = position;
			    		refresh();
		    		}
			    }
			});	    		       			
		} catch (Exception e) {
	    	Global.addError("476", e);
		} 		
	}

	//======================================================================================================================
	// refresh
	//======================================================================================================================
    public void refresh(){
    	try {
    		// Posting to the UI thread lets refresh be called from any thread.
    		act.runOnUiThread(new Runnable() {
    		    public void run() {
    		        try {
    		        	notifyDataSetChanged2();
    		        } catch (Exception e) {
    		    		Global.addError("345", e);
    		    	}		        
    		    }
    		});	    		
    	} catch (Exception e) {
    		Global.addError("218", e);
    	}
    }

    //======================================================================================================================
	// notifyDataSetChanged2
	//======================================================================================================================
    public void notifyDataSetChanged2() {
    	notifyDataSetChanged();
    }

    //======================================================================================================================
	// getCount
	//======================================================================================================================
	@Override
	public int getCount() {
		// The fixed count from construction, so the list never shows more rows than the array
		// holds.
		return rowCount;
	}
	
    //======================================================================================================================
	// getItem
	//======================================================================================================================
	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the ListRow.
		return position;
	}

    //======================================================================================================================
	// getItemId
	//======================================================================================================================
	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Builds or reuses the view for one position. It fills the texts from row[position], then sets
	 * text style and colour, then the background.
	 */
	@Override
    //======================================================================================================================
	// getView
	//======================================================================================================================
	public View getView(int position, View v, ViewGroup parent) {
		try {
			LayoutInflater mInflater = act.getLayoutInflater();
			LayoutView holder;
			// A reused view already carries its holder in the tag set below.
			if (v != null) {
				holder = (LayoutView)v.getTag();
			} else {
				holder = new LayoutView(); 					        
				v = mInflater.inflate(R.layout.box_details_order, null);
			    
				holder.textNumber = (TextView)v.findViewById(R.id.textNumber);
				Global.setSizeTextView(holder.textNumber);
				holder.textName = (TextView)v.findViewById(R.id.textName);
				Global.setSizeTextView(holder.textName);
				holder.textQty = (TextView)v.findViewById(R.id.textQty);
				Global.setSizeTextView(holder.textQty);
				holder.textPrice = (TextView)v.findViewById(R.id.textPrice);
				Global.setSizeTextView(holder.textPrice);
				holder.textTotal = (TextView)v.findViewById(R.id.textTotal);
				Global.setSizeTextView(holder.textTotal);
				holder.textNotes = (TextView)v.findViewById(R.id.textNotes);
				Global.setSizeTextView(holder.textNotes);

				// The total layout is hidden in each new row view.
				View lay = v.findViewById(R.id.layoutTotal);
				lay.setVisibility(View.GONE);
				
				v.setTag(holder);
			
			}

			// A null entry, from a failed read, is shown as a blank row.
			if (row[position] != null) {
				holder.textNumber.setText(Integer.toString(row[position].number));
				holder.textName.setText(row[position].matName);
				holder.textQty.setText(ArbDbFormat.qty(row[position].qty));
				holder.textPrice.setText(ArbDbFormat.price(row[position].price));
				// Line total is price times qty, e.g. price 2.5 and qty 4 give 10, formatted with
				// ArbDbFormat.price.
				holder.textTotal.setText(ArbDbFormat.price(row[position].price * row[position].qty));
				holder.textNotes.setText(row[position].notes);
				
				// Checked in order: printed lines are green and struck through, then isLine lines
				// are red and struck through, then newest-round lines are blue, and the rest are
				// black. A printed line that is also isLine is therefore green.
				if (row[position].printer > 0) {
					holder.setTextItalic();
					holder.setTextColor(Color.rgb(0, 150, 64));
				} else
				if (row[position].isLine) {
					holder.setTextItalic();
					holder.setTextColor(Color.RED);
				} else
				if (row[position].numberOrder == numberOrder) {
					holder.setTextNormal();
					holder.setTextColor(Color.BLUE);
				} else {
					holder.setTextNormal();
					holder.setTextColor(Color.BLACK);
				}

			} else {
				holder.textNumber.setText("");
				holder.textName.setText("");
				holder.textQty.setText("");
				holder.textPrice.setText("");
				holder.textTotal.setText("");
				holder.textNotes.setText("");
			}
			
			// Selection wins over striping; otherwise even positions are white and odd ones take
			// rowColor, e.g. 4 is white and 5 is rowColor.
			if (selectRow == position) {
				holder.setBackgroundColor(selectColor);
			} else
			if (position % 2 == 0) {
				holder.setBackgroundColor(Color.WHITE);
			} else {
				holder.setBackgroundColor(rowColor);
			} 			
		} catch (Exception e) {
			Global.addError("551", e);
		}
		return v;
	}
	
	
	//======================================================================================================================
	// getGUID
	//======================================================================================================================
    public String getGUID() {
    	 // Lists only lines with isLine false and printer 0. For lines a (printer 0), b (printer
    	 // 2) and c (isLine), it returns "'a'"; it returns an empty string when no line qualifies.
    	 String s = "";
    	try {
    		for (int i = 0; i < rowCount; i++) {
    			if (!row[i].isLine && row[i].printer == 0) { 
	    			// The comma goes before every GUID except the first, so there is no trailing
	    			// separator.
	    			if (s.length() > 0) s += ",";
	    			s += "'" + row[i].guid + "'";
    			}
    		}
    	} catch (Exception e) {
    		Global.addError("551", e);
    	}
    	
    	return s;
    }
    
}
