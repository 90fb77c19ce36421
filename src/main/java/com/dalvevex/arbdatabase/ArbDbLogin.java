/*
 * Runs the startup login: a worker thread first checks app blocking and the demo bill limits, then
 * tries automatic sign-in, and opens a login dialog only if no automatic sign-in succeeds.
 * Automatic sign-in covers a database with a single user, or a host account in the client-facing
 * modes. The dialog can be filled by typing, by setInfo text, or by a fingerprint match tied to
 * this device, and every path ends in loginUser, which calls setUserSql off the UI thread. The
 * isShowDialog flag, shared by threads and listeners, decides whether a dismissed dialog is shown
 * again, so every path that really closes it must clear the flag first.
 */
package com.dalvevex.arbdatabase;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvevex.arbsqlserver.ArbDbCursor;

public class ArbDbLogin {

    /**
     * Created only in showDialog; setFingerprint, setInfo and loginUser2 read views from it, so
     * showDialog must have run first, while closeDialogLogin checks it for null.
     */
    private Dialog dialogLogin;
    /**
     * Read by the dismiss listener: while true, any dismissal (for example the back key) reopens
     * the dialog. OK, Cancel, setInfo and a fingerprint match set it false before closing; a
     * rejected password sets it true again.
     */
    private boolean isShowDialog = true;


    /**
     * Starts true and is set false in this class only after a fingerprint login; being static, the
     * value outlives this instance.
     */
    public static boolean isSaveLogin = true;


    /**
     * All the checks run on a worker thread behind a progress dialog, and UI work is posted back
     * with runOnUiThread; the finally block cancels the progress dialog on every return path.
     */
    public ArbDbLogin() {


        final ProgressDialog dialog = ProgressDialog.show(ArbDbGlobal.activity, "", ArbDbGlobal.getLang(R.string.meg_open_please_wait), true);
        new Thread() {
            public void run() {
                try {
                    isShowDialog = true;
                    ArbDbGlobal.activity.runOnUiThread(new Runnable() {
                        public void run() {
                            ArbDbGlobal.activity.reloadTitle();
                        }
                    });

                    // A blocked app, or a demo over its limit, switches to demo mode and skips
                    // login entirely; the progress dialog is still cancelled by finally.
                    if (checkBlockFull())
                        return;

                    if (checkDemo())
                        return;


                    // result stays true unless an automatic sign-in succeeds; true means the login
                    // dialog is opened at the end.
                    int count = -1;
                    boolean result = true;


                    if (ArbDbGlobal.isApplication1()) {

                        count = ArbDbGlobal.con().getCount("Users");
                        ArbDbGlobal.addMes("count: " + Integer.toString(count));

                        // With no users the error message is posted repeatedly and result stays
                        // true, so the dialog still opens.
                        if (count == 0) {

                            for (int i = 0; i < 10; i++) {
                                ArbDbGlobal.showMes(R.string.meg_unexpected_error_databas_2);
                            }

                        } else if (count == 1) {

                            // With exactly one user, sign in with the default admin name (the
                            // localized one when indexLangDB is 1) and an empty password; a true
                            // return from setUserSql means success, so the dialog is skipped.
                            String userName = ArbDbSetting.indexLangDB == 1 ? "\u0645\u062f\u064a\u0631" : "Admin";

                            if (ArbDbGlobal.activity.setUserSql(userName, ""))
                                result = false;

                        }


                    }

                    // A saved login name lets the client-facing modes sign in without the dialog
                    // when exactly one Hosts row matches the name or latin name together with the
                    // password.
                    if (!ArbDbSetting.loginUserName.equals("")) {

                        if (ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Waiter ||
                                ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Display ||
                                ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Catalogue ||
                                ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Customer ||
                                ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Part
                        ) {

                            // Quotes are doubled so the stored values stay plain string literals
                            String loginName = ArbDbSetting.loginUserName.replace("'", "''");
                            String loginPass = ArbDbSetting.loginPassName == null ? null : ArbDbSetting.loginPassName.replace("'", "''");
                            String where = "(Name = '" + loginName + "' or LatinName = '" + loginName + "') and Password = '" + loginPass + "' ";
                            count = ArbDbGlobal.con().getCount("Hosts", where);
                            if (count == 1) {

                                String userName = ArbDbSetting.loginUserName;
                                // The matched name is passed to setUserSql with an empty password;
                                // the host password was only checked against Hosts.
                                if (ArbDbGlobal.activity.setUserSql(userName, ""))
                                    result = false;

                            }

                        }

                    }

                    // Reached with result true only when no automatic sign-in succeeded;
                    // showDialog builds views, so it is posted to the UI thread.
                    if (result) {
                        ArbDbGlobal.activity.runOnUiThread(new Runnable() {
                            public void run() {
                                showDialog();
                            }
                        });

                    }


                } catch (Exception ex) {
                    ArbDbGlobal.addError("0042", ex);
                } finally {
                    dialog.cancel();

                }

            }
        }.start();


    }

