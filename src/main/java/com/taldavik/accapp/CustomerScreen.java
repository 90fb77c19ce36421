/*
 * Drives a customer-facing LCD through a bound AIDL service. startSetting binds to the service
 * only when the configured screen type matches. The connection callback then shows the company
 * screen and starts a one-second timer chain. sendText renders two strings to a bitmap and pushes
 * it to the display. The static fields hold1/hold2, indexOrder and isEnableTimer link these parts:
 * each send resets the idle counter, and once the counter passes 20 the company screen is drawn
 * again. onDestroy stops the timer chain and unbinds.
 */
package com.taldavik.accapp;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.IBinder;

import java.util.Timer;
import java.util.TimerTask;

import woyou.aidlservice.jiuiv5.IWoyouService;

public class CustomerScreen{
    private static boolean isStartSetting;
    public static boolean isEnableTimer = true;

    private static IWoyouService woyouService;
    /**
     * On connect, the counter is reset before the timer starts so the first idle period is full
     * length. On disconnect, the timer is disabled so the next tick stops rescheduling, and the
     * service reference is cleared.
     */
    private static ServiceConnection connService = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            isEnableTimer = false;
            woyouService = null;
        }
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            try {
                woyouService = woyou.aidlservice.jiuiv5.IWoyouService.Stub.asInterface(service);
                startDisplay();
                indexOrder = 0;
                isEnableTimer = true;
                timerOrder();
            } catch (Exception ex) {
                Global.addError("102", ex);
            }
        }
    };
    public static void startSetting(){
        if (Setting.indexCustScreen != Const.sunmiT1mini)
            return;

        // Guards against binding twice; onDestroy clears the flag so a later call binds again.
        if (isStartSetting)
            return;

        isStartSetting = true;
        try {
            Intent intent = new Intent();
            intent.setPackage("woyou.aidlservice.jiuiv5");
            intent.setAction("woyou.aidlservice.jiuiv5.IWoyouService");
            Global.act.bindService(intent, connService, Context.BIND_AUTO_CREATE);
        } catch (Exception ex) {
            Global.addError("101", ex);
        }
    }
    public static void onDestroy(){
        isEnableTimer = false;
        if (Setting.indexCustScreen != Const.sunmiT1mini)
            return;
        isStartSetting = false;
        try {
            Global.act.unbindService(connService);
        } catch (Exception ex) {
            Global.addError("123", ex);
        }
    }
    public static void startDisplay(){
        sendText(Setting.companyInformation(), "", Setting.screenGUID);
    }
    public static void sendText(String hold) {
        sendText(hold, "");
    }
    public static void sendText(String str1, String str2){
        sendText(str1, str2, "00000000-0000-0000-0000-000000000000");
    }
    private static String	hold1 = "", hold2 = "";

    public static void sendText(String str1, String str2, String screenGUID) {
        if (Setting.indexCustScreen != Const.sunmiT1mini)
            return;
        try {
            // Text identical to the last send is not redrawn but still counts as activity. For
            // example, after 21 idle ticks startDisplay resends the company text; if that text is
            // already shown, only the counter resets.
            if (hold1.equals(str1) && hold2.equals(str2)) {
                indexOrder = 0;
                return;
            }
            hold1 = str1;
            hold2 = str2;
            Bitmap bmp = new CustomerPrint().Excute(str1, str2, screenGUID);
            woyouService.sendLCDBitmap(bmp, null );
            // The bitmap is released only after sendLCDBitmap has been given it.
            Global.freeBitmap(bmp);
            indexOrder = 0;
        } catch (Exception ex) {
            Global.addError("104", ex);
        }
    }
    private static int	indexOrder = 0;
    // Ticks once a second; after 20 idle ticks the company screen is shown again
    private static void timerOrder(){
        Global.addMes("timerOrder");
        // A Handler created with no arguments uses the calling thread's Looper, so the posted
        // work, and the indexOrder update, runs there rather than on the Timer's thread.
        final Handler handler = new Handler();
        final Timer timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // Each Timer fires once and is cancelled so its thread ends; the recursive
                // timerOrder call creates the next one.
                timer.cancel();
                handler.post(new Runnable() {
                    public void run() {
                        try {
                            indexOrder++;
                            // When the timer is disabled, no new tick is scheduled and the chain
                            // ends here, although the counter was already incremented.
                            if (isEnableTimer){
                                Global.addMes("indexOrder: " + Integer.toString(indexOrder));
                                // The redraw happens on the 21st tick, about 21 seconds after the
                                // last send.
                                if (indexOrder > 20){
                                    indexOrder = 0;
                                    startDisplay();
                                }
                                timerOrder();
                            }
                        } catch (Exception ex) {
                            Global.addError("133", ex);
                        }
                    }
                });
            }
        };
        timer.schedule(task, 1000);
    }
}
