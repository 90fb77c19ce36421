/*
 * Search-edit field tied to the Groups table, with the name column taken from
 * Global.getFieldName(). execute sets the inherited query settings, can narrow the filter for
 * store use, then runs the base execute on Global.conSync(). getBoxAdapter builds a GroupsAdapter,
 * and openCard names CardGroups.
 */
package com.taldavik.acclib;

import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;

import com.taldavik.accapp.CardGroups;
import com.taldavik.accapp.Global;
import com.taldavik.accapp.Setting;
import com.dalvevex.arbdatabase.ArbDbBoxAdapter;
import com.dalvevex.arbdatabase.ArbDbSearchEdit;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;
import com.dalvevex.arbsqlserver.ArbDbSQL;

public class GroupsEdit extends ArbDbSearchEdit{
	public GroupsEdit(Context context, AttributeSet attrs, int defStyle) {	super(context, attrs, defStyle);	}
	public GroupsEdit(Context context, AttributeSet attrs) {	super(context, attrs);	}
	public GroupsEdit(Context context) {	super(context);	}
   
	public void execute(ArbDbStyleActivity activity) { execute(activity, false) ; }
    public void execute(ArbDbStyleActivity activity , boolean justStore) {
		
    	tableName  			= "Groups";
        nameField	 		= Global.getFieldName();          
        
        isShowCode			= Setting.isShowCode  ;

        isAutoBox			= true ;
        
		orderField      = "Ord" ;
		whereField 		= "(IsView=1)" ;
		
		// justStore replaces the filter rather than adding to it. For example, with groupsPosDef G
		// the filter becomes (IsView = 1) and (IsViewPos = 1) and (GUID = 'G' or ParentGUID =
		// 'G'), so only G and its direct children match.
		if (justStore) {
			whereField 		= "(IsView = 1) and (IsViewPos = 1) " ;
			// When groupsPosDef equals the all-zero GUID string, no group condition is appended.
			if (!Setting.groupsPosDef.equals("00000000-0000-0000-0000-000000000000"))
				whereField += " and (GUID = '" + Setting.groupsPosDef + "' or " +
    					"ParentGUID = '" + Setting.groupsPosDef + "')" ; 
		}
		execute(activity, Global.conSync(), 0) ;
    }

    public Class<?> openCard() { return CardGroups.class ;	}
	public ArbDbBoxAdapter getBoxAdapter(Dialog dlg, ArbDbSQL sql, String q) {
		return new GroupsAdapter(null, dlg, sql, q,
	        		isShowCode, "", nameField, -1) ;
	}
}
