/*
 * Box adapter that turns each nonzero price column of the queried rows into one box item. The
 * constructor runs the query itself, walks Price0 to Price11 of every row, and lets addPrice fill
 * the row array. It then pads the array into a full grid of columnCount items per line before
 * calling setStartSetting.
 */
package com.taldavik.acclib;

import android.app.Dialog;
import android.graphics.Color;

import com.taldavik.accapp.Global;
import com.taldavik.accapp.R;
import com.dalvevex.arbdatabase.ArbDbBoxAdapter;
import com.dalvevex.arbdatabase.ArbDbClass;
import com.dalvevex.arbdatabase.ArbDbFormat;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;
import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbsqlserver.ArbDbSQL;

@SuppressWarnings("deprecation")
public class PosPricesAdapter extends ArbDbBoxAdapter {
	public ArbDbSQL getConnection() { return Global.conSync() ; }
	
	public PosPricesAdapter(ArbDbStyleActivity activity, Dialog dBox, ArbDbSQL con,
	        String sql, boolean flCode, String code, String FullName, int ImageIndex) {
			super(activity, dBox, con, sql, flCode, code, FullName, ImageIndex);
			imageID = R.drawable.bills ; 
			
			int I = -1 ;
	        try {
				indexSelect = -1 ;

				int itemCountPrices = 12 ;
				
				ArbDbCursor cursor = null;
			    try {
			    	cursor = con.rawQuery(sql);
		 	        
	        	    rowCount = columnCount + 10 ;
	 	            row = new ArbDbClass.ArRow[rowCount] ;              

					cursor.moveToFirst();
					while (cursor.isAfterLast() == false ) {
						// one box item per non-zero price column
						for (int i = 0 ; i < itemCountPrices ; i++) {							

							I++ ;

							if (addPrice(cursor, I, i, code)) {
							} else { 
								I-- ;
							}

							rowCountFull = I + 1 ;
						}
						cursor.moveToNext() ;
					}
			    } finally {
			    	if (cursor != null) cursor.close();	
			    }

			} catch (Exception er) {
				// A failure leaves zero rows and returns before setStartSetting is called.
				Global.addError("664", er) ;
				rowCount = 0 ;
				return ;
			}

	        
	        try {
				int count = I + 1 ;
				// Rounds up to whole grid lines and nulls the gap: 7 items with columnCount 3 give
				// 3 lines, with nulls at 7 and 8.
				rowCount = count / columnCount ;
				if (rowCount * columnCount < count ) rowCount++ ;
				while (rowCount * columnCount > count) row[count++] = null ;
				
 			} catch (Exception er) {
				Global.addError("666", er) ;
			}
			
			setStartSetting() ;
			if (rowCount < 1) rowCount = 0 ; 
	}
	
	/**
	 * Reads PriceN, formats it with ArbDbFormat.price, and returns false for zero.
	 */
	private boolean addPrice(ArbDbCursor cursor, int I, int indexPrice, String code) throws Exception {
		double price = cursor.getDouble("Price" + Integer.toString(indexPrice)); 
		if(price != 0) {
			row[I] = new ArbDbClass.ArRow();
			row[I].setRow(indexPrice, "", ArbDbFormat.price(price), Integer.toString(indexPrice));
			row[I].color = Color.WHITE ;
			return true;
		} 
		
		return false;
	}
}
