/*
 * Diagnostics screen that lists usage counters of the main and sync connections and the global
 * message log, and lets the user clear, share or dismiss them. onCreate inflates the layout, and
 * ArbDbProcessor adds the counter lines and fills the text views. The buttons then reset the
 * counters through clearMes and close the screen. Tapping the barcode image starts a scan, and
 * onActivityResult passes its result to the main connection's executeFile. All counters live on
 * static or shared objects, so clearing them here changes what any later screen reports.
 */
package com.dalvevex.arbdatabase;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvevex.arbprintgeneral.ArbPrinterBase;
import com.dalvevex.arbstandard.ArbInternet;

@SuppressWarnings("all")
public class ArbDbProcessorActivity extends ArbDbStyleActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.arb_db_processor);
        ArbDbProcessor();
    }

    /**
     * The counter lines are added with addMes before textMes is filled from messageMain. The sync
     * block sits inside the main-connection branch, so without conApp no sync figures appear
     * either.
     */
    public void ArbDbProcessor() {
        try {
            // Read from the global activity's resources, not from this screen, and logged as the
            // first figure.
            float flDensity = ArbDbGlobal.activity.getResources().getDimension(R.dimen.arb_dimens);
            ArbDbGlobal.addMes("----------------------------------------------");
            ArbDbGlobal.addMes("Dimens: " + Float.toString(flDensity));
            if (ArbDbGlobal.conApp != null) {
                ArbDbGlobal.addMes("IndexBmpPrint: " + Integer.toString(ArbPrinterBase.indexBmpPrint));
                ArbDbGlobal.addMes("IndexBmpRecycle: " + Integer.toString(ArbPrinterBase.indexBmpRecycle));
                // Bitmaps printed but not yet recycled. For example, 10 printed and 7 recycled
                // gives 3.
                ArbDbGlobal.addMes("IndexBmpMemory: " + Integer.toString(ArbPrinterBase.indexBmpPrint - ArbPrinterBase.indexBmpRecycle));
                ArbDbGlobal.addMes("ProcessorTotal: " + Integer.toString(ArbDbGlobal.conApp.getTotalProcessor()));
                ArbDbGlobal.addMes("ProcessorEdit: " + Integer.toString(ArbDbSearchEdit.indexProcessorSelect));
                ArbDbGlobal.addMes("ProcessorExecute: " + Integer.toString(ArbDbGlobal.conApp.indexProcessorExecute));
                ArbDbGlobal.addMes("ProcessorQuery: " + Integer.toString(ArbDbGlobal.conApp.indexProcessorQuery));
                ArbDbGlobal.addMes("ProcessorSelect: " + Integer.toString(ArbDbGlobal.conApp.indexProcessorSelect));
                ArbDbGlobal.addMes("ProcessorStatement: " + Integer.toString(ArbDbGlobal.conApp.indexProcessorStatement));
                ArbDbGlobal.addMes("TransactionBegin: " + Integer.toString(ArbDbGlobal.conApp.indexTransactionBegin));
                ArbDbGlobal.addMes("TransactionSuccessful: " + Integer.toString(ArbDbGlobal.conApp.indexTransactionSuccessful));
                ArbDbGlobal.addMes("TransactionRollback: " + Integer.toString(ArbDbGlobal.conApp.indexTransactionRollback));
                if (ArbDbGlobal.conSync != null) {
                    // The offline panel is shown only when a sync connection exists, and it shows
                    // that connection's SQL text.
                    findViewById(R.id.scrollOffline).setVisibility(View.VISIBLE);
                    ArbDbGlobal.addMes("ProcessorSyncTotal: " + Integer.toString(ArbDbGlobal.conSync.getTotalProcessor()));
                    ArbDbGlobal.addMes("ProcessorSyncExecute: " + Integer.toString(ArbDbGlobal.conSync.indexProcessorExecute));
                    ArbDbGlobal.addMes("ProcessorSyncQuery: " + Integer.toString(ArbDbGlobal.conSync.indexProcessorQuery));
                    ArbDbGlobal.addMes("ProcessorSyncSelect: " + Integer.toString(ArbDbGlobal.conSync.indexProcessorSelect));
                    ArbDbGlobal.addMes("ProcessorSyncStatement: " + Integer.toString(ArbDbGlobal.conSync.indexProcessorStatement));
                    ((TextView) findViewById(R.id.textOffline)).setText(ArbDbGlobal.conSync.mesSQL);
                }
                ((TextView) findViewById(R.id.textSql)).setText(ArbDbGlobal.conApp.mesSQL);
            } else {
                ArbDbGlobal.addMes("con: NULL");
            }
            ((TextView) findViewById(R.id.textMes)).setText(ArbDbGlobal.messageMain);
            Button buttonClear = (Button) findViewById(R.id.butClear);
            // Tags choose the action in processor_clicker: 1 clears and closes, 2 shares, clears
            // and closes, and 0 falls to the default case, which only closes.
            buttonClear.setTag(1);
            buttonClear.setOnClickListener(new processor_clicker());
            Button buttonShare = (Button) findViewById(R.id.butShare);
            buttonShare.setTag(2);
            buttonShare.setOnClickListener(new processor_clicker());
            Button buttonCancel = (Button) findViewById(R.id.buttonCancel);
            buttonCancel.setTag(0);
            buttonCancel.setOnClickListener(new processor_clicker());
            ImageView imageBarcode = (ImageView) findViewById(R.id.imageBarcode);
            imageBarcode.setOnClickListener(new barcode_click());
        } catch (Exception ex) {
            ArbDbGlobal.addError("0153", ex);
        }
    }

    /**
     * Empties the message log and sets the edit-select counter and every counter of both
     * connections back to zero. A connection that is null is skipped. mesSQL is emptied too, so
     * the SQL views start blank the next time the screen opens.
     */
    public static void clearMes() {
        try {
            ArbDbGlobal.messageMain = "";
            ArbDbSearchEdit.indexProcessorSelect = 0;
            if (ArbDbGlobal.conApp != null) {
                ArbDbGlobal.conApp.mesSQL = "";
                ArbDbGlobal.conApp.indexProcessorTotal = 0;
                ArbDbGlobal.conApp.indexProcessorExecute = 0;
                ArbDbGlobal.conApp.indexProcessorQuery = 0;
                ArbDbGlobal.conApp.indexProcessorSelect = 0;
                ArbDbGlobal.conApp.indexProcessorStatement = 0;
                ArbDbGlobal.conApp.indexTransactionBegin = 0;
                ArbDbGlobal.conApp.indexTransactionSuccessful = 0;
                ArbDbGlobal.conApp.indexTransactionRollback = 0;
            }
            if (ArbDbGlobal.conSync != null) {
                ArbDbGlobal.conSync.mesSQL = "";
                ArbDbGlobal.conSync.indexProcessorTotal = 0;
                ArbDbGlobal.conSync.indexProcessorExecute = 0;
                ArbDbGlobal.conSync.indexProcessorQuery = 0;
                ArbDbGlobal.conSync.indexProcessorSelect = 0;
                ArbDbGlobal.conSync.indexProcessorStatement = 0;
                ArbDbGlobal.conSync.indexTransactionBegin = 0;
                ArbDbGlobal.conSync.indexTransactionSuccessful = 0;
                ArbDbGlobal.conSync.indexTransactionRollback = 0;
            }
        } catch (Exception ex) {
            ArbDbGlobal.addError("0146", ex);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only request code 6 is handled here, and every other code goes only to super.
        switch (requestCode) {
            // barcode scan request
            case 6:
                try {
                    if (resultCode == Activity.RESULT_OK) {
                        // On success the scanned text goes straight to executeFile and the screen
                        // closes. A cancel leaves the screen open with a message, and any other
                        // result does nothing.
                        String result = intent.getStringExtra("SCAN_RESULT");
                        ArbDbGlobal.conApp.executeFile(result);
                        this.finish();
                    } else if (resultCode == Activity.RESULT_CANCELED) {
                        showMes(ArbDbGlobal.getLang(R.string.cancel_barcode));
                    }
                } catch (Exception ex) {
                    ArbDbGlobal.addError("0018", ex);
                }
                break;
        }
    }

    private class barcode_click implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            try {
                // ArbDbGlobal.openBarcode starts the scan from this screen, and the result comes
                // back to onActivityResult.
                ArbDbGlobal.openBarcode(ArbDbProcessorActivity.this);
            } catch (Exception ex) {
                ArbDbGlobal.addError("0200", ex);
            }
        }
    }

    private class processor_clicker implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            try {
                int index = (int) view.getTag();
                switch (index) {
                    case 1:
                        clearMes();
                        ArbDbProcessorActivity.this.finish();
                        break;
                    case 2:
                        // Each text gets its own shareText call, with ArbDbGlobal.activity as the
                        // context: the message log first, then the SQL, then the sync text when a
                        // sync connection exists. The counters are cleared only after all sharing
                        // calls have been made.
                        TextView textMes = (TextView) ArbDbProcessorActivity.this.findViewById(R.id.textMes);
                        TextView textSql = (TextView) ArbDbProcessorActivity.this.findViewById(R.id.textSql);
                        TextView textOffline = (TextView) ArbDbProcessorActivity.this.findViewById(R.id.textOffline);
                        ArbInternet.shareText(ArbDbGlobal.activity, "", textMes.getText().toString());
                        ArbInternet.shareText(ArbDbGlobal.activity, "", textSql.getText().toString());
                        if (ArbDbGlobal.conSync != null) {
                            ArbInternet.shareText(ArbDbGlobal.activity, "", textOffline.getText().toString());
                        }
                        clearMes();
                        ArbDbProcessorActivity.this.finish();
                        break;
                    case 3:
                        break;
                    default:
                        ArbDbProcessorActivity.this.finish();
                        break;
                }
            } catch (Exception ex) {
                ArbDbGlobal.addError("0084", ex);
            }
        }
    }
}
