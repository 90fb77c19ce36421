/*
 * Search field over the BillsPatterns table, with localized name and Latin name fields, orderField
 * set to Ord and optional code display. Unlike the accounts and customers fields, it runs on
 * Global.con() rather than Global.conSync() and sets no where filter.
 */
package com.taldavik.acclib;

import android.content.Context;
import android.util.AttributeSet;

import com.taldavik.accapp.Global;
import com.taldavik.accapp.Setting;
import com.dalvevex.arbdatabase.ArbDbSearchEdit;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;

public class BillsPatternsEdit extends ArbDbSearchEdit {
    public BillsPatternsEdit(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public BillsPatternsEdit(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BillsPatternsEdit(Context context) {
        super(context);
    }

    public void execute(ArbDbStyleActivity act) {
        tableName = "BillsPatterns";
        nameField = Global.getFieldName();
        latinNameField = Global.getFieldLatinName();
        orderField = "Ord";
        isShowCode = Setting.isShowCode;
        execute(act, Global.con(), 0);
    }
}
