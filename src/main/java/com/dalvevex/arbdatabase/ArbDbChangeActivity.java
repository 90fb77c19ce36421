/*
 * Tracks unsaved edits on a screen and asks before it closes. setChangeLayout hooks a text watcher
 * into every EditText under a layout, and each edit sets the shared isChangeCard flag unless
 * isActiveChangeCard is off; startChangeCard clears the flag on the UI thread once loading is
 * done. finish reads the flag: with no change it closes through quit, and with a change it opens a
 * save, cancel or no dialog whose save path calls the screen's own saveChange.
 */
package com.dalvevex.arbdatabase;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;

/**
 * Screen that tracks whether the user changed its fields since the record was loaded or saved,
 * and asks to save the changes before it closes.
 */
public class ArbDbChangeActivity extends ArbDbStyleActivity {
    // Off while code fills the fields, so loading a record does not count as a change.
    public boolean isActiveChangeCard = true;
    // Whether the loaded record may be modified.
    public boolean isModifiedHold = true;
    /**
     * Set by any watched edit and cleared by startChangeCard; finish only asks when it is true.
     */
    private boolean isChangeCard = false;

    /**
     * Watches every edit field under the layout; typing in one marks the screen as changed.
     */
    public void setChangeLayout(ArbDbStyleActivity activity, int layoutID) {
        try {
            setChangeView(activity.findViewById(layoutID));
        } catch (Exception e) {
            ArbDbGlobal.addError("0245", e);
        }
    }

    /**
     * Walks the view tree depth first. A field reached twice gets two watchers, which only set the
     * same flag. List-like views are skipped because their rows come from an adapter, not from the
     * layout.
     */
    private void setChangeView(View view) {
        if (view instanceof EditText) {
            ((EditText) view).addTextChangedListener(new TextWatcher() {
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                // Any change counts, even one that puts the old text back.
                public void afterTextChanged(Editable s) {
                    if (isActiveChangeCard)
                        setChangeCard(true);
                }
            });
        } else if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++)
                setChangeView(group.getChildAt(i));
        }
    }

    /**
     * Starts counting changes from now. Posted to the UI thread, so field updates already posted
     * by a loading thread run first and are not counted.
     */
    public void startChangeCard() {
        runOnUiThread(new Runnable() {
            public void run() {
                setChangeCard(false);
            }
        });
    }

    public void setChangeCard(boolean isChange) {
        isChangeCard = isChange;
    }

    public boolean getChangeCard() {
        return isChangeCard;
    }

    // Saves the changes when the user chooses to on leaving; the screen does the saving.
    public void saveChange() {
    }

    @Override
    public void finish() {
        try {
            if (!getChangeCard()) {
                quit();
                return;
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(ArbDbGlobal.getLang(R.string.meg_want_save_changes1));
            // Not cancelable, so the back key cannot dismiss it; one of the three buttons must be
            // picked.
            builder.setCancelable(false);
            builder.setPositiveButton(ArbDbGlobal.getLang(R.string.acc_ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Only saving happens here; the screen stays open unless saveChange itself
                    // closes it.
                    saveChange();
                }
            });
            // A null listener just dismisses the dialog, so the screen stays open with its edits
            // kept.
            builder.setNeutralButton(ArbDbGlobal.getLang(R.string.acc_cancel), null);
            builder.setNegativeButton(ArbDbGlobal.getLang(R.string.acc_no), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    quit();
                }
            });
            builder.create().show();
        } catch (Exception e) {
            ArbDbGlobal.addError("0246", e);
        }
    }

    // Closes the screen without asking.
    @Override
    public boolean quit() {
        quitFinish();
        return true;
    }
}
