/*
 * Supplies an Android list view, through BaseAdapter, with one row per admin user showing that
 * user's POS amounts and box and bank balances. The constructor filters the incoming users into
 * row and fixes rowCount. getCount, getView and getTotal then read only the first rowCount entries
 * of that array. getView inflates box_admin once per recycled view, caches its text views in a
 * LayoutView stored as the view's tag, fills them from the user, and paints a selected, white or
 * alternate background. refresh only asks the list to redraw; it does not filter the users again.
 */
package com.taldavik.accapp;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalvevex.arbdatabase.ArbDbClass;
import com.dalvevex.arbdatabase.ArbDbFormat;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;

public class AdminAdapter extends BaseAdapter {
    /**
     * Used for the layout inflater and for colour resources; it is assigned only when refs is
     * non-null.
     */
    private ArbDbStyleActivity act;
    /**
     * Either a new filtered array or the caller's own refs array itself, so later changes to those
     * user objects show on refresh.
     */
    private ArbDbClass.AdminUsers row[];
    /**
     * selectRow of -1 matches no position, because positions start at 0, so no row gets
     * selectColor until it holds a valid index.
     */
    private int rowCount = 0, rowColor = 0, selectRow = -1, selectColor = -1;

    /**
     * Returns the same value as getCount.
     */
    public int getCountRow() {
        return rowCount;
    }

    public AdminAdapter(ArbDbStyleActivity act, ArbDbClass.AdminUsers[] refs) {
        try {
            // A null array leaves the list empty, and act and the colours stay unset; with a count
            // of 0 getView is not called.
            if (refs == null) {
                rowCount = 0;
                return;
            }
            selectRow = -1;
            this.act = act;

            // Every user is compared with the first one; isSame stays true only if all share both
            // values. Example: box 100/100/100 with bank 50/50/50 keeps it true, but one bank of
            // 60 makes it false and every user is listed.
            double totalBox = refs[0].box;
            double totalBank = refs[0].bank;
            boolean isSame = true;

            for (int i = 1; i < refs.length; i++) {
                if (totalBox != refs[i].box || totalBank != refs[i].bank)
                    isSame = false;
            }

            // when every user shares the same box and bank, only users with POS activity are listed
            if (isSame) {
                // The first pass counts matching users so the array has exactly the right size.
                // The second pass copies them in their original order. Both conditions must stay
                // identical, or the array would overflow or keep null slots.
                rowCount = 0;
                for (int i = 0; i < refs.length; i++) {
                    if (refs[i].boxPOS != 0 || refs[i].bankPOS != 0 || refs[i].futuresPOS != 0 ||
                            refs[i].bondPOS != 0 || refs[i].paymentPOS != 0)
                        rowCount++;
                }
                row = new ArbDbClass.AdminUsers[rowCount];

                // Starts at -1 and is incremented before use, so the first match lands at index 0.
                int index = -1;
                for (int i = 0; i < refs.length; i++) {
                    if (refs[i].boxPOS != 0 || refs[i].bankPOS != 0 || refs[i].futuresPOS != 0 ||
                            refs[i].bondPOS != 0 || refs[i].paymentPOS != 0) {
                        index++;
                        row[index] = refs[i];
                    }
                }
            }
            else {
                // Users differ in box or bank, so every user is listed, including users with no
                // POS activity.
                row = refs;
                rowCount = refs.length;
            }

            // If an earlier step throws, these lines are skipped and the colours keep their
            // defaults of 0 and -1.
            rowColor = act.getResources().getColor(R.color.arb_db_back_grid);
            selectColor = act.getResources().getColor(R.color.arb_db_select_row);
        } catch (Exception ex) {
            Global.addError("417", ex);
        }
    }

    /**
     * Returns the shown row count widened to double.
     */
    public double getTotalRows() {
        return rowCount;
    }

    /**
     * Sums boxPOS, bondPOS and paymentPOS over the shown rows only; bankPOS and futuresPOS are not
     * included. Example: rows (10, 5, 2) and (3, 0, 1) give 21.
     */
    public double getTotal() {
        double total = 0;
        try {
            for (int i = 0; i < rowCount; i++)
                total += (row[i].boxPOS + row[i].bondPOS + row[i].paymentPOS);
        } catch (Exception ex) {
            Global.addError("503", ex);
        }
        return total;
    }

    /**
     * Holds the eight text views of one inflated row, so recycled rows skip findViewById.
     */
    private class LayoutView {
        TextView textUser;
        TextView textBoxPOS;
        TextView textBankPOS;
        TextView textPaymentPOS;
        TextView textBox;
        TextView textBank;
        TextView textBondPOS;
        TextView textFuturesPOS;

