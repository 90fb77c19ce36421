/*
 * Subclasses fill row and rowCount and call setStartSetting to refresh the view. A tap or long
 * press then calls setCurrentRow or setCurrentLongRow, which forward the row to whichever listener
 * was set. Each slot holds one listener, and setting another replaces it.
 */
package com.dalvevex.arbdatabase;

import android.app.Dialog;
import android.widget.BaseAdapter;

/**
 * Base of the search list and box grid adapters: holds the rows read by the subclass and hands a
 * picked row to the listener that the caller set.
 */
public abstract class ArbDbAdapter extends BaseAdapter {
    public ArbDbClass.ArRow[] row;
    public int rowCount = 0;
    // Dialog that shows the list; null when the list is on an activity.
    public Dialog dlg;

    private OnSetRow mOnSetRow;
    private OnSetLongRow mOnSetLongRow;

    public interface OnSetRow {
        void onSetRow(ArbDbClass.ArRow row);
    }

    public interface OnSetLongRow {
        void onSetLongRow(ArbDbClass.ArRow row);
    }

    public void setOnSetRow(OnSetRow onSetRow) {
        mOnSetRow = onSetRow;
    }

    public void setOnSetLongRow(OnSetLongRow onSetLongRow) {
        mOnSetLongRow = onSetLongRow;
    }

    // Called by the subclass once its rows are read.
    public void setStartSetting() {
        notifyDataSetChanged();
    }

    /**
     * Does nothing without a listener or with a null row, so an empty position never reaches the
     * caller.
     */
    public void setCurrentRow(ArbDbClass.ArRow currentRow) {
        if (mOnSetRow != null && currentRow != null)
            mOnSetRow.onSetRow(currentRow);
    }

    public void setCurrentLongRow(ArbDbClass.ArRow currentRow) {
        if (mOnSetLongRow != null && currentRow != null)
            mOnSetLongRow.onSetLongRow(currentRow);
    }
}
