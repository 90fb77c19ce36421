/*
 * Builds a pick list from an SQL query on a given connection, turning each result row into an
 * ArbDbClass.ArRow with number, code, name and guid. Hold, Addition1, Addition2 and Color are read
 * only when the SQL text contains the matching "as ..." alias. getView inflates and fills the
 * search row layout, aligned right or left by isRight. Tapping a row passes its record to
 * setCurrentRow of ArbDbAdapter. row, rowCount and dlg are used here but not declared in this
 * class.
 */
package com.dalvevex.arbdatabase;

import android.app.Dialog;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbsqlserver.ArbDbSQL;
import com.dalvevex.arbsqlserver.ArbSQLClass;

public class ArbDbEditAdapter extends ArbDbAdapter {
    /**
     * When false, the Code column is not read and the code cell is hidden.
     */
    private boolean isShowCode = true;
    private boolean isRight = false;
    private int rowColor = 0; // رنگ زمینه ردیفها را برای لیستها
    private boolean isFieldAddition1 = false;
    private boolean isFieldAddition2 = false;

    public ArbDbEditAdapter(Dialog dlg, ArbDbSQL con, String sql, boolean showCode, boolean isRight) {
        // Plain case-sensitive substring checks on the SQL text, so an alias written "AS Hold" is
        // not detected. indexOf must be above 0, which any text beginning with select satisfies.
        boolean isField_Hold = (sql.indexOf("as Hold") > 0);
        isFieldAddition1 = (sql.indexOf("as Addition1") > 0);
        isFieldAddition2 = (sql.indexOf("as Addition2") > 0);
        boolean isField_Color = (sql.indexOf("as Color") > 0);
            this.isShowCode = showCode;
            this.isRight = isRight;
            this.dlg = dlg;
            rowColor = ArbDbGlobal.getRowDefaultColor();
            ArbDbCursor cur = null;
            try {
            try {
                // MSSQL queries run as given; every other type gets " limit 100 " appended, so the
                // SQL must end where a LIMIT clause is valid.
                if(con.typeSQL == ArbSQLClass.TypeSQL.MSSQL) cur = con.rawQuery(sql);
                    else cur = con.rawQuery(sql + " limit 100 ");
                rowCount = cur.getCountRow();
                row = new ArbDbClass.ArRow[rowCount];
                cur.moveToFirst();
                int i = -1;
                // rf starts at -1 and is only overwritten when a Color column exists, so without
                // one every row gets color -1.
                int rf = -1;
                String guid, code, name;
                while (!cur.isAfterLast()) {
                    guid = cur.getGuid("GUID");
                    name = cur.getStr("Name");
                    code = (showCode) ? cur.getStr("Code") :  "";
                    if(isField_Color) rf = cur.getInt("Color");
                    i++;
                    row[i] = new ArbDbClass.ArRow();
                    row[i].setRow(cur.getInt("Number"), code, name, guid);
                    if(isField_Hold) row[i].hold = cur.getStr("Hold");
                    if(isFieldAddition1) row[i].addition1 = cur.getStr("Addition1");
                    if(isFieldAddition2) row[i].addition2 = cur.getStr("Addition2");
                    row[i].color = rf;
                    cur.moveToNext();
                }
            } finally { if (cur != null) cur.close(); }
            } catch (Exception ex) {ArbDbGlobal.addError("0057", ex); rowCount = 0; return;
            }
            this.setStartSetting();
    }

    @Override
    public int getCount() {
        return this.rowCount;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        WordView holder = null; View vi = view;
        try {
            LayoutInflater inflater = dlg.getLayoutInflater();
            if (view != null){
                vi = view;
                holder = (WordView) vi.getTag();
            } else {
                holder = new WordView();
                vi = inflater.inflate(R.layout.arb_db_list_search, null);
                holder.layoutRow = vi.findViewById(R.id.layoutRow);
                holder.textCode = vi.findViewById(R.id.textArbCode);
                holder.textAddition1 = vi.findViewById(R.id.textArbAddition1);
                holder.textAddition2 = vi.findViewById(R.id.textArbAddition2);

                if(isRight)  holder.textAddition1.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL); else
                    holder.textAddition1.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                if(isRight)  holder.textAddition2.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL); else
                    holder.textAddition2.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                if(isRight)  holder.textCode.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL); else
                    holder.textCode.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

                // The addition cells are only made visible, never hidden here, so their default
                // visibility comes from the layout.
                if(!isShowCode) holder.textCode.setVisibility(View.GONE);
                if(isFieldAddition1) holder.textAddition1.setVisibility(View.VISIBLE);
                if(isFieldAddition2) holder.textAddition2.setVisibility(View.VISIBLE);

                ArbDbGlobal.setSizeTextView(ArbDbGlobal.activity, holder.textAddition1);
                ArbDbGlobal.setSizeTextView(ArbDbGlobal.activity, holder.textAddition2);
                ArbDbGlobal.setSizeTextView(ArbDbGlobal.activity, holder.textCode);

                holder.textName = vi.findViewById(R.id.textArbName);
                if(isRight)  holder.textName.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                else holder.textName.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                ArbDbGlobal.setSizeTextView(ArbDbGlobal.activity, holder.textName);
                // Code-cell visibility is decided once, from the row bound at inflation; recycled
                // views keep that setting for later rows.
                if(row[position]==null || row[position].code.equals("")) holder.textCode.setVisibility(View.GONE);
                vi.setTag(holder);
            }

            if (row[position] != null) {
                holder.textCode.setText(row[position].code);
                holder.textName.setText(row[position].name);
                if(isFieldAddition1) holder.textAddition1.setText(row[position].addition1);
                if(isFieldAddition2) holder.textAddition2.setText(row[position].addition2);

                // The tag carries the position that row_click uses to find the record.
                holder.layoutRow.setTag(position);
                holder.layoutRow.setOnClickListener(new ArbDbEditAdapter.row_click());
            } else {
                holder.textCode.setText("");
                holder.textName.setText("");
                holder.textAddition1.setText("");
                holder.textAddition2.setText("");
            }

            // Even positions are white and odd ones use rowColor; this list has no selection
            // highlight.
            if(position % 2 == 0) holder.setBackgroundColor(-1);
            else holder.setBackgroundColor(rowColor);

            holder.setTextColor( Color.BLACK);
            return vi;

        } catch (Exception e) {ArbDbGlobal.addError("0126", e); }
        return vi;
    }

    /**
     * Reads the position tag set in getView and hands that row's record to setCurrentRow; a
     * missing tag or bad index is only logged.
     */
    public class row_click implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            try {
                int posSelect = (int) (Integer) v.getTag();
                setCurrentRow(row[posSelect]);
            } catch (Exception ex) {ArbDbGlobal.addError("0058", ex); }
        }
    }

    private class WordView {
        LinearLayout layoutRow;
        TextView textCode, textName, textAddition1, textAddition2;

        public void setTextColor(int color) {
            textCode.setTextColor(color);
            textName.setTextColor(color);
            textAddition1.setTextColor(color);
            textAddition2.setTextColor(color);
        }

        public void setBackgroundColor(int color) {
            textCode.setBackgroundColor(color);
            textName.setBackgroundColor(color);
            textAddition1.setBackgroundColor(color);
            textAddition2.setBackgroundColor(color);
        }
    }
}
