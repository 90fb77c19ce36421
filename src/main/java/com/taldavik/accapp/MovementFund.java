/*
 * Shows and edits the cash-movement entries for one account under a bond pattern chosen by the
 * caller. onCreate reads the pattern's name, flags, default account and type from BondsPatterns,
 * and startSetting then wires the account picker, date field, entry fields and buttons. Each
 * reload runs on a worker thread and builds a new MovementFundAdapter from the picked account, the
 * date and any rows added locally in detailsRow, then sets it on the UI thread. Saving and
 * printing both write the adapter's details inside one database transaction on a worker thread;
 * printing happens only after that transaction succeeds.
 */
package com.taldavik.accapp;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.taldavik.acclib.AccountsEdit;
import com.taldavik.acclib.CalendarEdit;
import com.dalvevex.arbdatabase.ArbDBEditText;
import com.dalvevex.arbdatabase.ArbDBEditTotal;
import com.dalvevex.arbdatabase.ArbDbButton;
import com.dalvevex.arbdatabase.ArbDbChangeActivity;
import com.dalvevex.arbdatabase.ArbDbFormat;
import com.dalvevex.arbdatabase.ArbDbSearchEdit;
import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbstandard.ArbConvert;

public class MovementFund extends ArbDbChangeActivity {

    /**
     * bondGUID comes from the PatternsGUID extra; the next four fields are filled from the
     * matching BondsPatterns row in onCreate, before startSetting reads typeBond and accountDef.
     */
    public String bondGUID = "";
    public String bondName = "";
    public String accountDef = "";
    public boolean isDebit = true, isCredit = true;
    /**
     * Type 5 changes the screen: the account picker is filtered to Employees accounts and the
     * default account is not applied, the date starts at the month and the arrows step by month,
     * and the adapter is built with isEmployee true. Any other value steps the date by day.
     */
    public int typeBond = 0;

    //search
    private AccountsEdit editAccounts, editAccountsItems;
    private CalendarEdit editDate;

    //list
    private ListView listDetails;
    private MovementFundAdapter adapter;

    private ArbDBEditTotal editDebitTotal, editCreditTotal;
    private ArbDBEditText editDebit, editCredit, editNotesItems;

    /**
     * Stays false until the end of startSetting, so the debit and credit watchers do nothing
     * during setup. Each watcher sets it false around its own setText, so the other watcher skips
     * and the two fields don't keep clearing each other.
     */
    private boolean isEditDetails = false;

    //Menu button
    private final int menuID = 0, leftID = 1, rightID = 2;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(getOrientation() == OrientationScreen.LANDSCAPE)
            setContentView(R.layout.movement_fund_landscape);
        else
            setContentView(R.layout.movement_fund_portrait);

        setEnableAds();
        setChangeLayout(this,R.id.layout_main);

