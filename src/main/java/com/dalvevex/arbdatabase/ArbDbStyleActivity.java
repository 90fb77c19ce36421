/*
 * Base activity that applies shared settings when it is created: it locks the screen orientation,
 * keeps the screen on when configured, and hides the keyboard. It also offers helpers that walk
 * LinearLayout trees to align text for right-side language mode. Subclasses can attach its
 * listener classes to close the activity, open ArbDbProcessorActivity or clear its messages.
 * Orientation and alignment choices read static flags in ArbDbSetting, and errors go to
 * ArbDbGlobal.addError with a code instead of being thrown.
 */
package com.dalvevex.arbdatabase;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

public class ArbDbStyleActivity extends ArbDbAdsActivity {
	public boolean isMainActivity =false;

    public enum  OrientationScreen{
        LANDSCAPE, PORTRAIT
    }

    /**
     * Without auto-rotate, every activity is pinned to landscape and the sensor picks which way
     * up. With auto-rotate, a non-main activity is pinned to whatever shape the screen has now,
     * while the main activity is left free to rotate.
     */
    public void reloadOrientation(){
        try {
            if (!ArbDbSetting.isAutoRotate) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            } else {
                if (!isMainActivity) {
                    if (getOrientation() == OrientationScreen.LANDSCAPE) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                    } else
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                }
            }
        }catch(Exception er){
            ArbDbGlobal.addError("0104", er);
        }
    }

    /**
     * Compares display pixels: 1920 wide by 1080 high gives LANDSCAPE, 1080 by 1920 gives
     * PORTRAIT, and equal sides give PORTRAIT. With auto-rotate off it answers LANDSCAPE without
     * measuring, which matches the lock set in reloadOrientation.
     */
    public OrientationScreen getOrientation() {

        if(!ArbDbSetting.isAutoRotate)
            return OrientationScreen.LANDSCAPE;
        else
            if (getResources().getDisplayMetrics().widthPixels > getResources().getDisplayMetrics().heightPixels ) {
                    return OrientationScreen.LANDSCAPE;
            } else {
                return OrientationScreen.PORTRAIT;
        }

    }

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs straight after super.onCreate, so the lock is requested before a subclass such as
        // ArbDbTreeActivity sets its content view.
        reloadOrientation();

        //keep screen
        try {
            if (ArbDbSetting.isKeepScreen) {
                this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        }catch(Exception er){
            ArbDbGlobal.addError("0104", er);
        }

        hideKeyboardStart();
    }


    //orientation
    public void setHidePortrait(int layout) {
        try {
            // Only phones are affected. On a tablet, or in landscape, the view stays as laid out.
            if (!ArbDbGlobal.isTab(this)) {
                if (getOrientation() == OrientationScreen.PORTRAIT) {
                    findViewById(layout).setVisibility(View.GONE);
                }
            }
        }catch (Exception er){
            ArbDbGlobal.addError("0045", er);
        }
    }

	//lang

    public boolean gravityTextView(Dialog dlg, int layout) {
        // Uses the global right-language flag and returns false whatever the three-argument call
        // reports.
        try {
            gravityTextView(dlg, layout, ArbDbSetting.isUseRightAutoLang);
        } catch (Exception er) {
            ArbDbGlobal.addError("0045", er);
        }
        return false;
    }
    /**
     * Does nothing and returns false when is_right is false. The dialog's view must be a
     * LinearLayout; otherwise the cast fails, the error is logged and false is returned.
     */
    public boolean gravityTextView(Dialog dlg, int layout, boolean is_right) {

        if (is_right) {
            try {
                LinearLayout mainLayout = (LinearLayout) dlg.findViewById(layout);
                gravityTextView(mainLayout);

                return true;
            } catch (Exception er) {
                ArbDbGlobal.addError("0045", er);
                return false;
            }
        }

        return false;
    }
    public boolean gravityTextView(int layout) {
        try {

            if (ArbDbSetting.isUseRightAutoLang) {
                LinearLayout mainLayout = (LinearLayout) findViewById(layout);

                gravityTextView(mainLayout);

                return true;
            }
        } catch (Exception er) {
            ArbDbGlobal.addError("0045", er);
            return false;
        }
        return false;
    }
	
	/**
	 * Recurses only into LinearLayout children, so other view groups and their contents are
	 * skipped. The order of checks matters: RadioButton and CheckBox are Buttons, and Button and
	 * EditText are TextViews, so testing them first keeps them out of the plain TextView branch.
	 * Plain text views are aligned left, while radio buttons and check boxes are aligned right.
	 * Exceptions here are dropped without logging.
	 */
	public void gravityTextView(LinearLayout layout) {
	    try {
	        int count = layout.getChildCount();
	        for (int i = 0; i < count; i++) {
	            View child = layout.getChildAt(i);

	            if (child instanceof LinearLayout){
	            	gravityTextView((LinearLayout)child);
	            }else if (child instanceof RadioButton){
	                ((RadioButton) child).setGravity(Gravity.RIGHT
	                        | Gravity.CENTER_VERTICAL);
	            }else if (child instanceof CheckBox){
	                ((CheckBox) child).setGravity(Gravity.RIGHT
	                        | Gravity.CENTER_VERTICAL);
	            }else if (child instanceof Button){
	                // buttons keep their gravity
	            }else if (child instanceof EditText){
	                // edit texts keep their gravity
	            }else if (child instanceof TextView){
	                ((TextView) child).setGravity(Gravity.LEFT
	                        | Gravity.CENTER_VERTICAL);
	            }

	        }// for
	    } catch (Exception er) {
	    }
	}
	/**
	 * Aligns the root layout left, then hands the root to the LinearLayout overload below to
	 * handle its children.
	 */
	public boolean gravityLayoutView(int layout) {
	    try {

	        if (ArbDbSetting.isUseRightAutoLang) {
	            LinearLayout mainLayout = (LinearLayout) findViewById(layout);
	        	mainLayout.setGravity(Gravity.LEFT);
	        			
	        	gravityLayoutView(mainLayout);
	        	
	            return true;
	        }
	        
	    } catch (Exception er) {
	        ArbDbGlobal.addError("0045", er);
	        return false;
	    }
	    
	    return false;
	}
	/**
	 * Only direct LinearLayout children get left gravity. Below them gravityTextView does the
	 * walk, so deeper layouts keep their own gravity and only their text views change.
	 */
	public void gravityLayoutView(LinearLayout layout) {
	    try {
	        int count = layout.getChildCount();
	        for (int i = 0; i < count; i++) {
	            View child = layout.getChildAt(i);

	            if (child instanceof LinearLayout){
	            	((LinearLayout) child).setGravity(Gravity.LEFT);
	            	gravityTextView((LinearLayout)child);
	            }

	        }// for
	    } catch (Exception er) {
	    }
	}

	public void setEndHistory(){

	}

    /**
     * Returning true consumes the long press, so no ordinary click fires after it.
     */
    public class processor_click implements OnLongClickListener{
        public boolean onLongClick(View v) {
            showProcessorMes();
            return true;
        }
    }

    public class clear_mes_click implements OnClickListener {
        public void onClick(View v) {
            ArbDbProcessorActivity.clearMes();
        }
    }

    /**
     * Goes through finish, so a subclass that overrides finish, as ArbDbTreeActivity does, also
     * handles this close.
     */
    public class close_click implements OnClickListener {
        public void onClick(View v) {
            try {
                finish();
            }catch(Exception er){
                ArbDbGlobal.addError("0239", er);
            }
        }
    }

    public void showProcessorMes(){
        try{
            Intent i=new Intent(this, ArbDbProcessorActivity.class);
            startActivity(i);
        }catch(Exception er){
            ArbDbGlobal.addError("0076", er);
        }
    }
	
}
