/*
 * Turns parallel arrays of names (or language ids), guids and hold values into an array of rows
 * and shows each row as one line of text in an Android list adapter. The constructor fills row and
 * rowCount once. getView then reads them by position and reuses views through a holder kept in
 * each view's tag. selectRow and colorText set the text color at draw time, and setColorText
 * redraws through refresh.
 */
package com.dalvevex.arbdatabase;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

public class ArbDbSpinnerAdapter extends BaseAdapter {

    public TSpinnerRow[] row;
    public int rowCount = 0;
    private int colorText=Color.BLACK;
	private ArbDbStyleActivity act;
	
	/**
	 * When both lang and name are given, lang wins. Any guid or hold array passed in must have at
	 * least rowCount entries. If lang and name are both null, rowCount stays 0 and row stays null,
	 * so getCount reports an empty list.
	 */
	public ArbDbSpinnerAdapter(ArbDbStyleActivity activity, String[] guid, int[] lang, String[] name, String[] hold) {
        try{
        	act = activity;
        	int i = 0;

            if (lang != null) // is by lang
                rowCount = lang.length;
            else
                rowCount = name.length;

            //load row
            row = new TSpinnerRow[rowCount];

            int row_index = -1;

            for (i=0; i<rowCount; i++){
                row_index ++;

                row[row_index] = new TSpinnerRow();

                if (lang != null)
                    row[row_index].name =ArbDbGlobal.getLang(lang[row_index]);
                else
                    row[row_index].name =name[row_index];

                // With no guid array the display name also serves as the key, so a row named
                // "Cash" gets guid "Cash".
                if (guid == null)
                    row[row_index].guid = row[row_index].name;
                else
                    row[row_index].guid = guid[row_index];

                if (hold != null)
                    row[row_index].hold = hold[row_index];

                row[row_index].number =row_index;

            }

        }catch(Exception er){
            // A failure partway through, such as a guid array shorter than lang, leaves the later
            // slots of row null while rowCount is already set; getView draws those slots as empty
            // text.
            ArbDbGlobal.addError("0061", er);
        }
    }
	
	//define row
	public class TSpinnerRow{
		public int number = 0;
		public String name = "";
		public String guid = "";
		public String hold ="";
	}
	
	/**
	 * This position is drawn in blue. Its start value, -1, matches no position, so every row uses
	 * colorText.
	 */
	public int selectRow = -1;

	public void setColorText(int color){
		colorText =color ;
		refresh();
	}
		
	public int getCountRow(){
		return rowCount;
	}

	public double getTotalRows(){
		return rowCount;
	}

	// get count row
	@Override
	public int getCount(){
		return rowCount;
	}
	
	//get data
	@Override
	public Object getItem(int position){
		// Returns the boxed position itself, not the TSpinnerRow; callers read row[position] for
		// the data.
		return position;
	}

	//draw card
	@Override
	public View getView(int position, View convView, ViewGroup parent) {
		View v = convView;
		try{
			
			LayoutView winHolder = null;

			LayoutInflater inflater = act.getLayoutInflater();
			// A reused view already carries its holder in its tag, so only new views are inflated
			// and looked up.
			if (convView != null) {
				winHolder = (LayoutView) v.getTag();
			} else {
				winHolder = new LayoutView();
				v = inflater.inflate(R.layout.arb_db_box_adapter, null);
				winHolder.textName = (TextView) v.findViewById(R.id.textName);

				ArbDbGlobal.setSizeTextView(act, winHolder.textName);

				v.setTag(winHolder);
			}

			if (row[position]!=null)
				winHolder.textName.setText(row[position].name);
			else
				winHolder.textName.setText("");
			
			if (selectRow==position)
				winHolder.setTextColor(Color.BLUE);	
			else
				winHolder.setTextColor(colorText);	
			
			return v;

		}catch(Exception er){
			ArbDbGlobal.addError("0062", er);
			return v;
		}

	}

	//define layout list view
	private class LayoutView {
		TextView textName;
		public void setTextColor(int color){
			textName.setTextColor(color);
		}
	}

	//show
	public void refresh() {
		try {
			this.notifyDataSetChanged();
		} catch (Exception er) {
			ArbDbGlobal.addError("0060", er);
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

}
