/*
 * Runs a SQL query once in the constructor, turns each record into an ArbDbClass.ArRow in the
 * inherited row array, and shows those rows as a grid in which each list line carries columnCount
 * boxes. Aliases found in the SQL text decide which extra fields are read and shown: hold, notes,
 * price, date, time and color. getView inflates a line layout once, fills one BoxAds per column
 * through getBoxAds and caches them in a RowAds tag; setBoxInfo then binds a row, or an empty
 * padding cell, to each box. Clicks carry the row index in the box's tag and go through setBox or
 * setBoxLong, which set indexSelect, call the clickCell hooks and redraw.
 */
package com.dalvevex.arbdatabase;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbsqlserver.ArbDbSQL;
import com.dalvevex.arbstandard.ArbImage;

public class ArbDbBoxAdapter extends ArbDbAdapter {
  /**
   * When true, the constructor reads the Code column, and a row with a non-empty code is shown as
   * "code- name".
   */
  private boolean isShowCode = true;
  private boolean isShowNotes = false;
  private boolean isShowPrice = false;
  private boolean isShowDate = false;
  private boolean isShowTime = false;
  /**
   * Set in the constructor when a custom row layout is used; images then go to the ImageView
   * background instead of its image source.
   */
  private boolean isTouch = false;

  public ArbDbStyleActivity act;
  private ArbDbSQL con;
  public int colorDefault = 0xffeeeeee;
  /**
   * Index into row of the highlighted box; the constructor resets it to -1, so no box starts
   * selected.
   */
  public int indexSelect = 0;
  public boolean isSelectRow = true;
  /**
   * Boxes per list line; getView fills at most ten, and the constructor raises values of 0 or less
   * to 1.
   */
  public int columnCount = 4;
  /**
   * Number of real records loaded, not counting the null padding cells.
   */
  public int rowCountFull = 0;
  public int selectColor = 0;
  /**
   * Fallback drawable for a row with no bitmap; 0 hides the image view instead.
   */
  public int imageID = 0;

  /**
   * rowID is the layout of one box, and boxID is the layout of a whole line holding the box slots.
   */
  public int rowID = R.layout.arb_db_row;
  public int boxID = R.layout.arb_box_db;

  /**
   * When true, the row's bitmap becomes the box background rather than going into the ImageView.
   */
  public boolean isBackground = false;

  // Initialize
  public void startSetting() {
  }

  /**
   * View holder cached in the tag of a line view, one BoxAds per column.
   */
  private class RowAds {
    BoxAds ads1;
    BoxAds ads10;
    BoxAds ads2;
    BoxAds ads3;
    BoxAds ads4;
    BoxAds ads5;
    BoxAds ads6;
    BoxAds ads7;
    BoxAds ads8;
    BoxAds ads9;
  }

  public ArbDbSQL getConnection() {
    return con;
  }

  // Event On Click
  public void clickCell(String _guid) {

  }

  /**
   * Hook called by setBoxLong with the pressed row's guid; it does nothing here.
   */
  public void clickLongCell(String _guid) {

  }

  // return
  @Override
  public int getCount() {
    // Counts list lines, not records: after the constructor, rowCount is the record count divided
    // by columnCount, rounded up.
    return rowCount;
  }

  @Override
  public Object getItem(int index) {
    // Returns the position itself; getView reads box data straight from row.
    return index;
  }

  @Override
  public long getItemId(int index) {
    return index;
  }

  /**
   * Views of one box; getView sets linearBorder and linearIn from the line layout, and getBoxAds
   * sets the rest.
   */
  public class BoxAds {
    public LinearLayout linearLayout;
    public LinearLayout linearBorder;
    public LinearLayout linearIn;

    public TextView textName;
    public TextView textHold;
    public TextView textNotes;
    public ImageView imageView;
  }