    /**
     * Returns true only when isBlockApp reports a block; an exception is logged and treated as not
     * blocked, so login goes on.
     */
    private boolean checkBlockFull() {

        try {

            if (ArbDbSecurity.isBlockApp()) {
                setDemo();
                return true;
            }
        } catch (Exception ex) {
            ArbDbGlobal.addError("0056", ex);
        }

        return false;
    }

    /**
     * Returns true when the demo limit is exceeded; a full, subscribed or dated purchase skips
     * every check. With max 100: more than 100 bills blocks, as does a saved history above 500,
     * while 81 to 100 bills only shows a warning. Any exception returns false.
     */
    private boolean checkDemo() {

        try {


            if (ArbDbSecurity.buyApp.isFull)
                return false;

            if (ArbDbSecurity.buyApp.isSubscription)
                return false;

            if (ArbDbSecurity.buyApp.day > 0)
                return false;


            int max = ArbDbConst.maxBillsDemo();


            final int countMax = ArbDbGlobal.getCountBill();

            if (countMax > max) {

                setDemo();
                return true;

            }

            // The history total returned here is kept in countHistoryBill, and the current count
            // is saved in settings, both before the history limit below is tested.
            ArbDbGlobal.countHistoryBill = ArbDbSecurity.saveHistoryBill(countMax);
            ArbDbSetting.setLastCountBills(countMax);

            if (ArbDbGlobal.countHistoryBill > max * 5) {
                setDemo();
                return true;
            }


            ArbDbGlobal.addMes("countMax: " + Integer.toString(countMax) + "____" + Integer.toString(ArbDbGlobal.countHistoryBill));


            // The warning threshold is max minus a fifth of max with integer division; for max 7
            // that is 7 - 1 = 6, so 7 bills warn but do not block.
            if (countMax > max - max / 5) {

                ArbDbGlobal.activity.runOnUiThread(new Runnable() {
                    public void run() {

                        try {

                            // Built on the UI thread with the current bill count appended to the
                            // text; the object is not kept.
                            ArbDbMessage mes = new ArbDbMessage(ArbDbGlobal.activity,
                                    false, ArbDbGlobal.getLang(R.string.demo),
                                    ArbDbGlobal.getLang(R.string.mes_please_contact_activate_billing) + " " + Integer.toString(countMax));
                        } catch (Exception ex) {
                            ArbDbGlobal.addError("0056", ex);
                        }

                    }
                });


            }


        } catch (Exception ex) {
            ArbDbGlobal.addError("0056", ex);
            return false;
        }

        return false;
    }


    /**
     * Posts the switch to demo mode to the UI thread, since its callers run on the worker thread.
     */
    private void setDemo() {
        ArbDbGlobal.activity.runOnUiThread(new Runnable() {
            public void run() {

                ArbDbGlobal.activity.setDemo();
            }
        });

    }

    /**
     * Can be called from any thread because the work is posted to the UI thread; a long press on
     * Cancel reaches it through mes_clicker.
     */
    public void showProcessorMes() {
        ArbDbGlobal.activity.runOnUiThread(new Runnable() {
            public void run() {
                ArbDbGlobal.activity.showProcessorMes();
            }
        });

    }

