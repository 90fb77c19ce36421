/*
 * Search-edit field tied to the Patients table, with the fixed name column "Name" and no
 * Latin-name column. execute sets the inherited query settings and then runs the base execute on
 * Global.conSync(). getBoxAdapter builds a PatientsAdapter, and openCard names CardPatients.
 */
package com.taldavik.acclib;

import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;

import com.taldavik.accapp.CardPatients;
import com.taldavik.accapp.Global;
import com.taldavik.accapp.Setting;
import com.dalvevex.arbdatabase.ArbDbBoxAdapter;
import com.dalvevex.arbdatabase.ArbDbSearchEdit;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;
import com.dalvevex.arbsqlserver.ArbDbSQL;

public class PatientsEdit extends ArbDbSearchEdit{
	public PatientsEdit(Context context, AttributeSet attrs, int defStyle) {	super(context, attrs, defStyle);	}
	public PatientsEdit(Context context, AttributeSet attrs) {	super(context, attrs);	}
	public PatientsEdit(Context context) {	super(context);	}
   
    public void execute(ArbDbStyleActivity	activity, String where) {
    	tableName  			= "Patients";
        nameField	 		= "Name";   
        latinNameField 		= "" ;  
        
        // Read from Setting on each call, so a changed setting applies at the next execute.
        isShowCode			= Setting.isShowCode  ;

        whereField          = where ;	// WHERE
        isAutoBox			= true ;
        
		whereField      = "(IsView=1)" ;      
		execute(activity, Global.conSync(), 0) ;
    }
	/**
	 * Delegates with an empty where string.
	 */
	public void execute(ArbDbStyleActivity activity) { execute(activity , "");	}

	public Class<?> openCard() { return CardPatients.class ;	}
	public ArbDbBoxAdapter getBoxAdapter(Dialog dlg, ArbDbSQL sql, String q) {
		// The activity is passed as null and the code as empty; the name column is the nameField
		// that execute set.
		return new PatientsAdapter(null, dlg, sql, q,
	        		isShowCode, "", nameField, -1) ;
	}
}