        try {
            Bundle con = getIntent().getExtras();
            bondGUID = con.getString("PatternsGUID");

            //title
            String selectSQL = " select GUID, " + Global.getFieldName() + " as Name, IsFieldAccount, IsFieldDebit, IsFieldCredit, IsFieldNotes, DefAccGUID, Type ";
            selectSQL += " from BondsPatterns ";
            selectSQL += " where GUID = '" + bondGUID + "' ";
            selectSQL += " order by Ord ";

            ArbDbCursor cr = null;
            try {
                cr = Global.con().rawQuery(selectSQL);
                cr.moveToFirst();
                if(!cr.isAfterLast()){
                    bondName = cr.getStr("Name");
                    isDebit = cr.getBool("IsFieldDebit");
                    isCredit = cr.getBool("IsFieldCredit");
                    accountDef = cr.getGuid("DefAccGUID");
                    typeBond = cr.getInt("Type");
                }
            }finally {
                if(cr != null) cr.close();
            }



            TextView textTitle = (TextView) findViewById(R.id.textTitle);
            textTitle.setOnClickListener(new clear_mes_click());
            textTitle.setOnLongClickListener(new processor_click());
            textTitle.setText(bondName);

            // Must run after the query above, because startSetting branches on typeBond and
            // applies accountDef.
            startSetting();
            startChangeCard();

            gravityLayoutView(R.id.layoutTitleMain);
            gravityLayoutView(R.id.layoutTitleItems);
        } catch (Exception ex) {

            // Failures here, including missing extras, are logged and the activity stays open.
            Global.addError("287",ex);
        }
    }
    @Override
    public void startSetting() {
        try {
            listDetails = (ListView) findViewById(R.id.listDetails);

            //<<< Menu button
            ImageView imageMenu = (ImageView) findViewById(R.id.imageMenu);
            imageMenu.setTag(menuID);
            imageMenu.setOnClickListener(new card_click());

            ImageView imageLeft = (ImageView) findViewById(R.id.imageLeft);
            imageLeft.setTag(leftID);
            imageLeft.setOnClickListener(new card_click());

            ImageView imageRight = (ImageView) findViewById(R.id.imageRight);
            imageRight.setTag(rightID);
            imageRight.setOnClickListener(new card_click());

            editAccounts = (AccountsEdit) findViewById(R.id.editAccounts);
            editAccounts.textViewID = R.id.textAccounts;
            // type 5: only leaf accounts that belong to visible employees
            if(typeBond == 5)
                editAccounts.execute(this, " (IsView = 1) and (Type = 1) and ((select count(*) from Accounts As ac where ac.ParentGuid = Accounts.Guid) = 0)  and (GUID in (select AccountGUID from Employees where IsView = 1))");
            else {
                editAccounts.execute(this);
                editAccounts.setGUID(accountDef);
            }
            editDate = (CalendarEdit) findViewById(R.id.editDate);
            editDate.execute(this);
            if(typeBond == 5)
                editDate.startMonth();


            editAccountsItems = (AccountsEdit) findViewById(R.id.editAccountsItems);
            editAccountsItems.textViewID = R.id.textAccountsItems;
            editAccountsItems.execute(this);

            ArbDbButton butPrint = (ArbDbButton) findViewById(R.id.butPrint);
            butPrint.setOnClickListener(new print_clicker());
            butPrint.setOnLongClickListener(new print_latin_clicker());
            butPrint.setImage(this, R.drawable.but_print);
            ArbDbButton butSave = (ArbDbButton) findViewById(R.id.butSave);
            butSave.setOnClickListener(new save_clicker());
            butSave.setImage(this, R.drawable.but_save);

            ArbDbButton butRefresh = (ArbDbButton) findViewById(R.id.butRefresh);
            butRefresh.setOnClickListener(new refresh_clicker());
            butRefresh.setImage(this, R.drawable.but_refresh);

            ArbDbButton butAddItems = (ArbDbButton) findViewById(R.id.buttonAddItems);
            butAddItems.setOnClickListener(new add_items_clicker());
            butAddItems.setImage(this, R.drawable.but_add);


            editDebitTotal = (ArbDBEditTotal) findViewById(R.id.editDebitTotal);
            editCreditTotal = (ArbDBEditTotal) findViewById(R.id.editCreditTotal);
            editDebit = (ArbDBEditText) findViewById(R.id.editDebit);
            editCredit = (ArbDBEditText) findViewById(R.id.editCredit);
            editNotesItems = (ArbDBEditText) findViewById(R.id.editNotesItems);


            //edit accounts
            editAccounts.setOnSetGuid(new ArbDbSearchEdit.OnSetGuid() {
                @Override
                public void onSetGuid(String guid, String find) {
                    reloadThread(guid, editDate.getDate());
                }
            });

            //change date
            editDate.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Fires on typing and also when the arrow buttons step the date, so every date
                    // change reloads the list.
                    reload();
                }
            });

            editDebit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    //clear credit
                    if(isEditDetails){
                        isEditDetails = false;
                        editCredit.setText("");
                        isEditDetails = true;
                    }
                }
            });
            editCredit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    //clear debit
                    if(isEditDetails){
                        isEditDetails = false;
                        editDebit.setText("");
                        isEditDetails = true;
                    }
                }
            });


            Global.setLayoutLang(this, R.id.layout_main);
            Global.setColorLayout(this, R.id.layout_main);

            super.startSetting();

            // No locally added rows exist until addItems is called.
            indexDetails = -1;
            isEditDetails = true;

            gravityTextView(R.id.layoutCards);
            gravityTextView(R.id.layoutCards1);
        } catch (Exception ex) {

            Global.addError("154",ex);
        }finally {
            // Runs even when setup threw, so loading is always enabled and a first reload is
            // always requested.
            isLoadDetails = true;
            reload();
        }
    }
    public void close(){

        finish();
    }
    private boolean isLoadDetails = false;
    /**
     * Reads the account and date from the widgets at call time.
     */
    public void reloadDetails(boolean isFirst){
        reloadDetails(editAccounts.getGUID(), editDate.getDate(), isFirst);
    }
    public void reloadDetails(final String oldGUID, final String oldDate,  final boolean isFirst) {
        try {
            // Does nothing until startSetting has finished, or when the account GUID is the zero
            // GUID.
            if(!isLoadDetails)return ;
            if(oldGUID.equals("00000000-0000-0000-0000-000000000000"))return;
            Global.addMes("reloadDetails: " + oldGUID + "_" + oldDate);
            boolean isEmployee = typeBond == 5;
            // The adapter is built on the calling thread, which is often a worker. indexDetails +
            // 1 tells it how many detailsRow entries to show; this is 0 right after reload resets
            // the index to -1.
            adapter = new MovementFundAdapter(MovementFund.this, listDetails, detailsRow, indexDetails + 1, oldGUID, oldDate, isFirst, isEmployee);
            // Attaching the adapter, refreshing the totals and changing the cards touch views, so
            // they are posted to the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        listDetails.setAdapter(adapter);
                        reloadTotal();
                        startChangeCard();
                    } catch (Exception e) {
                        Global.addError("154",e);
                    }
                }
            });
        } catch (Exception e) {
            Global.addError("154",e);
        }
    }
    public void clickOriginItems(View view){
    }
    public class add_items_clicker implements View.OnClickListener{
        @Override
        public void onClick(View view) {
            clickAddItems(view);
        }

    }
        public void clickAddItems(View view){
        addRowItems(true);
    }
        /**
         * Validates the entry fields and, if they pass, appends one row and clears the fields.
         * isMessage false suppresses the user messages, but a failed check still returns false.
         */
        public boolean addRowItems(boolean isMessage){
        try {
            double debit = ArbConvert.StrToDouble(editDebit.getText().toString());
            double credit = ArbConvert.StrToDouble(editCredit.getText().toString());
            String note = editNotesItems.getText().toString();
            String accGUID = editAccountsItems.getGUID();

            if(accGUID.equals("00000000-0000-0000-0000-000000000000")){
                if(isMessage)
                    Global.showMes(R.string.meg_check_account);
                return false;
            }else if((debit > 0 && credit > 0) || debit == credit){
                if(isMessage)
                    Global.showMes(R.string.meg_check_amount);
                return false;
            }else if(accGUID.equals(editAccounts.getGUID())){
                if(isMessage)
                    Global.showMes(R.string.meg_could_not_add_the_same_account);
                return false;
            }

            //add into
            addItems(accGUID, debit, credit, note);

            //clear items
            editAccountsItems.setGUID("00000000-0000-0000-0000-000000000000");
            // The credit watcher clears debit again here, which is harmless because both are being
            // emptied.
            editDebit.setText("");
            editCredit.setText("");
            editNotesItems.setText("");

            reloadTotal();

        }catch (Exception el){

            Global.addError("022",el);
            return false;
        }
        return true;
    }
        /**
         * Rows added on this screen before saving. indexDetails is the last filled slot, with -1
         * meaning none; the array holds 1000 slots.
         */
        private DetailsBondsAdapter.TListBonds detailsRow[] = new DetailsBondsAdapter.TListBonds[1000];
        private int indexDetails = -1;
        /**
         * Looks up the account name by GUID and appends a row only if the account exists. The
         * result is true on every path, including when no account row is found.
         */
        private boolean addItems(String accGUID, double debit, double credit, String notes){
        try {
            String selectSQL = " select GUID, " + Global.getFieldName() + " as Name from Accounts where GUID = '" + accGUID + "'";

            ArbDbCursor cr = null;
            try {
                cr = Global.con().rawQuery(selectSQL);
                cr.moveToFirst();
                if(!cr.isAfterLast()){
                    indexDetails++;
                    detailsRow[indexDetails] = new DetailsBondsAdapter.TListBonds();
                    // Number is 1-based, so the first added row (index 0) shows as 1.
                    detailsRow[indexDetails].Number = indexDetails + 1;
                    detailsRow[indexDetails].itemGUID = Global.newGuid();
                    detailsRow[indexDetails].accGUID = cr.getGuid("GUID");
                    detailsRow[indexDetails].accName = cr.getStr("Name");
                    detailsRow[indexDetails].debit = debit;
                    detailsRow[indexDetails].credit = credit;
                    detailsRow[indexDetails].notes = notes;
                    detailsRow[indexDetails].isNew = true;

                    // Rebuilds the whole adapter so it covers the new row, then selects that row
                    // by its freshly generated itemGUID.
                    reloadDetails(false);
                    adapter.setSelect(detailsRow[indexDetails].itemGUID);
                }
            }finally {
                if(cr != null)cr.close();
            }

            reloadTotal();
        }catch (Exception e) {
            Global.addError("126",e);
        }
        reloadTotal();
        return true;
    }
        /**
         * Shows only the net balance on the larger side. Example: credit 300 and debit 120 shows
         * 180 in the credit total and empties the debit total; equal totals show the formatted
         * zero in the debit total.
         */
        public void reloadTotal() {
        try {
            // Returns before the first reload, when no adapter exists yet.
            if(!isLoadDetails)return;
            double credit = adapter.getTotalCredit();
            double debit = adapter.getTotalDebit();

            if(credit > debit) {
                editCreditTotal.setText(ArbDbFormat.price(credit - debit));
                editDebitTotal.setText("");
            }else {
                editCreditTotal.setText("");
                editDebitTotal.setText(ArbDbFormat.price(debit - credit));
            }

            editCreditTotal.setTextColor(Color.rgb(27, 93, 27));
            editDebitTotal.setTextColor(Color.BLUE);
        }catch (Exception el){
            Global.addError("305",el);
        }
    }
        public void clickSave(View view){
        saveAll(false);
    }
        /**
         * An account still chosen in the item picker is added as a row first, and the save is
         * abandoned if that row fails validation. isClose true quits after the worker finishes,
         * whether or not the save succeeded.
         */
        public void saveAll(final boolean isClose) {
        //add into
        if(!(editAccountsItems.getGUID().equals("00000000-0000-0000-0000-000000000000"))) {
            if (!addRowItems(true)) return;
        }

        showDialogWait(R.string.save_please_wait);

        new Thread() {

            @Override
            public void run() {
                boolean isSaved = false;
                try {
                    // Called before the transaction and again after a rollback.
                    Global.isCheckConnect(MovementFund.this);

                    Global.con().transactionBegin();

                    // All rows held by the adapter are written in a single transaction, so a
                    // failure leaves none of them applied.
                    adapter.saveDetails();
                    Global.con().transactionSuccess();
                    isSaved = true;
                }catch (Exception e) {
                    Global.con().transactionRollback();
                    Global.addError("275",e);
                    Global.isCheckConnect(MovementFund.this);
                } finally {

                    closeDialogWait();

                    // Without isClose, a reload runs only after a successful save, so unsaved rows
                    // stay visible when saving fails.
                    if(isClose)
                        quit();
                    else if(isSaved)
                        reload();
                }
            }
        }.start();
    }
    public class save_clicker implements View.OnClickListener{

        @Override
        public void onClick(View view) {
            clickSave(view);
        }
    }
    public void clickRefresh(View view){
        reload();
    }
    public class refresh_clicker implements View.OnClickListener{

        @Override
        public void onClick(View view) {
            clickRefresh(view);
        }
    }
    public void reload(){
        // The account and date are captured on the calling thread, so the worker uses the values
        // from the moment of the request.
        final String accGUID = editAccounts.getGUID();
        final String date = editDate.getDate();

        showDialogWait(R.string.loading_please_wait);

        new Thread() {

            @Override
            public void run() {
                try {
                    reload(accGUID, date);
                } catch (Exception e) {
                    Global.addError("275",e);
                }finally {
                    closeDialogWait();
                }

            }
        }.start();
    }
    /**
     * Reloads for an account given by the caller, as the picker does with the GUID it has just set.
     */
    public void reloadThread(final String accGUID, final String date){

        showDialogWait(R.string.loading_please_wait);

        new Thread() {

            @Override
            public void run() {
                try {
                    reload(accGUID, date);
                } catch (Exception e) {
                    Global.addError("275",e);
                }finally {
                    closeDialogWait();
                }

            }
        }.start();
    }
    public void reload(String accGUID, String date){
        // Drops the locally added rows before the adapter is rebuilt with isFirst true.
        indexDetails = -1;
        reloadDetails(accGUID, date, true);
    }
    @Override
    public void saveChange(){
        // Saving on this path also closes the screen through saveAll(true).
        super.saveChange();
        try {
            saveAll(true);
        } catch (Exception e) {
            Global.addError("275",e);
        }
    }
    public class print_clicker implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            clickPrint(view);
        }
    }
    private class print_latin_clicker implements View.OnLongClickListener{

        @Override
        public boolean onLongClick(View view) {

            clickPrintFund(true);
            return true;
        }
    }
    /**
     * Adds any pending item row, saves like saveAll, and prints only if the transaction committed.
     * isLatinName is true from a long press and false from a normal click.
     */
    public void clickPrintFund(final boolean isLatinName){
        if(!(editAccountsItems.getGUID().equals("00000000-0000-0000-0000-000000000000"))) {
            if (!addRowItems(true)) return;
        }

        showDialogWait(R.string.save_please_wait);

        new Thread() {

            @Override
            public void run() {
                // printing is skipped only when saving failed and was rolled back
                boolean isPrint = true;
                try {
                    Global.isCheckConnect(MovementFund.this);

                    Global.con().transactionBegin();
                    // Pauses the worker for one millisecond inside the open transaction.
                    sleep(1);

                    adapter.saveDetails();
                    Global.con().transactionSuccess();
                }catch (Exception e) {
                    Global.con().transactionRollback();
                    Global.addError("275",e);
                    Global.isCheckConnect(MovementFund.this);
                    isPrint = false;
                } finally {

                    closeDialogWait();

                    // reload only starts its own worker thread, so printFund runs without waiting
                    // for that reload to finish.
                    if(isPrint)
                        reload();
                    if(isPrint)
                        printFund(isLatinName);

                }
            }
        }.start();
    }
    public void clickPrint(View view) {
        clickPrintFund(false);
    }
    public void printFund(boolean isLatinName) {
        // Prints at least one copy even when the setting is zero or negative.
        int count = Setting.countPrint;
        if (count < 1) count = 1;

        for (int i = 0; i < count; i++) {
            // The header is the bond name, the date text and the account name, each followed by a
            // semicolon.
            Global.printerGlobal.printFund(this, adapter, bondName + ";" + editDate.getText() + ";" + editAccounts.getName() + ";", isLatinName, Global.userGUID);
        }
    }

    /**
     * Handles the menu and arrow image buttons by the integer tag set in startSetting.
     */
    private class card_click implements View.OnClickListener{

        @Override
        public void onClick(View view) {

            try {
                // A view without an Integer tag throws here; the exception is caught and logged
                // below.
                int tag = (Integer) view.getTag();

                if(tag == menuID) close();
                else if(tag == leftID) {
                    // Changing the date fires the date watcher, which reloads the list for the new
                    // day or month.
                    if(typeBond == 5)
                        editDate.incMonth(-1);
                    else
                        editDate.incDay(-1);
                }
                else if(tag == rightID) {
                    if(typeBond == 5)
                        editDate.incMonth(1);
                    else
                        editDate.incDay(1);
                }
            } catch (Exception ex) {

                Global.addError("154",ex);
            }
        }
    }
}
