/*
 * Time input control that adds only constructors and an execute override, and every call goes
 * straight to ArbDbTimeEdit, so it behaves exactly like its base class.
 */
package com.taldavik.acclib;

import android.content.Context;
import android.util.AttributeSet;

import com.dalvevex.arbdatabase.ArbDbStyleActivity;
import com.dalvevex.arbdatabase.ArbDbTimeEdit;

public class TimeEdit extends ArbDbTimeEdit {
    public TimeEdit(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    public TimeEdit(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public TimeEdit(Context context) {
        super(context);
    }
    
    @Override
    public void execute(ArbDbStyleActivity fa) {	
        super.execute(fa);
    }
}
