/*
 * Base activity that offers a search dialog over one configurable table. A subclass sets tableName
 * and the field-name strings, and overrides getRecord and optionally getwhereAdapter.
 * dialogSearch(str) builds the dialog and calls setAdapterSearch, which takes SQL from
 * getSqlAdapter (select list from getField) and fills the list with a box adapter or a search
 * adapter. A tapped row goes to clickGetRecord, then getRecord, and the dialog closes. The barcode
 * icon starts a scanner with request code 6; onActivityResult writes the scan into the search box,
 * whose text watcher runs the search again.
 */
package com.dalvevex.arbdatabase;

import android.app.Dialog;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.dalvevex.arbstandard.ArbConvert;

//******************************************************************************************************************************************************************************
public class ArbDbSearchActivity extends ArbDbChangeActivity
{
	//*****************************************************************
	public boolean isSearchButton = false;	//آیا فرم بشکل دکمه نمایش داده شود
	
	//*****************************************************************
	// نام جداولی که باید دیتابیس آن را قبل از پاک کردن بررسی کنیم که مشکلی برای پاک کردن ندارد
	public class DeleteTables 
	{
		/**
		 * fieldName stays empty when the two-argument addDeleteTable is used.
		 */
		String tableName = "";
		String fieldName = "";
	}
	/**
	 * Never allocated in this class: a subclass must size deleteTable before calling
	 * addDeleteTable. Otherwise the call throws NullPointerException, and an index past the length
	 * throws ArrayIndexOutOfBoundsException.
	 */
	public DeleteTables[] deleteTable;
	//*****************************************************************
    //اضافه کردن فیلد به جداول حذف رکورد
    public void addDeleteTable(int index, String tableName)
    {
    	// Same as the three-argument form with an empty field name.
    	addDeleteTable(index, tableName, "");    	
    }
    //---------------------------------------------------------------
    //اضافه کردن فیلد به جداول حذف رکورد
    public void addDeleteTable(int index, String tableName, String fieldName)
    {
    	// Any entry already at index is replaced, not merged.
    	deleteTable[index] = new DeleteTables();
    	deleteTable[index].tableName  = tableName;
    	deleteTable[index].fieldName  = fieldName;
    }
	//*****************************************************************
	//نام جدولی که باید جستجو شود 
	public String tableName =    ""; 				//نام جدول

	//  ---------------- فیلد های مورد نیاز -----------------------
	public String numberField =   "Number";
	/**
	 * Each field name is pasted into the SQL as is. getField aliases it to the fixed column names
	 * the adapters read: Number, Code, Name, GUID and Hold.
	 */
	public String guidField =     "GUID";
	public String codeField =     "Code";
	public String nameField =     "Name";
	public String latinNameField= "LatinName";

	//فیلدی که باید با گزینه جستجوی دکمه سبز تیک بررسی شود
	public String holdField =     "";

	//شرطی که باید برای جستجو با گزینه سبز تیک بررسی شود
	public String whereField =     "";			
			
	
	//فیلد هایی که باید علاوه بر نام و کد جستجو شود
	public String searchField1 =   "";
	/**
	 * Unlike the name and code, which use LIKE with wildcards, searchField1 to searchField5 match
	 * only when equal to the whole typed text.
	 */
	public String searchField2 =   "";
	public String searchField3 =   "";
	public String searchField4 =   "";
	public String searchField5 =   "";

	//نمایش دکمه بارکد در کادر جستجو
	public boolean isBarcodeSearch = false;

