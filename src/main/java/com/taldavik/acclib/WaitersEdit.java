/*
 * Search field for waiters, stored in the Hosts table: execute sets the table, localized name and
 * Latin-name columns, code display and visibility filter, then runs the lookup on the sync
 * connection, while the overrides give the card class and box adapter.
 */
package com.taldavik.acclib;

import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;

import com.taldavik.accapp.CardWaiters;
import com.taldavik.accapp.Global;
import com.taldavik.accapp.Setting;
import com.dalvevex.arbdatabase.ArbDbBoxAdapter;
import com.dalvevex.arbdatabase.ArbDbSearchEdit;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;
import com.dalvevex.arbsqlserver.ArbDbSQL;

public class WaitersEdit extends ArbDbSearchEdit {
    public WaitersEdit(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    public WaitersEdit(Context context, AttributeSet attrs) {	
        super(context, attrs);
    }
    
    public WaitersEdit(Context context) {
        super(context);
    }
    
    public void execute(ArbDbStyleActivity fa) {
        // The table is named Hosts, not Waiters; the card and adapter classes keep the Waiters
        // name.
        tableName = "Hosts";
        nameField = Global.getFieldName();
        latinNameField = Global.getFieldLatinName();
        isShowCode = Setting.isShowCode;
        isAutoBox = true;
        // SQL condition restricting the lookup to rows whose IsView is 1.
        whereField = "(IsView=1)";
        execute(fa, Global.conSync(), 0);
    }
    
    @Override
    public Class<?> openCard() { return CardWaiters.class; }
    
    @Override
    public ArbDbBoxAdapter getBoxAdapter(Dialog d, ArbDbSQL con, String id) {
        // isShowCode reflects Setting.isShowCode only after execute has run; the adapter gets no
        // activity, an empty code name and -1 as label id.
        return new WaitersAdapter(null, d, con, id, isShowCode, "", nameField, -1);
    }
}
