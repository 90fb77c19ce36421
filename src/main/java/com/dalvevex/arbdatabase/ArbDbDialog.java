/*
 * A title-less dialog whose content comes from the given layout resource. It applies the app's
 * language and colour settings to the layout's layout_main view. When resTitle is non-zero it puts
 * that string into textTitle, so such layouts must contain that view. Helpers realign texts for
 * right-to-left settings and force the soft keyboard shown or hidden.
 */
package com.dalvevex.arbdatabase;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

public class ArbDbDialog extends Dialog {
    public ArbDbDialog(@NonNull Context context, int resStyle, int resTitle) {
        super(context);
        // The window feature must be requested before setContentView, or Android throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(resStyle);
        ArbDbGlobal.setLayoutLang(this, R.id.layout_main);
        ArbDbGlobal.setColorLayout(null, this, R.id.layout_main, true);
        if(resTitle != 0) ((TextView)findViewById(R.id.textTitle)).setText(ArbDbGlobal.activity.getLang(resTitle));
    }

    /**
     * Runs only when ArbDbSetting.isUseRightAutoLang is set; returns true if the realignment ran,
     * false if the setting is off or it failed.
     */
    public boolean gravityTextView(int layoutId) {
        try {
            if (ArbDbSetting.isUseRightAutoLang) {
                gravityTextView((LinearLayout) findViewById(layoutId));
                return true;
            }
        } catch (Exception ex) {ArbDbGlobal.addError("0045", ex); }
        return false;
    }
    /**
     * Recurses only into nested LinearLayouts; other container types are not searched. Test order
     * matters: RadioButton and CheckBox extend Button, and Button and EditText extend TextView. So
     * option controls are right-aligned, buttons and edit fields keep their gravity, and the
     * remaining text views are left-aligned.
     */
    public void gravityTextView(LinearLayout ll) {
        try {
            for (int i = 0, j = ll.getChildCount(); i < j; i++) {
                View view = ll.getChildAt(i);
                if (view instanceof LinearLayout)
                    gravityTextView((LinearLayout) view);
                else if (view instanceof RadioButton) ((RadioButton) view).setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                else if (view instanceof CheckBox) ((CheckBox) view).setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                else if (view instanceof Button) continue;
                else if (view instanceof EditText) continue;
                else if (view instanceof TextView) ((TextView) view).setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            }
        } catch (Exception ex) {}
    }

    /**
     * Keyboard state is set through the window's soft input mode, so it applies whenever this
     * dialog's window takes input focus.
     */
    public void showKeyboard(){
        try{
            this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }catch (Exception ex){}
    }
    public void hideKeyboard(){
        try{
            this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }catch (Exception ex){}
    }
}