	//--------------------------------------------------------------
	//خلاصه انتخاب فیلد های مورد نظر برای جستجو
	private String getField()
	{
		// Every alias is always emitted, in the order Number, Code, Name, GUID, Hold, with an
		// empty-string literal under any alias whose field name is blank. With the defaults and
		// holdField empty, the list is "Number as Number , Code as Code , Name as Name  , GUID as
		// GUID  , '' as Hold". So "as Hold" is always present, which ArbDbSearchAdapter checks
		// for.
		String s = "";
		try
		{
			//------------------------------
			if (!this.numberField.equals(""))
			{
				if (!s.equals("")) s += " , ";
				s += this.numberField + " as Number";
			}
			else
			{
				if (!s.equals("")) s += " , ";
				s += "'' as Number";
			}
			//------------------------------
			if (!this.codeField.equals(""))
			{
				if (!s.equals("")) s += " , ";			
				s += this.codeField + " as Code";
			}
			else
			{
				if (!s.equals("")) s += " , ";			
				s += "'' as Code";
			}
			
			//------------------------------
			if (ArbDbSetting.isUseLatinName && !this.latinNameField.equals("") )
			{
				// The latin name is used only when the setting is on and latinNameField is set. It
				// is still aliased as Name, so the adapters need no change.
				if (!s.equals("")) s += " , ";			
				s += this.latinNameField + " as Name ";
			}
			else if (!this.nameField.equals("") )
			{
				if (!s.equals("")) s += " , ";			
				s += this.nameField + " as Name ";
			}
			else
			{
				if (!s.equals("")) s += " , ";			
				s += "'' as Name";
			}
			
			//------------------------------
			//شماره گوید حتما باید وجود داشته باشد
			if (!this.guidField.equals(""))
			{
				if (!s.equals("")) s += " , ";			
				s += this.guidField + " as GUID ";
			}
			else
			{
				if (!s.equals("")) s += " , ";			
				s += "'' as GUID";
			}
			//-----------------------------------------
			if (!this.holdField.equals(""))
			{
				if (!s.equals("")) s += " , ";			
				s += this.holdField + " as Hold ";
			}
			else
			{
				if (!s.equals("")) s += " , ";			
				s += "'' as Hold";
			}
			//-----------------------------------------			
		}
		catch(Exception ex) {ArbDbGlobal.addError("0023",	ex);}
		// If an exception is thrown midway, the list built so far is returned after logging
		// "0023".
		return s;
	}	
	//*****************************************************************
	public void getRecord(int number, String guid)
	{
	}	//GET RECORD
	//*****************************************************************
	//شرط تکمیلی جستجو
	public String getwhereAdapter()
	{		
			// Hook for subclasses. An empty result adds nothing; a non-empty one is appended with
			// " and " after the main where clause in getSqlAdapter.
			return "";
	}

//-------------------------------------------------------------
//کلیک روی قلم جستجو
public void clickGetRecord(int number, String guid)	{ getRecord( number, guid );}
// بسته شدن کادر جستجو
public void closeDialogSearch()
{
	// Dismisses only a dialog that exists and is showing. dialogSearch itself is left set.
	if (this.dialogSearch != null)
	{
		if (this.dialogSearch.isShowing()) this.dialogSearch.dismiss();
	}
}
//-------------------------------------------------------------
private ArbDbDialog dialogSearch;
/**
 * Both views are replaced on each dialogSearch call and read later by setAdapterSearch, the row
 * click handlers and onActivityResult.
 */
private ListView listSearch;
//-------------------------------------------------------------
//اعمال تغییرات روی لیست 
public boolean dialogSearch(String str)
{
   // Returns false if a search dialog is already showing or if building it throws. Otherwise it
   // returns true, even when no rows matched and the dialog was discarded.
   try
   {    
	   //---------------------------------------------
	   // در حال بررسی لیست بسته شود
	   //---------------------------------------------
       if (this.dialogSearch != null) 
			if (this.dialogSearch.isShowing()) 
			{
				return false;        
			}
	   
	   //-------------------------------	   
       this.dialogSearch = new ArbDbDialog(this, R.layout.arb_db_search_table, 0);
       //------------------------------------------------------------
       if (this.isSearchButton)
       {
    	   // In button mode the search box is hidden, so the list stays fixed to the initial str.
    	   this.dialogSearch.hideKeyboard();   
    	   View layoutBox = this.dialogSearch.findViewById(R.id.layoutArbSearchBox); 
    	   layoutBox.setVisibility(View.GONE);
       }
       //------------------------------------------------------------
       if (this.isBarcodeSearch && (ArbDbSetting.isPrintQrInvoice || ArbDbSetting.isPrintBarcodeInvoice)) 
       {
    		// The scan icon appears only when isBarcodeSearch is set and a QR or barcode invoice
    		// print setting is on. Its click goes to barcode_click.
    		ImageView butImage = (ImageView)this.dialogSearch.findViewById(R.id.imageBarcode);
    		butImage.setVisibility(View.VISIBLE); 
    		butImage.setOnClickListener(new barcode_click());	
       }    	   
       
       
       //------------------------------------------------------------
       ArbDBEditText editSearch = (ArbDBEditText)this.dialogSearch.findViewById(R.id.editArbSearch);
       // The text is set before the watcher is attached, so this does not start a search. The
       // initial search is run explicitly further down.
       editSearch.setText(str);		    	   
       this.listSearch = (ListView)this.dialogSearch.findViewById(R.id.listArbSearch);	    	   
       		
       //---------------------------------------------
       // اعمال تغییرات روی لیست
       //---------------------------------------------	        			    		       			    
       editSearch.addTextChangedListener(new TextWatcher() 
       {
			// Each edit reruns the query and replaces the list adapter; the returned row count is
			// ignored here.
			public void afterTextChanged(Editable s) 
			{ setAdapterSearch(editSearch.getStr());} 
			//---------------------------------------   //NOT USE   
			public void beforeTextChanged(CharSequence s, int start, int count,int after) 	{} 
			public void onTextChanged(CharSequence s, int start, int before,int count) 		{}       
		});              
		//-----------------------------
       this.dialogSearch.setCanceledOnTouchOutside(true);
   	   
       // On zero rows the dialog is dismissed and set to null, so the next call builds a fresh one
       // instead of returning false.
       if ( this.setAdapterSearch(str) > 0)
      	{ this.dialogSearch.show(); hideKeyboard(); }
      else
      { ArbDbGlobal.showMes(R.string.meg_no_details); this.dialogSearch.dismiss(); this.dialogSearch = null; }
       //-----------------------------       
       return true;   
    }
   catch(Exception e)
   {
	   ArbDbGlobal.addError("0024",	e);
	   return false;
   }   
 }    

