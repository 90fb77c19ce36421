/*
 * Builds the printable lines of one point-of-sale bill, identified by its GUID, as an array of
 * PrintText entries. Excute runs the inherited header helper, then drawBill, drawDetails and
 * drawTotal, then the inherited footer helper, in that order. Each step takes the index of the
 * last filled slot, appends lines after it and returns the new last index, so the steps share one
 * buffer and one running index. The bill header, item lines and totals each come from their own
 * query against the Pos, PosItems and lookup tables.
 */
package com.taldavik.accapp;

import com.dalvevex.arbdatabase.ArbDbFormat;
import com.dalvevex.arbprintgeneral.ArbPrinterClass;
import com.dalvevex.arbsqlserver.ArbDbCursor;

public class PosPrintText extends PaperBillPrintText {
  public ArbPrinterClass.PrintText[] Excute(String posGUID) {
    try {
      // Fixed-size scratch buffer; only the prefix actually filled is returned, so the printer
      // never sees unused null slots.
      ArbPrinterClass.PrintText[] row = new ArbPrinterClass.PrintText[10000];
      // Starting from -1 means nothing is filled yet; the first helper to add a line increments to
      // slot 0 before writing.
      int j = drawInformationTop(row, -1);
      j = drawBill(posGUID, row, j);
      j = drawDetails(posGUID, row, j);
      j = drawTotal(posGUID, row, j);
      j = drawInformationBottom(row, j);
      // j is the index of the last written slot, so the length is j + 1. For example, a last index
      // of 24 copies 25 lines.
      ArbPrinterClass.PrintText[] result = new ArbPrinterClass.PrintText[j + 1];
      for(int i = 0; i < result.length; i++) {
        result[i] = row[i];
      }
      return result;
    } catch (Exception ex) {
      // Any failure is logged and null is returned instead of a partial receipt.
      Global.addError("611", ex);
    }
    return null;
  }

  /**
   * Appends the bill heading and one labelled line per non-empty header field. It returns the
   * updated last index. If the bill is not found, j comes back unchanged and no lines are added.
   */
  public int drawBill(String posGUID, ArbPrinterClass.PrintText[] row, int j) {
    try {
      ArbDbCursor con = null;
      try {
        String where = " where Pos.GUID = '" + posGUID + "'";

        // Customer, table and host names come from the column chosen by Global.getFieldName().
        // They are coalesced to an empty string so that a missing joined record yields '' and the
        // emptiness checks below skip that line.
        String sql =
            " select Pos.Number, Pos.NumberDay, coalesce(Customers." +
            Global.getFieldName() + ", '') as CustomerName, coalesce(Tables." +
            Global.getFieldName() + ", '') as TableName, coalesce(Hosts." +
            Global.getFieldName() + ", '') as HostName, Pos.Date, Pos.Notes " +
            " from Pos " +
            " left join Customers on Customers.GUID = Pos.CustomerGUID " +
            " left join Tables on Tables.GUID = Pos.TableGUID " +
            " left join Hosts on Hosts.GUID = Pos.HostGUID ";
        con = Global.con().rawQuery(sql + where);
        con.moveToFirst();
        if (!con.isAfterLast()) {
          String number = con.getStr(con.getColumnIndex("Number"));
          String numberDay = con.getStr(con.getColumnIndex("NumberDay"));
          // Only the first ten characters of the stored date are printed. A shorter value would
          // throw here before any line is added, so the catch returns j unchanged.
          String date =
              con.getDate(con.getColumnIndex("Date")).substring(0, 10);
          String customerName = con.getStr(con.getColumnIndex("CustomerName"));
          String tableName = con.getStr(con.getColumnIndex("TableName"));
          String hostName = con.getStr(con.getColumnIndex("HostName"));
          String notes = con.getStr(con.getColumnIndex("Notes"));

          j++;
          row[j] = new ArbPrinterClass.PrintText();
          // The right-language setting swaps which field holds the bill label and which holds the
          // number, so the label ends up on the other side of the centred line.
          if (Setting.isUseRightLang) {
            row[j].title = number;
            row[j].name = Global.getLang(R.string.bill);
          } else {
            row[j].title = Global.getLang(R.string.bill);
            row[j].name = number;
          }
          row[j].type = ArbPrinterClass.TypePrintText.Center;
          row[j].isBig = true;
          row[j].isEnter = true;

          j++;
          row[j] = new ArbPrinterClass.PrintText();
          row[j].title = Global.getLang(R.string.no_daily);
          row[j].name = numberDay;
          // The daily number line is always printed, even when empty, unlike the optional lines
          // that follow.
          row[j].type = alignment();

          if (!tableName.equals("")) {
            j++;
            row[j] = new ArbPrinterClass.PrintText();
            row[j].title = Global.getLang(R.string.table);
            row[j].name = tableName;
            row[j].type = alignment();
          }

          if (!date.equals("")) {
            j++;
            row[j] = new ArbPrinterClass.PrintText();
            row[j].title = Global.getLang(R.string.acc_date);
            row[j].name = date;
            row[j].type = alignment();
          }

          if (!hostName.equals("")) {
            j++;
            row[j] = new ArbPrinterClass.PrintText();
            row[j].title = Global.getLang(R.string.waiter);
            row[j].name = hostName;
            row[j].type = alignment();
          }

          if (!customerName.equals("")) {
            j++;
            row[j] = new ArbPrinterClass.PrintText();
            row[j].title = Global.getLang(R.string.customer);
            row[j].name = customerName;
            row[j].type = alignment();
          }

          if (!notes.equals("")) {
            j++;
            row[j] = new ArbPrinterClass.PrintText();
            row[j].title = Global.getLang(R.string.notes);
            row[j].name = notes;
            row[j].type = alignment();
          }

        }
      } finally {
        if (con != null) {
          con.close();
        }
      }
    } catch (Exception ex) {
      // Lines appended before a failure stay in the buffer, and the index returned reflects them
      // because j is incremented as each line is written.
      Global.addError("610", ex);
    }
    return j;
  }

