/*
 * Loads material search results into memory and shows them as a list inside a dialog. The
 * constructor runs the given SQL once, copies the GUID, Code, Name, Price and Qty columns of every
 * row into the row array and closes the cursor, after which getCount and getView read only from
 * that array. getView reuses row views through a WordView holder stored in the view tag and
 * colours rows in alternating stripes, with a separate colour for the row at selectRow.
 */
package com.taldavik.accapp;

import android.app.Dialog;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalvevex.arbdatabase.ArbDbFormat;
import com.dalvevex.arbsqlserver.ArbDbCursor;

public class SearchMaterialAdapter extends BaseAdapter
{
    /**
     * Dialog whose inflater builds each row view.
     */
    private Dialog dlg;
    /**
     * Position drawn in selectColor; -1 matches no position.
     */
    private int selectRow = -1;
    private int selectColor = -1;
    private int rowColor = 0;
    /**
     * Sized from the cursor's row count and reset to 0 if loading fails, so a failed query shows
     * an empty list.
     */
    private int rowCount = 0;
    public TListRow[] row;

    public SearchMaterialAdapter(Dialog dialog, String sql)
    {
        try
        {
            rowColor = Global.act.getResources().getColor(R.color.arb_db_back_grid);
            selectColor = Global.act.getResources().getColor(R.color.arb_db_select_row);

            dlg = dialog;

            ArbDbCursor cur = null;
            try
            {
                // The query must return columns named GUID, Code, Name, Price and Qty, because the
                // loop below reads them by name.
                cur = Global.conSync().rawQuery(sql);

                rowCount = cur.getCountRow();

                row = new TListRow[rowCount];

                // Starts at -1 and is incremented before each write, so the first row lands at
                // index 0.
                int index = -1;

                cur.moveToFirst();
                while (!cur.isAfterLast())
                {
                    index++;

                    row[index] = new TListRow();

                    row[index].guid = cur.getGuid("GUID");
                    row[index].code = cur.getStr("Code");
                    row[index].name = cur.getStr("Name");
                    row[index].price = cur.getDouble("Price");
                    row[index].qty = cur.getDouble("Qty");

                    cur.moveToNext();
                }
            }
            finally
            {
                // Closing in finally releases the cursor even when reading a row throws.
                if (cur != null) cur.close();
            }
        }
        catch (Exception e)
        {
            // On error the list shows no rows, and row may be left null or only partly filled.
            Global.addError("091", e);

            rowCount = 0;
        }
    }

    @Override
    public int getCount()
    {
        return rowCount;
    }

    @Override
    public Object getItem(int position)
    {
        return position;
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View v = convertView;
        WordView holder;

        try
        {
            LayoutInflater inflater = dlg.getLayoutInflater();

            // A recycled view already carries its holder in the tag, so its TextViews are reused
            // without another findViewById.
            if (v != null)
            {
                holder = (WordView) v.getTag();
            }
            else
            {
                holder = new WordView();

                v = inflater.inflate(R.layout.box_details_search, null);

                holder.textCode = (TextView) v.findViewById(R.id.textCode);
                Global.setSizeTextView(holder.textCode);
                holder.textName = (TextView) v.findViewById(R.id.textName);
                Global.setSizeTextView(holder.textName);
                holder.textPrice = (TextView) v.findViewById(R.id.textPrice);
                Global.setSizeTextView(holder.textPrice);
                holder.textQty = (TextView) v.findViewById(R.id.textQty);
                Global.setSizeTextView(holder.textQty);

                v.setTag(holder);
            }

            // A null entry is shown as blank text rather than keeping the values of a recycled
            // view.
            if (row[position] != null)
            {
                holder.textCode.setText(row[position].code);
                holder.textName.setText(row[position].name);
                holder.textQty.setText(ArbDbFormat.qty(row[position].qty));
                holder.textPrice.setText(ArbDbFormat.price(row[position].price));
            }
            else
            {
                holder.textCode.setText("");
                holder.textName.setText("");
                holder.textQty.setText("");
                holder.textPrice.setText("");
            }

            // Selection takes precedence over striping; otherwise even positions are white and odd
            // ones use rowColor, so position 3 gets rowColor.
            if (selectRow == position)
            {
                holder.setBackgroundColor(selectColor);
            }
            else
            {
                if ((position % 2) == 0)
                {
                    holder.setBackgroundColor(Color.WHITE);
                }
                else
                {
                    holder.setBackgroundColor(rowColor);
                }
            }

            // Text colour is set on every call because a recycled view may come from any position.
            holder.setTextColor(Color.BLACK);
        }
        catch (Exception e)
        {
            Global.addError("308", e);
        }

        return v;
    }

    /**
     * Holds the four cells of one row so colour changes apply to all of them together.
     */
    private class WordView
    {
        TextView textCode;
        TextView textName;
        TextView textQty;
        TextView textPrice;

        public void setBackgroundColor(int color)
        {
            textCode.setBackgroundColor(color);
            textName.setBackgroundColor(color);
            textQty.setBackgroundColor(color);
            textPrice.setBackgroundColor(color);
        }

        public void setTextColor(int color)
        {
            textCode.setTextColor(color);
            textName.setTextColor(color);
            textQty.setTextColor(color);
            textPrice.setTextColor(color);
        }
    }

    /**
     * One result row; its fields stay as empty strings and zeros until the constructor fills them.
     */
    public static class TListRow
    {
        public String guid = "";
        public String name = "";
        public String code = "";
        public double qty = 0.0;
        public double price = 0.0;
    }
}