  // Constructor
  public ArbDbBoxAdapter(ArbDbStyleActivity _activity, Dialog _dialog, ArbDbSQL _con, String _sql, boolean _isCode,
      String _guidImageFolder, String _typeDate, int _rowID) {

    // Runs before any field is read, so an override can change columnCount, rowID, boxID and
    // similar defaults.
    startSetting();

    if (_rowID != -1) {
      rowID = _rowID;
    }

    // The default layout counts as non-touch; any row layout passed in switches image handling to
    // backgrounds.
    isTouch = rowID != R.layout.arb_db_row;

    // An alias counts as present when it appears in the SQL text past position 0; each flag later
    // decides both which cursor columns are read and which views are shown.
    boolean isHold = (_sql.indexOf("as Hold") > 0);
    isShowNotes = (_sql.indexOf("as Notes") > 0);
    isShowPrice = (_sql.indexOf("as Price") > 0);
    isShowDate = (_sql.indexOf("as Date") > 0);
    isShowTime = (_sql.indexOf("as Time") > 0);

    boolean isColor = (_sql.indexOf("as Color") > 0);

    if (columnCount <= 0) {
      columnCount = 1;
    }
    // Start Variable
    act = _activity;
    dlg = _dialog;
    con = _con;
    isShowCode = _isCode;

    // load rows
    int r;
    try {
      selectColor = ArbDbGlobal.getRowSelectColor();
      indexSelect = -1;
      String guid;
      int number;
      String code;
      String name;

      ArbDbCursor cur = null;

      try {
        cur = getConnection().rawQuery(_sql);
        // Over-allocates by columnCount so the padding cells added after the loop fit: 10 records
        // with 4 columns give an array of 14, of which 12 are used.
        rowCount = cur.getCountRow() + columnCount;

        row = new ArbDbClass.ArRow[rowCount];

        int c = -1;
        r = -1;
        cur.moveToFirst();
        while (!cur.isAfterLast()) {
          guid = cur.getGuid("GUID");
          number = cur.getInt("Number");
          code = isShowCode == true ? cur.getStr("Code") : "";
          name = cur.getStr("Name");
          // Turns the two literal characters "/n" stored in the name into a real line break.
          name = name.replace("/n", "\n");

          // Color
          if (isColor == true) {
            // 0 is the column's default, a row with no colour of its own: it stays white below
            c = cur.getInt("Color") == 0 ? -1 : ArbDbGlobal.getColorHex(cur.getInt("Color"));

          }
          // Date
          if (_typeDate.equals("Date")) {
            // When the type is "Date", the name column itself is formatted as a date.
            name = ArbDbFormat.date(name);
          }

          r = r + 1;
          row[r] = new ArbDbClass.ArRow();
          row[r].setRow(number, code, name, guid);

          if (isHold == true) {
            row[r].hold = cur.getStr("Hold");
          }

          if (isShowNotes == true) {
            row[r].notes = cur.getStr("Notes");
          }

          if (isShowPrice == true) {
            row[r].price = ArbDbFormat.price(cur.getDouble("Price"));
          }

          if (isShowDate == true) {
            row[r].date = ArbDbFormat.date(cur.getDateTime("Date"));
          }

          if (isShowTime == true) {
            row[r].time = ArbDbFormat.time(cur.getDateTime("Time"));
          }

          // load image from guid
          if (this.isLoadImage() == true && ArbDbSetting.isShowImagePOS) {
            // Runs only when a subclass makes isLoadImage return true and POS images are enabled;
            // the bitmap is looked up by the row's guid in the given folder.
            row[r].bmp = ArbImage.loadImage(ArbDbGlobal.activity, _guidImageFolder, row[r].guid, true);
          }

          // c keeps its value from record to record and stays -1 when there is no Color alias, so
          // those rows are white.
          if (c == -1) {
            row[r].color = 0xffffffff;
          } else {
            row[r].color = c;
          }

          // Full Data
          rowCountFull = r + 1;

          cur.moveToNext();
        }
      } finally {
        if (cur != null) {
          cur.close();
        }
      }

    } catch (Exception ex) {
      // On any failure the query is logged, and the adapter ends up empty with rowCount 0;
      // setStartSetting is then skipped.
      ArbDbGlobal.addError("0034", ex);
      ArbDbGlobal.addMes(_sql);
      rowCount = 0;
      return;
    }

    // Add null group in cell
    try {
      int pp;

      // Rounds the record count up to whole lines: 10 records with 4 columns give 10/4 = 2, and
      // 2*4 = 8 < 10, so 3 lines; cells 10 and 11 are then set to null, so setBoxInfo draws them
      // as empty boxes.
      pp = r + 1;
      rowCount = pp / columnCount;

      if (rowCount * columnCount < pp) {
        rowCount = rowCount + 1;
      }

      pp = rowCount * columnCount;
      int n = r + 1;
      for (int ii = n; ii < pp; ii++) {
        row[ii] = null;
      }
    } catch (Exception ex) {
      ArbDbGlobal.addError("0027", ex);
    }

    setStartSetting();

    // With no records, r stays -1 and pp is 0, so rowCount is already 0 here.
    if (rowCount < 1) {
      rowCount = 0;
    }
  }

