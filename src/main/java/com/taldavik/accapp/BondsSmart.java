/*
 * Edits records of the Bonds table for one bond pattern, chosen by the PatternsGUID intent extra,
 * and keeps a two-line EntryBonds journal entry in step with each bond. onCreate loads the
 * pattern's name, debit side, default accounts and type; startSetting then wires the editors and
 * limits the counter-account list. getRecord fills the form, and getDetails recovers the amount
 * and counter account from the entry items. addRow and modifiedRow check and write the Bonds row,
 * then saveDetails creates or reuses the entry and replaces its items with mirrored lines scaled
 * by the currency rate; printing first saves pending edits inside a transaction on a worker
 * thread.
 */
package com.taldavik.accapp;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.taldavik.acclib.AccountsEdit;
import com.taldavik.acclib.CalendarEdit;
import com.taldavik.acclib.CurrencySpinner;
import com.dalvevex.arbdatabase.ArbDBEditText;
import com.dalvevex.arbdatabase.ArbDBEditTotal;
import com.dalvevex.arbdatabase.ArbDbButton;
import com.dalvevex.arbdatabase.ArbDbFormat;
import com.dalvevex.arbdatabase.ArbDbGlobal;
import com.dalvevex.arbdatabase.ArbDbSetting;
import com.dalvevex.arbdatabase.ArbDbTypeApp;
import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbsqlserver.ArbDbStatement;

//**************************************************************************************

public class BondsSmart extends BondsBase {
  
  //local variable
  private CalendarEdit editDate;
  /**
   * Main account of the bond; its GUID is stored in Bonds.AccountGUID and becomes the contra side
   * of the entry.
   */
  private AccountsEdit editAccounts;
  /**
   * Counter account; it is not stored in the Bonds row, only in EntryBondsItems, which is why
   * getDetails reads it back from there.
   */
  private AccountsEdit editAccountsBund;
  private ArbDBEditText editAmount;

  private CurrencySpinner spinnerCurrency;
  /**
   * Currency rate editor; getCurrencyVal and saveDetails read it, turning 0 into 1.
   */
  private ArbDBEditTotal editTie;

  /**
   * Pattern GUID from the intent; it also builds whereField, so every query and new number is
   * scoped to this pattern.
   */
  public String bondGUID = "";
  public String bondName = "";
  /**
   * Default accounts from the pattern, reapplied by clearRow on every new record.
   */
  public String accountDef = "";
  public String accountFace = "";
  public ArbDbButton butOrigin; 
  /**
   * Pattern type read from BondsPatterns.Type; value 3 switches the counter-account label and
   * filter and clears the default face account.
   */
  public int typeBond = 0;
  /**
   * True when the pattern's IsFieldDebit is 1; it decides whether the amount goes to the counter
   * account's debit or credit in saveDetails and which item getDetails reads back.
   */
  public boolean isDebit = true;
  
  /**
   * Entry linked to the loaded bond, set by getStateSource and used by clickOrigin; the all-zero
   * value means no entry to open.
   */
  private String entryGUID = "00000000-0000-0000-0000-000000000000";
  /**
   * Spinner position whose rate is already in editTie; -1 means none yet, so the first real change
   * is not skipped.
   */
  private int indexChangeCurrency = -1;
  
  //**************************************************************************************

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    
    // Base setup runs before the layout is set and before the pattern is read.
    super.onCreate(savedInstanceState); 

    setContentView(R.layout.bonds_smart);

