/*
 * Point-of-sale admin screen that lists balances from BalanceAll and shows their total in the
 * title. onCreate sets the layout, registers the activity as Global.posBase and runs startSetting,
 * which wires the refresh icon. Startup and each refresh call reloadBalance. It loads the data on
 * a worker thread behind a progress dialog and hands the finished adapter to the UI thread.
 */
package com.taldavik.accapp;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvevex.arbdatabase.ArbDbClass;
import com.dalvevex.arbdatabase.ArbDbFormat;
import com.dalvevex.arbdatabase.ArbDbGlobal;

public class PosAdmin extends PosClient {

    private ArbDbClass.AdminUsers[] adminUsers;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isCardOptions = false;
        setContentView(R.layout.pos_admin);
        Global.posBase = this;
        startSetting();
        Global.setLayoutLang(this, R.id.layout_main);
        Global.setColorLayout(this, R.id.layout_main);
        reloadBalance();
    }

    @Override
    public void startSetting() {
        super.startSetting();
        try {
            ((TextView) findViewById(R.id.textTitle)).setText(Global.getLang(R.string.balance));
            ((ImageView) findViewById(R.id.imageRefresh)).setOnClickListener(new refresh_click());

            reloadBalance();
        } catch (Exception e) {
            Global.addError("052", e);
        }
    }

    private void reloadBalance() {
        try {
            final ProgressDialog dialog = ProgressDialog.show(this, "", ArbDbGlobal.getLang(R.string.loading_please_wait), true);
            new Thread() {
                public void run() {
                    try {
                        sleep(1);
                        BalanceAll balanceAll = new BalanceAll();
                        ArbDbClass.AdminUsers[] adminUsers = balanceAll.getBalanceAll();
                        final AdminAdapter adapter = new AdminAdapter(PosAdmin.this, adminUsers);
                        // The list and title views are updated on the UI thread, so the adapter
                        // built on the worker thread is posted through runOnUiThread.
                        runOnUiThread(new Runnable() {

                            public void run() {
                                ListView listBasket = ((ListView) findViewById(R.id.listAdmin));
                                listBasket.setAdapter(adapter);
                                ((TextView) findViewById(R.id.textTitle)).setText(ArbDbFormat.price(adapter.getTotal()));
                            }

                        });
                    } catch (Exception e) {
                        Global.addError("526", e);
                    } finally {
                        // The finally block cancels the dialog whether or not loading failed, so a
                        // failed load does not leave the dialog showing.
                        dialog.cancel();
                    }
                }
            }.start();
        } catch (Exception e) {
            Global.addError("621", e);
        }
    }

    public class refresh_click implements View.OnClickListener {
        public void onClick(View v) {
            reloadBalance();
        }
    }
}
