/*
 * Edit control variant whose getBitmap override supplies no drawable, so it never returns
 * bmpButton the way ArbDBEditText can; each constructor only passes its arguments on to
 * ArbEditBut.
 */
package com.dalvevex.arbdatabase;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

public class ArbDBEditNull extends ArbEditBut
{
	// ------------------------------------------------

	public ArbDBEditNull(Context context)
	{
		super(context);
	}

	// ------------------------------------------------

	public ArbDBEditNull(Context context, AttributeSet attrs, int defStyleAttr) 
	{
		super(context, attrs, defStyleAttr);
	}

	// ------------------------------------------------

	public ArbDBEditNull(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	// ------------------------------------------------

	@Override
    public Drawable getBitmap()
	{
		// The result is null whatever the settings or the current text.
		return null;
	}

	// ------------------------------------------------

}	//	class
