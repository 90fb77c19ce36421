/*
 * Shows a flat array of tree nodes as an indented, selectable ListView. Each node's level decides
 * which of ten icon slots is shown and how many blank slots push it to the right. The constructor
 * copies the nodes into row, loads the three icons and attaches a click listener to the list.
 * getView then draws rows from row, and selectRow marks the highlighted one. Clicks, setSelect and
 * setSearch all write selectRow, and refresh makes the list redraw so the highlight follows. A
 * second tap on the row that is already highlighted hands that node to the OnSetRow callback.
 */
package com.dalvevex.arbdatabase;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * Data here is positional: getItem and getItemId both return the position, so callers read nodes
 * through the public row array.
 */
public class ArbDbTreeAdapter extends BaseAdapter {

    // -----------------------------------------------------------------------------------------
    private ArbDbStyleActivity act;
    private ListView list;
    /**
     * Holds the nodes by list position. A slot stays null when the matching input node was null,
     * and getView then skips the text and indent for that row.
     */
    public TTreeNode[] row;
    /**
     * Number of rows reported to the list. It stays 0 when the constructor got a null array, so
     * getView is never asked for a row.
     */
    private int rowCount = 0;

    // -----------------------------------------------------------------------------------------
    // Bitmap
    private Bitmap bmpFolder, bmpParent, bmpDoc;

    // -----------------------------------------------------------------------------------------
    public int selectRow = -1;
    /**
     * Background of the highlighted row. It stays -1 when no nodes were given, and then no row is
     * drawn with it.
     */
    private int selectColor = -1;

