/*
 * Calendar date field that offers the three standard view constructors so layouts can inflate it;
 * execute passes straight to ArbDbCalendarEdit and adds no behavior of its own.
 */
package com.taldavik.acclib;

import android.content.Context;
import android.util.AttributeSet;

import com.dalvevex.arbdatabase.ArbDbCalendarEdit;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;

public class CalendarEdit extends ArbDbCalendarEdit {

    public CalendarEdit(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CalendarEdit(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CalendarEdit(Context context) {
        super(context);
    }

    @Override
    public void execute(ArbDbStyleActivity act) {
        super.execute(act);
    }
}