    /**
     * Must run on the UI thread; setFingerprint is called before the first show and relies on
     * dialogLogin already being assigned.
     */
    private void showDialog() {

        try {


            dialogLogin = new Dialog(ArbDbGlobal.activity);
            dialogLogin.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialogLogin.setContentView(R.layout.arb_db_login);

            ArbDbGlobal.setLayoutLang(dialogLogin, R.id.layout_main);
            ArbDbGlobal.setColorLayout(null, dialogLogin, R.id.layout_main, true);


            TextView textTitle = (TextView) dialogLogin.findViewById(R.id.textTitle);
            textTitle.setText(ArbDbGlobal.getLang(R.string.login));

            ArbDBEditText editUsername = (ArbDBEditText) dialogLogin.findViewById(R.id.editUsername);
            ArbDbBarcodeEdit editPassword = (ArbDbBarcodeEdit) dialogLogin.findViewById(R.id.editPassword);


            editPassword.execute(ArbDbGlobal.activity, 9);
            // Default user name is Admin, or its localized form when indexLangDB is 1; sync builds
            // replace it with General or its localized form. It is passed to ArbDbSetting.getUser,
            // whose result fills the field.
            String userName = "Admin";
            if (ArbDbSetting.indexLangDB == 1)
                userName = "\u0645\u062f\u064a\u0631";

            if (ArbDbGlobal.isAppSync()) {
                userName = "General";
                if (ArbDbSetting.indexLangDB == 1)
                    userName = "\u0639\u0627\u0645";

            }

            editUsername.setText(ArbDbSetting.getUser(userName));


            Button butOK = (Button) dialogLogin.findViewById(R.id.buttonOK);
            // The tag tells login_clicker which button fired: 1 logs in, 0 opens database
            // management.
            butOK.setTag(1);
            butOK.setOnClickListener(new login_clicker());

            Button butCancel = (Button) dialogLogin.findViewById(R.id.buttonCancel);
            butCancel.setTag(0);
            butCancel.setOnClickListener(new login_clicker());
            butCancel.setOnLongClickListener(new mes_clicker());


            // Reopens the dialog after any dismissal while isShowDialog is true, which keeps it on
            // screen when the back key is pressed; paths that really close it clear the flag
            // first.
            dialogLogin.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(android.content.DialogInterface dialog) {

                    if (isShowDialog) {
                        dialogLogin.show();
                    }
                }
            });


            setFingerprint();


