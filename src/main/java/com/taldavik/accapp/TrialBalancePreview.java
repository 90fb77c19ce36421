/*
 * Builds the trial balance rows after the base adapter has loaded its data. endReloadAdapter lays
 * out the account tree from ArbDbAccounts in tree order. It adds each adapter period row and each
 * previous-period row read by setSql2 to its account and to that account's enclosing parent rows.
 * It then nets the previous, period and cumulative amounts to one side each, filters rows by the
 * flags read in reloadExtras, and writes the result back into the adapter with price formatting
 * and colours. endReloadAdapter also reads accountGuid, which reloadExtras sets from the intent.
 */
package com.taldavik.accapp;

import android.graphics.Color;

import com.dalvevex.arbdatabase.ArbDbAccounts;
import com.dalvevex.arbdatabase.ArbDbClass;
import com.dalvevex.arbdatabase.ArbDbFormat;
import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbstandard.ArbConvert;

public class TrialBalancePreview extends ReportPreview {
    /**
     * Parent rows are kept only when isMainAccounts is true, and non-parent rows only when
     * isChilAaccounts is true. Rows whose cumulative balance is zero on both sides are kept only
     * when isEmptyAccounts is true.
     */
    private boolean isChilAaccounts = false;
    private boolean isMainAccounts = false;
    private boolean isEmptyAccounts = false;
    private String accountGuid;
    /**
     * These are column-major tables indexed [column][row]: allRows holds every tree account,
     * filteredRows the kept ones, and sqlRows the previous-period query result. parentFlags and
     * levelParent share allRows' row index, and filteredParentFlags shares filteredRows' row
     * index.
     */
    private String[][] allRows;
    private String[][] filteredRows;
    private String[][] sqlRows;
    private boolean[] parentFlags;
    private boolean[] filteredParentFlags;
    private String[] parentGuid;
    private int[] levelParent;
    /**
     * These are column indexes into Adp.Row, allRows and filteredRows. Because guidID is 7,
     * adapter rows need at least eight columns.
     */
    final private int accID=0;
    final private int previousDebitID=1;
    final private int previousCreditID=2;
    final private int debitID=3;
    final private int creditID=4;
    final private int lastDebitID=5;
    final private int lastCreditID=6;
    final private int guidID=7;

    public void reloadExtras(){
        super.reloadExtras();

        try {
            isChilAaccounts = getIntent().getExtras().getBoolean("isChilAaccounts");
            isMainAccounts = getIntent().getExtras().getBoolean("isMainAccounts");
            isEmptyAccounts = getIntent().getExtras().getBoolean("isEmptyAccounts");
            accountGuid = getIntent().getExtras().getString("AccountGUID");
        } catch (Exception ex) { Global.addError("493", ex);}
    }

    /**
     * Copies the whole sql2 result into sqlRows, with one array per column sized by getCountRow.
     * The previous-sum loop reads column 0 as the account GUID, column 1 as debit and column 2 as
     * credit. Errors are logged under "027".
     */
    private void setSql2() {
        ArbDbCursor c=null;

        try {
            try {
                c = Global.con().rawQuery(sql2);
                int size = c.getColumnCount();
                String[] name = new String[size];

                for (int i = 0; i < size; i++) {
                    name[i] = c.getColumnName(i);
                }

                // Rows occupy the second dimension, so sqlRows[0].length is the row count that the
                // previous-sum loop walks.
                sqlRows = new String[size][c.getCountRow()];

                c.moveToFirst();
                int j=-1;

                while (!c.isAfterLast()) {
                    j++;
                    for (int i = 0; i < size; i++) {
                        sqlRows[i][j] = c.getStr(name[i]);
                    }
                    c.moveToNext();
                }
            } finally {
                if (c!=null){c.close();}
            }
        } catch (Exception ex){ Global.addError("027", ex);}
    }

