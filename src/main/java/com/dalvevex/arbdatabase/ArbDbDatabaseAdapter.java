/*
 * Shows the saved database connection entries in a ListView, reading the records with IsView=1
 * from the db table of the app's own connection into an array of TDatabase records. The
 * constructor fills that array and installs an item-click listener: a tap on an unselected row
 * selects and repaints it, and a tap on the already selected row asks the management object to
 * open the database. Each row's modify and remove buttons carry their position as a view tag.
 * Modify hands that position to the management object; remove confirms first, then hides the
 * record and has the management object reload. selectRow is shared by the click listener,
 * setSelect and getView, which paints the selected row.
 */
package com.dalvevex.arbdatabase;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbsqlserver.ArbSQLClass;

public class ArbDbDatabaseAdapter extends BaseAdapter{
    /**
     * One entry per record read, indexed by list position; slots can stay null if reading stops
     * early, and getView shows those as blank rows.
     */
    public TDatabase[] row;
    /**
     * Position of the highlighted entry, or -1 for none. It starts from the saved
     * ArbDbSetting.indexSelectDB and is forced to 0 when exactly one entry exists.
     */
    public int selectRow = -1;
    private int selectColor = -1;
    private int rowColor = 0;
    private int rowCount = 0;
    private ListView list;
    private ArbDbDatabaseManagement dbManage;
    private ArbDbMainActivity act;

    /**
     * One connection entry; the constructor puts the same string into both database and text.
     */
    public static class TDatabase{
        public TDatabase(String data){
            database = data;
            text = data;
        }
        public String guid = "";
        /**
         * number is the 1-based display position, while id is derived from the stored Number
         * column.
         */
        public int number = 0;
        public int id = 0;
        public String text = "";
        public String server = "";
        public String database = "";
        public String username = "";
        public String password = "";
        public ArbSQLClass.TypeSQL type = ArbSQLClass.TypeSQL.SQLite2;
    }

