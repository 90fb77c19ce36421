/*
 * An orders screen that fills a ListView with an OrderPartAdapter, built on a background thread
 * and bound on the UI thread, and plays a sound when the adapter reports new entries. A
 * one-second, self-rescheduling timer counts ticks in indexRefresh and starts a silent reload once
 * the count passes 30, unless isHoldRefresh is set. Each reload resets the count. Clearing
 * isEnableOrder in finish or onDestroy ends the timer chain.
 */
package com.taldavik.accapp;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

public class PosOrder extends OrderDetails {

    private ListView listOrders;

    /**
     * Checked before every reschedule in checkOrderTime; once it is false, no further tick is
     * scheduled.
     */
    public boolean isEnableOrder = true;
    /**
     * While true, ticks stop counting, but the timer keeps rescheduling itself, so counting
     * resumes from the current value when it is cleared.
     */
    public boolean isHoldRefresh = false;

    /**
     * Seconds counted since the last reload; reloadDetails and reloadDetails2 both reset it to 0.
     */
    private int indexRefresh = 0;

    private OrderPartAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try
        {
            setContentView(R.layout.pos_order);

            Global.setLayoutLang(this, R.id.layout_main);
            Global.posBase = this;

            ((TextView) findViewById(R.id.textTitle)).setText(Global.getLang(R.string.orders_screen));

            ((ImageView) findViewById(R.id.imageMenu)).setOnClickListener(new menu_click());
            ((ImageView) findViewById(R.id.imageRefresh)).setOnClickListener(new refresh_click());

            this.listOrders = (ListView)findViewById(R.id.listOrders);

            Global.setColorLayout(this, R.id.layout_main, true);

            startOrderDetails();

            reloadDetails(true);

            checkOrderTime();
        }
        catch (Exception ex)
        {
            Global.addError("271", ex);
        }
    }

    /**
     * With isShow true, a wait dialog is shown and reloadStartDetails is used; with false, the
     * reload is silent and uses reloadHoldDetails.
     */
    private void reloadDetails(final boolean isShow)
    {
        this.indexRefresh = 0;

        if(isShow) showDialogWait(R.string.print_please_wait);

        new Thread()
        {
            @Override
            public void run() {
                try
                {
                    // Without a connection, the adapter is left unchanged and the list keeps its
                    // old contents.
                    if(!Global.isCheckConnect(PosOrder.this))
                    {
                        if(isShow) closeDialogWait();
                        return;
                     }

                    // A new adapter is built on each reload and then bound on the UI thread,
                    // replacing the list's previous adapter.
                    adapter = new OrderPartAdapter(PosOrder.this);

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            try
                            {
                                listOrders.setAdapter(adapter);

                                if(isShow)
                                    adapter.reloadStartDetails();
                                else
                                    adapter.reloadHoldDetails();

                                // The sms sound plays only when the adapter marks new orders; each
                                // player releases itself when playback completes.
                                if(adapter.isNew)
                                {
                                    MediaPlayer player = MediaPlayer.create(PosOrder.this, R.raw.sms);
                                    player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                        @Override
                                        public void onCompletion(MediaPlayer mp) {
                                            mp.release();
                                        }
                                    });
                                    player.start();
                                }
                            }
                            catch (Exception ex)
                            {
                                Global.addError("270", ex);
                            }
                        }
                    });
                }
                catch (Exception ex)
                {
                    Global.addError("271", ex);
                }
                finally {
                    if(isShow) closeDialogWait();
                }
            }
        }.start();
    }

    @Override
    public void reloadDetails2(final boolean isShow)
    {
        // Reset before posting, so further timer ticks count from 0 instead of triggering another
        // reload before reloadDetails runs.
        this.indexRefresh = 0;

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try
                {
                    reloadDetails(isShow);
                }
                catch (Exception ex) { Global.addError("270", ex); }
            }
        });
    }

    /**
     * Each call schedules a one-shot Timer for one second; its task posts to the Handler created
     * here, and that Handler calls this method again. With no hold, the count reaches 31 on the
     * 31st tick, so silent reloads come about every 31 seconds.
     */
    private void checkOrderTime()
    {
        if(!isEnableOrder) return;

        final Handler handler = new Handler();

        final Timer t = new Timer();
        t.schedule(new TimerTask() {
            @Override
            public void run() {

                // Each Timer fires once, so it is cancelled to end its thread before the next call
                // creates a new one.
                t.cancel();

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(isEnableOrder)
                        {
                            if(!isHoldRefresh)
                            {
                                indexRefresh++;
                                // reloadDetails2 sets indexRefresh back to 0 at once, so the next
                                // tick counts from 1.
                                if(indexRefresh > 30) reloadDetails2(false);
                            }

                            checkOrderTime();
                        }
                    }
                });
            }
        }, 1000);
    }

    @Override
    public void finish() {

        // Cleared before super.finish so any tick still pending does not reschedule the timer.
        isEnableOrder = false;

        super.finish();
    }

    @Override
    public void onDestroy() {
        isEnableOrder = false;

        super.onDestroy();
    }

    /**
     * A manual refresh shows the wait dialog and also restarts the auto-refresh count.
     */
    private class refresh_click implements View.OnClickListener
    {
        @Override
        public void onClick(View v) {
            reloadDetails(true);
        }
    }

    private class menu_click implements View.OnClickListener
    {
        @Override
        public void onClick(View v) {
            finish();
        }
    }
}
