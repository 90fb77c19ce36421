/*
 * Shows the item rows of one bill in a ListView and holds them in the array row, whose length is
 * rowCount. The constructor loads rows through excute, which either reads the stored rows with
 * fillSQL or keeps the rows already in memory with fillHOLD, and then appends the items passed in.
 * getView draws each row. The click listeners select a row, edit it, or toggle its deletion mark,
 * and marked rows are left out of the totals and out of what saveDetails and saveManufacture
 * write. Both save methods first call deleteDetails to drop the stored rows of the parent, then
 * insert fresh ones and pass the quantity changes to Global.setMaterialQty.
 */
package com.taldavik.accapp;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvevex.arbdatabase.ArbDbClass;
import com.dalvevex.arbdatabase.ArbDbFormat;
import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbsqlserver.ArbDbStatement;

public class BillsAdapter extends DetailsMaterialAdapter {
    /**
     * Table that detail rows are read from and written to; the constructor's tableName argument
     * replaces it unless that argument is the empty string.
     */
    private String tableName = "BillItems";   
    /**
     * Owning activity, used for the layout inflater, the UI thread and reloadTotal.
     */
    private BillsBase act;
    
    /**
     * Copies the display and pricing options and then loads the rows at once: excute with isSql
     * true and a count of zero reads only the stored rows of parentGUID. A selectRow of -1 means
     * no row is selected, so the first click on any row selects it.
     */
    public BillsAdapter(BillsBase activity,
            ListView listView,        
            ArbDbClass.MaterialItems[] items,
            String parentGUID,
            String priceField,
            boolean isShowUnity,
            boolean isShowPrice,
            boolean isShowNotes,
            boolean isInput,
            String tableName,
            String custGUID
            , double currencyVal
            , boolean isEnableTax
            , boolean isChangePrice) {
        
        this.isEnableTax = isEnableTax;
        if(!tableName.equals("")) {
            this.tableName = tableName;
        }
        this.custGUID = custGUID;
        this.isShowUnity = isShowUnity;
        this.isShowPrice = isShowPrice;        
        this.isShowNotes = isShowNotes;
        this.priceField = priceField;
        this.isInput = isInput;
        this.isChangePrice = isChangePrice;
        list = listView;
        act = activity;
        // The same activity is also stored in the base class field actDetails.
        actDetails = act;
        this.currencyVal = currencyVal;
        
        rowColor = Global.getRowDefaultColor();
        selectColor = Global.getRowSelectColor();
        colorNegative = activity.getResources().getColor(R.color.arb_db_mat_negative);
        selectRow = -1;
        // The deletion marks start empty before any row is loaded, so every loaded row begins
        // unmarked.
        clearDeleteDetails();
        excute(items, 0, parentGUID, true, custGUID, currencyVal);
        
        // The listener is set once. refresh makes getView repaint the new selection color from
        // selectRow.
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // First click selects the row, a second click on the same row edits it
                    if(selectRow != position) {
                        selectRow = position;
                        refresh();
                    }
                    else {
                        editRow();
                    }
                }
                catch(Exception e) {
                    Global.addError("041", e);
                }
            }
        });
    }
    
    /**
     * Fills row with the stored rows and then appends the items of r after them. index holds the
     * position of the last filled row, and fillSQL and fillHOLD both return it, so the loop starts
     * writing at index + 1. Example: three stored rows and a countRow of 2 give an array of 5,
     * fillSQL returns 2, and the new items land at slots 3 and 4 with numbers 4 and 5. The items
     * are placed as given, not copied, and are flagged isNew.
     */
    public void excute(ArbDbClass.MaterialItems[] r,
            int countRow,
            String parentGUID,
            boolean isSql,
            String custGUID
            , double currencyVal
            ) {
        try {
            int index = -1;
            this.custGUID = custGUID;
            // For the all-zero parent GUID nothing is read. row is sized for the new items only,
            // and index stays -1, so they start at slot 0.
            if(!parentGUID.equals("00000000-0000-0000-0000-000000000000")) {
                // With isSql false, the rows already in memory are kept instead of being read
                // again, so edits made to them survive.
                if(isSql)
                    index = fillSQL(parentGUID, countRow, currencyVal);
                else
                    index = fillHOLD(countRow);
                
            }
            else {
                rowCount = countRow;
                row  = new ArbDbClass.MaterialItems[rowCount];
            }
            // Append the new items after the already loaded rows
            for(int i = 0; i < countRow; i++) {            
                index++;
                row[index] = r[i];
                // number is rewritten so the shown numbering continues after the stored rows.
                row[index].number = index + 1;
                row[index].isNew = true;
            }
            
        }
        catch(Exception e) {
            Global.addError("041", e);
        }               
    }
    
    /**
     * Reads the stored rows of parentGUID in Number order and rebuilds row with countAdd empty
     * slots at the end for the caller to fill. Returns the index of the last row read, or -1 if no
     * row was read.
     */
    public int fillSQL(String parentGUID, int countAdd, double currencyVal) {
        int index = -1;
        try {         
            // The CASE picks the name and conversion factor of the unit saved in Unity: the values
            // 1 to 4 select Unit2 to Unit5, and any other value falls back to the base unit with
            // factor 1. The left join with Coalesce gives an empty tax name and a zero tax price
            // and type when a row has no matching tax.
            String sql = 
                " select it.Number as Number"
                + ", Materials.Qty as Warehouse"
                + ", it.Printer"
                + ", it.GUID as GUID"
                + ", it.MaterialGUID as MaterialGUID"
                + ", Materials." + Global.getFieldName() + " as MaterialName"
                + ", it.Price as Price"
                + ", it.Qty as Qty"
                + ", it.VAT"
                + ", it.Notes as Notes"
                + "  ,it.Unity as UnityID "
                + " ,case it.Unity "
                + "   When 1 then Materials.Unit2 "
                + "   When 2 then Materials.Unit3 "
                + "   When 3 then Materials.Unit4 "
                + "   When 4 then Materials.Unit5 "        
                + "   else Materials.Unity "
                + " end as UnityName "
                + " ,case it.Unity "
                + "   When 1 then Materials.Unit2Fact "
                + "   When 2 then Materials.Unit3Fact "
                + "   When 3 then Materials.Unit4Fact "
                + "   When 4 then Materials.Unit5Fact "        
                + "   else 1 "
                + " end as Fact "
                + " , Coalesce(Taxes." + Global.getFieldName() + ", '') as TaxName " +
                  " , Coalesce(Taxes.Price, 0) as TaxPrice " +
                  " , Coalesce(Taxes.Type, 0) as TaxType " +
                " from " + tableName + " as it " +                
                " inner join Materials on Materials.GUID = MaterialGUID " +            
                " left join Taxes on Taxes.GUID = TaxGUID " +            
                " where it.ParentGUID = '" + parentGUID + "' " +
                " order by it.Number " ;
            
            ArbDbCursor c = null;
            try {
                c = Global.con().rawQuery(sql);
                // sqlCount records how many rows came from the database; fillHOLD later uses it to
                // know how many rows to keep.
                sqlCount = c.getCountRow();
                rowCount = sqlCount + countAdd;
                row  = new ArbDbClass.MaterialItems[rowCount];
                c.moveToFirst();
                while(!c.isAfterLast()) {                
                    index++;   
                    row[index] = new ArbDbClass.MaterialItems();
                    row[index].number = index + 1;
                    row[index].guid = c.getGuid("GUID");
                    row[index].matGUID = c.getGuid("MaterialGUID");
                    row[index].matName = c.getStr("MaterialName");
                    double f = c.getDouble("Fact");
                    // A zero factor is treated as 1, so the division below cannot produce an
                    // infinite or undefined quantity.
                    if(f == 0)
                        f = 1;

                    // Qty is stored in base units and held in the row's own unit. Example: a
                    // stored Qty of 24 with Fact 12 gives qty 2, and saveDetails writes 2 × 12 =
                    // 24 back.
                    row[index].qty = c.getDouble("Qty") / f;
                    row[index].fact = f; 

                    // Prices are held divided by currencyVal and multiplied back on save. A stored
                    // 150 with a currencyVal of 1.5 is held as 100.
                    row[index].price = c.getDouble("Price") / currencyVal;
                    row[index].notes = c.getStr("Notes");
                    row[index].printer = c.getInt("Printer");
                    row[index].unityID = c.getInt("UnityID");
                    row[index].unityName = c.getStr("UnityName");
            
                    row[index].taxName = c.getStr("TaxName");
                    row[index].taxPrice = c.getDouble("TaxPrice");
                    row[index].taxType = c.getInt("TaxType");

                    row[index].vat = c.getDouble("VAT") / currencyVal;
                    row[index].warehouse = c.getDouble("Warehouse");
                
                    c.moveToNext();
                    
                }            
            }
            finally {
                // The cursor is closed even when reading fails; the exception then reaches the
                // outer catch and is logged.
                if(c != null)
                    c.close();
            }
           
            
        }
        catch(Exception e) {
            Global.addError("264", e);
        }
        return index;
    }    

    /**
     * Keeps the first sqlCount rows of row, with any edits they carry, and reallocates row to
     * sqlCount + countAdd slots. Rows past sqlCount, such as items appended by an earlier excute,
     * are dropped. The kept rows pass through the temporary array m because row is replaced before
     * they are copied back. Only the listed fields are carried over; every other field holds what
     * a new MaterialItems holds. When nothing fails, the result is sqlCount - 1.
     */
    public int fillHOLD(int countAdd) {
        int index = -1;
        try {
            ArbDbClass.MaterialItems[] m = new ArbDbClass.MaterialItems[sqlCount];
            for(int i = 0; i < sqlCount; i++) {
                m[i] = new ArbDbClass.MaterialItems();
                m[i].number = row[i].number;
                m[i].guid = row[i].guid;
                m[i].matGUID = row[i].matGUID;
                m[i].matName = row[i].matName;
                m[i].qty = row[i].qty;
                m[i].fact = row[i].fact;
                m[i].price = row[i].price;
                m[i].notes = row[i].notes;
                m[i].printer = row[i].printer;                
                m[i].unityID = row[i].unityID;
                m[i].unityName = row[i].unityName;

                m[i].barcode = row[i].barcode;
                m[i].taxName = row[i].taxName;
                m[i].taxPrice = row[i].taxPrice;
                m[i].taxType = row[i].taxType;
                m[i].vat = row[i].vat;
                m[i].warehouse = row[i].warehouse;
            }

            rowCount = sqlCount + countAdd;
            row  = new ArbDbClass.MaterialItems[rowCount];

            for(int i = 0; i < sqlCount; i++) {
                index++;
                row[index] = new ArbDbClass.MaterialItems();                
                row[index].number = m[i].number;
                row[index].guid = m[i].guid;
                row[index].matGUID = m[i].matGUID;
                row[index].matName = m[i].matName;
                row[index].qty = m[i].qty;
                row[index].fact = m[i].fact;
                row[index].price = m[i].price;
                row[index].notes = m[i].notes;
                row[index].printer = m[i].printer;
                row[index].unityID = m[i].unityID;
                row[index].unityName = m[i].unityName;

                row[index].barcode = m[i].barcode;
                row[index].taxName = m[i].taxName;
                row[index].taxPrice = m[i].taxPrice;
                row[index].taxType = m[i].taxType;
                row[index].vat = m[i].vat;
                row[index].warehouse = m[i].warehouse;
            }
            
        }
        catch(Exception e) {
            Global.addError("265", e);
        }
        return index;
    }
    
    /**
     * Adds one to the printer counter of the first row whose guid matches and stops there. A row
     * with a null guid makes equals throw, and the exception is caught and logged.
     */
    public void setPrinter(String guid) {
        try {
            for(int i = 0; i < rowCount; i++) {
                if((row[i].guid).equals(guid)) {
                    row[i].printer++;
                    break;
                }
            }
        }
        catch(Exception e) {
            Global.addError("309", e);
        }
        
    }
    
    /**
     * Makes the first row with a matching guid the selected one and scrolls the list to it.
     * getView paints the selected color from selectRow.
     */
    public void setSelect(String guid) {
        try {
            for(int i = 0; i < rowCount; i++) {
                if((row[i].guid).equals(guid)) {
                    selectRow = i;
                    list.setSelection(i);
                    break;
                }
            }             
        }
        catch(Exception e) {
            Global.addError("304", e);
        }
    }

    /**
     * Replaces the stored rows of parentGUID with the current ones. deleteDetails runs first, so
     * rows loaded from the database are inserted again rather than updated. Rows marked for
     * deletion and rows with zero quantity are skipped, the same test getTotalRows uses. Number
     * keeps each row's own value, so skipped rows leave gaps. With newGuids, each written row gets
     * a new GUID, which is also stored back into row.
     */
    public void saveDetails(String parentGUID, boolean newGuids, boolean isIncrease, double currencyVal) throws Exception {
        deleteDetails(parentGUID, isIncrease);
        String sql = " insert into " + tableName + "  (Number, GUID, MaterialGUID, Price, Qty, VAT, Notes, Printer, Unity, ModifiedDate, UserGUID, ParentGUID)  values  (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ";
        for(int i = 0; i < rowCount; i++) {
            if(isDeleteDetails(row[i].guid) == -1 && row[i].qty != 0) {
                if(newGuids)
                    row[i].guid =  Global.newGuid();
                ArbDbStatement stmt = Global.con().compileStatement(sql);
                stmt.bindInt(1, row[i].number);
                stmt.bindGuid(2, row[i].guid);
                stmt.bindGuid(3, row[i].matGUID);
                // Price and VAT return to the stored currency and Qty returns to base units,
                // undoing the divisions made in fillSQL.
                stmt.bindDouble(4, row[i].price * currencyVal);
                stmt.bindDouble(5, (row[i].qty * row[i].fact));
                stmt.bindDouble(6, row[i].vat * currencyVal);
                stmt.bindStr(7, row[i].notes);
                stmt.bindInt(8, row[i].printer);
                stmt.bindInt(9, row[i].unityID);
                stmt.bindDateTime(10, Global.getDateTimeNow());
                stmt.bindGuid(11, Global.userGUID);
                stmt.bindGuid(12, parentGUID);
                stmt.executeInsert();
                // The change is passed in base units, positive when isIncrease is true and
                // negative otherwise. Example: qty 2 of a unit with fact 12 passes 24 or -24.
                if( isIncrease )
                    Global.setMaterialQty(row[i].matGUID, row[i].qty * row[i].fact);
                else
                    Global.setMaterialQty(row[i].matGUID, (row[i].qty * row[i].fact) * -1);
            }
        }
    }
    
    /**
     * Writes the raw materials of each unmarked row under parentGUID instead of the row itself.
     * Unlike saveDetails, it does not skip zero-quantity rows. The stored Number is a running
     * count over all raw lines written, starting at 1. Raw prices are stored as read from the
     * form, with no currencyVal conversion.
     */
    public void saveManufacture(String parentGUID) throws Exception {
        Global.addMes("Manufacture: " + parentGUID);
        deleteDetails(parentGUID, false);
        String sql = " insert into " + tableName + "  (Number, GUID, MaterialGUID, Price, Qty, VAT, Notes, Printer, Unity, ModifiedDate, UserGUID, ParentGUID)  values  (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ";
        int index = 0;
        for(int i = 0; i < rowCount; i++) {            
            if(isDeleteDetails(row[i].guid) == -1) {
                // Each manufactured material is stored as its raw materials
                ArbDbClass.MaterialItems[] manufacture = getRawManufacture(row[i].matGUID);
                for(int j = 0; j < manufacture.length; j++) {
                    index++;
                    manufacture[j].guid =  Global.newGuid();
                    ArbDbStatement stmt = Global.con().compileStatement(sql);
                    stmt.bindInt(1, index);
                    stmt.bindGuid(2, manufacture[j].guid);
                    stmt.bindGuid(3, manufacture[j].matGUID);
                    stmt.bindDouble(4, manufacture[j].price);
                    // The raw quantity per unit, in base units, is scaled by the produced quantity
                    // in base units. Example: a raw line with qty 2 and fact 1, for a row with qty
                    // 3 and fact 4, stores 2 × 1 × 3 × 4 = 24.
                    stmt.bindDouble(5, manufacture[j].qty * manufacture[j].fact * row[i].qty * row[i].fact);
                    stmt.bindDouble(6, manufacture[j].vat);
                    stmt.bindStr(7, manufacture[j].notes);
                    stmt.bindInt(8, manufacture[j].printer);
                    stmt.bindInt(9, manufacture[j].unityID);
                    stmt.bindDateTime(10, Global.getDateTimeNow());
                    stmt.bindGuid(11, Global.userGUID);
                    stmt.bindGuid(12, parentGUID);
                    stmt.executeInsert();
                    // Stock is reduced by the same base quantity as the stored Qty above.
                    Global.setMaterialQty(manufacture[j].matGUID, manufacture[j].qty * manufacture[j].fact * row[i].qty * row[i].fact * -1);
                }
            }
        }
    }
    
    /**
     * Global.deleteMaterialQty is called before the delete, while the rows of parentGUID are still
     * in tableName. The delete then removes every stored row of that parent, including rows the
     * adapter still shows.
     */
    public void deleteDetails(String parentGUID, boolean isIncrease) throws Exception {
        Global.deleteMaterialQty(tableName, parentGUID, isIncrease);
        String sql = "delete from " + tableName + " where ParentGUID = '" + parentGUID + "'";
        Global.con().execSQL(sql);
    }
    
    /**
     * Reads the raw material lines of every manufacture form whose MaterialGUID equals guid, in
     * Number order. It uses the same unit CASE and zero-factor rule as fillSQL, and lines from all
     * matching forms end up in one array. If the query fails before the array is created, null is
     * returned, because the error is only logged. Tax fields, vat and warehouse are not read here.
     */
    private ArbDbClass.MaterialItems[] getRawManufacture(String guid) {        
        ArbDbClass.MaterialItems[] m = null;
        try {
            String sql = 
                " select it.Number as Number"
                + ", it.Printer"
                + ", it.GUID as GUID"
                + ", it.MaterialGUID as MaterialGUID"
                + ", Materials." + Global.getFieldName() + " as MaterialName"
                + ", it.Price as Price"
                + ", it.Qty as Qty"
                + ", it.Notes as Notes"
                + "  ,it.Unity as UnityID "
                + " ,case it.Unity "
                + "   When 1 then Materials.Unit2 "
                + "   When 2 then Materials.Unit3 "
                + "   When 3 then Materials.Unit4 "
                + "   When 4 then Materials.Unit5 "        
                + "   else Materials.Unity "
                + " end as UnityName "
                + " ,case it.Unity "
                + "   When 1 then Materials.Unit2Fact "
                + "   When 2 then Materials.Unit3Fact "
                + "   When 3 then Materials.Unit4Fact "
                + "   When 4 then Materials.Unit5Fact "        
                + "   else 1 "
                + " end as Fact "
                + " from ManufactureFormItems as it " +
                " inner join ManufactureForm on ManufactureForm.GUID = it.ParentGUID " +
                " inner join Materials on Materials.GUID = it.MaterialGUID " +            
                " where ManufactureForm.MaterialGUID = '" + guid + "' " +
                " order by it.Number "; 
            
            ArbDbCursor c = null;
            try {
                c = Global.con().rawQuery(sql);
                m = new ArbDbClass.MaterialItems[c.getCountRow()];
                c.moveToFirst();
                int i = -1;
                while(!c.isAfterLast()) {                
                    i++;   
                    m[i] = new ArbDbClass.MaterialItems();
                    // number is the position in this result, not the stored Number.
                    m[i].number = i + 1;
                    m[i].guid = c.getGuid("GUID");
                    m[i].matGUID = c.getGuid("MaterialGUID");
                    m[i].matName = c.getStr("MaterialName");
                    double f = c.getDouble("Fact");
                    if(f == 0)
                        f = 1;

                    m[i].qty = c.getDouble("Qty") / f;
                    m[i].fact = f; 
                    m[i].price = c.getDouble("Price");
                    m[i].notes = c.getStr("Notes");
                    m[i].printer = c.getInt("Printer");
                    m[i].unityID = c.getInt("UnityID");
                    m[i].unityName = c.getStr("UnityName");
                    c.moveToNext();

                }           
            }
            finally {
                if(c != null)
                    c.close();
            }
        }
        catch(Exception e) {
            Global.addError("505", e);
        }
        return m;
    }
    
    /**
     * Costs the raw materials of all unmarked rows: each raw line adds its base quantity times the
     * row's base quantity times the raw price. Example: a raw line with qty 2, fact 1 and price 5,
     * for a row with qty 3 and fact 4, adds 2 × 1 × 3 × 4 × 5 = 120. Each row runs its own query,
     * and any failure returns 0 instead of a partial sum.
     */
    public double getTotalManufacture() {
        try {            
            double t = 0;
            for(int i = 0; i < rowCount; i++) {
                if(isDeleteDetails(row[i].guid) == -1) {
                    ArbDbClass.MaterialItems[] manufacture = getRawManufacture(row[i].matGUID);
                    for(int j = 0; j < manufacture.length; j++) {
                        t += manufacture[j].qty * manufacture[j].fact * row[i].qty * row[i].fact 
                                * manufacture[j].price;
                    }
                }
            }
            return t;
        }
        catch(Exception e) {
            Global.addError("505", e);
            return 0;
        }
    }
    
    /**
     * Same value as getCount: the number of array slots, which includes marked and zero-quantity
     * rows.
     */
    public int getCountRow() {
        return rowCount;
    }
    
    
    /**
     * Sums price × qty over rows not marked for deletion, using both values as held in memory, so
     * the result is in the currency after division by currencyVal. On failure, the sum reached so
     * far is returned.
     */
    public double getTotal() {
        double t = 0;
        try {            
            for(int i = 0; i < rowCount; i++) {
                if(isDeleteDetails(row[i].guid) == -1) {
                        t += row[i].price * row[i].qty;    
                }
            }
            
        }
        catch(Exception e) {
            Global.addError("688", e);
        }
        return t;
    }
    
    
    /**
     * Adds qty of the unmarked rows, each in its own unit and without the factor, so 2 boxes of 12
     * plus 3 pieces give 5.
     */
    public double getTotalMats() {
        double t = 0;
        try {            
            for(int i = 0; i < rowCount; i++) {
                if(isDeleteDetails(row[i].guid) == -1) {
                        t += row[i].qty;     
                }
            }
            
        }
        catch(Exception e) {
            Global.addError("507", e);
        }
        return t;
    }

    
    /**
     * Counts rows that are unmarked and have a nonzero quantity, which are exactly the rows
     * saveDetails inserts.
     */
    public int getTotalRows() {
        int t = 0;
        try {            
            for(int i = 0; i < rowCount; i++) {
                if(isDeleteDetails(row[i].guid) == -1 && row[i].qty != 0)
                    t++;
            }
            
        }
        catch(Exception e) {
            Global.addError("680", e);
        }
        return t;
    }
    
    public int getCount() {
        return rowCount;
    }

    /**
     * Returns the position itself, not the row object.
     */
    public Object getItem(int i) {
        return i;
    }

    public long getItemId(int i) {
        return i;
    }
            
    /**
     * Holds the views of one inflated row, so getView finds them through the view's tag instead of
     * searching again on every redraw.
     */
    private class LayoutView {
        LinearLayout linearRemove;
        TextView textNumber;
        TextView textName;
        TextView textQty;
        TextView textPrice;
        TextView textUnity;
        TextView textTotal;
        TextView textNotes;        
        ImageView imageRemove;

        /**
         * Colors every part of the row except imageRemove.
         */
        public void setBackgroundColor(int c) {
            linearRemove.setBackgroundColor(c);
            textNumber.setBackgroundColor(c);
            textName.setBackgroundColor(c);
            textQty.setBackgroundColor(c);
            textPrice.setBackgroundColor(c);
            textUnity.setBackgroundColor(c);
            textTotal.setBackgroundColor(c);
            textNotes.setBackgroundColor(c);
        }

        /**
         * Only the text views change; linearRemove and imageRemove keep their own colors.
         */
        public void setTextColor(int c) {
            textNumber.setTextColor(c);
            textName.setTextColor(c);
            textQty.setTextColor(c);
            textPrice.setTextColor(c);
            textUnity.setTextColor(c);
            textTotal.setTextColor(c);
            textNotes.setTextColor(c);
        }
    }
    
    /**
     * Reuses the holder from the tag of a recycled view, or inflates box_details_bill and builds a
     * new holder. isShowUnity, isShowPrice and isShowNotes are read only when a view is inflated,
     * so they shape new views only. Every call then fills the texts, sets the remove listeners for
     * the current position, and picks the text and background colors.
     */
    public View getView(final int pos, View c, ViewGroup p) {     
        View v = c;
        LayoutView holder;
        try {            
            LayoutInflater inflater = act.getLayoutInflater();
            
            if (c != null) {
                holder = (LayoutView) v.getTag();
            }
            else {
                holder = new LayoutView();                
                v = inflater.inflate(R.layout.box_details_bill, null); 
                holder.textNumber = (TextView)v.findViewById(R.id.textNumber); 
                Global.setSizeTextView(holder.textNumber);
                holder.textName = (TextView)v.findViewById(R.id.textMaterial);
                Global.setSizeTextView(holder.textName);
                holder.textQty = (TextView)v.findViewById(R.id.textQty);
                Global.setSizeTextView(holder.textQty);
                holder.textPrice = (TextView)v.findViewById(R.id.textPrice);
                Global.setSizeTextView(holder.textPrice);
                holder.textTotal = (TextView)v.findViewById(R.id.textTotal);
                Global.setSizeTextView(holder.textTotal);
                holder.textUnity = (TextView)v.findViewById(R.id.textUnity);
                Global.setSizeTextView(holder.textUnity);
                holder.textNotes = (TextView)v.findViewById(R.id.textNotes);
                Global.setSizeTextView(holder.textNotes);
                
                holder.imageRemove = (ImageView)v.findViewById(R.id.imageRemove);
                if(!isShowUnity)
                    v.findViewById(R.id.layoutUnity).setVisibility(View.GONE);
                
                if(!isShowPrice) {
                    v.findViewById(R.id.layoutPrice).setVisibility(View.GONE);                    
                    v.findViewById(R.id.layoutTotal).setVisibility(View.GONE);
                }
                if(!isShowNotes)
                    v.findViewById(R.id.layoutNotes).setVisibility(View.GONE);
                
                holder.linearRemove = (LinearLayout)v.findViewById(R.id.linearRemove);
                holder.imageRemove.setVisibility(View.VISIBLE);
                
                v.setTag(holder);
            }
            
            if(row[pos] != null) {
                
                holder.textNumber.setText(Integer.toString(row[pos].number));
                holder.textName.setText(row[pos].matName);
                // New or modified rows use the None formats of ArbDbFormat, and other rows use the
                // plain qty and price formats.
                if(row[pos].isNew || row[pos].isModify) {
                    holder.textQty.setText(ArbDbFormat.qtyNone(row[pos].qty));
                    holder.textPrice.setText(ArbDbFormat.priceNone(row[pos].price));
                    holder.textTotal.setText(ArbDbFormat.priceNone(row[pos].price * row[pos].qty));
                }
                else {
                
                    holder.textQty.setText( ArbDbFormat.qty(row[pos].qty) );
                    
                        holder.textPrice.setText( ArbDbFormat.price(row[pos].price) );
                        holder.textTotal.setText( ArbDbFormat.price(row[pos].price * row[pos].qty));                    
                }
                holder.textUnity.setText(row[pos].unityName);                
                holder.textNotes.setText(row[pos].notes);      

                
                // The position is stored as the tag of both remove targets because recycled views
                // move between positions; remove_click reads it back when clicked.
                holder.linearRemove.setTag(pos);
                holder.linearRemove.setOnClickListener(new remove_click());
                
                
                holder.imageRemove.setTag(pos);
                holder.imageRemove.setOnClickListener(new remove_click());
                
                // Text is black on input bills, for rows not flagged isNew, and for new rows whose
                // isCheckBalance holds; other new rows use colorNegative.
                if(isInput || !row[pos].isNew || row[pos].isCheckBalance())
                    holder.setTextColor(Color.BLACK);
                else
                    holder.setTextColor(colorNegative);
            }
            else {
                holder.textNumber.setText("");
                holder.textName.setText("");
                holder.textQty.setText("");
                holder.textPrice.setText("");
                holder.textTotal.setText("");
                holder.textUnity.setText("");
                holder.textNotes.setText("");
                
                holder.linearRemove.setTag(pos);
                holder.linearRemove.setOnClickListener(new remove_click());                                                
                
                holder.imageRemove.setTag(pos);
                holder.imageRemove.setOnClickListener(new remove_click());
            }
            
            // Background priority: red for a row marked for deletion, then the selected color,
            // then white on even positions and rowColor on odd ones. Example: an unmarked,
            // unselected row at position 3 gets rowColor.
            if (isDeleteDetails(row[pos].guid) != -1) {
                holder.setBackgroundColor(Color.RED);
            }
            else {
                if(selectRow == pos) {
                    holder.setBackgroundColor(selectColor);
                }
                else if (pos % 2 == 0)
                    holder.setBackgroundColor(Color.WHITE);
                else
                    holder.setBackgroundColor(rowColor);				
            }
        }
        catch (Exception ex) {
            Global.addError("036", ex);
        }
        return v;
    }
        
    
    /**
     * Posts notifyDataSetChanged to the UI thread through the activity, so it may be called from
     * any thread. The redraw runs later, not before refresh returns.
     */
    public void refresh() {
        try {            
        act.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    notifyDataSetChanged();
                }
                catch (Exception ex) {
                    Global.addError("345", ex);
                }
            }
            });
        }
        catch (Exception ex) {
            Global.addError("218", ex);
        }
    }      
     
    /**
     * Toggles the deletion mark of the row at the tagged position and redraws; the row itself
     * stays in the array. Rows with an empty guid are ignored. act.reloadTotal follows because the
     * totals skip marked rows.
     */
    private class remove_click implements View.OnClickListener {
        public void onClick(View view) {
            try {
                int pos = (Integer)view.getTag();
                if(pos < 0 || row[pos] == null || row[pos].guid.equals("")) {
                    return;
                }                
                addDeleteDetails(row[pos].guid);
                
                refresh();
                act.reloadTotal();
            }
            catch (Exception ex) {
                Global.addError("217", ex);
            }
        }
    }
    
    /**
     * Only the counter is reset; the next mark is written at slot 0 over whatever that slot held.
     */
    public void clearDeleteDetails() {
        indexDeleteDetails = -1;
    }
    
    // Toggles the deletion mark of a row: an already marked row gets unmarked
    public void addDeleteDetails(String guidRow) {
        try {
            int i = isDeleteDetails(guidRow);
            // Unmarking overwrites the slot instead of removing it, so the slot is not reused and
            // indexDeleteDetails only grows until clearDeleteDetails resets it.
            if(i != -1)
                deleteDetailsRow[i] = "00000000-0000-0000-0000-000000000000";
            else {
                indexDeleteDetails++;
                deleteDetailsRow[indexDeleteDetails] = guidRow;
            }
        }
        catch(Exception e) {
            Global.addError("221", e);
        }
    }

/**
 * Passes the call on to the owning activity.
 */
@Override
public void reloadTotal() {
	act.reloadTotal();
}

}