  public BoxAds getBoxAds() {
    try {
      BoxAds boxAds = new BoxAds();
      LayoutInflater layoutInflater;

      // Uses the dialog's inflater when the adapter was built for a dialog, otherwise the
      // activity's.
      if (dlg != null) {
        layoutInflater = dlg.getLayoutInflater();
      } else {
        layoutInflater = act.getLayoutInflater();
      }

      // Inflates a fresh box on each call; getView later adds its linearLayout into the line's
      // linearIn slot.
      View itemView = layoutInflater.inflate(rowID, null);

      // inflate
      boxAds.linearLayout = (LinearLayout) itemView.findViewById(R.id.linearLayout);
      boxAds.textName = (TextView) itemView.findViewById(R.id.textName);
      boxAds.textHold = (TextView) itemView.findViewById(R.id.textHold);
      boxAds.textNotes = (TextView) itemView.findViewById(R.id.textNotes);

      ArbDbGlobal.setSizeTextView(act, boxAds.textName);
      ArbDbGlobal.setSizeTextView(act, boxAds.textHold);
      ArbDbGlobal.setSizeTextView(act, boxAds.textNotes);

      // Notes or Price
      if (this.isShowNotes == true || this.isShowPrice == true)
        boxAds.textHold.setVisibility(ImageView.VISIBLE);

      // showDate
      if (this.isShowDate == true || this.isShowTime == true)
        boxAds.textNotes.setVisibility(ImageView.VISIBLE);

      // Image
      boxAds.imageView = (ImageView) itemView.findViewById(R.id.imageView);

      return boxAds;
    } catch (Exception ex) {
      ArbDbGlobal.addError("0107", ex);
      return null;
    }
  }

  public StateListDrawable makeSelector(int color) {
    StateListDrawable res = new StateListDrawable();
    // The pressed state is added first because a StateListDrawable uses the first matching entry,
    // and the empty state set matches every state.
    res.addState(new int[] { android.R.attr.state_pressed }, new ColorDrawable(selectColor));
    res.addState(new int[] {}, new ColorDrawable(color));
    return res;
  }