    /**
     * setSql2 runs first so the previous-period rows exist before any summing starts.
     */
    public void endReloadAdapter(PreviewAdapter Adp) {
        super.endReloadAdapter(Adp);

        try {
            setSql2();

            int defaultColor = Global.getRowDefaultColor();
            // allRows takes the adapter's column count so the filtered rows copy straight back
            // into Adp.Row. Capacity is fixed at 10000 tree accounts, and a larger tree throws and
            // stops the rebuild at the catch below.
            allRows = new String[Adp.Row.length][10000];
            parentFlags = new boolean[10000];
            parentGuid = new String[10000];
            levelParent = new int[10000];

            for (int i = 0; i < allRows[1].length; i++) {
                for (int j = 0; j < allRows.length; j++) {
                    allRows[j][i] = "";
                    parentFlags[i] = false;
                    parentGuid[i] = "";
                    levelParent[i] = 0;
                }
            }

            ArbDbAccounts ac = new ArbDbAccounts();
            if (accountGuid.equals("00000000-0000-0000-0000-000000000000")){
                ac.getTreeAcccount(accountGuid,0);
            }else {
                ac.getTreeAcccountMaster(accountGuid,0);
            }

            // Null slots in accTree are skipped, so rows 0..k keep the tree order with no gaps and
            // k ends as the last filled index.
            ArbDbClass.AccTree[] accTree = ac.accTree;
            boolean isFound;
            int levelParentLocal;
            int k=-1;
            int k1=-1;
            /////////////////////
            //  FILLING TREE ACCOUNTS
            /////////////////////
            for (int i = 0; i < accTree.length; i++) {
                if (accTree[i]!=null){
                    k = k + 1;
                    // The Latin name is used only when the setting is on and the account has a
                    // non-empty one.
                    if (Setting.isUseLatinName && !accTree[i].latin.equals("")) {
                        allRows[accID][k] = accTree[i].code + "-" + accTree[i].latin;
                    }else {
                        allRows[accID][k] = accTree[i].code + "-" + accTree[i].name;
                    }
                    allRows[guidID][k] = accTree[i].guid;
                    parentFlags[k] = accTree[i].isParent;
                    levelParent[k] = accTree[i].levelParent;
                }
            }

            //  PERIOD SUM
            for (int i = 0; i < Adp.Row[0].length; i++){
                String guid = Adp.Row[guidID][i];
                levelParentLocal = -1;

                for (int j=0;j<=k;j++){
                    // isFound is reset for each tree row so every match walks its own ancestors.
                    isFound = false;
                    if (allRows[guidID][j].equals(guid)){
                        double debit = ArbConvert.StrToDouble(Adp.Row[debitID][i]);
                        double credit = ArbConvert.StrToDouble(Adp.Row[creditID][i]);
                        if (debit>credit){
                            allRows[creditID][j] = Double.toString(debit - credit + ArbConvert.StrToDouble(allRows[creditID][j]));
                        }else {
                            allRows[debitID][j] = Double.toString(credit - debit + ArbConvert.StrToDouble(allRows[debitID][j]));
                        }

                        double newDebit=0;
                        double newCredit=0;
                        int levelCopy = levelParentLocal;

                        // Add the amounts to the enclosing parent accounts, one level at a time
                        for (int parentIndex=j-1;parentIndex>=0 && !isFound;parentIndex--){
                            if (parentFlags[parentIndex]) {
                                if (levelCopy == -1 || levelParent[parentIndex] == levelCopy) {
                                    if (levelCopy == -1) {
                                        levelCopy = levelParent[parentIndex];
                                    }

                                    newDebit = ArbConvert.StrToDouble(allRows[debitID][parentIndex]);
                                    newCredit = ArbConvert.StrToDouble(allRows[creditID][parentIndex]);
                                    allRows[debitID][parentIndex] = Double.toString(credit + newDebit);
                                    allRows[creditID][parentIndex] = Double.toString(debit + newCredit);

                                    levelCopy = levelCopy - 1;

                                    if (levelCopy == 0) {
                                        isFound = true;
                                    }
                                }
                            }
                        }
                    }
                }
            }

            //////////////////////////////
            //  PREVIOUS SUM             /
            //////////////////////////////
            for (int i = 0; i < sqlRows[0].length; i++){
                String id=sqlRows[0][i];
                levelParentLocal = -1;

                for (int j=0;j<=k;j++){
                    isFound = false;
                    if (allRows[guidID][j].equals(id)) {

                        double debit = ArbConvert.StrToDouble(sqlRows[1][i]);
                        double credit = ArbConvert.StrToDouble(sqlRows[2][i]);
                        if (debit>credit){
                            allRows[previousCreditID][j] = Double.toString(debit - credit + ArbConvert.StrToDouble(allRows[previousCreditID][j]));
                        }else {
                            allRows[previousDebitID][j] = Double.toString(credit - debit + ArbConvert.StrToDouble(allRows[previousDebitID][j]));
                        }

                        double newDebit=0;
                        double newCredit=0;
                        int levelCopy = levelParentLocal;

                        for (int parentIndex=j-1;parentIndex>=0 && !isFound;parentIndex--){
                            if (parentFlags[parentIndex]) {
                                if (levelCopy == -1 || levelParent[parentIndex] == levelCopy) {
                                    if (levelCopy == -1) {
                                        levelCopy = levelParent[parentIndex];
                                    }

                                    newDebit = ArbConvert.StrToDouble(allRows[previousDebitID][parentIndex]);
                                    newCredit = ArbConvert.StrToDouble(allRows[previousCreditID][parentIndex]);
                                    allRows[previousDebitID][parentIndex] = Double.toString(credit + newDebit);
                                    allRows[previousCreditID][parentIndex] = Double.toString(debit + newCredit);

                                    levelCopy = levelCopy - 1;

                                    if (levelCopy == 0) {
                                        isFound = true;
                                    }
                                }
                            }
                        }
                    }
                }

            }


            /////////////////////////
            //  FINAL SUM           /
            /////////////////////////
            for (int i=0;i<=k;i++){
                double preDebit = ArbConvert.StrToDouble(allRows[previousDebitID][i]);
                double preCredit = ArbConvert.StrToDouble(allRows[previousCreditID][i]);

                if (preDebit > preCredit){
                    allRows[previousDebitID][i] = Double.toString(preDebit - preCredit);
                    allRows[previousCreditID][i]= "";
                }else {
                    allRows[previousCreditID][i] = Double.toString(preCredit - preDebit);
                    allRows[previousDebitID][i]="";
                }

                double curDebit = ArbConvert.StrToDouble(allRows[debitID][i]);
                double curCredit = ArbConvert.StrToDouble(allRows[creditID][i]);

                if (curDebit > curCredit){
                    allRows[debitID][i] = Double.toString(curDebit - curCredit);
                    allRows[creditID][i] = "";
                }else {
                    allRows[debitID][i] = "";
                    allRows[creditID][i] = Double.toString(curCredit - curDebit);
                }

                // The cells are re-parsed after netting, so the emptied side is read back from the
                // empty string the code just wrote.
                preDebit = ArbConvert.StrToDouble(allRows[previousDebitID][i]);//  Previous Balance Debit
                preCredit = ArbConvert.StrToDouble(allRows[previousCreditID][i]);//  Previous Balance Credit
                curDebit = ArbConvert.StrToDouble(allRows[debitID][i]);//  Balance In The Period Debit
                curCredit = ArbConvert.StrToDouble(allRows[creditID][i]);//  Balance In The Period Credit

                allRows[lastDebitID][i] = Double.toString(preDebit + curDebit);//  Cumulative Balance Debit
                allRows[lastCreditID][i] = Double.toString(preCredit + curCredit);//  Cumulative Balance Credit

                double lastDebit = ArbConvert.StrToDouble(allRows[lastDebitID][i]);
                double lastCredit = ArbConvert.StrToDouble(allRows[lastCreditID][i]);
                if (lastDebit>lastCredit){
                    allRows[lastDebitID][i] = Double.toString(lastDebit- lastCredit);
                    allRows[lastCreditID][i]="";
                }else {
                    allRows[lastDebitID][i] = "";
                    allRows[lastCreditID][i]=Double.toString(lastCredit - lastDebit);
                }
            }

            ///////////////////////////////////
            //  REMOVE EXTERNAL ITEMS
            ///////////////////////////////////
            filteredRows = new String[allRows.length][k + 1];
            filteredParentFlags = new boolean[k + 1];


            for (int i = 0; i < filteredRows[1].length; i++) {
                // Columns 5 and 6 are lastDebitID and lastCreditID, so the zero test uses the
                // cumulative balance.
                double Debit = ArbConvert.StrToDouble(allRows[5][i]);
                double Credit = ArbConvert.StrToDouble(allRows[6][i]);

                if (!isEmptyAccounts && Debit == 0 && Credit == 0){
                    continue;
                }
                if ((parentFlags[i] && !isMainAccounts) || (!parentFlags[i] && !isChilAaccounts)){
                    continue;
                }

                k1+=1;
                for (int j = 0; j < filteredRows.length; j++) {
                    filteredRows[j][k1] = allRows[j][i];
                }
                filteredParentFlags[k1] = parentFlags[i];
            }

            // From here on, k counts the kept rows, so Adp.Row gets exactly k1+1 rows. If nothing
            // is kept, k1 stays -1 and the adapter gets zero rows.
            if (k1 != k) {
                k = k1;
            }

            // Replaces the adapter data with the filtered rows while keeping its column count.
            Adp.Row = new String[allRows.length][k + 1];
            for (int i=0;i<Adp.Row[1].length;i++){
                for (int j=0;j<Adp.Row.length;j++){
                    Adp.Row[j][i]=filteredRows[j][i];
                }
            }

            Adp.setRowCount(Adp.Row[1].length);

            for (int i=0;i<Adp.Row[1].length;i++){
                // Formatting comes last because every sum above parses these cells back as
                // numbers.
                Adp.Row[previousDebitID][i] = ArbDbFormat.price(Adp.Row[previousDebitID][i]);
                Adp.Row[previousCreditID][i] = ArbDbFormat.price(Adp.Row[previousCreditID][i]);
                Adp.Row[debitID][i] = ArbDbFormat.price(Adp.Row[debitID][i]);
                Adp.Row[creditID][i] = ArbDbFormat.price(Adp.Row[creditID][i]);
                Adp.Row[lastDebitID][i] = ArbDbFormat.price(Adp.Row[lastDebitID][i]);
                Adp.Row[lastCreditID][i] = ArbDbFormat.price(Adp.Row[lastCreditID][i]);

                // Links each displayed row to its account GUID through sourcePreview.
                Adp.sourcePreview[i].accountGUID=Adp.Row[guidID][i];
            }

            for (int i=0;i<Adp.Row[lastDebitID].length;i++){

                Adp.color[i] = Color.WHITE;

                // Parent rows get the default row background and a fixed text colour value. Other
                // rows get background value -2 and black text.
                if (filteredParentFlags[i]){
                    Adp.background[i] = defaultColor;
                    Adp.color[i] = -16744447;
                }else{
                    Adp.background[i] = -2;
                    Adp.color[i] = Color.BLACK;
                }
            }

        } catch (Exception ex) { Global.addError("367", ex);}
    }
}
