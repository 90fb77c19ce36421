/*
 * Customer-facing Presentation on a secondary display that mirrors the current order's lines and
 * total from a PosAdapter into an AppPosScreen. showMaterials takes a "row;source" string, chooses
 * between the idle screen, the total view and the detail list, and passes real rows to
 * reloadDetails. A one-second timer chain started in onCreate counts idle ticks that showMaterials
 * and restartScreen reset, returning the display to its idle screen after about two minutes.
 * onCreate also sets Global.posCustomer to this instance.
 */
package com.taldavik.accapp;

import android.annotation.TargetApi;
import android.app.Presentation;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvevex.arbdatabase.ArbDbFormat;
import com.dalvevex.arbstandard.ArbConvert;

import java.util.Timer;
import java.util.TimerTask;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
public class PosCustomer extends Presentation {

    private AppPosScreen posScreen;
    private ListView listDetails;
    private PosAdapter detailsAdapter;
    /**
     * indexOrder counts idle timer ticks; selectRowHold keeps the last row passed to
     * showMaterials, where -1 is handled as a separate case.
     */
    private int indexOrder = 0, selectRowHold = 0;


    public PosCustomer(Context outerCOntext, Display display) {
        super(outerCOntext, display);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.pos_display);
            posScreen = new AppPosScreen(getWindow());
            ((TextView) findViewById(R.id.textInvoiceDetails)).setText(Global.getLang(R.string.invoice_details));

            Global.posCustomer = this;
            listDetails = (ListView) findViewById(R.id.listDetails);
            detailsAdapter = new PosAdapter(null, listDetails);
            detailsAdapter.startSetting(null, "00000000-0000-0000-0000-000000000000", R.layout.box_details_touch, "Consumer", false, false, false, false, false, true);
            timerOrder();
        } catch (Exception e) {
            Global.addError("133", e);
        }
    }

    public void showMaterials(String sourcePreview) {
        try {
            // The text before the first ";" is the row number and the rest is the source, so
            // "3;abc" gives row 3 and source "abc"; text without ";" makes substring throw, and
            // the error is only logged.
            int index2 = sourcePreview.indexOf(";");
            int holdRow = ArbConvert.StrToInt(sourcePreview.substring(0, index2).trim());
            String source = sourcePreview.substring(index2 + 1, sourcePreview.length());
            indexOrder = 0;
            // Each call counts as activity: the idle counter restarts, and material refresh stays
            // off until restartScreen turns it back on.
            posScreen.isRefreshMat = false;

            // Row -1 after an earlier -1 returns to the idle screen; row -1 after a real row shows
            // the total view, or the idle screen when no total text has been set.
            if((holdRow == -1) && (selectRowHold == -1)) {
                restartScreen();
                return;
            }else if((holdRow == -1) && (selectRowHold != -1)) {
                selectRowHold = holdRow;
                if(posScreen.textTotal.getText().toString().equals("")) {
                    restartScreen();
                    return;
                }
                findViewById(R.id.layoutTotalAll).setVisibility(View.VISIBLE);
                findViewById(R.id.layoutScreen).setVisibility(View.GONE);
                return;
            }else{
                findViewById(R.id.layoutTotalAll).setVisibility(View.GONE);
                findViewById(R.id.layoutScreen).setVisibility(View.VISIBLE);
            }
            selectRowHold = holdRow;
            reloadDetails(holdRow, source);
        } catch (Exception e) {
            Global.addError("133", e);
        }
    }

    public void reloadDetails(int holdRow, String source) {
        try {
            findViewById(R.id.layoutDetails).setVisibility(View.VISIBLE);
            String mats = detailsAdapter.setCustomerScreen(holdRow, source);
            listDetails.setAdapter(detailsAdapter);
            listDetails.setSelection(holdRow);
            // The same formatted total is written to both the logo and the total views.
            String txtTotal = ArbDbFormat.priceNone(detailsAdapter.getTotal());
            posScreen.textLogo.setText(txtTotal);
            posScreen.textTotal.setText(txtTotal);
            posScreen.showMats(mats);
        } catch (Exception e) {
            Global.addError("133", e);
        }
    }

    /**
     * Reschedules itself every second on the UI thread while posScreen.isEnableTimer holds; after
     * more than 120 ticks without activity it restarts the screen and keeps rescheduling.
     */
    private void timerOrder() {
        final Handler handler = new Handler();
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                // Each tick builds a new one-shot Timer, so cancelling it lets that timer's thread
                // end; the work itself runs through the handler on the thread that called
                // timerOrder.
                timer.cancel();
                handler.post(new Runnable() {
                    public void run() {
                        try {
                            indexOrder++;
                            // When isEnableTimer is false, no further tick is scheduled and the
                            // chain stops.
                            if (posScreen.isEnableTimer) {
                                // restartScreen sets indexOrder back to 0, so the count starts
                                // over after each restart.
                                if (indexOrder > 120) {
                                    restartScreen();
                                    timerOrder();
                                } else {
                                    timerOrder();
                                }
                            }
                        } catch (Exception e) {
                            Global.addError("133", e);
                        }
                    }
                });
            }
        }, 1000);
    }

    public void restartScreen() {
        try {
            indexOrder = 0;
            Global.addMes("restartScreen");
            posScreen.isRefreshMat = true;
            findViewById(R.id.layoutTotalAll).setVisibility(View.GONE);
            findViewById(R.id.layoutScreen).setVisibility(View.VISIBLE);
            findViewById(R.id.layoutDetails).setVisibility(View.GONE);
            // An empty company information setting falls back to the default name string resource.
            if(Setting.companyInformation.equals("")) posScreen.textLogo.setText(R.string.golden_accounting);
            else posScreen.textLogo.setText(Setting.companyInformation);
        } catch (Exception e) {
            Global.addError("133", e);
        }

    }

    @Override
    public void dismiss() {
        posScreen.finish();
        super.dismiss();
    }

}
