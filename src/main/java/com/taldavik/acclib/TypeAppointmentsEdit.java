/*
 * Search field for appointment types: execute points the inherited lookup at the TypeApp table
 * with localized name and Latin-name columns and runs it on Global.con() instead of the sync
 * connection the other search fields use.
 */
package com.taldavik.acclib;

import android.content.Context;
import android.util.AttributeSet;

import com.taldavik.accapp.CardTypeAppointments;
import com.taldavik.accapp.Global;
import com.taldavik.accapp.Setting;
import com.dalvevex.arbdatabase.ArbDbSearchEdit;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;

public class TypeAppointmentsEdit extends ArbDbSearchEdit {
    public TypeAppointmentsEdit(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    public TypeAppointmentsEdit(Context context, AttributeSet attrs) {	
        super(context, attrs);
    }
    
    public TypeAppointmentsEdit(Context context) {
        super(context);
    }
    
    /**
     * Unlike the other search fields here, no order, where filter or auto box is set and
     * getBoxAdapter is not overridden, so the base defaults apply.
     */
    public void execute(ArbDbStyleActivity fa) {
        tableName = "TypeApp";
        nameField = Global.getFieldName();
        latinNameField = Global.getFieldLatinName();
        isShowCode = Setting.isShowCode;
        execute(fa, Global.con(), 0);
    }
    
    @Override
    public Class<?> openCard() { return CardTypeAppointments.class; }
}
