/*
 * Asks, in a dialog that cannot be dismissed without a button, whether to remove the demo data; OK
 * runs deleteDemoDB and Cancel does nothing. deleteDemoDB first clears the demo setting. Only when
 * a material with one fixed GUID exists does it empty the business tables, keeping one customer
 * and that customer's account, and then log the user out. Every exception is swallowed silently.
 */
package com.dalvevex.arbdatabase;

import android.app.AlertDialog;
import android.content.DialogInterface;

public class ArbDbDeleteDemoDB {
    /**
     * Building the object shows the dialog at once; no further call is needed.
     */
    public ArbDbDeleteDemoDB(final ArbDbStyleActivity activity) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setMessage(ArbDbGlobal.getLang(R.string.meg_use_demo_database));
            builder.setCancelable(false);
            builder.setPositiveButton( ArbDbGlobal.getLang(R.string.acc_ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    deleteDemoDB(activity);
                }
            });
            builder.setNeutralButton( ArbDbGlobal.getLang(R.string.acc_cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {}
            });
            AlertDialog alert = builder.create();
            alert.show();
        }catch (Exception ex){}
    }
    private void deleteDemoDB(final ArbDbStyleActivity activity){
        try {
            ArbDbGlobal.addMes("deleteDemoDB:Start");
            // The setting is cleared before the check, so it ends up off even when no demo data is
            // found.
            ArbDbSetting.setDemoDB(false);
            // Deletion only runs when the material with this fixed GUID is present.
            if(ArbDbGlobal.con().getCount("Materials", "GUID = 'B7B163A7-C2B3-4644-881C-A257E2FB8DC4'") > 0){
                ArbDbGlobal.addMes("deleteDemoDB:Ok");
                // Accounts go first because the subquery reads Customers; deleting customers first
                // would leave their accounts behind.
                ArbDbGlobal.con().execute("delete from Accounts where GUID in ( select AccountGUID from Customers where GUID <> 'E7F21F09-86BA-4784-BE31-7E13BB6A9492' )");
                ArbDbGlobal.con().execute("delete from Customers where GUID <> 'E7F21F09-86BA-4784-BE31-7E13BB6A9492'");
                ArbDbGlobal.con().execute("delete from Groups");
                ArbDbGlobal.con().execute("delete from Materials");
                ArbDbGlobal.con().execute("delete from Hosts");
                ArbDbGlobal.con().execute("delete from Notes");
                ArbDbGlobal.con().execute("delete from Parts");
                ArbDbGlobal.con().execute("delete from Tables");
                ArbDbGlobal.con().execute("delete from Pos");
                ArbDbGlobal.con().execute("delete from PosItems");
                ArbDbGlobal.con().execute("delete from EntryBonds");
                ArbDbGlobal.con().execute("delete from EntryBondsItems");
                ArbDbGlobal.con().execute("delete from Bills");
                ArbDbGlobal.con().execute("delete from BillItems");
                ArbDbGlobal.con().execute("delete from Bonds");
                // Logging out follows the wipe so the app does not keep running on data that was
                // just removed.
                ArbDbGlobal.activity.logout();
            }
        }catch (Exception ex){}
    }
}
