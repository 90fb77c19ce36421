/*
 * Wraps an Android spinner whose items come from an ArbDbSpinnerAdapter built by one of the
 * execute overloads. Selection can be read or set by position, by a row's guid or by its name, and
 * a row's hold value can be read. Every method catches exceptions and then returns -1, an empty
 * string or false, or does nothing, so calls made before execute or with nothing selected do not
 * throw.
 */
package com.dalvevex.arbdatabase;

import android.content.Context;
import android.support.v7.widget.AppCompatSpinner;
import android.util.AttributeSet;

public class ArbDbSpinner extends AppCompatSpinner
{
    public ArbDbSpinnerAdapter adapter;

    public ArbDbSpinner(final Context context)
    {
        super(context);
    }

    public ArbDbSpinner(final Context context, final AttributeSet attrs)
    {
        super(context, attrs);
    }

    /**
     * Builds the adapter from names and images and passes null for the guid and hold arrays.
     */
    public void execute(final ArbDbStyleActivity activity, final String[] content, final int[] image)
    {
        try
        {
            adapter = new ArbDbSpinnerAdapter(activity, content, image, null, null);
            setAdapter(this.adapter);
        }
        catch (final Exception error)
        {

        }
    }

    /**
     * Passes content as the names, the guids and the hold values alike.
     */
    public void execute(final ArbDbStyleActivity activity, final String[] content)
    {
        execute(activity, content, content, content);
    }

    public void execute(final ArbDbStyleActivity activity, final String[] content, final String[] guid, final String[] hold)
    {
        try
        {
            this.adapter = new ArbDbSpinnerAdapter(activity, content, null, guid, hold);
            setAdapter(this.adapter);
        }
        catch (final Exception error)
        {

        }
    }

    public int getIndex()
    {
        try
        {
            return getSelectedItemPosition();
        }
        catch (final Exception error)
        {
            return -1;
        }
    }

    /**
     * Reads the selected row from the adapter. With nothing selected the position is -1, the array
     * access fails and "" is returned.
     */
    public String getGUID()
    {
        try
        {
            final int rowSelect = getSelectedItemPosition();
            return this.adapter.row[rowSelect].guid;
        }
        catch (final Exception error)
        {
            return "";
        }
    }

    public String getName()
    {
        try
        {
            final int rowSelect = getSelectedItemPosition();
            return this.adapter.row[rowSelect].name;
        }
        catch (final Exception error)
        {
            return "";
        }
    }

    public String getHold()
    {
        try
        {
            final int rowSelect = getSelectedItemPosition();
            return this.adapter.row[rowSelect].hold;
        }
        catch (final Exception error)
        {
            return "";
        }
    }

    public void setIndex(final int index)
    {
       try
        {
            this.setSelection(index);
        }
        catch (final Exception error)
        {

        }
    }

    /**
     * Selects the first row whose guid equals the argument and returns true. Returns false when no
     * row matches or the adapter is unset.
     */
    public boolean setGUID(final String guid)
    {
        try
        {
            for (int i = 0; i < this.adapter.row.length; i++)
            {
                if (this.adapter.row[i].guid.equals(guid))
                {
                    setIndex(i);
                    return true;
                }
            }
        }
        catch (final Exception error)
        {

        }
        return false;
    }

    public void setName(final String name)
    {
        try
        {
            for (int i = 0; i < this.adapter.row.length; i++)
            {
                if (this.adapter.row[i].name.equals(name))
                {
                    setIndex(i);
                    // Setting i to the length ends the loop after the first match.
                    i = this.adapter.row.length;
                }
            }
        }
        catch (final Exception error)
        {

        }
    }


}
