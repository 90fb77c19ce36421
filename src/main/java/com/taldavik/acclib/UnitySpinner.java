/*
 * Spinner of units loaded from Const.itemsUnits; getUnity turns the selected index into a string.
 */
package com.taldavik.acclib;

import android.content.Context;
import android.util.AttributeSet;

import com.taldavik.accapp.Const;
import com.taldavik.accapp.Global;
import com.dalvevex.arbdatabase.ArbDbSpinner;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;

public class UnitySpinner extends ArbDbSpinner {
    public UnitySpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public UnitySpinner(Context context) {
        super(context);
    }
    
    public void execute(ArbDbStyleActivity fa) {
        try {
            // Failures are logged under code 229, the same code TypeBillSpinner uses, and are not
            // rethrown.
            execute(fa, null, Const.itemsUnits);
        } catch (Exception e) { Global.addError("229", e); }	
    }
    
    public String getUnity() {
        int id = getIndex();
        // Index 0 returns the text Materials.DefUnit; later indexes shift down by one, so index 3
        // returns "2".
        if (id == 0) return "Materials.DefUnit";
        return Integer.toString(id - 1);
    }
}