  /**
   * Appends the money summary. The gross total, discount, extra and tax lines are conditional, and
   * a large centred net amount always comes last.
   */
  public int drawTotal(String posGUID, ArbPrinterClass.PrintText[] row, int j) {
    try {
      double total = 0.0;
      double netTotal = 0.0;
      double extra = 0.0;
      // Discount and tax default to the text "0", so when no row matches, their lines are skipped.
      String tax = "0";
      String disc = "0";
      ArbDbCursor con = null;

      String where = " where Pos.GUID = '" + posGUID + "'";

      // Discount and tax are returned as text. A non-zero percentage column wins and gets a '%'
      // suffix, otherwise the absolute amount is used; for example, DiscCelsius 10 yields "10%",
      // while DiscCelsius 0 with Disc 5 yields "5".
      String sql =
          " select Coalesce(Extra, 0) as Extra " +
          " , Coalesce(Total, 0) as Total " +
          " , Case Coalesce(Pos.DiscCelsius, 0) " +
          "   When 0 then Coalesce(Pos.Disc, 0) " +
          "   else Coalesce(Pos.DiscCelsius, 0) || '%' " +
          "  end as Disc " +
          " , Case Coalesce(Pos.TaxCelsius, 0) " +
          "   When 0 then Coalesce(Pos.Tax, 0) " +
          "   else Coalesce(Pos.TaxCelsius, 0) || '%' " +
          "  end as Tax " +
          " , sum(Coalesce(TotalNet, 0)) as TotalNet " +
          " from Pos ";
      try {
        con = Global.con().rawQuery(sql + where);
        con.moveToFirst();
        if (!con.isAfterLast()) {
          disc = con.getStr(con.getColumnIndex("Disc"));
          extra = con.getDouble(con.getColumnIndex("Extra"));
          tax = con.getStr(con.getColumnIndex("Tax"));
          total = con.getDouble(con.getColumnIndex("Total"));
          netTotal = con.getDouble(con.getColumnIndex("TotalNet"));
        }
      } finally {
        if (con != null) {
          con.close();
        }
      }

      // The gross total is printed only when at least one adjustment line follows it, so a bill
      // without discount, extra or tax shows just the net.
      if (!disc.equals("0") || extra != 0 || !tax.equals("0")) {
        j++;
        row[j] = new ArbPrinterClass.PrintText();
        row[j].title = Global.getLang(R.string.total);
        row[j].name = ArbDbFormat.price(total);
        row[j].type = alignment();
      }

      // The comparison is against the text "0", matching the Case result when no discount is set.
      if (!disc.equals("0")) {
        j++;
        row[j] = new ArbPrinterClass.PrintText();
        row[j].title = Global.getLang(R.string.discount1);
        row[j].name = ArbDbFormat.price(disc);
        row[j].type = alignment();
      }

      if (extra != 0) {
        j++;
        row[j] = new ArbPrinterClass.PrintText();
        row[j].title = Global.getLang(R.string.acc_extra);
        row[j].name = ArbDbFormat.price(extra);
        row[j].type = alignment();
      }

      if (!tax.equals("0")) {
        j++;
        row[j] = new ArbPrinterClass.PrintText();
        row[j].title = Global.getLang(R.string.tax);
        row[j].name = ArbDbFormat.price(tax);
        row[j].type = alignment();
      }

      // The net amount is split into a centred label line and a separate big line carrying only
      // the formatted amount.
      j++;
      row[j] = new ArbPrinterClass.PrintText();
      row[j].title = Global.getLang(R.string.net);
      row[j].type = ArbPrinterClass.TypePrintText.Center;

      j++;
      row[j] = new ArbPrinterClass.PrintText();
      row[j].title = ArbDbFormat.price(netTotal);
      row[j].type = ArbPrinterClass.TypePrintText.Center;
      row[j].isBig = true;
      row[j].isEnter = true;
    } catch (Exception ex) {
      Global.addError("068", ex);
      return 0;
    }
    return j;
  }

