/*
 * Loads pending customer registrations from a cursor into an array of TRowRegister rows, shows
 * them in a list, and writes them into the Customers table. The constructor reads every cursor row
 * once, and indexUpdate then picks the path for each row: 0 is inserted by addCustomers, 1 is
 * matched by phone or mobile and updated by updateCustomers, and 2 gets only its password and
 * fingerprint replaced by passwordCustomers. Rows the user taps to remove are tracked by their
 * guid in deleteDetailsRow, and the save steps and getView skip or highlight them through
 * isDeleteDetails. Lookups go to Global.conSync() and writes go to Global.con().
 */
package com.taldavik.accapp;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvevex.arbdatabase.ArbDbAccountNew;
import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbsqlserver.ArbDbStatement;

public class ImportCustomersAdapter extends BaseAdapter{
	public int rowCount = 0 ; 
	private ImportCustomersWeb act ; 
	public ListView list ; 
	/**
	 * One entry per cursor row, in cursor order, so the array index equals the list position and
	 * number minus one. A slot stays null if the constructor's loop stops on an exception, and
	 * getView shows such a slot as a blank row.
	 */
	public TRowRegister[] row ;	
	public int rowColor = 0 ; 
	/**
	 * List position drawn with selectColor; -1 matches no row.
	 */
	public int selectRow = -1 ; 
	public int selectColor = -1 ; 
	
 	/**
 	 * Index of the last used slot in deleteDetailsRow, so -1 means nothing is marked; only slots 0
 	 * up to this value are searched.
 	 */
 	public int indexDeleteDetails = -1 ;
	/**
	 * GUIDs of rows marked for removal, with room for 1000 entries; an add past the last slot
	 * throws inside addDeleteDetails and is logged there.
	 */
	public String[] deleteDetailsRow = new String[1000] ;
	
	public ImportCustomersAdapter(ImportCustomersWeb act, ListView list, ArbDbCursor cursor  ) {
		// t starts at -1 and is incremented before use, so the first cursor row lands in row[0]
		// with number 1.
		int t = -1 ;
		try{
			this.act = act ; 
			rowColor = act.getResources().getColor(R.color.arb_db_back_grid );
			selectColor = act.getResources().getColor(R.color.arb_db_select_row );
			rowCount = cursor.getCountRow(); 
			row = new TRowRegister[rowCount] ;
			
			cursor.moveToFirst();
			while(!cursor.isAfterLast()){
				t++ ;
				row[t] = new TRowRegister();
				row[t].number = t + 1 ;
				// A fresh GUID per row is its key for removal marks and also becomes the new
				// customer's GUID in addCustomers.
				row[t].guid = Global.newGuid();
				row[t].id =   cursor.getInt("ID"); 
				row[t].name = cursor.getStr("FirstName") + " " + cursor.getStr("LastName") ;  
				row[t].password = cursor.getStr("Password"); 
				row[t].address1 = cursor.getStr("Address"); 
				row[t].address2 = cursor.getStr("Address2"); 
				row[t].email = cursor.getStr("Email");
				row[t].phone = cursor.getStr("Phone"); 
				row[t].mobile = cursor.getStr("Mobile"); 
				row[t].latitude = cursor.getStr("Latitude"); 
				row[t].longitude = cursor.getStr("Longitude");  
				row[t].fingerprint = cursor.getStr("Fingerprint"); 
				row[t].indexUpdate = cursor.getInt("IndexUpdate");  
				
				// For password-only rows the displayed name is replaced by the name already stored
				// for the customer whose phone or mobile matches, read from the field that
				// Global.getFieldName() selects.
				if(row[t].indexUpdate==2){
					row[t].name = Global.conSync().getValueStr("Customers", Global.getFieldName() , "Phone = '" + sqlText(row[t].phone) + "' or Mobile = '" + sqlText(row[t].mobile) + "'", "") ; 
				}

				cursor.moveToNext(); 
			} 

			
		} catch ( Exception ex)  {
			Global.addError("598", ex); 
		}

	} 
	
	// Doubles single quotes so the value can sit inside a quoted SQL literal
	private static String sqlText(String value){
		return value == null ? null : value.replace("'", "''");
	}
	
	/**
	 * Runs the three writes in this order; each catches its own errors and may return early after
	 * showing its own message, so the success message is shown in every case.
	 */
	public void saveCustomers(){
		addCustomers();
		updateCustomers(); 
		passwordCustomers(); 
		Global.showMes(R.string.meg_added_successfully);
	}
		
