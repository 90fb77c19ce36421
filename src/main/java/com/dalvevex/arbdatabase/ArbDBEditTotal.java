/*
 * Edit control variant whose getBitmap override supplies no drawable, so it never returns
 * bmpButton the way ArbDBEditText can; each constructor only passes its arguments on to
 * ArbEditBut.
 */
package com.dalvevex.arbdatabase;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

public class ArbDBEditTotal extends ArbEditBut
{
	// ------------------------------------------------

	public ArbDBEditTotal(Context context)
	{
		super(context);
	}

	// ------------------------------------------------

	public ArbDBEditTotal(Context context, AttributeSet attrs, int defStyleAttr) 
	{
		super(context, attrs, defStyleAttr);
	}

	// ------------------------------------------------

	public ArbDBEditTotal(Context context, AttributeSet attrs)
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