    // A missing extras bundle or a query failure lands in the catch below and is logged, leaving
    // the activity with the default field values.
    try {
      Bundle extras = getIntent().getExtras(); 
      bondGUID = extras.getString("PatternsGUID");
      
      // Only the first row is read; GUID is meant to be unique, so the Ord ordering only matters
      // if several rows match.
      String SQL = " select GUID, " + Global.getFieldName() + " as Name, IsFieldAccount, IsFieldDebit, IsFieldCredit, IsFieldNotes, DefAccGUID, DefAccFaceGUID, Type from BondsPatterns " + 
        " where GUID = '" + bondGUID + "' " + 
        " order by Ord ";
      ArbDbCursor cursor = null;
      try {
        // Uses the synchronous connection, so the pattern values are ready before startSetting
        // reads typeBond and isDebit.
        cursor = Global.conSync().rawQuery(SQL);
        cursor.moveToFirst();
        if (!cursor.isAfterLast()) {
          
          bondName = cursor.getStr("Name");
          isDebit = cursor.getInt("IsFieldDebit") == 1; 

          accountDef = cursor.getGuid("DefAccGUID");
          accountFace = cursor.getGuid("DefAccFaceGUID");

          typeBond = cursor.getInt("Type");
          // For type 3 the face account starts empty, so clearRow leaves the counter account for
          // the user to pick.
          if (typeBond == 3){  // كشف الراتب
            accountFace = "00000000-0000-0000-0000-000000000000";	         
          }
        }
      } finally {
        // The cursor is closed even when reading a column throws.
        if (cursor != null) cursor.close();
      }

      titleText = bondName;

      ArbDbButton but_print = (ArbDbButton) findViewById(R.id.butPrint);
      but_print.setOnClickListener(new print_clicker());
      but_print.setOnLongClickListener(new print_latin_clicker());
      but_print.setImage(this, R.drawable.but_print);

      ArbDbButton but_save = (ArbDbButton) findViewById(R.id.butSave);
      but_save.setOnClickListener(new save_clicker());
      but_save.setImage(this, R.drawable.but_save);            
      
      butOrigin = (ArbDbButton) findViewById(R.id.butOrigin);
      butOrigin.setOnClickListener(new origin_clicker());
      butOrigin.setImage(this, R.drawable.but_bond);            
       
      // The debit and credit total rows are hidden but keep their space, since INVISIBLE, unlike
      // GONE, still takes part in layout.
      View layoutDebitTotal = (View) findViewById(R.id.layoutDebitTotal);	
      layoutDebitTotal.setVisibility(View.INVISIBLE);

      View layoutCreditTotal = (View) findViewById(R.id.layoutCreditTotal);	
      layoutCreditTotal.setVisibility(View.INVISIBLE);
      
      //set data
      startSetting();

      startChangeCard();

      gravityLayoutView(R.id.layoutTitleMain);

      //part currency
      if (!Setting.isPartCurrency){
          // With the currency part off, the currency label and spinner are removed from layout,
          // while the default currency chosen in startSetting is still saved.
          this.findViewById(R.id.textCurrency).setVisibility(View.GONE);    	  
          this.findViewById(R.id.layoutCurrency).setVisibility(View.GONE);    	  
      }
      
    } catch (Exception ex) {
      Global.addError("163", ex);
    }
  }
  
  @Override
  public void startSetting() {
    // Any failure while wiring the views is logged, and super.startSetting below still runs
    // because it sits outside the try.
    try {
      //data setting      
      codeField  = "Number";
      nameField  = "Date";
      latinNameField = "Date";

      // The base class uses this filter for browsing; addRow also passes it to getMaxNumber, so
      // numbers are counted per pattern.
      whereField = "BondsPatternsGUID = '" + bondGUID + "'";
      tableName  = "Bonds";
      
      isLatinCard = false;

      //view pictures
      isImageCard = false;      

      //view colors
      isColorCard = false;
      
      isSearchButton = true;
      
      //execute
      editDate = (CalendarEdit) findViewById(R.id.editDate);
      editDate.execute(this);

      editAccounts = (AccountsEdit) findViewById(R.id.editAccounts);
      editAccounts.textViewID = R.id.textAccounts;
      editAccounts.execute(this);
      
      // In Pocket mode the main account comes only from the pattern default and cannot be changed
      // here.
      if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Pocket){
        editAccounts.setEnabled(false);
      }

      if (typeBond == 3){  // كشف الراتب
          TextView texted_AccuntBund = (TextView) findViewById(R.id.textAccuntBund);
          texted_AccuntBund.setText(Global.getLang(R.string.employee));
      }

      editAccountsBund = (AccountsEdit) findViewById(R.id.editAccountsBund);
      editAccountsBund.textViewID = R.id.textAccuntBund;
      // In Pocket mode the counter account is limited to visible type-1 leaf accounts (no child
      // account points to them) under one fixed parent; isDebit picks which parent. Both upper and
      // lower case forms of the parent GUID are compared so either stored case matches.
      if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Pocket){
        if (isDebit){
          editAccountsBund.execute(this, 
            " (IsView = 1) and (Type = 1) and (" + 
            "(select count(*) from Accounts As ac where ac.ParentGuid = Accounts.Guid) = 0" + 
            ") " + 
            " and (ParentGUID = '" + "3D3E72A3-3C83-4A33-8F53-4AD92E2D97C3"    + "' or ParentGUID = '" + "3D3E72A3-3C83-4A33-8F53-4AD92E2D97C3".toLowerCase()    + "')");
        } else{
          editAccountsBund.execute(this, 
            " (IsView = 1) and (Type = 1) and (" + 
            "(select count(*) from Accounts As ac where ac.ParentGuid = Accounts.Guid) = 0" + 
            ") " + 
            " and (ParentGUID = '" + "DC001509-FFD1-41BA-B9CF-8491B711FD3F"     + "' or ParentGUID = '" + "DC001509-FFD1-41BA-B9CF-8491B711FD3F".toLowerCase()    + "')");
        }
      } else if (typeBond == 3) {  // كشف الراتب
          // For type 3 the list holds only leaf accounts that belong to visible Employees rows.
          editAccountsBund.execute(this, 
            " (IsView = 1) and (Type = 1) and (" + 
            "(select count(*) from Accounts As ac where ac.ParentGuid = Accounts.Guid) = 0" + 
            ") " + 
            " and (GUID in (select AccountGUID from Employees where IsView = 1))");
      }else {
        // Any other pattern type uses the editor's default account list.
        editAccountsBund.execute(this);
      }
      
      editAmount = (ArbDBEditText)findViewById(R.id.editAmount);      

      spinnerCurrency = (CurrencySpinner) findViewById(R.id.spinnerCurrency);	
      // The spinner must be filled before setDefCurrency picks its default.
      spinnerCurrency.execute(this);
      
      editTie = (ArbDBEditTotal) findViewById(R.id.editTie);
      
      //set default currency
      setDefCurrency();
      
      //***** déclencheur
      spinnerCurrency.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, 
          int pos, long id) {
          // Each user or programmatic selection is routed through changeCurrency.
          changeCurrency(pos);
        }
        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
      });
      
    } catch (Exception ex) {
      Global.addError("165", ex);
    }

    // Called after the views are wired, so the base setup sees the configured fields and editors.
    super.startSetting();
  }
  
  //**************************************************************************************
  
  //default currency
  private void setDefCurrency(){
     try {
      // Stores the starting index and a 1.0 rate, so a new bond in the default currency saves
      // CurrencyVal 1.
      spinnerCurrency.setDefault();
	  indexChangeCurrency = spinnerCurrency.getIndex();
      editTie.setPrice(1.0);
    } catch (Exception ex) {
      Global.addError("489", ex);
    }
   }

  //change currency
  private void changeCurrency(int pos){

     try {
      if (spinnerCurrency.defaultIndex == pos)
    	editTie.setEnabled(false);
      else
        editTie.setEnabled(true);
      
	  if (indexChangeCurrency == pos){
        return;
	  }
	  indexChangeCurrency = pos;
	  
      // A new currency loads that currency's held rate into the rate field.
      editTie.setText(spinnerCurrency.getHold());
	  
    } catch (Exception ex) {
      Global.addError("520", ex);
    }
  }
  
  @Override
  public void clearRow() {
    // The base class resets its own fields first; this method then restores the pattern defaults.
    super.clearRow();

    try {
      editAccounts.setGUID(accountDef);
      
      editAccountsBund.setGUID(accountFace);
      // When the pattern has no default account, the editor is enabled so the user can choose one;
      // in Pocket mode this is the only way it becomes enabled.
      if (editAccounts.getGUID().equals("00000000-0000-0000-0000-000000000000"))
    	editAccounts.setEnabled(true);
      
      spinnerCurrency.setDefault();
      
      editNotes.setText("");
      editAmount.setText("");

      View layoutOrigin = (View) findViewById(R.id.layoutOrigin);	
      // A new record has no linked entry, so the origin button row is hidden.
      layoutOrigin.setVisibility(View.GONE);

      startChangeCard();
    } catch (Exception ex) {
      Global.addError("166", ex);
    }

  }

  //**************************************************************************************

  @Override
  public void getRecord(String selGUID) { 
    // The base class loads its part first; this method then adds the Bonds columns for the same
    // GUID, limited to the current pattern by whereField.
    super.getRecord(selGUID);

    try {

      String sql_where = " where GUID = '" + selGUID + "'";
      String sql_select = " select Number, Date, AccountGUID, Notes, CurrencyGUID, CurrencyVal ";
      String sql_from   = " from " + tableName;
      String sql = sql_select + sql_from + sql_where + " and " + whereField;  

      // The query runs on the calling thread, but the cursor is read inside the UI runnable, so it
      // stays open until that runnable closes it; with no row it is closed at once.
      final ArbDbCursor cursor = Global.con().rawQuery(sql);	   
      cursor.moveToFirst();
      if (!cursor.isAfterLast()) {
        runOnUiThread(new Runnable() {
          @Override
          public void run() {	
            try {
              String date = cursor.getDate("Date");
              editDate.setDate(date);
              
              String accGUID = cursor.getGuid("AccountGUID");
              editAccounts.setGUID(accGUID);
              
              editNotes.setText(cursor.getStr("Notes"));

              spinnerCurrency.setGUID(cursor.getGuid("CurrencyGUID"));
              // Recording the index before the rate is set keeps changeCurrency from replacing the
              // stored CurrencyVal when the spinner reports this selection.
              indexChangeCurrency = spinnerCurrency.getIndex();
              editTie.setPrice(cursor.getDouble("CurrencyVal"));

              if (cursor != null) cursor.close();
              //sub details
              getDetails(selGUID);

              startChangeCard();
            } catch (Exception ex) {
              Global.addError("050", ex);
            }
          }
        });
      } else {
        cursor.close();
      }

      //state source
      getStateSource(selGUID);

    } catch (Exception ex) {
      Global.addError("110", ex);
    }
  }
  
  private void getStateSource(String guidParent){
    // The all-zero GUID has no entry to show, so only the origin row is hidden.
    if (guidParent.equals("00000000-0000-0000-0000-000000000000")){
      //clear origin
      runOnUiThread(new Runnable() {
        @Override
        public void run() {
         View layoutOrigin = (View) findViewById(R.id.layoutOrigin);
         layoutOrigin.setVisibility(View.GONE);
        }
      });      
      return;
    }
    
    ArbDbCursor cursor = null;
    try {
      // The inner join returns no row when the bond has no matching EntryBonds row, which hides
      // the origin button below.
      String sql = " select Bonds.EntryGUID, EntryBonds.Number from Bonds " +  
      " inner join EntryBonds on EntryBonds.Guid = Bonds.EntryGUID " + 
      " where Bonds.GUID = '" + guidParent + "' ";

      cursor = Global.con().rawQuery(sql);
      cursor.moveToFirst();
      if (!cursor.isAfterLast()) { 
        // Kept in the field so clickOrigin can open this entry later.
        entryGUID = (cursor.getGuid("EntryGUID"));

        final String num = (cursor.getStr("Number"));
        runOnUiThread(new Runnable() {
          @Override
          public void run() {
           View layoutOrigin = (View) findViewById(R.id.layoutOrigin);
           layoutOrigin.setVisibility(View.VISIBLE);
           // The button label joins the localized entry caption with the entry number, for example
           // "<caption>: 12".
           butOrigin.setText(Global.getLang(R.string.entry_bonds) + ": " + num);
          }
        });  
      }else{
        //clear origin
        runOnUiThread(new Runnable() {
          @Override
          public void run() {
           View layoutOrigin = (View) findViewById(R.id.layoutOrigin);
           layoutOrigin.setVisibility(View.GONE);
          }
        });      
        
      }

    } catch (Exception ex) {
      Global.addError("568", ex);
    } finally {
      if (cursor != null) cursor.close();
    }
    
  }

  //**************************************************************************************

  @Override
  public boolean addRow(boolean isClear, boolean isRefresh) throws Exception {
    
    // Base processing runs before any checks here, so it happens even when this method returns
    // false.
    super.addRow(isClear, isRefresh);
    
    // Numbering is counted per pattern: if the highest Number among this pattern's bonds is 41,
    // the new bond gets 42.
    int newNumber = ArbDbGlobal.getMaxNumber(tableName, whereField) + 1;

    String date = editDate.getDate();
    String itemGUID = Global.newGuid();

    //parent
    String bonds_patterns_guid = bondGUID;

    String notes = editNotes.getStr();
    
    String accountGUID = editAccounts.getGUID();
    String accountBundGUID = editAccountsBund.getGUID();
    
    double amount = editAmount.getDouble();
    
    // Checks run before any write, so a missing account or zero amount returns false with a
    // message and leaves the tables untouched.
    if (accountGUID.equals("00000000-0000-0000-0000-000000000000")){
      ArbDbGlobal.showMes(R.string.meg_check_account);
      return false;
    }
    if (accountBundGUID.equals("00000000-0000-0000-0000-000000000000")){
      ArbDbGlobal.showMes(R.string.meg_check_account);
      return false;
    }
    if (amount == 0){
      ArbDbGlobal.showMes(R.string.meg_check_amount);
      return false;
    }

    //***** Insert
    String sql = " insert into " + tableName + 
     "  (Number, GUID, Date, BondsPatternsGUID, Notes, AccountGUID, CurrencyGUID, CurrencyVal, ModifiedDate, UserGUID) ";
    sql += " values ";
    sql += " (?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ";
    ArbDbStatement stat = Global.con().compileStatement(sql);

    stat.bindInt(1, newNumber);
    stat.bindGuid(2, itemGUID); 
    stat.bindDate(3, date); 
    stat.bindGuid(4, bonds_patterns_guid);
    stat.bindStr(5, notes); 
    stat.bindGuid(6, accountGUID);  
    stat.bindGuid(7, getCurrencyGUID());  
    stat.bindDouble(8, getCurrencyVal());    
    stat.bindDateTime(9, Global.getDateTimeNow());
    stat.bindGuid(10, Global.userGUID);
    
    stat.executeInsert();	
	
    //sub details
    saveDetails(itemGUID, accountBundGUID);
    
    Global.showMes(R.string.meg_added_successfully);

    // In the clear-without-refresh case currentGuid and currentNumber keep their old values;
    // otherwise they move to the new bond.
    if (isClear && !isRefresh){

    } else {
      currentGuid = itemGUID;
      currentNumber = newNumber;
    }      

    //Add state
    addStateRow(newNumber, itemGUID, 0, amount, 0);
    
    startChangeCard();
    
    return true;
  }
  
  @Override
  public void afterAdd(boolean isClear, boolean isRefresh) {
    super.afterAdd(isClear, isRefresh);
    // Form updates are posted to the UI thread: with isClear and new-after-save the form is
    // cleared; with isRefresh and no new-after-save the saved bond is reloaded and the buttons
    // updated.
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        try {
          if (isClear && ArbDbSetting.isNewAfterSave) {
            clearRow();
          } else if (isRefresh && !ArbDbSetting.isNewAfterSave) {
            getRecord(currentGuid);
            stateButton();
          }
        } catch (Exception ex) {
          Global.addError("050", ex);
        }
      }
    });
  }

  //**************************************************************************************

  @Override
  public boolean modifiedRow(boolean isClear, boolean isRefresh) throws Exception {

    // The Number column is not updated; the row keeps its number and is found by currentGuid.
    super.modifiedRow(isClear, isRefresh);

    String date = editDate.getDate();

     //parent
    String bonds_patterns_guid = bondGUID;

    String notes = editNotes.getStr();

    String accountGUID = editAccounts.getGUID();
    String accountBundGUID = editAccountsBund.getGUID();
    
    double amount = editAmount.getDouble();

    // Same checks as addRow, done before the update so a failed check changes nothing.
    if (accountGUID.equals("00000000-0000-0000-0000-000000000000")){
      ArbDbGlobal.showMes(R.string.meg_check_account);
      return false;
    }
    if (accountBundGUID.equals("00000000-0000-0000-0000-000000000000")){
      ArbDbGlobal.showMes(R.string.meg_check_account);
      return false;
    }
    if (amount == 0){
      ArbDbGlobal.showMes(R.string.meg_check_amount);
      return false;
    }

    //***** Update 
    String sql = " update " + tableName + 
      " set  Date = ?, BondsPatternsGUID = ?, Notes = ? , AccountGUID = ?, CurrencyGUID = ?, CurrencyVal = ?, ModifiedDate = ?, UserGUID = ? ";
    sql += " where GUID = ? ";

    ArbDbStatement stat = Global.con().compileStatement(sql);

    stat.bindDate(1, date);
    stat.bindGuid(2, bonds_patterns_guid);
    stat.bindStr(3, notes);
    stat.bindGuid(4, accountGUID);  
    stat.bindGuid(5, getCurrencyGUID());  
    stat.bindDouble(6, getCurrencyVal());    
    stat.bindDateTime(7, Global.getDateTimeNow());
    stat.bindGuid(8, Global.userGUID);
    stat.bindGuid(9, currentGuid);
    
    stat.executeUpdate();
    
    //sub details
    saveDetails(currentGuid, accountBundGUID);
    
    //Add state
    addStateRow(currentNumber, currentGuid, 1, amount, 0);
    
    Global.showMes(R.string.meg_update_successfully);
    return true;
  }
  
  @Override
  public void afterModified(boolean isClear, boolean isRefresh) {
    super.afterModified(isClear, isRefresh);
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        try {
          // Only the clear case is handled here; unlike afterAdd, a refresh request does not
          // reload the record.
          if (isClear && ArbDbSetting.isNewAfterModified) {
            clearRow();
          }
        } catch (Exception ex) {
          Global.addError("050", ex);
        }
      }
    });
  }

  //**************************************************************************************
  
  //get details
  public void getDetails(String guidParent) {
    try {
        // Finds the bond's entry, then reads the amount from whichever item has a non-zero Debit;
        // both items carry the same value on opposite sides.
        String entryGUID = Global.con().getValueGuid("Bonds", "EntryGUID", "GUID = '" + guidParent + "'");
        
        double amount = Global.con().getValueDouble("EntryBondsItems", "Debit", "ParentGUID = '" + entryGUID + "' and Debit <> 0", 0.0);
        // Stored values are in the base currency, so dividing by the rate gives back the typed
        // amount: a debit of 150 at rate 1.5 shows as 100.
        editAmount.setText(ArbDbFormat.price(amount / getCurrencyVal()));    

        String bundGUID;
        // The counter account sits on the debit item for debit patterns and on the credit item
        // otherwise, matching the first line saveDetails writes.
        if (isDebit)
          bundGUID = Global.con().getValueGuid("EntryBondsItems", "AccountGUID", "ParentGUID = '" + entryGUID + "' and Debit <> 0");
        else
          bundGUID = Global.con().getValueGuid("EntryBondsItems", "AccountGUID", "ParentGUID = '" + entryGUID + "' and Credit <> 0");
         
        editAccountsBund.setGUID(bundGUID);
    } catch (Exception ex) {
      Global.addError("167", ex);
    }
  }

  //save details
  public void saveDetails(String guid, String bundGUID) {
    try {

        // Reads the rate straight from editTie and turns 0 into 1, so amounts are never zeroed by
        // an empty rate.
        String currencyGUID = spinnerCurrency.getGUID();
        double currencyVal = editTie.getDouble();

        if (currencyVal == 0){
          currencyVal = 1;
        }
      	String entryDate = editDate.getDate();
     
        double entryDebit = 0;
        double entryCredit = 0;
        
        // The typed amount goes to only one side; the other stays 0.
        if (isDebit) {
        	entryDebit = editAmount.getDouble();
        } else {
        	entryCredit = editAmount.getDouble();
        }
        String entryNotes = editNotes.getStr();

        // The bond row must already exist with its AccountGUID saved, because both the entry link
        // and the contra account are read from Bonds rather than from the editors.
        String parentGUID = Global.con().getValueGuid("Bonds", "EntryGUID", "GUID = '" + guid + "'");
        String accountGUID = Global.con().getValueGuid("Bonds", "AccountGUID", "GUID = '" + guid + "'");
        
        // If the bond has no existing entry, a new one is created with the next entry number and
        // linked back to the bond; otherwise the existing entry's header is updated in place.
        if (Global.con().getCount("EntryBonds", "GUID = '" + parentGUID + "'") == 0){

        	int entryNumber = ArbDbGlobal.getMaxNumber("EntryBonds") + 1;
        	parentGUID = Global.newGuid();

        	//add new rows
        	String sql = " insert into EntryBonds " + 
        			" (Number, GUID, Date, Notes, CurrencyGUID, CurrencyVal, ModifiedDate, UserGUID) ";
        			sql += " values ";
        			sql += " (?, ?, ?, ?, ?, ?, ?, ?) ";
        			ArbDbStatement stat = Global.con().compileStatement(sql);

        			stat.bindInt(1, entryNumber);
        			stat.bindGuid(2, parentGUID); 
        			stat.bindDate(3, entryDate); 
        			stat.bindStr(4, "");
        			stat.bindGuid(5, currencyGUID);  
        			stat.bindDouble(6, currencyVal);    
        			stat.bindDateTime(7, Global.getDateTimeNow());
        			stat.bindGuid(8, Global.userGUID);
        			
        			stat.executeInsert();

        	//link entry to bond
            sql = " update " + "Bonds" + 
                " set  EntryGUID = ? , UserGUID = ? ";
            sql += " where GUID = ?";

            stat = Global.con().compileStatement(sql);
        	
            // Links the new entry to the bond so later saves, getDetails and deleteRow find it.
            stat.bindGuid(1, parentGUID);   
            stat.bindGuid(2, Global.userGUID);
            stat.bindGuid(3, guid);
            
            stat.executeUpdate();
        } else {

        	//update row
            String sql = " update " + "EntryBonds" + 
      			" set  Date = ?, Notes = ?, CurrencyGUID = ?, CurrencyVal = ?, ModifiedDate = ?, UserGUID = ? ";
      			sql += " where GUID = ?";
      			ArbDbStatement stat = Global.con().compileStatement(sql);
      			stat.bindDate(1, entryDate);   
      			stat.bindStr(2, "");
      			stat.bindGuid(3, currencyGUID);
      			stat.bindDouble(4, currencyVal);    
      			stat.bindDateTime(5, Global.getDateTimeNow());
      			stat.bindGuid(6, Global.userGUID);
      			stat.bindGuid(7, parentGUID);
            
      			stat.executeUpdate();
        }

        //delete old rows details
        String sql_delete = "delete from " + "EntryBondsItems" + 
  		   " where ParentGUID = '" + parentGUID + "'";
        // All old items are deleted before the two new lines are inserted, so saving again
        // replaces lines instead of adding more.
        Global.con().execute(sql_delete);

  	//bund account row
  	String sql = " insert into " + "EntryBondsItems" +
		 " (Number, GUID, AccountGUID, ContraAccGUID, Debit, Credit, Notes, ParentGUID, UserGUID) ";
	     sql += " values ";
	     sql += " (?, ?, ?, ?, ?, ?, ?, ?, ?) ";
	     ArbDbStatement stat = Global.con().compileStatement(sql);

	     // First line: counter account with the typed side. For a debit pattern with amount 100 at
	     // rate 1.5 it gets Debit 150, Credit 0, and the bond's account as contra.
	     stat.bindInt(1, 1);//number
	     stat.bindGuid(2, Global.newGuid()); //itemGUID
	     stat.bindGuid(3, bundGUID);
	     stat.bindGuid(4, accountGUID);
	     stat.bindDouble(5, entryDebit * currencyVal);
	     stat.bindDouble(6, entryCredit * currencyVal);
	     stat.bindStr(7, entryNotes);
	     stat.bindGuid(8, parentGUID);
	     stat.bindGuid(9, Global.userGUID);
	     
	     stat.executeInsert();

        //contra account row
    	if (!guid.equals("00000000-0000-0000-0000-000000000000")){
	      // Second line mirrors the first with the accounts and sides swapped, so the bond's
	      // account gets Credit 150 and the entry balances.
	      stat = Global.con().compileStatement(sql);
  	     stat.bindInt(1, 2);//number
  	     stat.bindGuid(2, Global.newGuid()); //itemGUID
  	     stat.bindGuid(3, accountGUID);
  	     stat.bindGuid(4, bundGUID);
  	     stat.bindDouble(5, entryCredit * currencyVal);
  	     stat.bindDouble(6, entryDebit * currencyVal);
  	     stat.bindStr(7, entryNotes);
  	     stat.bindGuid(8, parentGUID);
  	     stat.bindGuid(9, Global.userGUID);
  	     
  	     stat.executeInsert();
    	}

    } catch (Exception ex) {
      Global.addError("112", ex);
      // The error is logged and then rethrown unchecked, so addRow or modifiedRow stop here
      // instead of reporting success.
      throw new RuntimeException(ex);
    }
  }
  
  //**************************************************************************************
  
  @Override
  public void deleteRow() throws Exception {

    String guid = currentGuid;

    //entry of the bond
    String entryGUID = Global.con().getValueGuid("Bonds", "EntryGUID", "GUID = '" + guid + "'");

    //delete details
    String sql_delete = "delete from EntryBondsItems" +
        " where ParentGUID = '" + entryGUID + "'";

    // Items go first, then their entry header, then the base deletion.
    Global.con().execute(sql_delete);

    //delete entry
    sql_delete = "delete from EntryBonds" +
      " where GUID = '" + entryGUID + "'";
    Global.con().execute(sql_delete);

    super.deleteRow();    
  }


  //**************************************************************************************
  //*********************** - events clicker - *******************************************
  //**************************************************************************************

  public void clickSetting(View view) {
    Intent intent = new Intent(this, Setting.class);
    startActivity(intent);
  }

  public void clickPrint(View view) {
	clickPrintBond(false);
  }
  
  public void clickOrigin(View view) {
    try {
        // Only opens the entry screen when getStateSource found a linked entry.
        if (!entryGUID.equals("00000000-0000-0000-0000-000000000000")){
    		Intent intent = new Intent(this, EntryBonds.class);
	        intent.putExtra("GUID", entryGUID);
	        intent.putExtra("type", 0);
	        startActivity(intent);
    	}
    } catch (Exception ex) {
      Global.addError("529", ex);
    }
  }

  
  private class print_latin_clicker implements View.OnLongClickListener {

    @Override
    public boolean onLongClick(View arg0) {
      // Returning true consumes the long click, so no normal click follows and nothing is printed.
      return true;
    }
  }

  //print
  public class print_clicker implements View.OnClickListener { 
    @Override
    public void onClick(View view) {
      clickPrint(view);
   }
  }

  public void clickPrintBond(boolean isLatinName) {
    try {
      // The wait dialog opens on the calling thread; the worker's finally block closes it on every
      // path.
      showDialogWait(R.string.print_please_wait);
      
      Thread registerThread = new Thread() {
      @Override
      public void run() {
        String runGUID = currentGuid;
        // Starts true so printing only happens when the save step below sets it false.
        boolean errTransaction = true;
        try {
          //is conect
          ArbDbGlobal.isCheckConnect(BondsSmart.this);

          ArbDbGlobal.con().transactionBegin();
          // Pending edits are saved inside one transaction first, so the printed bond matches what
          // is stored; a failed check in addOrModified keeps the error flag and skips printing.
          if (isModifiedHold) {
            if (addOrModified(false, false)) {
              errTransaction = false;
              runGUID = currentGuid;
            } else {
              errTransaction = true;
            }
          }else {
            errTransaction = false;
            runGUID = currentGuid;
          }
          ArbDbGlobal.con().transactionSuccess();
        } catch (Exception ee) {
          Global.addError("685", ee);
          // On an exception the transaction is rolled back and the connection checked again.
          ArbDbGlobal.con().transactionRollback();

          //is conect
          ArbDbGlobal.isCheckConnect(BondsSmart.this);
        } finally {
          if (!errTransaction) {
            printBond(isLatinName, Global.userGUID);
            // After printing, the saved record is reloaded and the card and buttons refreshed.
            getRecord(runGUID);
            startChangeCard();
            stateButton();
          }
          closeDialogWait();
        }
      }
    };
    registerThread.start();

    } catch (Exception ex) {
      Global.addError("275", ex);
    }
  }
  
  //**************************************************************************************

  //add details
  public void clickAddItems(View view) {

  }
  public class add_items_clicker implements View.OnClickListener { 
    @Override
    public void onClick(View view) {
      clickAddItems(view);
    }
  }
  
  //**************************************************************************************

  //Save
  public class save_clicker implements View.OnClickListener { 
    @Override
    public void onClick(View view) {
      clickSave(view);
    }
  }

  //**************************************************************************************
  
  //origin
  public class origin_clicker implements View.OnClickListener { 
    @Override
    public void onClick(View view) {
      clickOrigin(view);
    }
  }
  
 //**************************************************************************************

  //double get CurrencyVal
  public double getCurrencyVal() { 
    // A zero rate becomes 1, so getDetails never divides by zero and saved amounts are not
    // multiplied by zero.
    try {
       double price_retuen = editTie.getDouble();

       if (price_retuen == 0) {
         price_retuen = 1;
       }

       return price_retuen; 
       
    } catch (Exception ex) {
      Global.addError("463", ex);
    }

    // Reached only when reading the editor throws; the rate then defaults to 1.0.
    return 1.0;
  }

  //get GUID CurrencyName
  public String getCurrencyGUID() { 
    try {
        return spinnerCurrency.getGUID();
    } catch (Exception ex) {
      Global.addError("463", ex);
    }
    // Reached only when the spinner throws; the app's default currency is used instead.
    return Global.getCurrencyDef();
  }

  //**************************************************************************************

}