	/**
	 * Inserts each new row (indexUpdate 0) that is not marked removed. Numbers continue from
	 * Global.getMaxNumber: with a max of 40 and three new rows, they get 41, 42 and 43, and
	 * skipped rows take no number. An exception ends the loop, leaving rows already inserted in
	 * place.
	 */
	public void addCustomers(){
		int t , max  ;
		String guid ; 
		ArbDbStatement stm = null ; 
		try{
			max = Global.getMaxNumber("Customers");

			for(t = 0 ; t < rowCount ; t++){
				if(isDeleteDetails(row[t].guid) != -1){
					continue; 
				}
				
				if(row[t].indexUpdate != 0){
					continue; 
				}
				
				guid = Global.getCode("Customers") ; 
				max++;
				
				stm = Global.con().compileStatement( " insert into Customers  (Number, GUID, Code, Name, LatinName, Password," +
						    							" Phone, Mobile, Address, Address2, Email, Latitude, Longitude, Fingerprint, Notes," +
						    							" AccountGUID, IsWeb, IsViewPos, IsView, ModifiedDate, UserGUID) " +
						    							" values " + 
						    							"  (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) " ); 

				stm.bindInt(1, max);
				stm.bindGuid(2, row[t].guid); 
				stm.bindStr(3, guid); 
				// The single combined name fills both Name and LatinName.
				stm.bindStr(4, row[t].name); 
				stm.bindStr(5, row[t].name);
				stm.bindStr(6, row[t].password);
				stm.bindStr(7, row[t].phone); 	
				stm.bindStr(8, row[t].mobile);  
				stm.bindStr(9, row[t].address1); 
				stm.bindStr(10, row[t].address2); 
				stm.bindStr(11, row[t].email);
				
				stm.bindStr(12, row[t].latitude);
				stm.bindStr(13, row[t].longitude); 
				
				stm.bindStr(14, row[t].fingerprint); 
				stm.bindStr(15, ""); 
				
				// A new account is created under Setting.parentCustomerDef with the customer's
				// name, and its GUID is stored as the customer's AccountGUID.
				ArbDbAccountNew act = new ArbDbAccountNew();
				stm.bindGuid(16, act.getAccountNew(Setting.parentCustomerDef, row[t].name, row[t].name, 0, Global.isShowAllAccount()));				
				// IsWeb, IsViewPos and IsView are all set to 1.
				stm.bindInt(17, 1); 
				stm.bindInt(18, 1); 
				stm.bindInt(19, 1); 
				stm.bindDateTime(20, Global.getDateTimeNow()); 
				stm.bindGuid(21, Global.userGUID); 
				
				stm.executeInsert(); 
			}
		}catch(Exception ex ){
			Global.addError("505", ex) ;
		}
	}
	
