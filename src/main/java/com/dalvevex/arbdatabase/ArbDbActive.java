/*
 * The constructor builds and shows the whole dialog at once: a state line, the device ID and four
 * edits given the saved register values from ArbDbSetting. register copies the edits back into
 * ArbDbSetting and saves them. It then either accepts the typed key locally or hands the check to
 * a background thread that asks the server. Both paths end in setActive, which refreshes the title
 * on the UI thread; the edit fields are private and read only by register.
 */
package com.dalvevex.arbdatabase;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.InputType;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Activation screen: shows the licence state and this device's ID, takes the customer details
 * and an activation key. A typed key counts only when ArbDbSecurity accepts it; without one the
 * request goes to the licence server (ArbDbActiveWeb). The subscription is bought through the
 * billing of the main screen.
 */
public class ArbDbActive {
    private final ArbDbMainActivity act;
    private EditText editCustomer, editPhone, editEmail, editKey;

    public ArbDbActive(ArbDbMainActivity activity) {
        act = activity;
        try {
            LinearLayout layout = new LinearLayout(act);
            layout.setOrientation(LinearLayout.VERTICAL);
            // 16 density-independent pixels in screen pixels: at density 2.0 the padding is 32 px;
            // the bottom padding is 0.
            int pad = (int) (16 * act.getResources().getDisplayMetrics().density);
            layout.setPadding(pad, pad, pad, 0);

            TextView textState = new TextView(act);
            // A demo copy shows the demo text; otherwise the licence title from ArbDbSecurity.
            textState.setText(ArbDbSecurity.isDemo() ? ArbDbGlobal.getLang(R.string.demo) : ArbDbSecurity.getTitleActive());
            layout.addView(textState);

            TextView textDevice = new TextView(act);
            textDevice.setText(ArbDbSecurity.getIMEI1(act));
            // Selectable, so the ID can be copied out of the dialog.
            textDevice.setTextIsSelectable(true);
            layout.addView(textDevice);

            editCustomer = ArbDbDatabaseManagement.addEdit(layout, ArbDbGlobal.getLang(R.string.customer), ArbDbSetting.customerRegister, InputType.TYPE_CLASS_TEXT);
            // The input types only choose the keyboard: phone digits here, an email layout for the
            // next edit.
            editPhone = ArbDbDatabaseManagement.addEdit(layout, ArbDbGlobal.getLang(R.string.phone), ArbDbSetting.phoneRegister, InputType.TYPE_CLASS_PHONE);
            editEmail = ArbDbDatabaseManagement.addEdit(layout, ArbDbGlobal.getLang("Email"), ArbDbSetting.emailRegister, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            editKey = ArbDbDatabaseManagement.addEdit(layout, ArbDbGlobal.getLang(R.string.license), ArbDbSetting.keyRegister, InputType.TYPE_CLASS_TEXT);

            AlertDialog.Builder builder = new AlertDialog.Builder(act);
            builder.setTitle(ArbDbGlobal.getLang(R.string.register));
            builder.setView(layout);
            builder.setPositiveButton(ArbDbGlobal.getLang(R.string.register), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    register();
                }
            });
            builder.setNeutralButton(ArbDbGlobal.getLang(R.string.monthly_subscription), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    act.buySubscription();
                }
            });
            // A null listener only closes the dialog.
            builder.setNegativeButton(ArbDbGlobal.getLang(R.string.acc_cancel), null);
            builder.create().show();
        } catch (Exception e) {
            ArbDbGlobal.addError("0250", e);
        }
    }

    private void register() {
        try {
            // Trimmed, so stray spaces are neither saved nor sent to the server.
            ArbDbSetting.customerRegister = editCustomer.getText().toString().trim();
            ArbDbSetting.phoneRegister = editPhone.getText().toString().trim();
            ArbDbSetting.emailRegister = editEmail.getText().toString().trim();
            final String key = editKey.getText().toString().trim();
            // Saved before the key check, so the details persist even if activation fails; the
            // server request below reads them from ArbDbSetting.
            ArbDbSetting.writeRegister();

            // An empty key skips the local check and goes straight to the server.
            if (!key.equals("") && ArbDbSecurity.chackCurrentKey(act, key)) {
                ArbDbSetting.keyRegister = key;
                // Saved a second time so the accepted key is stored with the details.
                ArbDbSetting.writeRegister();
                setActive();
                return;
            }

            // No valid key typed: ask the licence server.
            act.showDialogWait(R.string.meg_send_server);
            // The network call runs off the UI thread; the wait dialog and setActive both switch
            // back to it themselves.
            new Thread() {
                public void run() {
                    try {
                        // A refusal, no server or a failed request all end in the contact message.
                        if (new ArbDbActiveWeb().isActive(act))
                            setActive();
                        else
                            ArbDbGlobal.showMes(R.string.mes_please_contact_activate_billing);
                    } finally {
                        // In finally, so the wait dialog closes even when the check throws.
                        act.closeDialogWait();
                    }
                }
            }.start();
        } catch (Exception e) {
            ArbDbGlobal.addError("0251", e);
        }
    }

    private void setActive() {
        // Posted to the UI thread because it runs from the server thread as well as from the
        // dialog.
        act.runOnUiThread(new Runnable() {
            public void run() {
                act.reloadTitle();
                ArbDbGlobal.showMes(R.string.mes_must_restart_program_activated);
            }
        });
    }
}
