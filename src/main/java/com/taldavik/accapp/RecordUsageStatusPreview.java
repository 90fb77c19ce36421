/*
 * After the base preview reloads, rewrites every row of the adapter. Column 1 is replaced by
 * column 11, or else by column 12, or else by its own localized text. The row colour follows the
 * status in column 10: 2 is red, 1 a fixed custom colour, and anything else black. Columns 13 and
 * 14 are registered as that row's POS and bill GUIDs.
 */
package com.taldavik.accapp;

import android.graphics.Color;

import com.dalvevex.arbstandard.ArbConvert;

public class RecordUsageStatusPreview extends ReportPreview {

  // Сообщение о конце загрузки Table.
  public void endReloadAdapter(PreviewAdapter adapter) {
    super.endReloadAdapter(adapter);
    try {
      for(int i = 0; i < adapter.Row[1].length; i++) {

        if (!adapter.Row[11][i].equals("")) {
          adapter.Row[1][i] = adapter.Row[11][i];
        } else if (!adapter.Row[12][i].equals("")) {
          adapter.Row[1][i] = adapter.Row[12][i];
        } else {
          adapter.Row[1][i] = Global.getLang(adapter.Row[1][i]);
        }

        int status = ArbConvert.StrToInt(adapter.Row[10][i]);
        if (status == 2) {
          adapter.color[i] = Color.RED;
        } else if (status == 1) {
          adapter.color[i] = 0xFF3939FF;
        } else {
          adapter.color[i] = Color.BLACK;
        }
        
        adapter.setPosGUID(i, adapter.Row[13][i]);
        adapter.setBillGUID(i, adapter.Row[14][i]);
      }
    } catch (Exception ex) {
      Global.addError("362", ex);
    }
  }

}
