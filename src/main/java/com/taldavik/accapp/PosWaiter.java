/*
 * Waiter version of the touch POS screen. onCreate hides navigation, totals, save and print
 * controls and shows only order printing. It limits the table picker to this waiter's tables, then
 * starts a background lookup of the waiter's permissions that may reveal print controls again.
 * setInfoNumber and stateButton are overridden to do nothing here.
 */
package com.taldavik.accapp;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.dalvevex.arbsqlserver.ArbDbCursor;

public class PosWaiter extends PosTouchBase {
  @Override
  public void setInfoNumber() throws Exception {
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    try {
      findViewById(R.id.layoutViewBill05).setVisibility(View.GONE);
      findViewById(R.id.layoutViewBill03).setVisibility(View.GONE);
      findViewById(R.id.layoutViewBill02).setVisibility(View.GONE);
      findViewById(R.id.layoutViewBill01).setVisibility(View.GONE);
      findViewById(R.id.layoutPosGift).setVisibility(View.GONE);
      findViewById(R.id.layoutOpenDrawer).setVisibility(View.GONE);
      findViewById(R.id.layoutDelivery).setVisibility(View.GONE);
      findViewById(R.id.layoutGrid).setVisibility(View.GONE);
      findViewById(R.id.layoutNumber).setVisibility(View.GONE);
      findViewById(R.id.layoutNext).setVisibility(View.GONE);
      findViewById(R.id.layoutLast).setVisibility(View.GONE);
      findViewById(R.id.layoutPrior).setVisibility(View.GONE);
      findViewById(R.id.layoutFirst).setVisibility(View.GONE);
      findViewById(R.id.layoutTax).setVisibility(View.GONE);
      findViewById(R.id.layoutDiscount).setVisibility(View.GONE);
      findViewById(R.id.layoutExtra).setVisibility(View.GONE);
      findViewById(R.id.layoutNet).setVisibility(View.GONE);
      findViewById(R.id.layoutSave).setVisibility(View.GONE);
      findViewById(R.id.layoutPrint).setVisibility(View.GONE);
      findViewById(R.id.layoutPrintOrders).setVisibility(View.VISIBLE);

      // Table mode is switched on before the table filter and the permission lookup below.
      this.isTableUsed = true;
      this.isTable = true;
      // The picker offers only visible tables whose HostGUID is either the fixed GUID literal or
      // the current user's GUID.
      editTables.whereField = "(IsView=1) and ((HostGUID = '00000000-0000-0000-0000-000000000000') or (HostGUID = '" +
                               Global.userGUID + "'))";

      // This must run after the hiding above, because the thread may make layoutOpenDrawer visible
      // again, and that change has to win.
      startSettingWaiter();

      // A zero width with weight 1 lets the weight decide this block's width inside its parent
      // LinearLayout.
      LinearLayout layout = (LinearLayout) findViewById(R.id.layout_total_tax);
      LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(0, FrameLayout.LayoutParams.MATCH_PARENT);
      p.weight = 1;
      layout.setLayoutParams(p);
    } catch (Exception ex) {
      Global.addError("269", ex);
    }
  }

  /**
   * Reads the current waiter's Hosts row on a worker thread and applies the result on the UI
   * thread. Print only shows the title-print button with its click handler. Print plus close also
   * shows layoutPrintWaiter and the drawer button. If there is no print right, the title-print
   * button is hidden.
   */
  public void startSettingWaiter() {
    Thread t = new Thread() {
      @Override
      public void run() {
        try {
          // Both flags stay false when the user has no Hosts row, which leaves only the no-print
          // branch.
          boolean isWaiterPrint = false;
          boolean isWaiterClose = false;

          ArbDbCursor con = null;
          try {
            // Установить глобальную настроку.
            String sql = "select IsPrint, IsClose, IsEdit from Hosts where GUID = '" + Global.userGUID + "'";
            con = Global.conSync().rawQuery(sql);
            con.moveToFirst();
            if (!con.isAfterLast()) {
              isWaiterPrint = con.getBool("IsPrint");
              isWaiterClose = con.getBool("IsClose");
              // This global setting changes only when a row is found; otherwise its previous value
              // is kept.
              Setting.isAllowModifyAfterPrinting = con.getBool("IsEdit");
            }

            final boolean waiterPrint = isWaiterPrint;
            final boolean waiterClose = isWaiterClose;
            // View changes are posted to the UI thread because Android views may only be touched
            // from the thread that created them.
            runOnUiThread(new Runnable() {
              public void run() {
                try {
                  if (waiterPrint) {
                    if (waiterClose) {
                      findViewById(R.id.layoutPrintWaiter).setVisibility(View.VISIBLE);
                      findViewById(R.id.layoutOpenDrawer).setVisibility(View.VISIBLE);
                    }
                    LinearLayout ltPrintTitle = (LinearLayout) findViewById(R.id.layoutPrintTitle);
                    ltPrintTitle.setVisibility(View.VISIBLE);
                    ltPrintTitle.setOnClickListener(new print_title_click());
                  } else {
                    findViewById(R.id.layoutPrintTitle).setVisibility(View.GONE);
                  }
                } catch (Exception ex) {
                  Global.addError("200", ex);
                }
              }
            });
          } catch (Exception ex) {
            Global.addError("200", ex);
          } finally {
            if (con != null) {
              con.close();
            }
          }
        } finally {
          // The wait dialog is closed whether or not the query succeeds, possibly before the
          // posted UI update has run.
          closeDialogWait(null);
        }
      }
    };
    t.start();
  }

  @Override
  public void stateButton() {
  }

}
