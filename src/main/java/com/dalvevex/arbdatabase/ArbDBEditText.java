/*
 * Edit control whose button drawable and button click both depend on the global delete-icon
 * setting: the drawable appears only for a non-empty field, and a click empties the text unless
 * the field is read-only.
 */
package com.dalvevex.arbdatabase;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

public class ArbDBEditText extends ArbEditBut
{
	// ------------------------------------------------

	public ArbDBEditText(Context context) 
	{
		super(context);
	}

	// ------------------------------------------------

	public ArbDBEditText(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
	}

	// ------------------------------------------------

	public ArbDBEditText(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	// ------------------------------------------------

	@Override
    public Drawable getBitmap() 
	{
        // With the delete icon switched off globally no drawable is returned, and an empty field
        // gets none either, since there is nothing to clear.
        if (ArbDbSetting.isIconDelete == false) return null;  
        if (getText().toString().equals("")) return null;  
		return bmpButton;
	}

	// ------------------------------------------------

	@Override
    public void clickButton() 
	{
        if (ArbDbSetting.isIconDelete == false) return;  
        // Read-only fields keep their text; the global setting is checked first, so switching off
        // the icon also switches off the click.
        if (isReadOnly) return;
        
        setStr("");
	}
	
	// ------------------------------------------------

}	// class