  /**
   * Binds one cell: a real row fills in text, image and colours, while a null padding cell is
   * blanked to colorDefault with tag -1, so a click on it reaches setBox with -1 and is ignored.
   */
  public void setBoxInfo(BoxAds boxAds, ArbDbClass.ArRow _row, int _index) {
    try {
      if (_row != null) {
        if (_row.code.equals("") == false && isShowCode == true) {
          boxAds.textName.setText(_row.code + "- " + _row.name);
        } else {
          boxAds.textName.setText(_row.name);
        }

        // 2. Hold
        if (isShowNotes == true)
          boxAds.textHold.setText(_row.notes);

        // Notes and price share textHold, and date and time share textNotes; when both of a pair
        // are shown, the later one, price or time, is the text that remains.
        if (isShowPrice == true)
          boxAds.textHold.setText(_row.price);

        // 3. Notes
        if (isShowDate == true)
          boxAds.textNotes.setText(_row.date);

        if (isShowTime == true)
          boxAds.textNotes.setText(_row.time);

        // The row index in the tag is how box_click and box_long_click find the row.
        boxAds.linearBorder.setTag(_index);
        // Click
        boxAds.linearBorder.setOnClickListener(new box_click());
        boxAds.linearBorder.setOnLongClickListener(new box_long_click());

        // Base background; with isBackground it stays unless the row has a bitmap, otherwise the
        // selection colour or selector below replaces it.
        boxAds.linearLayout.setBackgroundResource(R.drawable.arb_db_but_more);

        // Image
        if (isBackground) {
          // background
          if (ArbDbSetting.isShowImagePOS) {
            if (_row.bmp != null) {
              BitmapDrawable draw = new BitmapDrawable(_row.bmp);
              boxAds.linearLayout.setBackgroundDrawable(draw);
            }
          }
        } else {
          // image
          if (ArbDbSetting.isShowImagePOS) {
            boxAds.imageView.setVisibility(ImageView.VISIBLE);
            // Custom row layouts (isTouch) get the picture as the ImageView background, while the
            // default layout sets it as the image source.
            if (isTouch) {
              if (_row.bmp != null) {
                BitmapDrawable draw = new BitmapDrawable(ArbDbGlobal.activity.getResources(), _row.bmp);
                boxAds.imageView.setBackgroundDrawable(draw);
              } else {
                if (imageID != 0)
                  boxAds.imageView.setBackgroundResource(imageID);
                else
                  boxAds.imageView.setVisibility(ImageView.GONE);
              }
            } else {
              if (_row.bmp != null)
                boxAds.imageView.setImageBitmap(_row.bmp);
              else {
                if (imageID != 0) {
                  boxAds.imageView.setImageResource(imageID);
                } else {
                  boxAds.imageView.setVisibility(ImageView.GONE);
                }
              }
            }
          } else {
            boxAds.imageView.setVisibility(ImageView.GONE);
          }

          // Only this branch, the one without isBackground, applies the selection highlight and
          // text colours; the selected box gets a flat selectColor, and the others get a selector
          // that shows selectColor while pressed.
          if (indexSelect == _index && isSelectRow) {
            boxAds.linearLayout.setBackgroundColor(selectColor);
            boxAds.linearIn.setBackgroundColor(selectColor);
            boxAds.textName.setBackgroundColor(selectColor);
          } else {
            boxAds.linearLayout.setBackgroundDrawable(makeSelector(_row.color));
            boxAds.linearIn.setBackgroundDrawable(makeSelector(_row.color));
            boxAds.textName.setBackgroundDrawable(makeSelector(_row.color));
          }
          boxAds.linearBorder.setBackgroundResource(R.drawable.arb_db_border_box);
          // the name and price in black or white, whichever reads on the row's colour
          int textColor = Color.luminance(indexSelect == _index && isSelectRow ? selectColor : _row.color) < 0.5f ? Color.WHITE : Color.BLACK;
          boxAds.textName.setTextColor(textColor);
          boxAds.textHold.setTextColor(textColor);
          boxAds.textNotes.setTextColor(textColor);
        }

      } else {
        // Empty padding cell: clears leftover text from a recycled view and paints everything
        // colorDefault.
        boxAds.textName.setText("");
        boxAds.textHold.setText("");
        boxAds.textNotes.setText("");

        boxAds.textName.setBackgroundColor(colorDefault);
        boxAds.textHold.setBackgroundColor(colorDefault);
        boxAds.textNotes.setBackgroundColor(colorDefault);

        if (ArbDbSetting.isShowImagePOS) {
          // An empty cell shows the clear drawable only when a fallback image is set; otherwise
          // its image view is hidden.
          if (imageID != 0) {
            if (isTouch) {
              boxAds.imageView.setBackgroundResource(R.drawable.arb_db_row_clear);
            } else {
              boxAds.imageView.setImageResource(R.drawable.arb_db_row_clear);
            }
          } else {
            boxAds.imageView.setVisibility(ImageView.GONE);
          }
        } else {
          boxAds.imageView.setVisibility(ImageView.GONE);
        }

        // Tag -1 makes setBox and setBoxLong return at their range check.
        boxAds.linearBorder.setTag(-1);
        // Click
        boxAds.linearBorder.setOnClickListener(new box_click());
        boxAds.linearBorder.setOnLongClickListener(new box_long_click());

        boxAds.linearLayout.setBackgroundColor(colorDefault);
        boxAds.linearBorder.setBackgroundColor(colorDefault);
        boxAds.linearIn.setBackgroundColor(colorDefault);
      }

    } catch (Exception ex) {
      ArbDbGlobal.addError("0108", ex);
    }

  }

  /**
   * The range check also filters out the -1 tag of padding cells; the order sets the selection,
   * tells the clickCell hook, redraws so the highlight moves, then passes the row on to
   * setCurrentRow.
   */
  public void setBox(int _index) {
    try {
      if (_index < 0 || _index >= row.length) {
        return;
      }

      indexSelect = _index;
      clickCell(row[_index].guid);
      notifyDataSetChanged();
      setCurrentRow(row[_index]);
    } catch (Exception ex) {
      ArbDbGlobal.addError("0109", ex);
    }
  }

  public String getGUID() {
    try {
      // Throws while nothing is selected (indexSelect -1); the catch then logs and returns a fixed
      // GUID string.
      return row[indexSelect].guid;
    } catch (Exception ex) {
      ArbDbGlobal.addError("0109", ex);
      return "00000000-0000-0000-0000-000000000000";
    }
  }


