/*
 * Shows a ready-made ArbDbBoxAdapter in a title-less dialog built from the search-table layout.
 * The dialog is created once in the constructor. execute applies language and color styling,
 * optionally hides the search rows, attaches the adapter and shows the dialog; close dismisses it.
 * Errors in either are logged under "0024".
 */
package com.dalvevex.arbdatabase;

import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.ListView;

public class ArbDbSearchTable
{
	public Dialog dialog;
	public ArbDbSearchTable(ArbDbStyleActivity act)
	{
		this.dialog = new Dialog(act);
    }
	//*****************************************************************
	public void execute(ArbDbBoxAdapter adapter)
	{
		execute(adapter, false);
	}
	//*****************************************************************	
	public void execute(ArbDbBoxAdapter adapter, boolean isShowSearchBox)
	{
		
		try
		{
			// Android requires requestWindowFeature before setContentView. A second execute on the
			// same instance would throw here, and the exception is only logged.
			this.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			this.dialog.setContentView(R.layout.arb_db_search_table);
			ArbDbGlobal.setLayoutLang(this.dialog, R.id.layout_main);
			ArbDbGlobal.setColorLayout(null,this.dialog, R.id.layout_main, true);
			this.dialog.setTitle(ArbDbGlobal.getLang(R.string.integrated_billing)); 
			//-------------------------------------------------------------
			this.dialog.setCanceledOnTouchOutside(true);
			// By default both the search row and the search box are hidden, leaving only the list.
			if (!isShowSearchBox)
			{
				//عدم نمایش باکس جستجو
				View layoutSearch = this.dialog.findViewById(R.id.layoutArbSearch);
				layoutSearch.setVisibility(View.GONE);  
				   
				View layoutBox = this.dialog.findViewById(R.id.layoutArbSearchBox); 
				layoutBox.setVisibility(View.GONE);			   			    	   
			}
			ListView listSearch = (ListView)this.dialog.findViewById(R.id.listArbSearch);       
			listSearch.setAdapter(adapter);       
			
			this.dialog.show();
			//-------------------------------------------------------------
		}
		catch(Exception ex) {ArbDbGlobal.addError("0024",	ex);}
	}
	//*****************************************************************
    public void close()
    {    	    	
    	try
    	{this.dialog.dismiss(); }
    	catch(Exception e) {ArbDbGlobal.addError("0024",	e);}
    }


	//*****************************************************************
}
