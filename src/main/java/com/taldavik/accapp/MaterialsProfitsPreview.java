/*
 * Computes profit per row of a materials preview, using cost options passed as Intent extras.
 * reloadExtras reads the cost mode, policy index, end date and tax flag, and endReloadAdapter uses
 * them to price each row, colour it by the sign of its profit and total the profit in the footer.
 */
package com.taldavik.accapp;

import com.dalvevex.arbdatabase.ArbDbFormat;
import com.dalvevex.arbstandard.ArbConvert;

public class MaterialsProfitsPreview extends ReportPreview {

	/**
	 * These defaults stay in place when reading the extras fails.
	 */
	private boolean isCost=true;
	private int indexCost=5;
	private String endDate="";
	private boolean isTaxProfits=true ;
	
	@Override
	public void reloadExtras() {
		super.reloadExtras();
		try{
			isCost=this.getIntent().getExtras().getBoolean("isCost");
			indexCost=this.getIntent().getExtras().getInt("indexCost");
			endDate=this.getIntent().getExtras().getString("EndDate");
			isTaxProfits=this.getIntent().getExtras().getBoolean("isTaxProfits");
			if(isCost)
				Global.addMes("indexCost: " + Integer.toString(indexCost));
		}
		catch(Exception ex){
			Global.addError("493", ex);
		}
	}
	
	@Override
	public void endReloadAdapter(PreviewAdapter adapter) {
		super.endReloadAdapter(adapter);

		try{
			double sum=0;

			for(int i=0;i<adapter.Row[1].length;i++){

				double q=ArbConvert.StrToDouble(adapter.Row[5][i]);

				//QtyRest 
				double qRest=ArbConvert.StrToDouble(adapter.Row[6][i]);

				//diff 
				double diff=q-qRest;

				double buyPrice=ArbConvert.StrToDouble(adapter.Row[14][i]);
				
				if(isCost){
					// In cost mode Materials.getCost supplies the base-unit cost, which is scaled
					// by the unit factor in column 12.
					buyPrice=Materials.getCost(adapter.Row[11][i],  indexCost, isTaxProfits,endDate);
					buyPrice*=ArbConvert.StrToDouble(adapter.Row[12][i]); //*unitFact
				}
				
				//price
				double price=ArbConvert.StrToDouble(adapter.Row[8][i]);

				if(qRest!=0){
					//For current price
					price=(price/qRest); 
				}
				else
					price=0;

				//total
				double total=price*qRest-buyPrice*qRest;

				// One colour marks zero profit, a second marks profit and a third marks loss.
				if(total==0)
					adapter.color[i]=0xFF009640;
				else if(total>0)
						adapter.color[i]=0xFF000000;
					else
						adapter.color[i]=0xFFFF0000;

				adapter.Row[5][i]=ArbDbFormat.qty(q);
				adapter.Row[6][i]=ArbDbFormat.qty(qRest);
				adapter.Row[4][i]=ArbDbFormat.price(diff);

				//buyPrice
				adapter.Row[7][i]=ArbDbFormat.price(buyPrice);
				//price
				adapter.Row[8][i]=ArbDbFormat.price(price);
				//total
				adapter.Row[9][i]=ArbDbFormat.price(total);

				adapter.setMaterialGUID(i, adapter.Row[11][i]);

				sum+=total;
			}

			// The footer adds the unformatted totals.
			setFooter(0,Global.lang.getLang(R.string.total) + ": " +ArbDbFormat.price(sum));

		}
		catch(Exception ex){
			Global.addError("059", ex);
		}
	}
}