	/**
	 * Applies each modified row (indexUpdate 1) that is not marked removed to the existing
	 * customer whose Phone or Mobile matches, then renames that customer's account to match. The
	 * match must be unique: zero or several hits show a message and end the whole method, so later
	 * rows are not processed.
	 */
	public void updateCustomers(){
		int t, c ;
		ArbDbStatement stm = null ; 
		String strUpdate = "" ; 
		String strAccountUpdate = "" ; 
		ArbDbCursor cursor = null ; 
		String guid = "00000000-0000-0000-0000-000000000000" ; 
		String name = "" ;
		String latinName = "" ;
		String guidAccount = "00000000-0000-0000-0000-000000000000" ;
		String str = "" ; 
		try{
			strUpdate = " update Customers set  Name = ?, LatinName = ?, Password = ?, Address = ?, Address2 = ?, " + 
						" Email = ?, Latitude = ?, Longitude = ?, Fingerprint = ?, ModifiedDate = ?, UserGUID = ?  " +
						" where GUID = ? " ;
		
			
			for(t = 0 ; t < rowCount ; t++){
				if(isDeleteDetails(row[t].guid) != -1){
					continue; 
				}
				
				if(row[t].indexUpdate == 1){
					c = Global.conSync().getCount("Customers", "Phone = '" + sqlText(row[t].phone) + "' or Mobile = '" + sqlText(row[t].mobile) + "'") ;
					
					if(c == 0 ){
						Global.showMes(R.string.phone_number_exist);
						return; 
					}else if(c>1){
						Global.showMes(R.string.duplicate_phone_number);
						return; 
					}
					
					// Reset per row so that an empty query result is caught by the check below,
					// which ends the method.
					guid = "00000000-0000-0000-0000-000000000000" ;
					name = "" ;
					latinName = "" ;
					str = "select Name, LatinName, GUID, AccountGUID from Customers  where Phone = '" + sqlText(row[t].phone) + "' or Mobile = '" + sqlText(row[t].mobile) + "'" ;
					cursor = Global.conSync().rawQuery(str);
					try{
						cursor.moveToFirst();
						if(!cursor.isAfterLast()){
							guid = cursor.getGuid("GUID");
							name = cursor.getStr("Name"); 
							latinName = cursor.getStr("LatinName"); 
							guidAccount = cursor.getGuid("AccountGUID");
						} 	
					} finally {
						if(cursor != null){
							cursor.close();
						}
					}	
					
					if(guid.toLowerCase().equals("00000000-0000-0000-0000-000000000000")){
						return; 
					}
					
					// Stored names are kept when the incoming name equals either of them. With
					// Name 'X1' and LatinName 'X2', an incoming 'X2' keeps both, while an incoming
					// 'X3' replaces both with 'X3'.
					if(!name.equals(row[t].name) && !latinName.equals(row[t].name)){
						name = row[t].name ; 
						latinName = row[t].name; 
					}
					
					stm = Global.con().compileStatement(strUpdate );
					
					stm.bindStr(1, name); 
					stm.bindStr(2, latinName); 
					stm.bindStr(3, row[t].password); 
					stm.bindStr(4, row[t].address1); 
					stm.bindStr(5, row[t].address2); 
					stm.bindStr(6, row[t].email); 
					stm.bindStr(7, row[t].latitude); 
					stm.bindStr(8, row[t].longitude); 
					stm.bindStr(9, row[t].fingerprint); 
					stm.bindDateTime(10, Global.getDateTimeNow()); 
					stm.bindGuid(11, Global.userGUID); 
					stm.bindGuid(12, guid);  
					
					stm.executeInsert();  	
				
					// The account takes the same Name and LatinName just written to the customer,
					// addressed by the AccountGUID read above.
					strAccountUpdate = " update Accounts set  Name = '" + sqlText(name) + "', LatinName = '" + sqlText(latinName) + "'  where GUID = '" + guidAccount + "'"; 
					Global.con().execute(strAccountUpdate);
					
				}
			}
			 
		}catch(Exception ex ){
			Global.addError("505", ex) ;
		}
	}
	
	/**
	 * For each password row (indexUpdate 2) not marked removed, copies password and fingerprint
	 * onto the existing customer matched by phone or mobile, with the same uniqueness rule and
	 * early return as updateCustomers.
	 */
	public void passwordCustomers(){
		int t, c ;
		ArbDbStatement stm = null ; 
		String strUpdate = "" ; 
		String guid = "00000000-0000-0000-0000-000000000000" ; 
		try{
			strUpdate = " update Customers set  Password = ?, Fingerprint = ?, ModifiedDate = ?, UserGUID = ?  " +
						" where GUID = ? " ; 
			
			for(t = 0 ; t < rowCount ; t++){
				if(isDeleteDetails(row[t].guid) != -1){
					continue; 
				}
				
				if(row[t].indexUpdate == 2){
					c = Global.conSync().getCount("Customers", "Phone = '" + sqlText(row[t].phone) + "' or Mobile = '" + sqlText(row[t].mobile) + "'") ;
					
					if(c == 0 ){
						Global.showMes(R.string.phone_number_exist);
						return; 
					}else if(c>1){
						Global.showMes(R.string.duplicate_phone_number);
						return; 
					}
					
					guid =  Global.conSync().getValueGuid("Customers", "GUID",  "Phone = '" + sqlText(row[t].phone) + "' or Mobile = '" + sqlText(row[t].mobile) + "'") ;
					
					if(guid.toLowerCase().equals("00000000-0000-0000-0000-000000000000")){
						return; 
					}
					
					stm = Global.con().compileStatement( strUpdate ); 
					
					stm.bindStr(1, row[t].password); 
					stm.bindStr(2, row[t].fingerprint); 
					stm.bindDateTime(3, Global.getDateTimeNow()); 
					stm.bindGuid(4, Global.userGUID); 
					stm.bindGuid(5, guid); 
					
					stm.executeInsert(); 
					
				}
			}
			 
		}catch(Exception ex ){
			Global.addError("505", ex) ;
		}
	}		
 
	public int getCountRow(){
		return rowCount ;  
	}
	
	@Override
	public int getCount() {
		return rowCount;  
	}

	@Override
	public Object getItem(int index) {
		// Returns the position itself, not the row; the data is reached through row.
		return index;
	}

	@Override
	public long getItemId(int index) {
		return index;
	}