    public ArbDbDatabaseAdapter(ArbDbMainActivity act, ListView list, ArbDbDatabaseManagement dbManage) {
        try{
            this.list = list;
            this.dbManage = dbManage;
            selectRow = ArbDbSetting.indexSelectDB;
            this.act = act;
            rowColor = act.getResources().getColor(R.color.arb_db_back_grid);
            selectColor = act.getResources().getColor(R.color.arb_db_select_row);

            ArbDbCursor cur = null;
            int r = -1;
            try{
                // Only visible records are loaded, in stored Number order, so display positions
                // follow that order.
                cur = ArbDbGlobal.conDB.rawQuery(" select Number, GUID, Text, Server, Database, Username, Password, Date, Type from db where (IsView=1) order by Number");
                this.rowCount = cur.getCountRow();
                this.row = new TDatabase[rowCount];
                cur.moveToFirst();
                while (!cur.isAfterLast()){
                    r++;
                    this.row[r] = new TDatabase("");
                    this.row[r].number = r+1;
                    this.row[r].guid = cur.getStr("GUID");
                    this.row[r].text = cur.getStr("Text");
                    this.row[r].server = cur.getStr("Server");
                    this.row[r].database = cur.getStr("Database");
                    this.row[r].username = cur.getStr("Username");
                    this.row[r].password = cur.getStr("Password");
                    // Type codes map as 3 to Web, 2 to MSSQL and 1 to MySQL; any other value,
                    // including 0, falls back to SQLite2.
                    if(cur.getInt("Type") == 3) this.row[r].type = ArbSQLClass.TypeSQL.Web; else
                    if(cur.getInt("Type") == 2) this.row[r].type = ArbSQLClass.TypeSQL.MSSQL; else
                    if(cur.getInt("Type") == 1) this.row[r].type = ArbSQLClass.TypeSQL.MySQL; else
                            this.row[r].type = ArbSQLClass.TypeSQL.SQLite2;
                    // id is the stored Number minus one, independent of position: the third record
                    // read with stored Number 7 gets number 3 and id 6.
                    this.row[r].id = cur.getInt("Number")-1;
                    cur.moveToNext();
                }
                }finally {
                if(cur != null) cur.close();
            }
            // After a complete read, rowCount becomes the count of slots actually filled; if an
            // exception is thrown first, this line is skipped and rowCount keeps the query's
            // reported count.
            this.rowCount = r+1;
        }catch (Exception ex){
            ArbDbGlobal.addError("0163", ex);
            }
        // The listener is installed even when loading failed, so taps still reach it on an empty
        // or partial list.
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(selectRow != position){
                    selectRow = position;
                    refresh();
                }else{ // a second click on the selected row opens the database
                    ArbDbDatabaseAdapter.this.dbManage.openDB();
                }
            }
        });
        // With a single entry it is selected automatically, overriding the saved index.
        if(rowCount == 1) selectRow=0;
    }

    /**
     * Linear search for the first entry with this guid; it moves the highlight and scrolls the
     * list there. If nothing matches, the selection is left as it was. It does not repaint, so
     * callers needing the new highlight must call refresh.
     */
    public void setSelect(String guid){
        try {
            for(int l=0; l<rowCount; l++){
                if(row[l].guid.equals(guid)){
                    selectRow = l;
                    list.setSelection(l);
                    break;
                }
            }
        }catch (Exception ex){
            ArbDbGlobal.addError("0164", ex);
        }
    }
    public int getCountRow() {
        return this.rowCount;
    }
    /**
     * Same value as getCountRow, returned as a double.
     */
    public double getTotalRows() {
        return this.rowCount;
    }

    @Override
    public int getCount() {
        return this.rowCount;
    }

    @Override
    public Object getItem(int position) {
        // The item is the boxed position itself; callers index row with it.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // Recycles convertView through the LayoutView holder stored as its tag, so views are
        // looked up only when a row layout is first inflated.
        LayoutView holder = null;
        View vi = view;
        try
        {
            LayoutInflater inflater;
            inflater = act.getLayoutInflater();
            if (view!=null){
                vi=view;
                holder = (LayoutView)vi.getTag();
            }else{
                holder = new LayoutView();
                vi = inflater.inflate(R.layout.arb_db_box_database_management, null);
                holder.textNumber = vi.findViewById(R.id.textNumber);
                ArbDbGlobal.setSizeTextView(act, holder.textNumber);
                holder.textName = vi.findViewById(R.id.textName);
                ArbDbGlobal.setSizeTextView(act, holder.textName);

                holder.linearModified = vi.findViewById(R.id.linearModified);
                holder.linearRemove =  vi.findViewById(R.id.linearRemove);
                holder.imageModified = vi.findViewById(R.id.imageModified);
                holder.imageRemove = vi.findViewById(R.id.imageRemove);
                vi.setTag(holder);
            }
            // A null slot is shown with empty texts and no click listeners rebound.
            if(row[position]!=null){
                holder.textNumber.setText(Integer.toString(row[position].number));
                holder.textName.setText(row[position].text );

                holder.imageModified.setVisibility(View.VISIBLE);
                holder.imageRemove.setVisibility(View.VISIBLE);

                // The position tag is rewritten on every bind, so a recycled button reports the
                // row it currently shows.
                holder.linearModified.setTag(position);
                holder.linearModified.setOnClickListener(new modified_click());
                holder.linearRemove.setTag(position);
                holder.linearRemove.setOnClickListener(new remove_click());
            }else {
                holder.textNumber.setText("");
                holder.textName.setText("");
            }
            // Selected row gets selectColor, other even positions white (-1 is opaque white), odd
            // ones rowColor; e.g. with selectRow 2, rows 0 and 4 are white, 1 and 3 rowColor, 2
            // selectColor.
            if(selectRow == position) holder.setBackgroundColor(selectColor); else
            if(position % 2 == 0) holder.setBackgroundColor(-1); else
                holder.setBackgroundColor(rowColor);

            holder.setTextColor(Color.BLACK);
            return vi;
        } catch (Exception e)
        {
            ArbDbGlobal.addError("0165", e);
        }
        return vi;
    }
    /**
     * notifyDataSetChanged makes the ListView call getView again, which repaints the selection
     * highlight.
     */
    public void refresh(){
        try {
            this.notifyDataSetChanged();
        } catch (Exception e){ArbDbGlobal.addError("0166", e);}
    }

    /** Click on the modify button of a database row **/
    private class modified_click implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            try{
                // The tag is the position set in getView; negative or null-slot positions are
                // ignored.
                int posSelect = (int) (Integer) v.getTag();
                if(posSelect >= 0 && row[posSelect] != null){
                    modifiedRow(posSelect);
                }
            }catch (Exception ex){ArbDbGlobal.addError("0168", ex);}
        }
    }

    /** Click on the remove button of a database row */
    private class remove_click implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            try{
                int posSelect = (int) (Integer) v.getTag();
                if(posSelect >= 0 && row[posSelect] != null){
                    removeRow(posSelect);
                }
            }catch (Exception ex){ArbDbGlobal.addError("0167", ex);}
        }
    }
    /**
     * Asks for confirmation in a dialog that cannot be dismissed by back or outside taps; only OK
     * hides the record.
     */
    public void removeRow(final int pos) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(ArbDbGlobal.activity);
            builder.setMessage(R.string.arb_meg_delete_record);
            builder.setCancelable(false);
            builder.setPositiveButton(R.string.acc_ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    try{
                        // A soft delete: the record stays in db but IsView=0 keeps it out of the
                        // constructor's query. Single quotes in the guid are doubled so the SQL
                        // string literal stays closed.
                        String sql = "update db set IsView = 0 where GUID = '"+row[pos].guid.replace("'", "''")+"' ";
                        ArbDbGlobal.conDB.execute(sql);
                        // The list is rebuilt by the management object rather than by changing row
                        // here.
                        dbManage.reloadDatabase();
                    }catch(Exception ex){
                        ArbDbGlobal.addError("0079", ex);}
                    finally{
                        dialog.cancel();
                    }}
            });
            builder.setNegativeButton(R.string.acc_cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();}
            });
            AlertDialog alert = builder.create();
            alert.show();
        }catch (Exception ex){ArbDbGlobal.addError("0046", ex);}
    }
    public void modifiedRow(int position) {
        try {
            dbManage.showField(position);
        } catch (Exception ex) {
            ArbDbGlobal.addError("0047", ex);}
    }

    /**
     * Holds one row layout's child views so recycled views skip findViewById; both colour setters
     * touch every cell so a whole row changes together.
     */
    private class LayoutView{
        TextView textNumber, textName;
        LinearLayout linearModified, linearRemove;
        ImageView imageModified, imageRemove;

        public void setBackgroundColor(int color) {
            textNumber.setBackgroundColor(color);
            textName.setBackgroundColor(color);
            linearModified.setBackgroundColor(color);
            linearRemove.setBackgroundColor(color);
        }
        public void setTextColor(int color){
            textNumber.setTextColor(color);
            textName.setTextColor(color);
        }
    }
}