	//*********************************************************************************************
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) 
	{
		// Request code 6 is the one used by barcode_click when it opens the scanner.
		super.onActivityResult(requestCode, resultCode, intent);
		//--------------------------------------------------------
		if (requestCode == 6)
		{
			try
			{
				if (resultCode == RESULT_OK) 
				{ 	       
					//---------------------
					if (this.dialogSearch == null) return;
					//---------------------
					ArbDBEditText editSearch = (ArbDBEditText)this.dialogSearch.findViewById(R.id.editArbSearch);
					// Requires a non-null "SCAN_RESULT" extra; a missing extra throws here and is
					// logged as "0154".
					String str = intent.getStringExtra("SCAN_RESULT").trim();
					//------------------------------------------------------------
					if (str.length() == 9)
					{
						// For a nine-character scan, a nonzero StrToInt result replaces the text
						// with Integer.toString of that value. For example, a scan that converts
						// to 12345 shows as "12345", with no leading zeros. Setting the text fires
						// the watcher, which runs the search again.
						int i = ArbConvert.StrToInt(str);
						if (i != 0) editSearch.setText(Integer.toString(i));
						else editSearch.setText(str.trim());
					}
					else
						editSearch.setText(str.trim());
				} 
				else if (resultCode == RESULT_CANCELED) 
				{ 
					ArbDbGlobal.showMes(R.string.cancel_barcode); 
				}	    
			}
			catch(Exception ex) {ArbDbGlobal.addError("0154",	ex);}
		}
	}
	
	/**
	 * Opens the scanner with request code 6, the same code that onActivityResult tests for.
	 */
	private class barcode_click implements View.OnClickListener 
	{
		@Override
		public void onClick(View v) 
		{
			try
			{
				ArbDbGlobal.openBarcode(ArbDbSearchActivity.this, 6);
			}
			catch(Exception ex) {ArbDbGlobal.addError("0200",	ex);}
		}}
 //-------------------------------------------------------------------------------------------------
 //    -----------  فانکشن های وابسته به مقایسه بین ستون ها       -----------
 //-------------------------------------------------------------------------------------------------
  
	public String getSqlAdapter(String str)
	{		
		// With the defaults and str "ab", the where clause is ( (Name LIKE '%ab%') or (Code LIKE
		// '%ab%') or (<sumFieldString of Code, '-', Name> = 'ab') ). A non-empty whereField and
		// getwhereAdapter result are then each appended with "and". Any exception makes the method
		// return an empty string after logging "0175".
		String sql = "";
		try
		{
			// With the latin-name setting on and a latin field set, the latin field is used for
			// LIKE matching and ordering; otherwise the name field is used, as in getField.
			String fieldName = this.nameField;        
			//-----------------------------------
			// اسم لاتین هم بگیرید
			//-----------------------------------
			if (ArbDbSetting.isUseLatinName && !this.latinNameField.equals(""))       
			{
				fieldName = this.latinNameField;
		    }
			//---------------------------------
			// تکرار کوتیشن برای جلوگیری از خرابی دستور
			str = (str == null) ? null : str.replace("'", "''");
			//---------------------------------               
			//جستجو در نام
			String where = " (" + fieldName + " LIKE '%" + str + "%') ";
			//---------------------------------------
			//چک کردن کد کنکاش  
			if (!this.codeField.equals(""))
			{
				where += " or (" + this.codeField + " LIKE '%" + str + "%') ";
				//--------------------------------------------------------------------
				// ترکیب کد و نام
				//--------------------------------------------------------------------
				where += " or (" + ArbDbGlobal.con().sumFieldString(this.codeField, "'-'", fieldName) + " = '" + str + "') ";
			}
			//---------------------------------------				
			//-----------------------------
			//اگر فیلد های اضافی داریم
			//-----------------------------
			if (!this.searchField1.equals("")) where += " or (" + this.searchField1 + " = '" + str + "')";
			// Extra fields are joined with "or" inside the same parentheses as the name and code
			// terms, so whereField and the extra filter apply to every match.
			if (!this.searchField2.equals("")) where += " or (" + this.searchField2 + " = '" + str + "')";
			if (!this.searchField3.equals("")) where += " or (" + this.searchField3 + " = '" + str + "')";
			if (!this.searchField4.equals("")) where += " or (" + this.searchField4 + " = '" + str + "')";
			if (!this.searchField5.equals("")) where += " or (" + this.searchField5 + " = '" + str + "')";
			//---------------------------------------
			where = " where ( " + where + " ) "; 
			//-----------------------------
			// اضافه کردن شرط کنکاش به فیلدی دیگر
			//-----------------------------
			if (!this.whereField.equals("")) where += " and " + this.whereField ; 
			//------------------------------	        
			sql = " select " + getField() + " from "  +  this.tableName; 
			// whereField is appended before this point and getwhereAdapter's condition after it.
			// Both are joined by "and" outside the parenthesised match terms, and results are
			// ordered by the same field used for name matching.
			sql += " " + where;
			    
			//شروط تکمیلی مورد نظر
			where = getwhereAdapter();
			//-----------------------------------
			if (!where.equals("")) sql += " and " + where;
			//-----------------------------------               	        	  
			sql += " order by " + fieldName ;
			//-----------------------------------               	        	  
		}
		catch(Exception ex) {ArbDbGlobal.addError("0175",	ex); return "";}
		return sql;
	}	 	       
	//-----------------------------------------------------------------------------------------------		 	       
    private int setAdapterSearch(String Str)
    {
        try
        {
        	// Returns the adapter's row count, or 0 when anything throws; dialogSearch uses that
        	// count to decide whether to show the dialog.
        	String sql = getSqlAdapter(Str);
        	//------------------------------------
        	if (this.isSearchButton)
        	{
            	// Box adapter rows report clicks through the OnSetRow callback set in
            	// getDBBoxAdapter. Search adapter rows use the list item listener below. Both call
            	// clickGetRecord and then dismiss the dialog.
            	ArbDbBoxAdapter adapter = getDBBoxAdapter(null, this.dialogSearch, sql);                	
 	        	this.listSearch.setAdapter(adapter);
 	        	return adapter.rowCount;     		
        	}
        	else
        	{
	        	final ArbDbSearchAdapter adapter = getDBSearchAdapter(null, this.dialogSearch, sql);
	        	this.listSearch.setAdapter(adapter);
	           	//---------------------------------------------------------          	        
		    	this.listSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		    	{
		    	    public void onItemClick(AdapterView<?> parent, View v, int position, long id)
		    	    { 
		    		    // Array slots not filled by the adapter stay null, so tapping one does
		    		    // nothing.
		    		    if (adapter.row[position] != null)
		    		    {
		    		    	clickGetRecord(adapter.row[position].number, adapter.row[position].guid);		    		    	
		    		        dialogSearch.dismiss();
		    		    }
		    	     
		    	    }
		    	});	        	     
	     	
	     	return adapter.rowCount;
        	}   	        	
         }    
		 catch (Exception ex)
		 {
		 	 // The error is shown to the user as a toast and also logged as "0025".
		 	 Toast.makeText(ArbDbSearchActivity.this, " Error: " + ex.getMessage(), Toast.LENGTH_LONG).show();
             ArbDbGlobal.addError("0025",	ex);    	 
         }   	
          return 0;
    }       	   

    //-------------------------------------------------------------------------------------------------------------
    public ArbDbSearchAdapter getDBSearchAdapter(ArbDbStyleActivity act, Dialog dlg, String sql)
    {
		//---------------------------------------------------------          	        
    	return new ArbDbSearchAdapter(act, dlg, ArbDbGlobal.con(), sql);
	}
    
    public ArbDbBoxAdapter getDBBoxAdapter(ArbDbStyleActivity act, Dialog dlg, String sql) 
    {
    	// setAdapterSearch passes a null activity, so the adapter gets only the dialog.
    	ArbDbBoxAdapter adapter = new ArbDbBoxAdapter(act, dlg, ArbDbGlobal.con(), sql, ArbDbSetting.isShowCode,ArbDbConst.defPath, nameField, -1);
    	adapter.setOnSetRow(new ArbDbAdapter.OnSetRow()
    	{        		
    		@Override
			public void onSetRow(ArbDbClass.ArRow row)
    		{ 
    			// The row's number and GUID go to the subclass's getRecord before the dialog
    			// closes.
    			clickGetRecord(row.number, row.guid);	    		    
    			dialogSearch.dismiss(); 
    		}
		});    	
		//---------------
    	return adapter;
	}
    
	//********************************************************************************************    
	
}