	/**
	 * Holds one inflated row's views and is stored as the view's tag, so recycled rows skip the
	 * findViewById calls.
	 */
	private class LayoutView{
		private TextView textNumber; 	
		private TextView textName; 
		private TextView textEmail; 
		private TextView textPhone; 
		private TextView textMobile; 
		private TextView textAddress; 
		private TextView textAddress2;
		private TextView textOperation ; 
		private ImageView imageRemove ; 
		private LinearLayout linearRemove ; 
		
		public void setBackgroundColor(int color){
			this.linearRemove.setBackgroundColor(color);
			this.textNumber.setBackgroundColor(color);
			this.textName.setBackgroundColor(color);
			this.textEmail.setBackgroundColor(color);
			this.textPhone.setBackgroundColor(color);
			this.textMobile.setBackgroundColor(color);
			this.textAddress.setBackgroundColor(color);
			this.textAddress2.setBackgroundColor(color);
			this.textOperation.setBackgroundColor(color);
		}			
		
		public void setTextColor(int color){
			this.textNumber.setTextColor(color);
			this.textName.setTextColor(color);
			this.textEmail.setTextColor(color);
			this.textPhone.setTextColor(color);
			this.textMobile.setTextColor(color);
			this.textAddress.setTextColor(color);
			this.textAddress2.setTextColor(color);
			this.textOperation.setTextColor(color);
		}			
	}
	
	@Override
	public View getView(int index, View view, ViewGroup parent) {
		LayoutInflater inflater;
		LayoutView layoutView ;
		try{
			inflater = act.getLayoutInflater();
			
			// A recycled view already carries the LayoutView tag set in the inflate branch below.
			if(view != null){
			   layoutView  = (LayoutView)view.getTag();
			}else{	
			   
			   layoutView  = new LayoutView();
			   view = inflater.inflate(R.layout.box_register_customers_web, null);
			   
			   layoutView.textNumber = (TextView) view.findViewById(R.id.textNumber);
			   Global.setSizeTextView(layoutView.textNumber); 
			   
			   layoutView.textName = (TextView) view.findViewById(R.id.textName);
			   Global.setSizeTextView(layoutView.textName); 
			   
			   layoutView.textEmail = (TextView) view.findViewById(R.id.textEmail);
			   Global.setSizeTextView(layoutView.textEmail); 
			   
			   layoutView.textPhone = (TextView) view.findViewById(R.id.textPhone);
			   Global.setSizeTextView(layoutView.textPhone); 
			   
			   layoutView.textMobile = (TextView) view.findViewById(R.id.textMobile);
			   Global.setSizeTextView(layoutView.textMobile); 
			   
			   layoutView.textAddress = (TextView) view.findViewById(R.id.textAddress);
			   Global.setSizeTextView(layoutView.textAddress); 

			   layoutView.textAddress2 = (TextView) view.findViewById(R.id.textAddress2);
			   Global.setSizeTextView(layoutView.textAddress2); 

			   layoutView.textOperation = (TextView) view.findViewById(R.id.textOperation);
			   Global.setSizeTextView(layoutView.textOperation); 
			   
			   layoutView.imageRemove = (ImageView) view.findViewById(R.id.imageRemove);
			   layoutView.linearRemove = (LinearLayout) view.findViewById(R.id.linearRemove);
			   layoutView.imageRemove.setVisibility(View.VISIBLE); 
			   
			   view.setTag(layoutView); 
			}	
			
			if(row[index]!=null){			
				layoutView.textNumber.setText(Integer.toString(row[index].number)); 
				layoutView.textName.setText(row[index].name); 
				layoutView.textEmail.setText(row[index].email);
				layoutView.textPhone.setText(row[index].phone); 
				layoutView.textMobile.setText(row[index].mobile); 
				layoutView.textAddress.setText(row[index].address1);
				layoutView.textAddress2.setText(row[index].address2); 
				
				// Labels the write path this row will take on save.
				if(row[index].indexUpdate == 2){
					layoutView.textOperation.setText(Global.getLang(R.string.password));
				}else if(row[index].indexUpdate == 1){
					layoutView.textOperation.setText(Global.getLang(R.string.modified));
				}else{
					layoutView.textOperation.setText(Global.getLang(R.string.new1));
				}

				// Both remove targets carry the position as their tag, and remove_click reads it
				// back to find the row.
				layoutView.linearRemove.setTag(index);
				layoutView.linearRemove.setOnClickListener(new remove_click());
				
				layoutView.imageRemove.setTag(index);
				layoutView.imageRemove.setOnClickListener(new remove_click());
				
				// Background priority is red for removed rows, then selectColor for the selected
				// row, then alternating colours. For example, position 3, unmarked and unselected,
				// is odd and gets rowColor, while position 4 gets white.
				if(isDeleteDetails(row[index].guid) != -1){
					layoutView.setBackgroundColor(Color.RED);
					
				}else{
					if(selectRow == index){
						layoutView.setBackgroundColor(selectColor);			    	
					}else{
						if(index % 2 == 0){
							layoutView.setBackgroundColor(Color.WHITE);	
						}else{
							layoutView.setBackgroundColor(rowColor);
						}	
					}
				}	
				
				// Text colour follows the same three write paths as the operation label.
				if(row[index].indexUpdate == 2){
					layoutView.setTextColor(0xFF258825);
				}else if(row[index].indexUpdate == 1){
					layoutView.setTextColor(Color.BLUE);
				}else{
					layoutView.setTextColor(Color.BLACK);
				}				
				
			}else{
				layoutView.textNumber.setText(""); 
				layoutView.textName.setText(""); 
				layoutView.textEmail.setText("");
				layoutView.textPhone.setText(""); 
				layoutView.textMobile.setText(""); 
				layoutView.textAddress.setText("");
				layoutView.textAddress2.setText(""); 
				
				layoutView.linearRemove.setTag(index);
				layoutView.linearRemove.setOnClickListener(new remove_click());
				
				layoutView.imageRemove.setTag(index);
				layoutView.imageRemove.setOnClickListener(new remove_click());
			}
					
			
		}catch(Exception ex ){
			Global.addError("531", ex); 
		}
		return view;
	}
	