        /**
         * Applies the colour to all eight cells so the whole row reads as one band.
         */
        public void setBackgroundColor(int color) {
            textUser.setBackgroundColor(color);
            textBoxPOS.setBackgroundColor(color);
            textBondPOS.setBackgroundColor(color);
            textBankPOS.setBackgroundColor(color);
            textFuturesPOS.setBackgroundColor(color);
            textPaymentPOS.setBackgroundColor(color);
            textBox.setBackgroundColor(color);
            textBank.setBackgroundColor(color);
        }

        public void setTextColor(int color) {
            textUser.setTextColor(color);
            textBoxPOS.setTextColor(color);
            textBondPOS.setTextColor(color);
            textBankPOS.setTextColor(color);
            textFuturesPOS.setTextColor(color);
            textPaymentPOS.setTextColor(color);
            textBox.setTextColor(color);
            textBank.setTextColor(color);
        }
    }


    @Override
    public int getCount() {
        return rowCount;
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
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutView layoutView = null;

        try {
            LayoutInflater inflater = act.getLayoutInflater();
            // Views are built only when the list has none to recycle. Sizing is applied once here,
            // and recycled views keep it.
            if (convertView == null) {
                layoutView = new LayoutView();
                convertView = inflater.inflate(R.layout.box_admin, null);
                layoutView.textUser = (TextView) convertView.findViewById(R.id.textUser);
                Global.setSizeTextView(layoutView.textUser);
                layoutView.textBoxPOS = (TextView) convertView.findViewById(R.id.textBoxPOS);
                Global.setSizeTextView(layoutView.textBoxPOS);
                layoutView.textBondPOS = (TextView) convertView.findViewById(R.id.textBondPOS);
                Global.setSizeTextView(layoutView.textBondPOS);
                layoutView.textBankPOS = (TextView) convertView.findViewById(R.id.textBankPOS);
                Global.setSizeTextView(layoutView.textBankPOS);
                layoutView.textFuturesPOS = (TextView) convertView.findViewById(R.id.textFuturesPOS);
                Global.setSizeTextView(layoutView.textFuturesPOS);
                layoutView.textPaymentPOS = (TextView) convertView.findViewById(R.id.textPaymentPOS);
                Global.setSizeTextView(layoutView.textPaymentPOS);
                layoutView.textBox = (TextView) convertView.findViewById(R.id.textBox);
                Global.setSizeTextView(layoutView.textBox);
                layoutView.textBank = (TextView) convertView.findViewById(R.id.textBank);
                Global.setSizeTextView(layoutView.textBank);
                // The holder is saved in the tag so the else branch can fetch the cached text
                // views.
                convertView.setTag(layoutView);
            }
            else
                layoutView = (LayoutView) convertView.getTag();


            // A null user clears every cell, so a recycled view does not keep the previous row's
            // values.
            if (row[position] != null) {
                layoutView.textUser.setText(row[position].name);
                layoutView.textBoxPOS.setText(ArbDbFormat.price(row[position].boxPOS));
                layoutView.textBondPOS.setText(ArbDbFormat.price(row[position].bondPOS));
                layoutView.textBankPOS.setText(ArbDbFormat.price(row[position].bankPOS));
                layoutView.textFuturesPOS.setText(ArbDbFormat.price(row[position].futuresPOS));
                layoutView.textPaymentPOS.setText(ArbDbFormat.price(row[position].paymentPOS));
                layoutView.textBox.setText(ArbDbFormat.price(row[position].box));
                layoutView.textBank.setText(ArbDbFormat.price(row[position].bank));
            }
            else {
                layoutView.textUser.setText("");
                layoutView.textBoxPOS.setText("");
                layoutView.textBondPOS.setText("");
                layoutView.textBankPOS.setText("");
                layoutView.textFuturesPOS.setText("");
                layoutView.textPaymentPOS.setText("");
                layoutView.textBox.setText("");
                layoutView.textBank.setText("");
            }

            // Every branch sets a colour because recycled views keep their old background. The
            // selected row wins, even positions are white, and odd positions get rowColor.
            if (selectRow == position)
                layoutView.setBackgroundColor(selectColor);
            else if (position % 2 == 0)
                layoutView.setBackgroundColor(Color.WHITE);
            else
                layoutView.setBackgroundColor(rowColor);

            // Reset on every call so all cells use the same text colour.
            layoutView.setTextColor(Color.BLACK);
        } catch (Exception ex) {
            Global.addError("324", ex);
        }
        return convertView;
    }

    /**
     * The row array is fixed in the constructor, so only changes to the user objects already in it
     * become visible.
     */
    public void refresh() {
        try {
            notifyDataSetChanged();
        } catch (Exception ex) {
            Global.addError("325", ex);
        }
    }
}
