/*
 * Search field for tax records: execute fills the inherited query settings for the Taxes table and
 * starts the lookup on the sync connection, while the overrides supply the card class to open and
 * the adapter used for the box list.
 */
package com.taldavik.acclib;

import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;

import com.taldavik.accapp.CardTaxes;
import com.taldavik.accapp.Global;
import com.taldavik.accapp.Setting;
import com.dalvevex.arbdatabase.ArbDbBoxAdapter;
import com.dalvevex.arbdatabase.ArbDbSearchEdit;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;
import com.dalvevex.arbsqlserver.ArbDbSQL;

public class TaxesEdit extends ArbDbSearchEdit {
    public TaxesEdit(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    public TaxesEdit(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public TaxesEdit(Context context) {
        super(context);
    }
    
    /**
     * The fields are set first and the inherited three-argument execute is called last, so those
     * values are in place when it runs.
     */
    public void execute(ArbDbStyleActivity fa) {
        tableName = "Taxes";
        nameField = Global.getFieldName();
        isShowCode = Setting.isShowCode;
        orderField = "Ord";
        isAutoBox = true;
        // SQL condition restricting the lookup to rows whose IsView is 1.
        whereField = "(IsView=1)";
        execute(fa, Global.conSync(), 0);
    }
    
    @Override
    public Class<?> openCard() {
        return CardTaxes.class;
    }
    
    @Override
    public ArbDbBoxAdapter getBoxAdapter(Dialog d, ArbDbSQL con, String id) {
        // isShowCode holds Setting.isShowCode only once execute has run; the adapter gets no
        // activity, an empty code name and -1 as label id.
        return new TaxesAdapter(null, d, con, id, isShowCode, "", nameField, -1);
    }
}
