/*
 * Search-edit field tied to the Parts table, with name and Latin-name columns taken from Global.
 * execute sets the inherited query settings with the (IsView=1) filter and no sort column, then
 * runs the base execute on Global.conSync(). getBoxAdapter builds a PartsAdapter, and openCard
 * names CardParts.
 */
package com.taldavik.acclib;

import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;

import com.taldavik.accapp.CardParts;
import com.taldavik.accapp.Global;
import com.taldavik.accapp.Setting;
import com.dalvevex.arbdatabase.ArbDbBoxAdapter;
import com.dalvevex.arbdatabase.ArbDbSearchEdit;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;
import com.dalvevex.arbsqlserver.ArbDbSQL;

public class PartsEdit extends ArbDbSearchEdit{
	public PartsEdit(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle);	}
	public PartsEdit(Context context, AttributeSet attrs) {	super(context, attrs);	}
	public PartsEdit(Context context) {	super(context);	}
   
    public void execute(ArbDbStyleActivity	activity) {
    	
    	tableName  			= "Parts";
        nameField	 		= Global.getFieldName();    
        latinNameField 		= Global.getFieldLatinName() ;

        // Copied from Setting on each call, so later changes apply at the next execute.
        isShowCode			= Setting.isShowCode  ;
        isAutoBox			= true ;
		whereField 			= "(IsView=1)" ;

		execute(activity, Global.conSync(), 0) ;
    }

	public Class<?> openCard() { return CardParts.class ;	}
	public ArbDbBoxAdapter getBoxAdapter(Dialog dlg, ArbDbSQL sql, String q) {
		// The activity is passed as null and the code as empty; the name column is the nameField
		// set by execute.
		return new PartsAdapter(null, dlg, sql, q,
	        		isShowCode, "", nameField, -1) ;
	}
}
