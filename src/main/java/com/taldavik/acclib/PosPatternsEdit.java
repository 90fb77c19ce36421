/*
 * Search-edit field tied to the PosPatterns table. execute sets the name, Latin-name, sort and
 * filter settings, then runs the base execute on Global.con() rather than conSync. getBoxAdapter
 * builds a PosPatternsAdapter; openCard is not overridden here.
 */
package com.taldavik.acclib;

import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;

import com.taldavik.accapp.Global;
import com.taldavik.accapp.Setting;
import com.dalvevex.arbdatabase.ArbDbBoxAdapter;
import com.dalvevex.arbdatabase.ArbDbSearchEdit;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;
import com.dalvevex.arbsqlserver.ArbDbSQL;

public class PosPatternsEdit extends ArbDbSearchEdit{
	public PosPatternsEdit(Context context, AttributeSet attrs, int defStyle) {	super(context, attrs, defStyle);	}
	public PosPatternsEdit(Context context, AttributeSet attrs) {	super(context, attrs);	}
	public PosPatternsEdit(Context context) {	super(context);	}
   
    public void execute(ArbDbStyleActivity	activity) {
    	tableName  			= "PosPatterns";
        nameField	 		= Global.getFieldName();    
        latinNameField 		= Global.getFieldLatinName() ;

        orderField      	=  "Ord" ;
        isShowCode			= Setting.isShowCode  ;
		
		whereField          = "(IsView=1)" ;	// WHERE
		isAutoBox			= true ;
        
		// This class uses Global.con(), while the other edits use Global.conSync().
		execute(activity, Global.con(), 0) ;
    }    
		
	public ArbDbBoxAdapter getBoxAdapter(Dialog dlg, ArbDbSQL sql, String q) {
		return new PosPatternsAdapter(null, dlg, sql, q,
	        		isShowCode, "", nameField, -1) ;
	}
}
