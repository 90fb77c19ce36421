/*
 * Holds point-of-sale settings for the client screens and manages one send-progress dialog.
 * showDialogSend shows the dialog and starts a 15-second timer. If that same dialog is still open
 * when the timer fires, closeDialogSend dismisses it and an error message is shown; calling
 * closeDialogSend before then avoids the message.
 */
package com.taldavik.accapp;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;

import java.util.Timer;
import java.util.TimerTask;

public class PosClient extends PosBase {

    public String priceField = "Consumer";
    public boolean isUnity, isUseQuickPrice, isShowGift, isTable, isTableUsed, isNotes;
    public boolean isShowHoldBills, isShowCloseBills, isShowUserOnlyBills, isShowDeleteBills, isShowState;
    public int defPayType, posType, defStateBill, defTypeBill;
    public String defCustGUID, posName;
    public boolean isAllowCancel;

    private int countHold = 0;
    private ProgressDialog dialogSend;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void showDialogSend() {
        try {
            // A call while the dialog is already showing returns at once, so dialogs are not
            // stacked.
            if((dialogSend != null) && dialogSend.isShowing()) return;
            dialogSend = ProgressDialog.show(this, "", Global.getLang(R.string.meg_send_server), true);
            final ProgressDialog shownDialog = dialogSend;
            // A Handler created without arguments binds to the calling thread's looper, so the
            // timeout check runs back on that thread instead of on the Timer thread.
            final Handler handler = new Handler();
            Timer t = new Timer();
            t.schedule(new TimerTask() {
                public void run() {
                    handler.post(new Runnable() {
                        public void run() {
                            // Comparing with shownDialog stops a stale timer from closing a newer
                            // dialog, and the message appears only if this call actually dismissed
                            // a showing dialog.
                            if(dialogSend == shownDialog && closeDialogSend()) Global.showMes(R.string.meg_error_send);
                        }
                    });


                }
            }, 15000);
        }catch (Exception e){
            Global.addError("297", e);
        }
    }

    /**
     * Returns true only when a showing dialog was dismissed by this call.
     */
    public boolean closeDialogSend() {
        try {
            Global.addMes("closeDialogSend");
            if((dialogSend != null) && dialogSend.isShowing()) {
                dialogSend.dismiss();
                return true;
            }
        }catch (Exception e){
            Global.addError("297", e);
        }
        return false;
    }
}