	/**
	 * Toggles the removal mark of the tapped row and redraws the list; rows with an empty guid are
	 * ignored.
	 */
	private class remove_click implements View.OnClickListener {
		public void onClick(View view) {
			int in = 0;
			try {
				in = ((Integer) view.getTag()).intValue();
				if (in >= 0) {
					if (row[in] != null) {
						if (!row[in].guid.equals("")) {
							try{
								addDeleteDetails(row[in].guid); 
								refresh();
							}catch(Exception ex){
								Global.addError("008", ex) ;
							}
						}	
					}
				}

			} catch (Exception ex) {
				Global.addError("532", ex);
			}
		}
	}
 
	/**
	 * Drops every mark at once by resetting the counter; the old strings stay in the array but
	 * fall outside the searched range.
	 */
	public void clearDeleteDetails(){
		this.indexDeleteDetails = -1 ;
	}
	
	/**
	 * Linear search over the used slots that returns the slot index holding guid, or -1 when the
	 * row is unmarked.
	 */
	public int isDeleteDetails(String guid){
		int t = 0 ;
		try {
			for (t = 0 ; t <= indexDeleteDetails ; t++ ){
				if(deleteDetailsRow[t].equals(guid)){
					return t; 
				}
			}	
		} catch (Exception ex) {
			Global.addError("533", ex) ;
		}
		return -1 ; 
	}
	
	/**
	 * Toggles a mark: an unmarked guid is appended to the next slot, while a marked one has its
	 * slot overwritten with the fixed GUID string so it stops matching. Cleared slots are not
	 * reused, so each unmark and re-mark uses up another slot.
	 */
	public void addDeleteDetails(String guid){
		int t  = 0 ;
		try{
			t = isDeleteDetails(guid) ;
			
			if (t != -1){
				deleteDetailsRow[t] = "00000000-0000-0000-0000-000000000000";
			}else{
				indexDeleteDetails++;
				deleteDetailsRow[indexDeleteDetails] = guid ; 
			}
			
		} catch(Exception ex ){
			Global.addError("221", ex) ;  
		}
	}	
	
	/**
	 * Posts notifyDataSetChanged to the UI thread, so this can be called from a click handler or
	 * from a worker thread.
	 */
	public void refresh(){
		try{	 		
			act.runOnUiThread(new Runnable() {
				public void run() {
					try{		
						notifyDataSetChanged(); 
					}catch(Exception ex){
						Global.addError("345", ex) ;    
					}
				}
			});	
		}catch (Exception ex) {
			Global.addError("218", ex) ; 
		} 
	}
	
	/**
	 * One register row as read by the constructor; indexUpdate selects how saveCustomers writes
	 * it, and guid is created locally rather than read from the cursor.
	 */
	public static class TRowRegister  {
		public int       number = 0 ;
		public int       id = 0 ; 
		public String    name = "" ; 
		public String    email = "" ; 
		public String    phone = "" ; 
		public String    mobile = "" ;  
		public String    address1 = ""; 
		public String    address2 = ""; 
		public String    latitude = ""; 
		public String    longitude = ""; 
		public String    fingerprint = ""; 
		public int       indexUpdate = 0 ;  
		public String    password = ""; 
		public String    guid = "" ; 
	}
}
