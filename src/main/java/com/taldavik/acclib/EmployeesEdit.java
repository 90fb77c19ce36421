/*
 * Search-edit field tied to the Employees table. execute fills the inherited query settings
 * (table, name column, code visibility, filter and sort) and then runs the base execute on the
 * Global.conSync() connection. getBoxAdapter supplies an EmployeesAdapter for the pick box, and
 * openCard names CardEmployees as the card class.
 */
package com.taldavik.acclib;

import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;

import com.taldavik.accapp.CardEmployees;
import com.taldavik.accapp.Global;
import com.taldavik.accapp.Setting;
import com.dalvevex.arbdatabase.ArbDbBoxAdapter;
import com.dalvevex.arbdatabase.ArbDbSearchEdit;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;
import com.dalvevex.arbsqlserver.ArbDbSQL;

public class EmployeesEdit extends ArbDbSearchEdit{
	public EmployeesEdit(Context context, AttributeSet attrs, int defStyle) {	super(context, attrs, defStyle);	}
	public EmployeesEdit(Context context, AttributeSet attrs) {	super(context, attrs);	}
	public EmployeesEdit(Context context) {	super(context);	}
   
    public void execute(ArbDbStyleActivity	activity, String where) {
    	tableName  			= "Employees";
        nameField	 		= "Name";   
        latinNameField 		= "" ;  
        
        // Setting.isShowCode is copied on every call, so a change to it takes effect the next time
        // execute runs.
        isShowCode			= Setting.isShowCode  ;

        whereField          = where ;	// WHERE
        isAutoBox			= true ;
        
		whereField      = "(IsView=1)" ;      
		orderField      = "Ord" ;
		execute(activity, Global.conSync(), 0) ;
    }
    /**
     * Delegates with an empty where string.
     */
    public void execute(ArbDbStyleActivity	activity) { execute(activity, "") ;	}

	public Class<?> openCard() { return CardEmployees.class ;	}
	public ArbDbBoxAdapter getBoxAdapter(Dialog dlg, ArbDbSQL sql, String q) {
		// The activity is passed as null and the code as empty; the name column is whatever
		// nameField holds at the time of the call.
		return new EmployeesAdapter(null, dlg, sql, q,
	        		isShowCode, "", nameField, -1) ;
	}

}
