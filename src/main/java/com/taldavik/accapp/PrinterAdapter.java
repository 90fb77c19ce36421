/*
 * ListView adapter for printer connection results. The constructor copies the non-null PrinterBase
 * entries into a compact TListRow array with the server name, connect flag and localized message,
 * and it installs a click listener that records the selected position. getView fills a recycled or
 * newly inflated row through a view holder. It shows a check image for the connect state and
 * colours rows in alternating stripes, with the selected row highlighted.
 */
package com.taldavik.accapp;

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

import com.dalvevex.arbdatabase.ArbDbMainActivity;
import com.dalvevex.arbprintgeneral.ArbPrinterBase;

public class PrinterAdapter extends BaseAdapter {

  /**
   * One displayed row, copied from a PrinterBase entry so the list keeps no reference to the
   * printer objects.
   */
  public static class TListRow {
    public String server = "";
    public boolean isConnect = true;
    public String message = "";
  }

  // Таблица.
  public TListRow[] row;

  // Количество строк.
  private int rowCount = 0;
  // Цвет строки.
  private int rowColor = 0;
  // Выбранная строка.
  private int selectRow = -1;
  // Цвет выбора строки.
  private int selectColor = -1;
  // Главное окно.
  private ArbDbMainActivity act;
  private ListView list;

  public PrinterAdapter(final ArbDbMainActivity activity,
                        ListView list, ArbPrinterBase.PrinterBase[] server) {
    try {
      // A null source returns early with zero rows. It also skips setting act and the click
      // listener, which is harmless because getView is never called for zero rows.
      if (server == null) {
        rowCount = 0;
        return;
      }
      // The first pass only counts, so the array can be sized exactly. The second pass fills it;
      // for [A, null, B], rowCount is 2 and B becomes row 1.
      int count = 0;
      for(int i = 0; i < server.length; i++) {
        if (server[i] != null) {
          count++;
        }
      }

      this.list = list;
      selectRow = -1;
      act = activity;
      rowColor = act.getResources().getColor(R.color.arb_db_back_grid);
      selectColor = act.getResources().getColor(R.color.arb_db_select_row);
      rowCount = count;

      int j = -1;
      row = new TListRow[rowCount];

      for(int i = 0; i < server.length; i++) {
        if (server[i] != null) {
          j++;
          row[j] = new TListRow();
          row[j].server = server[i].server;
          row[j].isConnect = server[i].isConnect;
          // The message key is translated through Global.act rather than the activity passed in.
          row[j].message = Global.act.getLang(server[i].mes);
        }
      }

    } catch (Exception ex) {
      Global.addError("417", ex);
    }

    list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      public void onItemClick(AdapterView<?> parent, View v,
                              int position, long id) {
        // Clicking the row that is already selected does nothing, which avoids a needless redraw.
        if (selectRow != position) {
          selectRow = position;
          refresh();
        }
      }
    });
  }

  /**
   * Количество строк.
   * @return Количество строк.
   */
  public int getCountRow() {
    return rowCount;
  }

  /**
   * Количество строк.
   * @return Количество строк.
   */
  public double getTotalRows() {
    return rowCount;
  }

  @Override
  public int getCount() {
    return rowCount;
  }

  @Override
  public Object getItem(int position) {
    // Returns the position itself rather than the row object; callers index row directly.
    return position;
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  /**
   * View holder stored in each row view's tag, so a recycled view does not repeat the findViewById
   * lookups.
   */
  private class LayoutView {
    public TextView textServer;
    public LinearLayout layoutConnect;
    public ImageView imageConnect;
    public TextView textConnect;
    public TextView textMessage;

    public void setBackgroundColor(int color) {
      textServer.setBackgroundColor(color);
      layoutConnect.setBackgroundColor(color);
      textMessage.setBackgroundColor(color);
    }

    /**
     * textConnect is left out because getView always hides it in favour of the image.
     */
    public void setTextColor(int color) {
      textServer.setTextColor(color);
      textMessage.setTextColor(color);
    }
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    LayoutView holder;

    try {
      LayoutInflater inflater = act.getLayoutInflater();
      if (convertView != null) {
        holder = (LayoutView) convertView.getTag();
      } else {
        holder = new LayoutView();
        // Inflating with a null parent means the layout root's layout parameters are not applied.
        convertView = inflater.inflate(R.layout.box_printer, null);
        holder.textServer = (TextView) convertView.findViewById(R.id.textServer);
        Global.setSizeTextView(holder.textServer);
        holder.textConnect = (TextView) convertView.findViewById(R.id.textConnect);
        Global.setSizeTextView(holder.textConnect);
        holder.imageConnect = (ImageView) convertView.findViewById(R.id.imageConnect);
        holder.layoutConnect = (LinearLayout) convertView.findViewById(R.id.layoutConnect);
        holder.textMessage = (TextView) convertView.findViewById(R.id.textMessage);
        Global.setSizeTextView(holder.textMessage);

        holder.textConnect.setVisibility(View.GONE);
        holder.imageConnect.setVisibility(View.VISIBLE);

        convertView.setTag(holder);
      }

      if (row[position] != null) {
        holder.textServer.setText(row[position].server);
        holder.textMessage.setText(row[position].message);
        if (row[position].isConnect) {
          holder.imageConnect.setImageResource(R.drawable.check_true);
        } else {
          holder.imageConnect.setImageResource(R.drawable.check_false);
        }
      } else {
        holder.textServer.setText("");
        holder.textMessage.setText("");
      }

      // Selection takes priority over striping; otherwise even positions are white and odd ones
      // use the grid colour. For example, an unselected position 3 gets rowColor.
      if (selectRow == position) {
        holder.setBackgroundColor(selectColor);
      } else if (position % 2 == 0) {
        holder.setBackgroundColor(Color.WHITE);
      } else {
        holder.setBackgroundColor(rowColor);
      }
      holder.setTextColor(Color.BLACK);

    } catch (Exception ex) {
      Global.addError("324", ex);
    }
    return convertView;
  }

  // Сброс таблицы.
  public void refresh() {
    try {
      notifyDataSetChanged();
    } catch (Exception ex) {
      Global.addError("325", ex);
    }
  }
}
