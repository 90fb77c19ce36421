/*
 * Rewrites colors and text sizes across the view tree of an activity or dialog, starting from a
 * LinearLayout found by id. Each walk is a set of overloads, one per container type, that recurse
 * into children and dispatch on type. The color walk swaps LinearLayout background colors that
 * match a table of ColorLayout pairs. The size walk applies a framework text appearance to text
 * views and keeps their own color and typeface. Exceptions are logged through
 * ArbLangGlobal.addError rather than thrown, so a failure ends only the loop of the container
 * whose method caught it. Subclasses can claim views from the color walk by overriding
 * setStyleView.
 */
package com.dalvevex.arbactivity;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

@SuppressWarnings("ALL")
public class ArbStyleActivity extends ArbLangActivity
{
    /**
     * Pairs a source color with its replacement, both resolved from color resource ids at
     * construction; an id of 0 means not given and leaves that field at 0.
     */
    public static class ColorLayout {
        public int colorSource = 0;
        public int colorTarget = 0;

        /**
         * A failure on the source id is logged and leaves both fields at 0. A failure on the
         * target id leaves the source already resolved.
         */
        public ColorLayout(Activity activity, int _colorSource, int _colorTarget)
        {
            try {
                if (_colorSource != 0)
                    colorSource = activity.getResources().getColor(_colorSource);

                if (_colorTarget != 0)
                    colorTarget = activity.getResources().getColor(_colorTarget);
            }
            catch (Exception e)
            {
                ArbLangGlobal.addError("ArbActivity 005",e);
            }
        }
    }