  /**
   * Same flow as setBox, but through the long-click hooks.
   */
  public void setBoxLong(int _index) {
    try {
      if (_index < 0 || _index >= row.length) {
        return;
      }

      indexSelect = _index;
      this.clickLongCell(row[_index].guid);
      notifyDataSetChanged();
      setCurrentLongRow(row[_index]);
    } catch (Exception ex) {
      ArbDbGlobal.addError("0109", ex);
    }
  }

  /**
   * Hook: an override that returns true makes the constructor load one bitmap per record when POS
   * images are enabled.
   */
  public boolean isLoadImage() {
    return false;
  }

  // Function
  public View getView(int _position, View _view, ViewGroup _parent) {
    View view = _view;
    try {
      RowAds rowAds = null;
      LayoutInflater layoutInflater;

      if (dlg != null) {
        layoutInflater = dlg.getLayoutInflater();
      } else {
        layoutInflater = act.getLayoutInflater();
      }

      // A recycled line view already carries its RowAds in the tag, so boxes are inflated only
      // when the list supplies no view.
      if (view != null) {
        rowAds = (RowAds) view.getTag();
      } else {
        rowAds = new RowAds();

        view = layoutInflater.inflate(boxID, null);

        // Each active column gets its own box, inflated into its slot in the line layout, and that
        // slot is made visible; slots beyond columnCount keep the visibility the line layout gives
        // them.
        rowAds.ads1 = getBoxAds();
        rowAds.ads1.linearBorder = (LinearLayout) view.findViewById(R.id.linearLayout1);
        rowAds.ads1.linearIn = (LinearLayout) view.findViewById(R.id.linearLayoutIn1);
        rowAds.ads1.linearIn.addView(rowAds.ads1.linearLayout);

        if (columnCount >= 2) {
          rowAds.ads2 = getBoxAds();
          rowAds.ads2.linearBorder = (LinearLayout) view.findViewById(R.id.linearLayout2);
          rowAds.ads2.linearIn = (LinearLayout) view.findViewById(R.id.linearLayoutIn2);
          rowAds.ads2.linearIn.addView(rowAds.ads2.linearLayout);
          view.findViewById(R.id.linearLayout2).setVisibility(LinearLayout.VISIBLE);
        }
        if (columnCount >= 3) {
          rowAds.ads3 = getBoxAds();
          rowAds.ads3.linearBorder = (LinearLayout) view.findViewById(R.id.linearLayout3);
          rowAds.ads3.linearIn = (LinearLayout) view.findViewById(R.id.linearLayoutIn3);
          rowAds.ads3.linearIn.addView(rowAds.ads3.linearLayout);
          view.findViewById(R.id.linearLayout3).setVisibility(LinearLayout.VISIBLE);

        }
        if (columnCount >= 4) {
          rowAds.ads4 = getBoxAds();
          rowAds.ads4.linearBorder = (LinearLayout) view.findViewById(R.id.linearLayout4);
          rowAds.ads4.linearIn = (LinearLayout) view.findViewById(R.id.linearLayoutIn4);
          rowAds.ads4.linearIn.addView(rowAds.ads4.linearLayout);
          view.findViewById(R.id.linearLayout4).setVisibility(LinearLayout.VISIBLE);

        }
        if (columnCount >= 5) {
          rowAds.ads5 = getBoxAds();
          rowAds.ads5.linearBorder = (LinearLayout) view.findViewById(R.id.linearLayout5);
          rowAds.ads5.linearIn = (LinearLayout) view.findViewById(R.id.linearLayoutIn5);
          rowAds.ads5.linearIn.addView(rowAds.ads5.linearLayout);
          view.findViewById(R.id.linearLayout5).setVisibility(LinearLayout.VISIBLE);
        }
        if (columnCount >= 6) {
          rowAds.ads6 = getBoxAds();
          rowAds.ads6.linearBorder = (LinearLayout) view.findViewById(R.id.linearLayout6);
          rowAds.ads6.linearIn = (LinearLayout) view.findViewById(R.id.linearLayoutIn6);
          rowAds.ads6.linearIn.addView(rowAds.ads6.linearLayout);
          view.findViewById(R.id.linearLayout6).setVisibility(LinearLayout.VISIBLE);

        }
        if (columnCount >= 7) {
          rowAds.ads7 = getBoxAds();
          rowAds.ads7.linearBorder = (LinearLayout) view.findViewById(R.id.linearLayout7);
          rowAds.ads7.linearIn = (LinearLayout) view.findViewById(R.id.linearLayoutIn7);
          rowAds.ads7.linearIn.addView(rowAds.ads7.linearLayout);
          view.findViewById(R.id.linearLayout7).setVisibility(LinearLayout.VISIBLE);

        }
        if (columnCount >= 8) {
          rowAds.ads8 = getBoxAds();
          rowAds.ads8.linearBorder = (LinearLayout) view.findViewById(R.id.linearLayout8);
          rowAds.ads8.linearIn = (LinearLayout) view.findViewById(R.id.linearLayoutIn8);
          rowAds.ads8.linearIn.addView(rowAds.ads8.linearLayout);
          view.findViewById(R.id.linearLayout8).setVisibility(LinearLayout.VISIBLE);

        }
        if (columnCount >= 9) {
          rowAds.ads9 = getBoxAds();
          rowAds.ads9.linearBorder = (LinearLayout) view.findViewById(R.id.linearLayout9);
          rowAds.ads9.linearIn = (LinearLayout) view.findViewById(R.id.linearLayoutIn9);
          rowAds.ads9.linearIn.addView(rowAds.ads9.linearLayout);
          view.findViewById(R.id.linearLayout9).setVisibility(LinearLayout.VISIBLE);

        }
        if (columnCount >= 10) {
          rowAds.ads10 = getBoxAds();
          rowAds.ads10.linearBorder = (LinearLayout) view.findViewById(R.id.linearLayout10);
          rowAds.ads10.linearIn = (LinearLayout) view.findViewById(R.id.linearLayoutIn10);
          rowAds.ads10.linearIn.addView(rowAds.ads10.linearLayout);
          view.findViewById(R.id.linearLayout10).setVisibility(LinearLayout.VISIBLE);
        }

        view.setTag(rowAds);
      }

      // Line position p shows cells from p*columnCount on: with 4 columns, position 2 shows row[8]
      // to row[11]; the constructor's padding makes these indices exist.
      int start = _position * columnCount;

      setBoxInfo(rowAds.ads1, row[start], start);

      if (columnCount >= 2) {
        start = start + 1;
        setBoxInfo(rowAds.ads2, row[start], start);
      }
      if (columnCount >= 3) {
        start = start + 1;
        setBoxInfo(rowAds.ads3, row[start], start);
      }
      if (columnCount >= 4) {
        start = start + 1;
        setBoxInfo(rowAds.ads4, row[start], start);
      }
      if (columnCount >= 5) {
        start = start + 1;
        setBoxInfo(rowAds.ads5, row[start], start);

      }
      if (columnCount >= 6) {
        start = start + 1;
        setBoxInfo(rowAds.ads6, row[start], start);

      }
      if (columnCount >= 7) {
        start = start + 1;
        setBoxInfo(rowAds.ads7, row[start], start);

      }
      if (columnCount >= 8) {
        start = start + 1;
        setBoxInfo(rowAds.ads8, row[start], start);

      }
      if (columnCount >= 9) {
        start = start + 1;
        setBoxInfo(rowAds.ads9, row[start], start);

      }
      if (columnCount >= 10) {
        start = start + 1;
        setBoxInfo(rowAds.ads10, row[start], start);
      }
      return view;
    } catch (Exception ex) {
      ArbDbGlobal.addError("0110", ex);
      // On failure, returns whatever view it holds, which is null if inflating a new line failed.
      return view;
    }
  }

  public class box_click implements View.OnClickListener {

    @Override
    public void onClick(View view) {
      try {
        // The tag holds the Integer set in setBoxInfo, unboxed here.
        int index = (int) view.getTag();
        setBox(index);
      } catch (Exception ex) {
        ArbDbGlobal.addError("0109", ex);
      }
    }
  }

  private class box_long_click implements View.OnLongClickListener {

    @Override
    public boolean onLongClick(View view) {
      try {
        int index = (int) view.getTag();
        setBoxLong(index);
      } catch (Exception ex) {
        ArbDbGlobal.addError("0109", ex);
      }
      // Returning true consumes the long press, so no ordinary click follows.
      return true;
    }
  }
}
