/*
 * Post-processes each row of a material preview: it derives the unit price from total and
 * quantity, formats the numbers, copies the material and pos GUIDs into sourcePreview, and shows
 * totals in two footers.
 */
package com.taldavik.accapp;

import com.dalvevex.arbdatabase.ArbDbFormat;
import com.dalvevex.arbstandard.ArbConvert;

public class MaterialsPreview extends ReportPreview {

	@Override
	public void endReloadAdapter(PreviewAdapter adapter) {
		super.endReloadAdapter(adapter);
		try{
			double sumTotal=0;
			double sumQty=0;
			
			for(int i=0;i<adapter.Row[1].length;i++){
				
				if(Setting.isShowCode)
					adapter.Row[7][i]=adapter.Row[6][i] + "-"+ adapter.Row[7][i];

				//Unit price = Total / Qty
				double qty=ArbConvert.StrToDouble(adapter.Row[8][i]);
				double total=ArbConvert.StrToDouble(adapter.Row[10][i]);
				// The unit price is total divided by quantity, so total 10 and quantity 4 give
				// 2.5, and with quantity zero the cell is left unchanged.
				if(qty!=0)
					adapter.Row[9][i]=ArbDbFormat.price(total/qty);

				adapter.Row[8][i]=ArbDbFormat.qty(adapter.Row[8][i]);
				adapter.Row[10][i]=ArbDbFormat.price(adapter.Row[10][i]);
				
				//MaterialGUID
				adapter.sourcePreview[i].materialGUID=adapter.Row[13][i];
				//posGUID
				adapter.sourcePreview[i].posGUID=adapter.Row[14][i];
				
				// The sums are read back from the formatted strings, so they add the values as
				// displayed.
				sumTotal+=ArbConvert.StrToDouble(adapter.Row[10][i]);
				sumQty+=ArbConvert.StrToDouble(adapter.Row[8][i]);
			}

			setFooter(0,Global.lang.getLang(R.string.total) + ": " +ArbDbFormat.price(sumTotal));
			setFooter(1,Global.lang.getLang(R.string.qty) + ": " +ArbDbFormat.price(sumQty));
		}
		catch(Exception ex){
			Global.addError("366", ex);
		}
	}
}