  /**
   * Appends the item table: a header line, one or more lines per item and a closing separator. It
   * returns the new last index.
   */
  public int drawDetails(String posGUID, ArbPrinterClass.PrintText[] row,
                          int j) {
    String mat;
    double qut;
    double prc;
    String notes;
    String unity;

    j++;
    try {
      // The header line pairs the name label with the total label and draws a rule; the empty
      // ruled line after it acts as a separator.
      row[j] = new ArbPrinterClass.PrintText();
      row[j].title = Global.getLang(R.string.acc_name);
      row[j].name = Global.getLang(R.string.total);
      row[j].type = alignmentMat();
      row[j].isLine = true;

      j++;
      row[j] = new ArbPrinterClass.PrintText();
      row[j].isLine = true;

      ArbDbCursor con = null;
      try {
        String where = " where PosItems.ParentGUID = '" + posGUID + "'";
        // UnityName and Fact choose the alternate unit columns 2 to 5 for Unity codes 1 to 4. Any
        // other code gets no unit name and a factor of 1.
        String sql =
            " select Materials." + Global.getFieldName() + " as MaterialName" +
            ", PosItems.Qty, PosItems.Price, PosItems.Qty * PosItems.Price as Total, PosItems.Notes " +
            "  ,PosItems.Unity as UnityID " +
            "  ,case PosItems.Unity " +
            "    When 1 then Materials.Unit2 " +
            "    When 2 then Materials.Unit3 " +
            "    When 3 then Materials.Unit4 " +
            "    When 4 then Materials.Unit5 " +
            "    else '' " +
            "  end as UnityName " +
            "  ,case PosItems.Unity " +
            "    When 1 then Materials.Unit2Fact " +
            "    When 2 then Materials.Unit3Fact " +
            "    When 3 then Materials.Unit4Fact " +
            "    When 4 then Materials.Unit5Fact " +
            "    else 1 " +
            "  end as Fact " +
            "  from PosItems " +
            "  left join Materials on Materials.GUID = PosItems.MaterialGUID ";
        con = Global.con().rawQuery(sql + where);
        con.moveToFirst();
        while (!con.isAfterLast()) {
          mat = con.getStr(con.getColumnIndex("MaterialName"));
          double fact = con.getDouble(con.getColumnIndex("Fact"));
          // A zero factor is treated as 1, so the division below cannot produce an infinite
          // quantity.
          if (fact == 0) {
            fact = 1;
          }
          // The stored quantity is converted into the chosen unit. For example, Qty 12 with Fact 6
          // prints as 2.
          qut = con.getDouble(con.getColumnIndex("Qty")) / fact;
          prc = con.getDouble(con.getColumnIndex("Price"));
          notes = con.getStr(con.getColumnIndex("Notes"));

          unity = con.getStr(con.getColumnIndex("UnityName"));
          // The unit name is merged into the notes: on its own it becomes the unit label, a colon
          // and the unit name. With existing notes it becomes the unit name, a slash and the
          // notes.
          if (!unity.equals("")) {
            if (notes.equals("")) {
              notes = Global.getLang(R.string.unity) + ": " + unity;
            } else {
              notes = unity + " / " + notes;
            }
          }

          j++;
          row[j] = new ArbPrinterClass.PrintText();
          row[j].title = mat;
          // The line amount is computed from the converted quantity times the price, e.g. 2 × 3.5
          // = 7.
          row[j].name = ArbDbFormat.price(prc * qut);
          row[j].type = alignmentMat();

          j++;
          row[j] = new ArbPrinterClass.PrintText();
          row[j].title = ArbDbFormat.qty(qut) + " X " + ArbDbFormat.price(prc);
          // A single space keeps the name side non-empty on the quantity-by-price line.
          row[j].name = " ";
          row[j].type = alignmentMat();

          if (!notes.equals("")) {
            j++;
            row[j] = new ArbPrinterClass.PrintText();
            // The notes line sets no alignment type, only the text.
            row[j].title = notes;
          }

          con.moveToNext();
        }

        j++;
        row[j] = new ArbPrinterClass.PrintText();
        row[j].isLine = true;
      } finally {
        if (con != null) {
          con.close();
        }
      }
    } catch (Exception ex) {
      Global.addError("070", ex);
    }
    return j;
  }

}
