/*
 * Search field for user records: execute configures the inherited lookup for the Users table with
 * localized name and Latin-name columns and runs it on the sync connection, while the overrides
 * give the card class to open and the adapter for the box list.
 */
package com.taldavik.acclib;

import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;

import com.taldavik.accapp.CardUsers;
import com.taldavik.accapp.Global;
import com.dalvevex.arbdatabase.ArbDbBoxAdapter;
import com.dalvevex.arbdatabase.ArbDbSearchEdit;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;
import com.dalvevex.arbsqlserver.ArbDbSQL;

public class UsersEdit extends ArbDbSearchEdit {
    public UsersEdit(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    public UsersEdit(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public UsersEdit(Context context) {
        super(context);
    }
    
    public void execute(ArbDbStyleActivity fa) {
        tableName = "Users";
        nameField = Global.getFieldName();
        latinNameField = Global.getFieldLatinName();
        // The code column is blanked and isShowCode forced to false whatever Setting.isShowCode
        // says, so getBoxAdapter always passes false for code support.
        codeField = "";
        isShowCode = false;
        isAutoBox = true;
        // SQL condition restricting the lookup to rows whose IsView is 1.
        whereField = "(IsView=1)";
        execute(fa, Global.conSync(), 0);
    }
    
    @Override
    public Class<?> openCard() {	
        return CardUsers.class;
    }
    
    @Override
    public ArbDbBoxAdapter getBoxAdapter(Dialog d, ArbDbSQL con, String id) {
        // Uses isShowCode and nameField as execute left them; before execute they hold whatever
        // defaults the base class gives.
        return new UsersAdapter(null, d, con, id, isShowCode, "", nameField, -1);
    }
}