            // Touches outside the dialog do nothing, so it closes only through login or Cancel.
            dialogLogin.setCanceledOnTouchOutside(false);
            dialogLogin.show();

        } catch (Exception ex) {
            ArbDbGlobal.addError("0005", ex);
        }


    }


    /**
     * Offers fingerprint login only on API level 23 or later and, in demo mode, only in Pocket
     * mode. It looks up the Users row whose Mac column equals this device's fingerprint
     * identifier; without such a row the fingerprint area is left as the layout defines it.
     */
    public void setFingerprint() {


        try {

            if (ArbDbSecurity.isDemo())
                if (ArbDbTypeApp.modeApp != ArbDbTypeApp.ModeApp.Pocket) {
                    return;
                }


            if (Build.VERSION.SDK_INT < 23)
                return;


            final String ID_DEVIC = "Mac";


            String name = "";
            String pass = "";

            String userId = "00000000-0000-0000-0000-000000000000";
            ArbDbCursor cursor = null;
            try {


                String select = "GUID, Name, Password";
                String from = "Users";


                String where = ID_DEVIC + " = '" + ArbDbSecurity.getIMEIFingerprint(ArbDbGlobal.activity) + "' ";

                String sql = "select " + select + " from " + from;
                if (!where.equals(""))
                    sql = sql + " where " + where;


                cursor = ArbDbGlobal.con().rawQuery(sql);
                cursor.moveToFirst();


                // Only the first row is read; if several users share this device identifier, the
                // query's row order decides which one is used.
                if (!cursor.isAfterLast()) {
                    name = cursor.getStr("Name");
                    userId = cursor.getGuid("GUID");
                    pass = cursor.getStr("Password");
                }


            } finally {
                // The cursor is closed even when reading fails; the outer catch then logs the
                // error.
                if (cursor != null)
                    cursor.close();

            }

            // True only when a row was read, since userId otherwise keeps its initial value.
            if (!userId.equals("00000000-0000-0000-0000-000000000000")) {


                final TextView textFingerprint = (TextView) dialogLogin.findViewById(R.id.textFingerprint);


                final ImageView imageFingerprint = (ImageView) dialogLogin.findViewById(R.id.imageFingerprint);


                final ArbDBEditText editUsername = (ArbDBEditText) dialogLogin.findViewById(R.id.editUsername);
                final ArbDbBarcodeEdit editPassword = (ArbDbBarcodeEdit) dialogLogin.findViewById(R.id.editPassword);
                final Button butOK = (Button) dialogLogin.findViewById(R.id.buttonOK);


                View layoutFingerprint = dialogLogin.findViewById(R.id.layoutFingerprint);

                layoutFingerprint.setVisibility(View.VISIBLE);


                final String nameUser = name;
                final String password = pass;


                ArbFingerprint fingerprint = new ArbFingerprint();
                fingerprint.setOnSettMes(new ArbFingerprint.OnSetMes() {
                    @Override
                    public void onSetMes(String mes) {
                        try {
                            textFingerprint.setText(mes);
                            ArbDbGlobal.addMes(mes);
                        } catch (Exception ex) {
                            ArbDbGlobal.addError("0005", ex);
                        }

                    }
                });
                fingerprint.setOnSettFingerprint(new ArbFingerprint.OnSetFingerprint() {
                    @Override
                    public void onSetFingerprint(boolean result, String mes) {


                        try {
                            // Results that arrive after the dialog has closed are ignored.
                            if (!dialogLogin.isShowing())
                                return;

                            if (result) {


                                imageFingerprint.setImageResource(R.drawable.arb_db_fingerprint_true);

                                textFingerprint.setText(mes);
                                editUsername.setText(nameUser);
                                // The stored Password value is decrypted before it goes into the
                                // field, so loginUser2 receives the same plain text a user would
                                // type.
                                editPassword.setText(ArbDbGlobal.decrypt(password));
                                isSaveLogin = false;

                                // Cleared before loginUser, so the dismiss from closeDialogLogin
                                // on success does not reopen the dialog.
                                isShowDialog = false;
                                loginUser(butOK);

                                ArbDbGlobal.addMes(mes);


                            } else {
                                imageFingerprint.setImageResource(R.drawable.arb_db_fingerprint_false);

                                textFingerprint.setText(mes);
                                ArbDbGlobal.addMes(mes);

                            }


                        } catch (Exception ex) {
                            ArbDbGlobal.addError("0005", ex);
                        }


                    }
                });
                fingerprint.excute(ArbDbGlobal.activity);
            }
        } catch (Exception ex) {
            ArbDbGlobal.addError("0005", ex);
        }


    }


    /**
     * Fills the fields from multi-line text and logs in once a password line is found. For
     * "bob\npw", the loop takes "bob" as the user name; "pw" has no line break, so the loop ends,
     * and the leftover reaches index 1 and becomes the password, which starts login. For
     * "u\np\nx", login starts inside the loop, and the extra "x" reaches index 2 and is ignored.
     */
    public void setInfo(String info) {

        try {

            ArbDBEditText editUsername = (ArbDBEditText) dialogLogin.findViewById(R.id.editUsername);
            ArbDbBarcodeEdit editPassword = (ArbDbBarcodeEdit) dialogLogin.findViewById(R.id.editPassword);

            Button butOk = (Button) dialogLogin.findViewById(R.id.buttonOK);


            // Empty input changes nothing, but the views are looked up first, so dialogLogin must
            // already exist.
            if (info.equals("")) {
                return;
            }


            // First non-empty line is the user name, the second one the password
            int index = -1;
            while (true) {

                // indexOf must be greater than zero, so a line break at the very start stops the
                // splitting and the rest is handled as one piece after the loop.
                if (info.indexOf("\n") > 0) {
                    int index2 = info.indexOf("\n");
                    String text = info.substring(0, index2);
                    info = info.substring(index2 + "\n".length(), info.length());

                    if (text.equals("")) {
                        continue;
                    }

                    index++;

                    if (index == 0) {
                        editUsername.setText(text);

                    } else if (index == 1) {
                        editPassword.setText(text);
                        isShowDialog = false;
                        loginUser(butOk);

                    }


                } else {
                    break;
                }
            }

            if (!info.equals("")) {
                index++;
                if (index == 1) {
                    editPassword.setText(info);
                    isShowDialog = false;
                    loginUser(butOk);
                }
            }


        } catch (Exception ex) {
            ArbDbGlobal.addError("0200", ex);
        }


    }


    private class login_clicker implements View.OnClickListener {
        @Override
        public void onClick(View view) {

            try {
                // Cleared first so the dismiss from Cancel, or from a successful login, does not
                // reopen the dialog; a failed login sets it back to true.
                isShowDialog = false;
                int tag = (Integer) view.getTag();

                if (tag == 1) {
                    loginUser(view);

                } else {
                    // Database management is opened before the dialog is dismissed; the flag
                    // cleared above keeps the dialog from coming back.
                    ArbDbGlobal.activity.showDatabaseManagement();
                    dialogLogin.dismiss();
                }

            } catch (Exception ex) {
                ArbDbGlobal.addError("0084", ex);
            }
        }
    }

    private class mes_clicker implements View.OnLongClickListener {
        @Override
        public boolean onLongClick(View view) {

            showProcessorMes();

            // Returning true consumes the long press, so no normal click follows.
            return true;
        }
    }

    /**
     * May be called before showDialog, in which case the null check makes it do nothing; errors
     * while dismissing are logged.
     */
    public void closeDialogLogin() {

        try {
            if (dialogLogin != null)
                dialogLogin.dismiss();

        } catch (Exception ex) {
            ArbDbGlobal.addError("0083", ex);
        }
    }

    /**
     * Disables the pressed button, shows a progress dialog and runs loginUser2 on a new thread.
     * The finally block re-enables the button and cancels the progress on the UI thread, whether
     * the login succeeded or not.
     */
    private void loginUser(final View view) {


        final ProgressDialog dialog = ProgressDialog.show(ArbDbGlobal.activity, "", ArbDbGlobal.getLang(R.string.meg_open_please_wait), true);
        view.setEnabled(false);
        new Thread() {
            public void run() {

                try {

                    loginUser2();

                } finally {

                    ArbDbGlobal.activity.runOnUiThread(new Runnable() {
                        public void run() {

                            try {
                                view.setEnabled(true);
                                dialog.cancel();
                            } catch (Exception ex) {
                            }
                        }
                    });

                }
            }
        }.start();

    }

    /**
     * Runs on the worker thread, and setUserSql decides success from the trimmed field values. On
     * failure only the password is cleared, and isShowDialog is set back to true so a later
     * dismissal reopens the dialog. On success the dialog is closed and the keyboard hidden on the
     * UI thread.
     */
    private void loginUser2() {

        try {


            final ArbDBEditText editUsername = (ArbDBEditText) dialogLogin.findViewById(R.id.editUsername);
            final ArbDbBarcodeEdit editPassword = (ArbDbBarcodeEdit) dialogLogin.findViewById(R.id.editPassword);


            String userName = editUsername.getText().toString().trim();
            String password = editPassword.getText().toString().trim();


            if (!ArbDbGlobal.activity.setUserSql(userName, password)) {
                ArbDbGlobal.activity.runOnUiThread(new Runnable() {
                    public void run() {
                        isShowDialog = true;
                        editPassword.setText("");
                        ArbDbGlobal.showMes(R.string.meg_sure_password);

                    }
                });

            } else {
                ArbDbGlobal.activity.runOnUiThread(new Runnable() {
                    public void run() {
                        closeDialogLogin();
                        ArbDbGlobal.activity.hideKeyboard();

                    }
                });

            }

        } catch (Exception ex) {
            ArbDbGlobal.addError("0137", ex);
        }
    }


}
