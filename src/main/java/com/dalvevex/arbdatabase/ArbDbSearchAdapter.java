/*
 * List adapter for the search dialog. It runs its query once in the constructor and copies each
 * row's number, code, name and GUID, plus hold, date and time when those columns exist, into the
 * public row array. getView then binds only code and name into a two-TextView row. Optional
 * columns are detected by finding their alias text in the SQL string. On non-MSSQL connections the
 * result is capped at 100 rows. Any failure leaves rowCount at 0, so the list shows nothing.
 */
package com.dalvevex.arbdatabase;

import android.app.Dialog;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbsqlserver.ArbDbSQL;
import com.dalvevex.arbsqlserver.ArbSQLClass;

public class ArbDbSearchAdapter extends BaseAdapter
{ 
//*****************************************************************
private ArbDbStyleActivity act;
private Dialog dlg;
public int rowCount=0;
public ArbDbClass.ArRow[] row;
private int rowColor = 0;

//-------------------------------------------------------------------------------------------------------------
public ArbDbSearchAdapter(ArbDbStyleActivity act, Dialog dlg, ArbDbSQL con, String SQL)
{
	// Background used for odd positions in getView.
	this.rowColor = ArbDbGlobal.getRowDefaultColor();
	this.startSetting();	
	
	// Detection is by substring, and ">0" ignores a match at index 0. SQL from getSqlAdapter
	// always contains "as Hold", so the Hold column is read for every such row.
	boolean isHold  = SQL.indexOf("as Hold") > 0;
	this.isShowDate = SQL.indexOf("as Date") > 0;
	this.isShowTime = SQL.indexOf("as Time") > 0;

	try
    { 

		this.act = act;
		this.dlg = dlg;

		ArbDbCursor list_search = null;
		try
		{
			// Only non-MSSQL connections get the 100-row cap here; it is appended after any ORDER
			// BY in the SQL.
			if (con.typeSQL == ArbSQLClass.TypeSQL.MSSQL)
				list_search = con.rawQuery(SQL);
			else
				list_search = con.rawQuery(SQL + " limit 100 ");
			//-------------------------------------------
			this.rowCount =  list_search.getCountRow();
			//-------------------------------------------
			if (this.rowCount <= 0) return;        	        	
			//-------------------------------------------	        	
			String GUID = "";
			int intVar = 0;
			String name = "";
			String code = "";        
			//-------------------------------------------	        		        	
			this.row = new ArbDbClass.ArRow[this.rowCount];
			// Starts at -1 and is incremented before each store, so the first row lands at index
			// 0. The array was sized from getCountRow, one slot per cursor row.
			int index = -1;
			list_search.moveToFirst();      
			while (!list_search.isAfterLast()) 
			{        	    				
				GUID = list_search.getGuid("GUID");
				intVar = list_search.getInt("Number");
				code = list_search.getStr("Code"); 
				name = list_search.getStr("Name");   
				
				//-------------------  
				index++;
				this.row[index] = new ArbDbClass.ArRow();
				this.row[index].setRow(intVar, code, name, GUID);
				if (isHold)
					this.row[index].hold = list_search.getStr("Hold");
					
				if (this.isShowDate)
					this.row[index].date = ArbDbFormat.date(list_search.getDateTime("Date"));
				
				if (this.isShowTime)
					this.row[index].time = ArbDbFormat.time(list_search.getDateTime("Time"));

				//-------------------  	         	        		     	    	 
				list_search.moveToNext();
			}
		}
		finally
		{
			// Also runs on the early return when there are no rows, so the cursor is closed on
			// every path.
			if (list_search != null) list_search.close();
		}
    
    }catch(Exception e) {this.rowCount = 0; ArbDbGlobal.addError("0216",	e); }
    //----------------
	if (this.rowCount < 0) this.rowCount= 0; 
           //------------------------- 
	
}
private boolean isShowDate = false;
private boolean isShowTime = false;
/**
 * Hook called from the constructor before act and dlg are assigned.
 */
public void startSetting()
{	
}
//*****************************************************************
@Override
public int getCount() { return this.rowCount; }
/**
 * The item is the position itself, and the id below is the same position, so callers look rows up
 * in the row array.
 */
@Override
public Object getItem(int position) { return position; }
@Override
public long getItemId(int position) { return position; }
//*****************************************************************
@Override
public View getView(final int position, View convertView, ViewGroup parent) 
{ 	
    WordView wr;
    View v = convertView;
    try
    {
	    //------------------------
	    LayoutInflater lf;
	    // Uses the dialog's inflater when there is one; setAdapterSearch passes a null activity,
	    // so a dialog must be supplied there.
	    if (this.dlg != null)
	    	lf  = this.dlg.getLayoutInflater();
	    else
	    	lf  = this.act.getLayoutInflater(); 
	    //-------------------
		if (convertView != null)
		{ wr = (WordView)convertView.getTag(); v = convertView;}
		else
		{
			// Code visibility is first set when a view is inflated; it is set again for each row
			// when a recycled view is bound.
			v = lf.inflate(R.layout.arb_db_list_search, null);
			wr = new WordView();
			wr.textCode = (TextView)v.findViewById(R.id.textArbCode);
			ArbDbGlobal.setSizeTextView(this.act, wr.textCode);
			wr.textName = (TextView)v.findViewById(R.id.textArbName);
			ArbDbGlobal.setSizeTextView(this.act, wr.textName);
			//------------------------------
			if ( (this.row[position] == null) || this.row[position].code.equals("")) 
				wr.textCode.setVisibility(View.GONE); 
			//------------------------------
			v.setTag(wr);
		}
    }
    catch(Exception e) {ArbDbGlobal.addError("0136",	e); return v;}
    
    try
    {
		// Visibility is recomputed on every bind because a recycled view may have hidden the code
		// for a different row.
		wr.textCode.setVisibility(((this.row[position] == null) || this.row[position].code.equals("")) ? View.GONE : View.VISIBLE);
		if (this.row[position] != null)
		{
        	wr.textCode.setText(this.row[position].code);
        	// When the name is empty, the date column takes the name's place if present, otherwise
        	// the time column; otherwise the name is shown.
        	if ((this.isShowDate) && (this.row[position].name.equals("")))
        		wr.textName.setText(this.row[position].date);
        	else if ((this.isShowTime)  && (this.row[position].name.equals("")))
        		wr.textName.setText(this.row[position].time);
        	else
        		wr.textName.setText(this.row[position].name);
		}
		else
		{
        	wr.textCode.setText("");
        	wr.textName.setText("");
		}
        
		// Rows alternate backgrounds: even positions white, odd positions the default row color.
		// Text is always black.
		if ((position % 2) == 0)
		{
			wr.setBackgroundColor(Color.WHITE);
		}
		else
		{
			wr.setBackgroundColor(this.rowColor);
		}       
		wr.setTextColor(Color.BLACK);
		
		//-------------
		return v;
        //-------------
    }
    catch(Exception e) {ArbDbGlobal.addError("0136",	e); return v;}
}
//*****************************************************************    
public void clickCell(String Field)
{
  
}

//*****************************************************************
private class WordView 
{
	TextView textCode;
	TextView textName;


	//*****************************************************************
	public void setBackgroundColor(int color)
	{
		this.textCode.setBackgroundColor(color);
		this.textName.setBackgroundColor(color);
	}
	//-----------------------------------------
	public void setTextColor(int color)
	{
		this.textCode.setTextColor(color);
		this.textName.setTextColor(color);
	}
	//*****************************************************************

}

//*****************************************************************
}
