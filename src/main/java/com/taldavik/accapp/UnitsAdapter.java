/*
 * Builds a spinner adapter holding up to five units of one material, read once in the constructor
 * from a single Materials row. The main unit and each following named unit become a TUnit with its
 * factor, barcode and a price: either read from the chosen price column or, for "Last", looked up
 * per unit in the customer's bills through getLastPrice. The getID/getFact/getName/getPrice
 * accessors map a spinner position back to the unit, with neutral defaults for positions outside
 * the list. getView and getDropDownView share makeView and show only the unit name.
 */
package com.taldavik.accapp;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalvevex.arbsqlserver.ArbDbCursor;

/**
 * The units of one material for a spinner in bills and lists: the main unit (Unity, factor 1)
 * and Unit2..Unit5 with their factors, barcodes and prices in the given price column (the
 * column name with the unit number added: Consumer, Consumer2...). "Last" takes the last price
 * the customer paid for that unit; an empty price column gives no price. rowDef is DefUnit.
 */
public class UnitsAdapter extends BaseAdapter {

    /**
     * One listed unit; id is the unit number minus one (main unit 0, Unit2 1 and so on), which is
     * also the value matched against BillItems.Unity.
     */
    public static class TUnit {
        public int id = 0;
        public String name = "";
        public double fact = 1;
        public double price = 0;
        public String barcode = "";
    }

    /**
     * Filled from index 0 up to rowCount, never more than five entries since the constructor loop
     * runs five times at most.
     */
    public TUnit[] row = new TUnit[5];
    public int rowCount = 0;
    /**
     * Left at 0 when no material row is found or the query fails before DefUnit is read.
     */
    public int rowDef = 0;
    private Context context;

    public UnitsAdapter(Context context, String materialGUID, String priceField, String custGUID) {
        this.context = context;
        ArbDbCursor cur = null;
        try {
            // "Last" and the empty string both skip the price columns, so only a real column name
            // adds them to the select.
            boolean isPriceColumn = !priceField.equals("") && !priceField.equals("Last");
            String sql = " select DefUnit, Unity, Barcode";
            for (int i = 2; i <= 5; i++) {
                sql += ", Unit" + i + ", Unit" + i + "Fact, Barcode" + i;
            }
            if (isPriceColumn) {
                sql += ", " + priceField + " as Price1";
                for (int i = 2; i <= 5; i++) sql += ", " + priceField + i + " as Price" + i;
            }
            // With no material row the method returns early, leaving rowCount 0 and an empty
            // spinner; the finally block still closes the cursor.
            sql += " from Materials where GUID = '" + Global.restoreCurrectSQL(materialGUID) + "' ";
            cur = Global.conSync().rawQuery(sql);
            cur.moveToFirst();
            if (cur.isAfterLast()) return;

            rowDef = cur.getInt("DefUnit");
            for (int i = 1; i <= 5; i++) {
                String name = cur.getStr(i == 1 ? "Unity" : "Unit" + i);
                // The main unit is always listed; a later unit only when it has a name.
                if (i > 1 && name.trim().equals("")) break;
                TUnit u = new TUnit();
                u.id = i - 1;
                u.name = name;
                u.fact = i == 1 ? 1 : cur.getDouble("Unit" + i + "Fact");
                // A zero factor is read as 1 so that conversions by fact never multiply or divide
                // by zero.
                if (u.fact == 0) u.fact = 1;
                u.barcode = cur.getStr(i == 1 ? "Barcode" : "Barcode" + i);
                if (isPriceColumn) u.price = cur.getDouble("Price" + i);
                else if (priceField.equals("Last")) u.price = getLastPrice(materialGUID, custGUID, u.id);
                row[rowCount++] = u;
            }
        } catch (Exception e) {
            // Units added before the exception stay in row and are counted in rowCount.
            Global.addError("0821", e);
        } finally {
            if (cur != null) cur.close();
        }
    }

    /**
     * Returns the price on the newest bill line of this customer for this material and unit,
     * newest by bill date and then by bill number; 0 when there is no such line or the query
     * fails.
     */
    private double getLastPrice(String materialGUID, String custGUID, int unity) {
        ArbDbCursor cur = null;
        try {
            String sql = " select BillItems.Price as Price from BillItems "
                    + " inner join Bills on Bills.GUID = BillItems.ParentGUID "
                    + " where BillItems.MaterialGUID = '" + Global.restoreCurrectSQL(materialGUID) + "' "
                    + " and BillItems.Unity = " + Integer.toString(unity)
                    + " and Bills.CustGUID = '" + Global.restoreCurrectSQL(custGUID) + "' "
                    + " order by Bills.Date desc, Bills.Number desc ";
            cur = Global.con().rawQuery(sql);
            cur.moveToFirst();
            // Only the first row of the descending order is read, which is the latest sale.
            if (!cur.isAfterLast()) return cur.getDouble("Price");
        } catch (Exception e) {
            Global.addError("0822", e);
        } finally {
            if (cur != null) cur.close();
        }
        return 0;
    }

    /**
     * Each accessor returns a neutral value for a position outside 0..rowCount-1 (id 0, factor 1,
     * empty name, price 0), so callers can pass a spinner position of -1.
     */
    public int getID(int pos) {
        return (pos >= 0 && pos < rowCount) ? row[pos].id : 0;
    }

    public double getFact(int pos) {
        return (pos >= 0 && pos < rowCount) ? row[pos].fact : 1;
    }

    public String getName(int pos) {
        return (pos >= 0 && pos < rowCount) ? row[pos].name : "";
    }

    public double getPrice(int pos) {
        return (pos >= 0 && pos < rowCount) ? row[pos].price : 0;
    }

    @Override
    public int getCount() {
        return rowCount;
    }

    @Override
    public Object getItem(int position) {
        return row[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return makeView(position, convertView, parent, android.R.layout.simple_spinner_item);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return makeView(position, convertView, parent, android.R.layout.simple_spinner_dropdown_item);
    }

    /**
     * Reuses convertView as the TextView when the spinner hands one back, and inflates the given
     * platform layout only when it is null.
     */
    private View makeView(int position, View convertView, ViewGroup parent, int layout) {
        TextView text = (TextView) convertView;
        if (text == null) text = (TextView) LayoutInflater.from(context).inflate(layout, parent, false);
        text.setText(row[position].name);
        return text;
    }
}