    /**
     * Unlike the other overloads, this scan runs inside runOnUiThread. Called from the UI thread
     * it runs at once; called from any other thread it is posted, and this method returns before
     * the recoloring happens.
     */
    private void setColorLayout(final ScrollView element, final ColorLayout[] colorLayout)
    {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    View child;
                    int count = element.getChildCount();

                    for (int index = 0; index < count; index++) {
                        child = element.getChildAt(index);

                        if (child instanceof LinearLayout)
                            setColorLayout((LinearLayout) child, colorLayout);
                    }
                }
                catch (Exception e)
                {
                    ArbLangGlobal.addError("ArbActivity 005",e);
                }
            }
        });
    }

    /**
     * Tab bars directly under the host go to setElement, which receives no color table; only the
     * FrameLayout content area is recolored through the table.
     */
    private void setColorLayout(TabHost element, ColorLayout[] colorLayout) {
        try {
            View child;
            int count = element.getChildCount();

            for (int index = 0; index < count; index++) {
                child = element.getChildAt(index);

                if (child instanceof TabWidget)
                    setElement((TabWidget) child);
                else if (child instanceof FrameLayout)
                    setColorLayout((FrameLayout) child, colorLayout);
            }
        }
        catch (Exception e)
        {
            ArbLangGlobal.addError("ArbActivity 005",e);
        }
    }


    /**
     * Only FrameLayout children are followed; any other direct child of the tab bar is not
     * visited.
     */
    private void setColorLayout(TabWidget element, ColorLayout[] colorLayout)
    {
        try {
            View child;
            int count = element.getChildCount();

            for (int index = 0; index < count; index++) {
                child = element.getChildAt(index);

                if (child instanceof FrameLayout)
                    setColorLayout((FrameLayout) child, colorLayout);
            }
        }
        catch (Exception e)
        {
            ArbLangGlobal.addError("ArbActivity 005",e);
        }
    }



    /**
     * Only LinearLayout children are followed; other direct children of the frame are not visited.
     */
    private void setColorLayout(FrameLayout element, ColorLayout[] colorLayout)
    {
        try {
            View child;
            int count = element.getChildCount();

            for (int index = 0; index < count; index++) {
                child = element.getChildAt(index);

                if (child instanceof LinearLayout)
                    setColorLayout((LinearLayout) child, colorLayout);
            }
        }
        catch (Exception e)
        {
            ArbLangGlobal.addError("ArbActivity 005",e);
        }
    }

    /**
     * The background color is read only when the background is a plain ColorDrawable; any other
     * background, or none, counts as 0, so an entry whose source was never given (0) matches it.
     * Every entry is compared against the original color, not the updated one, so when several
     * entries match the last one wins: with entries red→blue and red→green, a red layout ends up
     * green.
     */
    private void setColorLayoutValue(LinearLayout element, ColorLayout[] colorLayout)
    {
        try {
            int colorBackground = 0;
            Drawable draw = element.getBackground();

            if (draw instanceof ColorDrawable)
                colorBackground = ((ColorDrawable) draw).getColor();

            for (int index = 0; index < colorLayout.length; index++) {
                if (colorLayout[index].colorSource == colorBackground)
                    element.setBackgroundColor(colorLayout[index].colorTarget);
            }
        }
        catch (Exception e)
        {
            ArbLangGlobal.addError("ArbActivity 005",e);
        }
    }


    /**
     * TabHost is tested before FrameLayout and TabWidget before LinearLayout because each is a
     * subclass of the latter; likewise RadioButton and CheckBox come before Button so they are
     * left untouched. Any other view is first offered to setStyleView, and a true result skips the
     * default branches. A plain Button gets a background resource taken from the first table
     * entry, inside its own try, so a failure there (an empty table included) is logged and the
     * loop goes on to the next child.
     */
    private void setColorLayout(LinearLayout element, ColorLayout[] colorLayout)
    {
        try {
            // The layout's own background is handled before its children. A null layout, such as
            // an id that findViewById did not resolve, fails here and is logged rather than
            // thrown.
            setColorLayoutValue(element, colorLayout);
            View child;
            int count = element.getChildCount();

            for (int index = 0; index < count; index++) {
                child = element.getChildAt(index);

                if (child instanceof TabHost)
                    setColorLayout((TabHost) child, colorLayout);
                else if (child instanceof FrameLayout)
                    setColorLayout((FrameLayout) child, colorLayout);
                else if (child instanceof TabWidget)
                    setColorLayout((TabWidget) child, colorLayout);
                else if (child instanceof ScrollView)
                    setColorLayout((ScrollView) child, colorLayout);
                else if (child instanceof LinearLayout) {
                    setColorLayout((LinearLayout) child, colorLayout);
                }
                else if (setStyleView(child))
                {
                }
                else if (child instanceof RadioButton)
                {
                }
                else if (child instanceof CheckBox)
                {
                }
                else if (child instanceof RadioGroup)
                {
                }
                else if (child instanceof Button)
                    try {
                        ((Button) child).setBackgroundResource(colorLayout[0].colorTarget);
                    }
                    catch (Exception e)
                    {
                        ArbLangGlobal.addError("ArbActivity 005",e);
                    }
            }
        }
        catch (Exception e)
        {
            ArbLangGlobal.addError("ArbActivity 005",e);
        }
    }


    /**
     * The root found by id must be a LinearLayout: the cast sits outside any try, so a view of
     * another type throws ClassCastException to the caller.
     */
    public void setColorLayout(ArbLangActivity thisActivity, int id, ColorLayout[] colorLayout)
    {
        setColorLayout((LinearLayout)thisActivity.findViewById(id),colorLayout);
    }

    public void setColorLayout(Dialog dialog, int id, ColorLayout[] colorLayout)
    {
        setColorLayout((LinearLayout)dialog.findViewById(id),colorLayout);
    }


    private void setSizeLayout(ScrollView element, TypeSize _typeSize)
    {
        try {
            View child;
            int count = element.getChildCount();

            for (int index = 0; index < count; index++) {
                child = element.getChildAt(index);

                if (child instanceof LinearLayout)
                    setSizeLayout((LinearLayout) child, _typeSize);
            }
        }
        catch (Exception e)
        {
            ArbLangGlobal.addError("ArbActivity 005",e);
        }
    }

    private void setSizeLayout(TabWidget element,TypeSize _typeSize)
    {
        try {
            View child;
            int count = element.getChildCount();

            for (int index = 0; index < count; index++) {
                child = element.getChildAt(index);

                if (child instanceof FrameLayout)
                    setSizeLayout((FrameLayout) child, _typeSize);
            }
        }
        catch (Exception e)
        {
            ArbLangGlobal.addError("ArbActivity 005",e);
        }
    }

    private void setSizeLayout(FrameLayout element, TypeSize _typeSize)
    {
        try {
            View child;
            int count = element.getChildCount();

            for (int index = 0; index < count; index++) {
                child = element.getChildAt(index);

                if (child instanceof LinearLayout)
                    setSizeLayout((LinearLayout) child, _typeSize);
            }
        }
        catch (Exception e)
        {
            ArbLangGlobal.addError("ArbActivity 005",e);
        }
    }

    /**
     * As in the color walk, tab bars under the host go to setElement and are not resized through
     * this walk.
     */
    private void setSizeLayout(TabHost element, TypeSize _typeSize)
    {
        try {
            View child;
            int count = element.getChildCount();

            for (int index = 0; index < count; index++) {
                child = element.getChildAt(index);

                if (child instanceof TabWidget)
                    setElement((TabWidget) child);
                else if (child instanceof FrameLayout)
                    setSizeLayout((FrameLayout) child, _typeSize);
            }
        }
        catch (Exception e)
        {
            ArbLangGlobal.addError("ArbActivity 005",e);
        }
    }

    /**
     * Uses the same dispatch order as the color walk, with TextView tested last, because Button,
     * CheckBox and RadioButton are all TextView subclasses and are sent to their own methods
     * first.
     */
    private void setSizeLayout(LinearLayout element, TypeSize _typeSize)
    {
        try {
            View child;
            int count = element.getChildCount();

            for (int index = 0; index < count; index++) {
                child = element.getChildAt(index);

                if (child instanceof TabHost)
                    setSizeLayout((TabHost) child, _typeSize);
                else if (child instanceof FrameLayout)
                    setSizeLayout((FrameLayout) child, _typeSize);
                else if (child instanceof TabWidget)
                    setSizeLayout((TabWidget) child, _typeSize);
                else if (child instanceof ScrollView)
                    setSizeLayout((ScrollView) child, _typeSize);
                else if (child instanceof LinearLayout)
                    setSizeLayout((LinearLayout) child, _typeSize);
                else if (child instanceof RadioButton)
                    setSizeRadioButton((RadioButton)child,_typeSize);
                else if (child instanceof CheckBox)
                    setSizeCheckBox((CheckBox)child,_typeSize);
                else if (child instanceof RadioGroup)
                {
                }
                else if (child instanceof Button)
                    setSizeButton((Button) child, _typeSize);
                else if (child instanceof TextView)
                    setSizeTextView((TextView) child, _typeSize);
            }
        }
        catch (Exception e)
        {
            ArbLangGlobal.addError("ArbActivity 005",e);
        }
    }


    /**
     * setTextAppearance can replace the text color and typeface from the style, so both are
     * captured before and restored after, leaving only the size taken from the style. A null
     * TypeSize applies no style but still reapplies the saved color and typeface.
     */
    public void setSizeRadioButton(RadioButton view, TypeSize _typeSize) {
        try {
            ColorStateList colorStateList = view.getTextColors();

            Typeface font = view.getTypeface();

            if (_typeSize == TypeSize.Large) view.setTextAppearance(this, android.R.style.TextAppearance_Large);
            else if (_typeSize == TypeSize.Medium) view.setTextAppearance(this, android.R.style.TextAppearance_Medium);
            else if (_typeSize == TypeSize.Small) view.setTextAppearance(this, android.R.style.TextAppearance_Small);

            view.setTextColor(colorStateList);

            view.setTypeface(font);
        }
        catch (Exception e)
        {
            ArbLangGlobal.addError("ArbActivity 005",e);
        }
    }

    /**
     * Follows the same capture, apply and restore sequence as setSizeRadioButton.
     */
    public void setSizeCheckBox(CheckBox view, TypeSize _typeSize) {
        try {
            ColorStateList colorStateList = view.getTextColors();

            Typeface font = view.getTypeface();

            if (_typeSize == TypeSize.Large) view.setTextAppearance(this, android.R.style.TextAppearance_Large);
            else if (_typeSize == TypeSize.Medium) view.setTextAppearance(this, android.R.style.TextAppearance_Medium);
            else if (_typeSize == TypeSize.Small) view.setTextAppearance(this, android.R.style.TextAppearance_Small);

            view.setTextColor(colorStateList);

            view.setTypeface(font);
        }
        catch (Exception e)
        {
            ArbLangGlobal.addError("ArbActivity 005",e);
        }
    }

    /**
     * Follows the same capture, apply and restore sequence as setSizeRadioButton.
     */
    public void setSizeButton(Button view, TypeSize _typeSize)
    {
        try {
            ColorStateList colorStateList = view.getTextColors();

            Typeface font = view.getTypeface();

            if (_typeSize == TypeSize.Large) view.setTextAppearance(this, android.R.style.TextAppearance_Large);
            else if (_typeSize == TypeSize.Medium) view.setTextAppearance(this, android.R.style.TextAppearance_Medium);
            else if (_typeSize == TypeSize.Small) view.setTextAppearance(this, android.R.style.TextAppearance_Small);

            view.setTextColor(colorStateList);

            view.setTypeface(font);
        }
        catch (Exception e)
        {
            ArbLangGlobal.addError("ArbActivity 005",e);
        }
    }

    /**
     * Follows the same capture, apply and restore sequence as setSizeRadioButton; any TextView not
     * taken by an earlier branch of the size walk ends up here.
     */
    public void setSizeTextView(TextView view, TypeSize _typeSize)
    {
        try {
            ColorStateList colorStateList = view.getTextColors();

            Typeface font = view.getTypeface();

            if (_typeSize == TypeSize.Large) view.setTextAppearance(this, android.R.style.TextAppearance_Large);
            else if (_typeSize == TypeSize.Medium) view.setTextAppearance(this, android.R.style.TextAppearance_Medium);
            else if (_typeSize == TypeSize.Small) view.setTextAppearance(this, android.R.style.TextAppearance_Small);

            view.setTextColor(colorStateList);

            view.setTypeface(font);
        }
        catch (Exception e)
        {
            ArbLangGlobal.addError("ArbActivity 005",e);
        }
    }


    /**
     * As with the color entry points, the cast is outside any try, so a root that is not a
     * LinearLayout throws to the caller.
     */
    public void setSizeLayout(ArbLangActivity thisActivity, int id, TypeSize _typeSize)
    {
        setSizeLayout((LinearLayout)thisActivity.findViewById(id),_typeSize);
    }

    public void setSizeLayout(Dialog dialog, int id, TypeSize _typeSize)
    {
        setSizeLayout((LinearLayout)dialog.findViewById(id),_typeSize);
    }

    /**
     * Hook for subclasses: returning true tells the color walk that the view has been styled, so
     * its built-in branches are skipped. This base version claims nothing, and the size walk never
     * consults it.
     */
    public boolean setStyleView(View view)
    {
        return false;
    }


    /**
     * Selects which framework text appearance the size walk applies; each value maps to the
     * matching android.R.style.TextAppearance style.
     */
    public enum TypeSize
    {
        Small, Medium, Large
    }
}