    // -----------------------------------------------------------------------------------------
    public ArbDbTreeAdapter(ArbDbStyleActivity act, TTreeNode[] node, ListView list) {
        try {
            this.act = act;
            this.list = list;

            // With a null array the adapter keeps zero rows and returns before loading icons or
            // setting the click listener, so taps on the list do nothing here.
            if (node == null) return;

            // The three icons are decoded once here and shared by every row view, instead of being
            // decoded in each getView call.
            bmpFolder = BitmapFactory.decodeResource(this.act.getResources(), R.drawable.arb_db_folder);
            bmpParent = BitmapFactory.decodeResource(this.act.getResources(), R.drawable.arb_db_parent);
            bmpDoc = BitmapFactory.decodeResource(this.act.getResources(), R.drawable.arb_db_doc);

            selectColor = 0xFF3399FF;

            rowCount = node.length;
            row = new TTreeNode[rowCount];

            // Report the first empty node .........................
            for (int i = 0; i < node.length; i++) {
                if (node[i] == null) {
                    ArbDbGlobal.addMes("n: " + Integer.toString(i));
                    break;
                }
            }
            //-------------------------------

            for (int i = 0; i < node.length; i++) {
                if (node[i] == null) continue;

                row[i] = new TTreeNode();
                row[i] = node[i];
            }

            // Event .......................
            this.list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // This check runs before selectRow is updated, so it compares the tap with the
                    // previous selection.
                    if (selectRow == position)
                        setCurrentRow(row[position]);

                    selectRow = position;
                    refresh();
                }
            });
        } catch (Exception ex) {
            // Any exception during setup is logged under this code, and the adapter keeps
            // whichever fields were already set.
            ArbDbGlobal.addError("0176", ex);
        }
    }

    // -----------------------------------------------------------------------------------------
    public static class TTreeNode {
        public int id = -1;
        public String guid = "";
        public String code = "";
        public String name = "";
        public int level = 0;
        public boolean isParent = false;

        // ---------------------------------
        public int x = 0;
        public int y = 0;

        public Rect rect, ico;
    }

    // -----------------------------------------------------------------------------------------
    public void setSelect(String gUID) {
        try {
            for (int i = 0; i < rowCount; i++) {
                if (this.row[i].guid.equals(gUID)) {
                    selectRow = i;
                    break;
                }
            }
        } catch (Exception ex) {
            ArbDbGlobal.addError("0177", ex);
        }
    }

    // -----------------------------------------------------------------------------------------
    public boolean setSearch(String valSearh) {
        try {
            // Code
            for (int i = 0; i < rowCount; i++) {
                if (row[i].code.equals(valSearh)) {
                    selectRow = i;
                    refresh();
                    list.setSelection(i);
                    return true;
                }
            }

            // Code
            for (int i = 0; i < rowCount; i++) {
                // An empty search text matches by this pass at row 0 at the latest, because every
                // string contains the empty string.
                if (row[i].code.indexOf(valSearh) >= 0) {
                    selectRow = i;
                    refresh();
                    list.setSelection(i);
                    return true;
                }
            }

            // قسمتی از نام
            for (int i = 0; i < rowCount; i++) {
                if (row[i].name.indexOf(valSearh) >= 0) {
                    selectRow = i;
                    refresh();
                    list.setSelection(i);
                    return true;
                }
            }

            // قسمتی از نام بدون توجه به حروف بزرگ و کوچک
            for (int i = 0; i < rowCount; i++) {
                // Both sides are upper-cased with the default locale, so "abc" finds "ABC".
                if (row[i].name.toUpperCase().indexOf(valSearh.toUpperCase()) >= 0) {
                    selectRow = i;
                    refresh();
                    list.setSelection(i);
                    return true;
                }
            }

            // No pass matched, so the previous highlight is cleared and false is returned.
            selectRow = -1;
            refresh();

            return false;
        } catch (Exception ex) {
            // On an exception, such as a null row slot, the error is logged and false is returned
            // with selectRow left as it was.
            ArbDbGlobal.addError("0215", ex);
        }

        return false;
    }

    // -----------------------------------------------------------------------------------------
    public int getCountRow() {
        return rowCount;
    }

    // -----------------------------------------------------------------------------------------
    public double getTotalRows() {
        // Same count as getCountRow, returned as a double.
        return rowCount;
    }

    // -----------------------------------------------------------------------------------------
    @Override
    public int getCount() {
        return rowCount;
    }

    // -----------------------------------------------------------------------------------------
    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the node; the node is looked up in row.
        return position;
    }

    // -----------------------------------------------------------------------------------------
    @Override
    public long getItemId(int position) {
        return position;
    }

    // -----------------------------------------------------------------------------------------
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Uses the view-holder pattern. A recycled convertView carries its LayoutView in its tag,
        // so the child lookups below run only when a new row view is inflated.
        LayoutView layoutView;
        LayoutInflater inflater;

        try {
            inflater = act.getLayoutInflater();

            // ---------------------------------
            if (convertView != null)
                layoutView = (LayoutView) convertView.getTag();
            else {
                layoutView = new LayoutView();
                convertView = inflater.inflate(R.layout.arb_db_box_tree, null);

                // Text
                layoutView.textName = convertView.findViewById(R.id.textName);
                // The text keeps the gravity from the layout file unless right-side language
                // layout is off; then it is forced to left and vertically centered.
                if (!ArbDbSetting.isUseRightAutoLang)
                    layoutView.textName.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                ArbDbGlobal.setSizeTextView(act, layoutView.textName);

                // Layout
                layoutView.layout00 = convertView.findViewById(R.id.layout00);
                layoutView.layout01 = convertView.findViewById(R.id.layout01);
                layoutView.layout02 = convertView.findViewById(R.id.layout02);
                layoutView.layout03 = convertView.findViewById(R.id.layout03);
                layoutView.layout04 = convertView.findViewById(R.id.layout04);
                layoutView.layout05 = convertView.findViewById(R.id.layout05);
                layoutView.layout06 = convertView.findViewById(R.id.layout06);
                layoutView.layout07 = convertView.findViewById(R.id.layout07);
                layoutView.layout08 = convertView.findViewById(R.id.layout08);
                layoutView.layout09 = convertView.findViewById(R.id.layout09);

                // Image
                layoutView.image00 = convertView.findViewById(R.id.image00);
                layoutView.image01 = convertView.findViewById(R.id.image01);
                layoutView.image02 = convertView.findViewById(R.id.image02);
                layoutView.image03 = convertView.findViewById(R.id.image03);
                layoutView.image04 = convertView.findViewById(R.id.image04);
                layoutView.image05 = convertView.findViewById(R.id.image05);
                layoutView.image06 = convertView.findViewById(R.id.image06);
                layoutView.image07 = convertView.findViewById(R.id.image07);
                layoutView.image08 = convertView.findViewById(R.id.image08);
                layoutView.image09 = convertView.findViewById(R.id.image09);

                // Storing the holder in the tag is what lets the recycled branch above cast getTag
                // back to LayoutView.
                convertView.setTag(layoutView);
            }

            // -----------------------------
            if (row[position] != null) {
                // With isShowCode on, a row reads as code, a dash and the name, for example "12-
                // Cash".
                if (ArbDbSetting.isShowCode)
                    layoutView.textName.setText(this.row[position].code + "- " + this.row[position].name);
                else
                    layoutView.textName.setText(this.row[position].name);

                // Indent the row by its tree level
                if (row[position].level == 0) {
                    // Level 0 always uses the folder icon whatever isParent says, shown in slot 0
                    // with every deeper slot GONE.
                    layoutView.image00.setImageBitmap(bmpFolder);
                    layoutView.layout00.setVisibility(View.VISIBLE);
                    layoutView.layout01.setVisibility(View.GONE);
                    layoutView.layout02.setVisibility(View.GONE);
                    layoutView.layout03.setVisibility(View.GONE);
                    layoutView.layout04.setVisibility(View.GONE);
                    layoutView.layout05.setVisibility(View.GONE);
                    layoutView.layout06.setVisibility(View.GONE);
                    layoutView.layout07.setVisibility(View.GONE);
                    layoutView.layout08.setVisibility(View.GONE);
                    layoutView.layout09.setVisibility(View.GONE);
                }
                else if (row[position].level == 1) {
                    // For levels 1 and up, isParent picks the parent icon; otherwise the document
                    // icon is used.
                    if (row[position].isParent)
                        layoutView.image01.setImageBitmap(bmpParent);
                    else
                        layoutView.image01.setImageBitmap(bmpDoc);

                    // For level k, slot k shows the icon. Slots 0 to k-1 are INVISIBLE, so they
                    // keep their width and act as indentation, and slots above k are GONE, so they
                    // take no space. Example: level 3 leaves three blank slot widths before its
                    // icon. Every slot's visibility is set each time because the view may be
                    // recycled from a row at another level.
                    layoutView.layout00.setVisibility(View.INVISIBLE);
                    layoutView.layout01.setVisibility(View.VISIBLE);
                    layoutView.layout02.setVisibility(View.GONE);
                    layoutView.layout03.setVisibility(View.GONE);
                    layoutView.layout04.setVisibility(View.GONE);
                    layoutView.layout05.setVisibility(View.GONE);
                    layoutView.layout06.setVisibility(View.GONE);
                    layoutView.layout07.setVisibility(View.GONE);
                    layoutView.layout08.setVisibility(View.GONE);
                    layoutView.layout09.setVisibility(View.GONE);
                }
                else if (row[position].level == 2) {
                    if (row[position].isParent)
                        layoutView.image02.setImageBitmap(bmpParent);
                    else
                        layoutView.image02.setImageBitmap(bmpDoc);
                    layoutView.image00.setImageBitmap(bmpFolder);

                    layoutView.layout00.setVisibility(View.INVISIBLE);
                    layoutView.layout01.setVisibility(View.INVISIBLE);
                    layoutView.layout02.setVisibility(View.VISIBLE);
                    layoutView.layout03.setVisibility(View.GONE);
                    layoutView.layout04.setVisibility(View.GONE);
                    layoutView.layout05.setVisibility(View.GONE);
                    layoutView.layout06.setVisibility(View.GONE);
                    layoutView.layout07.setVisibility(View.GONE);
                    layoutView.layout08.setVisibility(View.GONE);
                    layoutView.layout09.setVisibility(View.GONE);
                }
                else if (row[position].level == 3) {
                    if (row[position].isParent)
                        layoutView.image03.setImageBitmap(bmpParent);
                    else
                        layoutView.image03.setImageBitmap(bmpDoc);

                    layoutView.layout00.setVisibility(View.INVISIBLE);
                    layoutView.layout01.setVisibility(View.INVISIBLE);
                    layoutView.layout02.setVisibility(View.INVISIBLE);
                    layoutView.layout03.setVisibility(View.VISIBLE);
                    layoutView.layout04.setVisibility(View.GONE);
                    layoutView.layout05.setVisibility(View.GONE);
                    layoutView.layout06.setVisibility(View.GONE);
                    layoutView.layout07.setVisibility(View.GONE);
                    layoutView.layout08.setVisibility(View.GONE);
                    layoutView.layout09.setVisibility(View.GONE);
                }
                else if (row[position].level == 4) {
                    if (row[position].isParent)
                        layoutView.image04.setImageBitmap(bmpParent);
                    else
                        layoutView.image04.setImageBitmap(bmpDoc);

                    layoutView.layout00.setVisibility(View.INVISIBLE);
                    layoutView.layout01.setVisibility(View.INVISIBLE);
                    layoutView.layout02.setVisibility(View.INVISIBLE);
                    layoutView.layout03.setVisibility(View.INVISIBLE);
                    layoutView.layout04.setVisibility(View.VISIBLE);
                    layoutView.layout05.setVisibility(View.GONE);
                    layoutView.layout06.setVisibility(View.GONE);
                    layoutView.layout07.setVisibility(View.GONE);
                    layoutView.layout08.setVisibility(View.GONE);
                    layoutView.layout09.setVisibility(View.GONE);
                }
                else if (row[position].level == 5) {
                    if (row[position].isParent)
                        layoutView.image05.setImageBitmap(bmpParent);
                    else
                        layoutView.image05.setImageBitmap(bmpDoc);

                    layoutView.layout00.setVisibility(View.INVISIBLE);
                    layoutView.layout01.setVisibility(View.INVISIBLE);
                    layoutView.layout02.setVisibility(View.INVISIBLE);
                    layoutView.layout03.setVisibility(View.INVISIBLE);
                    layoutView.layout04.setVisibility(View.INVISIBLE);
                    layoutView.layout05.setVisibility(View.VISIBLE);
                    layoutView.layout06.setVisibility(View.GONE);
                    layoutView.layout07.setVisibility(View.GONE);
                    layoutView.layout08.setVisibility(View.GONE);
                    layoutView.layout09.setVisibility(View.GONE);
                }
                else if (row[position].level == 6) {
                    if (row[position].isParent)
                        layoutView.image06.setImageBitmap(bmpParent);
                    else
                        layoutView.image06.setImageBitmap(bmpDoc);

                    layoutView.layout00.setVisibility(View.INVISIBLE);
                    layoutView.layout01.setVisibility(View.INVISIBLE);
                    layoutView.layout02.setVisibility(View.INVISIBLE);
                    layoutView.layout03.setVisibility(View.INVISIBLE);
                    layoutView.layout04.setVisibility(View.INVISIBLE);
                    layoutView.layout05.setVisibility(View.INVISIBLE);
                    layoutView.layout06.setVisibility(View.VISIBLE);
                    layoutView.layout07.setVisibility(View.GONE);
                    layoutView.layout08.setVisibility(View.GONE);
                    layoutView.layout09.setVisibility(View.GONE);
                }
                else if (row[position].level == 7) {
                    if (row[position].isParent)
                        layoutView.image07.setImageBitmap(bmpParent);
                    else
                        layoutView.image07.setImageBitmap(bmpDoc);

                    layoutView.layout00.setVisibility(View.INVISIBLE);
                    layoutView.layout01.setVisibility(View.INVISIBLE);
                    layoutView.layout02.setVisibility(View.INVISIBLE);
                    layoutView.layout03.setVisibility(View.INVISIBLE);
                    layoutView.layout04.setVisibility(View.INVISIBLE);
                    layoutView.layout05.setVisibility(View.INVISIBLE);
                    layoutView.layout06.setVisibility(View.INVISIBLE);
                    layoutView.layout07.setVisibility(View.VISIBLE);
                    layoutView.layout08.setVisibility(View.GONE);
                    layoutView.layout09.setVisibility(View.GONE);
                }
                else if (row[position].level == 8) {
                    if (row[position].isParent)
                        layoutView.image08.setImageBitmap(bmpParent);
                    else
                        layoutView.image08.setImageBitmap(bmpDoc);

                    layoutView.layout00.setVisibility(View.INVISIBLE);
                    layoutView.layout01.setVisibility(View.INVISIBLE);
                    layoutView.layout02.setVisibility(View.INVISIBLE);
                    layoutView.layout03.setVisibility(View.INVISIBLE);
                    layoutView.layout04.setVisibility(View.INVISIBLE);
                    layoutView.layout05.setVisibility(View.INVISIBLE);
                    layoutView.layout06.setVisibility(View.INVISIBLE);
                    layoutView.layout07.setVisibility(View.INVISIBLE);
                    layoutView.layout08.setVisibility(View.VISIBLE);
                    layoutView.layout09.setVisibility(View.GONE);
                }
                else if (row[position].level >= 9) {
                    if (row[position].isParent)
                        layoutView.image09.setImageBitmap(bmpParent);
                    else
                        layoutView.image09.setImageBitmap(bmpDoc);

                    layoutView.layout00.setVisibility(View.INVISIBLE);
                    layoutView.layout01.setVisibility(View.INVISIBLE);
                    layoutView.layout02.setVisibility(View.INVISIBLE);
                    layoutView.layout03.setVisibility(View.INVISIBLE);
                    layoutView.layout04.setVisibility(View.INVISIBLE);
                    layoutView.layout05.setVisibility(View.INVISIBLE);
                    layoutView.layout06.setVisibility(View.INVISIBLE);
                    layoutView.layout07.setVisibility(View.INVISIBLE);
                    layoutView.layout08.setVisibility(View.INVISIBLE);
                    layoutView.layout09.setVisibility(View.VISIBLE);
                }
            }

            // -----------------------------
            if (selectRow == position) {
                layoutView.setBackgroundColor(selectColor);
                layoutView.setTextColor(Color.WHITE);
            }
            else {
                layoutView.setBackgroundColor(Color.WHITE);
                layoutView.setTextColor(Color.BLACK);
            }
        } catch (Exception ex) {
            ArbDbGlobal.addError("0179", ex);
        }

        return convertView;
    }

    // -----------------------------------------------------------------------------------------
    private class LayoutView {
        // Text
        TextView textName;

        // Layout
        LinearLayout layout00, layout01, layout02, layout03, layout04;
        LinearLayout layout05, layout06, layout07, layout08, layout09;

        // image
        ImageView image00, image01, image02, image03, image04;
        ImageView image05, image06, image07, image08, image09;

        // -------------------------------------------------------------------------------------
        public void setBackgroundColor(int color) {
            // Highlight colors apply to the text view only, not to the icon slots.
            textName.setBackgroundColor(color);
        }

        public void setTextColor(int color) {
            textName.setTextColor(color);
        }
    }

    // -----------------------------------------------------------------------------------------
    public void refresh() {
        try {
            // notifyDataSetChanged makes the list call getView again for visible rows, which is
            // how a change to selectRow becomes visible.
            super.notifyDataSetChanged();
        } catch (Exception ex) {
            ArbDbGlobal.addError("0180", ex);
        }
    }

    // ---------------------------------------------------------------------------------------------
    public interface OnSetRow {
        /**
         * Receives the node the user confirmed by tapping a row that was already highlighted.
         */
        void onSetRow(TTreeNode row);
    }

    /**
     * Holds a single listener; setOnSetRow replaces any earlier one, and passing null removes it.
     */
    public OnSetRow mOnSetRow;

    public void setOnSetRow(OnSetRow setRow) {
        mOnSetRow = setRow;
    }

    public void setCurrentRow(TTreeNode row) {
        // With no listener registered, the confirming tap does nothing beyond the highlight.
        if (mOnSetRow != null) {
            mOnSetRow.onSetRow(row);
        }
    }
}
