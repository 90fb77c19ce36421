/*
 * Runs an Android bill-entry screen: the user picks a material (by search or barcode) with a unit,
 * quantity, price and notes, and each pick is added as an item row. Those rows live in a fixed
 * array that BillsAdapter shows in the details list. Discount, extra, tax and payment fields are
 * combined with the adapter's item total into a net amount, which reloadTotal recomputes whenever
 * one of those fields is edited. Saving inserts or updates a Bills row, saves the item rows
 * through the adapter, and when automatic entry is on, creates or updates a linked EntryBonds
 * record. Several hooks are left empty here, including the print, entry bond and integration
 * clicks, the entry-bond item filler and the currency value of 1.
 */
package com.taldavik.accapp;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;

import com.taldavik.acclib.CalendarEdit;
import com.taldavik.acclib.MaterialsEdit;
import com.dalvevex.arbdatabase.ArbDBEditText;
import com.dalvevex.arbdatabase.ArbDBEditTotal;
import com.dalvevex.arbdatabase.ArbDbButton;
import com.dalvevex.arbdatabase.ArbDbClass;
import com.dalvevex.arbdatabase.ArbDbEntryBondItems;
import com.dalvevex.arbdatabase.ArbDbEntryBonds;
import com.dalvevex.arbdatabase.ArbDbFormat;
import com.dalvevex.arbdatabase.ArbDbGlobal;
import com.dalvevex.arbdatabase.ArbDbSearchEdit;
import com.dalvevex.arbdatabase.ArbDbSetting;
import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbsqlserver.ArbDbStatement;
import com.dalvevex.arbsqlserver.ArbSQLClass;
import com.dalvevex.arbstandard.ArbConvert;

public class BillsBase extends ArbDbPrinterActivity {

	//Global variable

	public  String     priceField        = "Consumer";
	/**
	 * Feature switches that startSetting reads to hide the unit, price and notes inputs;
	 * isChangePrice is also cleared there when the user may not change prices, and isInput decides
	 * whether stock balance is checked per item.
	 */
	public  boolean    isUnity           = true;
	public  boolean    isPrice           = true;
	public  boolean    isNotes           = true;
	public  boolean    isChangePrice     = true;
	public  boolean    isAutoEntry       = true;
	public  boolean    isInput           = false;

    /**
     * Default accounts and group; while each still holds the all-zero GUID it is treated as unset,
     * which hides the matching total layout and skips the matching default value.
     */
    public  String     defDiscAccGUID  = "00000000-0000-0000-0000-000000000000";
	public  String     defExtraAccGUID = "00000000-0000-0000-0000-000000000000";
    public  String     defGroupGUID    = "00000000-0000-0000-0000-000000000000";
    public  String     defTaxAccGUID   = "00000000-0000-0000-0000-000000000000";

	//Last Customer
	public String lastCustGUID = "00000000-0000-0000-0000-000000000000";
	
	//Details Data		
	private ArbDbClass.MaterialItems[] detailsRow;	
	/**
	 * Index of the last filled slot in detailsRow, or -1 when no item has been added since the
	 * last reset; the adapter is given indexDetails + 1 as the row count.
	 */
	private int     indexDetails = -1;			
	
	//Function Tax And Discount
	private boolean    isRateDisc  = false;
	/**
	 * When true, the tax or discount field holds a percentage rather than an amount; butTax and
	 * butDiscount show "%" or "$" to match.
	 */
	private boolean    isRateTax   = false;    
	private Button     butTax;
	private Button     butDiscount;
    //hold last guid materials for set price item
    private String     guidHoldMaterial = "00000000-0000-0000-0000-000000000000";
	//Pos in spinner unity add
	private int        posUnity    = -1;

	//Details Variable For Add
	public  MaterialsEdit    editMaterials;
	/**
	 * Amount fields at the bill level; each of the four fields that feed the net total is watched
	 * by editorChange, while editTotal and editNet are only written by reloadTotal.
	 */
	public  CalendarEdit     editDate;
	private ArbDBEditText    editQty;
	private ArbDBEditText    editPrice;
    private ArbDBEditText    editNotesItems;
	
	private ArbDBEditTotal   editTotal;
	public  ArbDBEditTotal   editNet;
	private ArbDBEditTotal   editDiscount1;
	private ArbDBEditTotal   editExtra;
	private ArbDBEditTotal   editTax;	
	public  ArbDBEditTotal   editPayment1;

	//Spinner
	private Spinner          spinnerUnity;
	
	//Adapter 
    public 	BillsAdapter     billsAdapter;
    /**
     * Units of the currently selected material; it is null before any material is chosen and after
     * clearItems, and the add path checks for null before reading from it.
     */
    private UnitsAdapter     unitsAdapter;
    
	//Bills Total Data
	public class  BillTotal{
		
		/**
		 * Amounts in the bill currency after getTotal has run; the three ...Celsius fields hold
		 * the percentage rate when the matching rate mode is on and stay 0 otherwise.
		 */
		public double     disc        = 0;
		public double     extra       = 0;
		public double     tax         = 0;
		
		public double     discCelsius  = 0;
		public double     extraCelsius = 0;
		public double     taxCelsius   = 0;
		
		public double     total        = 0;
		public double     payment      = 0;
		public double     totalNet     = 0;
		
	}
	
	//-------------------- Setting Function ----------------------------------------------------------------------------------------
			
		//Start Setting Base
		public void startSetting(){
			
			// Sets up the screen in a set order: map the book's code and name fields, find the
			// views, attach listeners, run the base setup, then hide the layouts that are switched
			// off. Any exception is logged under code "594" and stops the rest of the setup.
			try{
				
				//Book Fields
				codeField  = "Number";
				nameField  = "Date";
				latinNameField  = "Date";
				
				//isUser
				if(User.isAllowPriceChangeID() == false){
					// A user without price-change permission gets a read-only price field further
					// down.
					isChangePrice = false;
				}
				
				//isBarcode
				isBarcodeSearch = true;
				
				//Arraye Row
				detailsRow        = new ArbDbClass.MaterialItems[1000];
				
				//Details
				editMaterials      = (MaterialsEdit) findViewById(R.id.editMaterials);
				// The search box is linked to its label and to the price column before execute
				// runs, and a default group, when set, limits the search to visible materials
				// within that group's list.
				editMaterials.textViewID = R.id.textMaterials;
				editMaterials.priceField = priceField;
                editMaterials.execute(this);
				
				if(defGroupGUID.equals("00000000-0000-0000-0000-000000000000") == false){
					String listGroup = Global.getParentGroup(defGroupGUID);
					editMaterials.whereField = "(IsView=1) and (GroupGUID in ("+listGroup+"))";
				}
				
				editQty            = (ArbDBEditText) findViewById(R.id.editQty);
				editPrice          = (ArbDBEditText) findViewById(R.id.editPrice);
                editNotesItems     = (ArbDBEditText) findViewById(R.id.editNotesItems);
				
				editTotal          = (ArbDBEditTotal) findViewById(R.id.editTotal);
				editNet            = (ArbDBEditTotal) findViewById(R.id.editNet);
				editDiscount1      = (ArbDBEditTotal) findViewById(R.id.editDiscount);
				editExtra          = (ArbDBEditTotal) findViewById(R.id.editExtra);
				editTax            = (ArbDBEditTotal) findViewById(R.id.editTax);
				editPayment1       = (ArbDBEditTotal) findViewById(R.id.editPayment1);
				
				butTax             = (Button) findViewById(R.id.butTax);
				butDiscount        = (Button) findViewById(R.id.butDiscount);
				
				spinnerUnity       = (Spinner) findViewById(R.id.spinnerUnity);
				
				//Set To Material
				editMaterials.setOnSetGuid(new ArbDbSearchEdit.OnSetGuid() {					
					// Each material chosen in the search box flows into changeMaterial, which
					// loads its price, default quantity and units.
					public void onSetGuid(String guid, String code) {
						changeMaterial(guid, code);
					}
				});		
				
				//spinnerUnity
				spinnerUnity.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					// A new unit choice updates posUnity, the quantity factor and, when the unit
					// has a price, the price field.
					public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
						changeUnity(pos);
					}

					public void onNothingSelected(AdapterView<?> parent) {
					}
					
				});
			
				//imageBarcode
				ImageView imageBarcode    = (ImageView) findViewById(R.id.imageBarcode);
				// The barcode image starts a scan through barcode_click.
				imageBarcode.setOnClickListener(new barcode_click());
				
				//super.startSetting
				super.startSetting();

                // Reset again after the base setup, so the first added item goes into slot 0.
                indexDetails       = -1;
				
				//others
				//editDiscount addTextChangedListener
				editDiscount1.addTextChangedListener(editorChange);
				//editExtra addTextChangedListener
				editExtra.addTextChangedListener(editorChange);
				//editTax addTextChangedListener
				editTax.addTextChangedListener(editorChange);
				//editPayment addTextChangedListener
				editPayment1.addTextChangedListener(editorChange);

                // With fewer than two units configured to show, the unit picker is hidden even
                // when isUnity was left true.
                if (Setting.showUnityCount <2)
				    isUnity = false ;
				
				//hide unity
				if(isUnity == false){
					findViewById(R.id.layoutUnity).setVisibility(View.GONE);                                
					findViewById(R.id.spinnerUnity).setVisibility(View.GONE);                                
					findViewById(R.id.textUnityItems).setVisibility(View.GONE);                                
				}

				//hide price
				if(isPrice == false){

					findViewById(R.id.layoutPrice).setVisibility(View.GONE);                                
					findViewById(R.id.layoutTotal).setVisibility(View.GONE);                                
					findViewById(R.id.textPriceItems).setVisibility(View.GONE);                                
					findViewById(R.id.editPrice).setVisibility(View.GONE);                                
					
				}

				//hide notes
				if(isNotes == false){
					findViewById(R.id.layoutNotes).setVisibility(View.GONE);                                
					findViewById(R.id.editNotesItems).setVisibility(View.GONE);                                
					findViewById(R.id.textNotesItems).setVisibility(View.GONE);                                
					
				}

				//is change price
				if(isChangePrice == false)
					editPrice.setReadOnly();
				
				//hide layout
			    //statate Total
				startStateTotal();

			}catch (Exception e) {
		    	Global.addError("594", e);	
		    }
		    	
		}
		//End Setting Base
		
		//Statate save
		public void setStateSave(boolean state){
			
			// true enables Save and sets both hold flags; false disables Save and clears both
			// flags.
			if(state == true){
				findViewById(R.id.butSave).setEnabled(true);
				isModifiedHold = true;
				isDeleteHold  = true;
			}else{
				findViewById(R.id.butSave).setEnabled(false);
				isModifiedHold = false;
				isDeleteHold  = false;
			}
		}
		
		//clear
		public void clearRow(){
			
			// Base reset runs first; this override then clears the bill totals, applies the
			// default tax and discount, clears the item inputs and rebuilds the detail list empty.
			super.clearRow();
			
			try{
			
				//posUnity
				posUnity          = -1;
				
                //detail data
				indexDetails      = -1;

				//others
				if(editNotes != null)
					editNotes.setText("");
				
				editDiscount1.setText("");
				editExtra.setText("");
				editTax.setText("");
				editPayment1.setText("");
				
				//Set Tax Def
				if(defTaxAccGUID.equals("00000000-0000-0000-0000-000000000000") == false){

					// Default tax applies only when a tax account is set; a non-zero
					// Setting.taxDef is written in and the field loses its key listener, so the
					// default cannot be typed over.
					isRateTax = Setting.isRateTax;
					
					if(Setting.taxDef != 0 ){

						editTax.setText(ArbDbFormat.price(Setting.taxDef));
						editTax.setKeyListener(null);
						
					}
				}
				
				//Set Disc Def	
				if(defDiscAccGUID.equals("00000000-0000-0000-0000-000000000000") == false){					

					// Same rule for the discount: the rate mode comes from settings, and a
					// non-zero default is written in and locked.
					isRateDisc = Setting.isRateDisc;
	                    
					if(Setting.discDef != 0 ){

						editDiscount1.setText(ArbDbFormat.price(Setting.discDef));
						editDiscount1.setKeyListener(null);					
						
					}
				}
                
                // Clearing the held material means choosing the same material again reloads its
                // price and units.
                guidHoldMaterial = "00000000-0000-0000-0000-000000000000";

				//details
				editMaterials.clear();
				editQty.setText("");
				editPrice.setText("");
                editNotesItems.setText("");

                //reloadDetails
                reloadDetails(true);
				//End reloadDetails
			
			}catch (Exception e) {
		    	Global.addError("593", e);	
		    }
		    
		}
		
		
	//-------------------- Details Function ----------------------------------------------------------------------------------------
		
		//reloadDetails
		public void reloadDetails(boolean isAll) {

			// Rebuilds the adapter when isAll is true or no adapter exists yet, which also resets
			// indexDetails; otherwise refreshes the existing adapter with the first indexDetails +
			// 1 rows of detailsRow. The adapter is set on the list on both paths.
			try{

                ListView 	listDetails  	= (ListView)findViewById(R.id.listDetails);
                if(isAll == true || billsAdapter == null) {
                    indexDetails = -1;
                    // The tax flag passed here is true only when a default tax account is set; the
                    // same test is used for each row's VAT update in addItems.
                    billsAdapter = new BillsAdapter(this, listDetails, detailsRow, getDetailsGUID(), priceField ,
							isUnity, isPrice, isNotes, isInput, getTableBillsAdapter(), lastCustGUID, getCurrencyVal(), defTaxAccGUID.equals("00000000-0000-0000-0000-000000000000") == false, isChangePrice);
                }else{
                    billsAdapter.excute(detailsRow, (indexDetails+1), getDetailsGUID(), false, lastCustGUID, getCurrencyVal());
                }
                listDetails.setAdapter(billsAdapter);

			}catch (Exception e) {
		    	Global.addError("154", e);	
		    }
			
		}
		//End reloadDetails
		
		//reloadTotal
		public void reloadTotal(){

			// Refreshes the tax field from the items when auto entry is on, updates the %/$
			// labels, then writes the item total and the net value. Net = total minus discount,
			// plus extra, plus tax, minus payment. Example with rate mode for both: total 200,
			// discount 10% gives 180, extra 5 gives 185, tax 10% adds 18.5 for 203.5, payment 50
			// leaves 153.5.
			double total;
			double disc;
			double extra;
			double tax;
			double payment;
			double totalNet;
			
			try{

				//auto disccount && extra && tax
				if (isAutoEntry == true){	
					
					// A non-zero tax from the items replaces whatever is in the tax field as a
					// fixed amount, switches tax out of rate mode and shows the tax layout; a zero
					// result leaves the field and mode as they were.
					tax    = billsAdapter.getTaxOut();
                    if (tax != 0){
                        isRateTax= false;
                        editTax.setText(ArbDbFormat.price(tax));
                        findViewById(R.id.layoutTax).setVisibility(View.VISIBLE);
                    }

				}
				
				//tax
				if(isRateTax == true)
					butTax.setText("%");
				else
					butTax.setText("$");

				//disc
				if(isRateDisc == true)
					butDiscount.setText("%");
				else
					butDiscount.setText("$");					
					
				// All inputs are read after the tax override above, so an item-based tax is what
				// enters the net total.
				total   = billsAdapter.getTotal();
				disc    = editDiscount1.getDouble();
				extra   = editExtra.getDouble();
				tax     = editTax.getDouble();
				payment = editPayment1.getDouble();
				totalNet = total;
								
				//Total
				editTotal.setText(ArbDbFormat.price(total));
				
				// With a zero item total the net field is cleared instead of showing the
				// adjustments alone.
				if(total != 0){
					
					//Disc
					if(isRateDisc == true)
	                	totalNet = totalNet - (total * disc / 100);
	            	else
	            		totalNet = totalNet - disc;    	
					//extra
	            	totalNet = totalNet + extra; 
					//tax
					if(isRateTax == true)
						totalNet = totalNet + (totalNet * tax / 100);
					else
						totalNet = totalNet + tax;    	

					//payment
					totalNet = totalNet - payment; 
					
					//Net
					editNet.setText(ArbDbFormat.price(totalNet));	
					
				}else{

					//Net
					editNet.setText("");	
				}

			}catch (Exception e) {
		    	Global.addError("613", e);	
		    }						
            
		}
		//End reloadTotal 
    
			
	    //addItems	
		private boolean addItems(String matGUID, double qty, double price, int unityID, String unityName, double fact, String notes){
			
			// Looks up the material with its tax row, and only if it exists appends a new item at
			// indexDetails + 1, fills it from the arguments and the query, refreshes the list and
			// selects the new row. A missing material adds nothing. Errors are logged under "128".
			String sql;                           
			ArbDbCursor recordset ;

			try {
                //SQL
                sql = 	" select Materials.GUID, Materials."+Global.getFieldName()+
                        	" as Name, Materials.Qty as Warehouse "+ 
                        " , Coalesce(Taxes."+Global.getFieldName()+", '') as TaxName "+ 
                        " , Coalesce(Taxes.Price, 0) as TaxPrice "+ 
                        " , Coalesce(Taxes.Type, 0) as TaxType "+ 
                        " from Materials "+ 
                 		" left join Taxes on Taxes.GUID = TaxGUID "+ 
                 		" where Materials.GUID = '"+matGUID+"'";                        
                
                //Runnig
				recordset = null;
                try {
                    //query
                    recordset = Global.conSync().rawQuery( sql);
                    // An empty result leaves isAfterLast true, so indexDetails is not advanced and
                    // no row is written.
                    recordset.moveToFirst();
                    if (recordset.isAfterLast() == false){
                        
                        // detailsRow has a fixed capacity of 1000 slots, and the row number shown
                        // is the slot index plus one.
                        indexDetails ++;

						//Add Data To detailsRow
						detailsRow[indexDetails] = new ArbDbClass.MaterialItems();
						//number
						detailsRow[indexDetails].number    = indexDetails + 1;
						//guid
						detailsRow[indexDetails].guid      = Global.newGuid();
						//guid in
						detailsRow[indexDetails].matGUID    = recordset.getGuid("GUID");
						detailsRow[indexDetails].matName    = recordset.getStr("Name");
						//price
						detailsRow[indexDetails].price     = price;
						//qty
						detailsRow[indexDetails].qty       = qty;
						//fact
						detailsRow[indexDetails].fact      = fact;
						//unityID
						detailsRow[indexDetails].unityID   = unityID;
						//unityName
						detailsRow[indexDetails].unityName = unityName;
                        //notes
                        detailsRow[indexDetails].notes     = notes;

						//tax
						detailsRow[indexDetails].taxName   = recordset.getStr("TaxName");
						// Tax name, price and type fall back to '', 0 and 0 through Coalesce when
						// the material has no tax, and udateVAT is then told whether a default tax
						// account is set.
						detailsRow[indexDetails].taxPrice  = recordset.getDouble("TaxPrice");
						detailsRow[indexDetails].taxType   = recordset.getInt("TaxType");
                        detailsRow[indexDetails].udateVAT(defTaxAccGUID.equals("00000000-0000-0000-0000-000000000000") == false);

                        //warehouse
						detailsRow[indexDetails].warehouse = recordset.getDouble("Warehouse");								

                        // Stock balance is checked only for bills that are not input bills.
                        if (isInput == false)
                            detailsRow[indexDetails].checkBalance();

						//reload details
						reloadDetails(false);

						// The new row's GUID was set a few lines earlier, so selection targets
						// exactly this item.
						billsAdapter.setSelect(detailsRow[indexDetails].guid);
                        	
                    }      
                } finally {
					// The cursor is closed on every path, including when the query or row filling
					// throws.
					if(recordset != null)
						recordset.close();
                }               

				reloadTotal();

			} catch (Exception e) {
				Global.addError("128", e);  
			}

			return true;    
			
	    }
		//End addItems
		
		
		//addItems
		public void addItems(boolean isMes){
			
			// Validates the item inputs and adds one item, then clears the inputs for the next
			// one. isMes decides whether a missing material or a zero quantity is reported to the
			// user; either way nothing is added.
			double price;
			double qty;
            String notes;
			
			String matGUID;

			try{
			
				price = editPrice.getDouble();
				qty   = editQty.getDouble();

                // With prices switched off, every item is stored with price 0, whatever the field
                // holds.
                if (isPrice == false)
                    price = 0;

				// Without a chosen unit (posUnity -1) or units list, the item uses factor 1, unit
				// ID 0 and an empty unit name.
				double     fact      = 1;
				int  		     unityID   = 0;
					 String unityName = "";

				if(posUnity != -1 && unitsAdapter != null){
					
				    unityID =  unitsAdapter.getID(posUnity);
					fact    = unitsAdapter.getFact(posUnity);
				    unityName =  unitsAdapter.getName(posUnity);
				
				}

                notes = editNotesItems.getStr();

				matGUID  = editMaterials.getGUID();					
					
					// The all-zero GUID from the search box means no material has been chosen.
					if(matGUID.equals("00000000-0000-0000-0000-000000000000") == true){
						if(isMes == true)
							Global.showMes( R.string.meg_check_material);
						return;
					}
											
					// An exact zero quantity is rejected; negative quantities pass this check.
					if(qty == 0 ){
						if(isMes == true)
							Global.showMes( R.string.meg_check_qty);
						return;							
					}						
					
					//addItems
					addItems(matGUID , qty , price, unityID, unityName, fact, notes);

                   //clear
                    guidHoldMaterial = "00000000-0000-0000-0000-000000000000";
				    // Inputs are cleared only after a successful add call, and guidHoldMaterial is
				    // reset so the same material can be picked again with fresh values.
				    editMaterials.clear();
				    editPrice.setText("");
				    editQty.setText("");
                    editNotesItems.setText("");
					//Total
					reloadTotal();

		}catch(Exception e){
			Global.addError("592", e);
		}
			
	  }
		//End addItems
		
		//-------------------- UI Event Function ----------------------------------------------------------------------------------------		

		//Change Unity
		private void changeUnity(int pos){

			// Ignored until a units list exists. Otherwise stores the position and the unit's
			// factor in editQty's tag, and writes the unit's price divided by the currency value
			// only when both price and factor are non-zero, so a zero-priced unit keeps the price
			// already shown.
			try{

			    if(unitsAdapter != null ){
  				
				  posUnity        = pos; 	
				  double     price     = unitsAdapter.getPrice(pos);
				  double     fact      = unitsAdapter.getFact(pos);
				
				  editQty.setTag(fact);

			      if (fact != 0 && price != 0){
				     editPrice.setText(ArbDbFormat.price(price / getCurrencyVal()));
			      }
				
			    }
	
			}catch (Exception e) {  
			   	Global.addError("147", e);     	
			}
			
		}
		//End Change Unity
		
		//Change Material
		private void changeMaterial(String guid , String code){

			// Responds to a change in the search box. An all-zero GUID clears the price and
			// quantity, sets the quantity tag to 0 and loads units for that GUID. A material
			// different from the held one loads its price from the priceField column and the
			// default quantity, then its units. Reselecting the held material changes nothing, so
			// values the user typed are kept.
			try{
				//materials
				if(guid.equals("00000000-0000-0000-0000-000000000000") == true){
					
					 guidHoldMaterial = "00000000-0000-0000-0000-000000000000";
					 editPrice.setText("");
		    		 editQty.setText("");
		    		 editQty.setTag(0);		    		 
                     //reloadUnits
                     reloadUnits(guid);
					
				}else if(guidHoldMaterial.equals(guid) == false){
					
					double thePrice = 0;
					double theQty = Setting.qtyDef;
                    guidHoldMaterial = guid;

                    if(priceField.equals("") == false){
                        // An empty priceField skips the lookup, leaving price 0; otherwise the
                        // value is read from the Materials column named by priceField, with 0 as
                        // its default.
                        thePrice = Global.conSync().getValueDouble("Materials", priceField ,"GUID = '"+guid +"'" , 0);
                    }
					
		    		 // Prices are shown in the bill currency: a stored price of 30 with a currency
		    		 // value of 1.5 shows as 20.
		    		 editPrice.setText(ArbDbFormat.priceNone(thePrice / getCurrencyVal()));
		    		 editQty.setText(ArbDbFormat.qty(theQty));
		    		 editQty.setTag(1);

		    		 //reloadUnits
		    		 reloadUnits(guid);
		    		 
		    		 //set code

                    try {
                        //set bar code
                        if (unitsAdapter != null && code.equals("") == false) {
                            // When the material was found by a code, the unit whose barcode equals
                            // that code is selected, so scanning a unit's own barcode picks that
                            // unit; the loop stops at the first match.
                            for (int i = 0; i < unitsAdapter.rowCount; i++) {
                                if (unitsAdapter.row[i].barcode.equals(code)) {
                                    spinnerUnity.setSelection(i);
                                    return;
                                }
                            }
                        }
                    }catch (Exception e){
                        Global.addError("491", e);
                    }
		    		 
				}
			
			}catch (Exception e) {  
			   	Global.addError("525", e);     	
			}

		}
		//End Change Material

        //reloadUnits
        public void reloadUnits(String matGUID){

            // Builds a fresh units list for the material and attaches it to the spinner; a
            // non-zero default row is selected only when it is within the row count, while default
            // row 0 is left to the spinner's initial position.
            try {
                //unitsAdapter
                unitsAdapter = new UnitsAdapter(this, matGUID, priceField, lastCustGUID);
                spinnerUnity.setAdapter(unitsAdapter);
                if(unitsAdapter.rowDef != 0 && unitsAdapter.rowDef < unitsAdapter.rowCount) {
                    spinnerUnity.setSelection(unitsAdapter.rowDef);
                }

            }catch (Exception e){
                Global.addError("508",e);
            }
        }
        //End reloadUnits
		
		//onActivityResult
		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent intent) {

			  // Handles only request code 6 with RESULT_OK, reading the "SCAN_RESULT" extra and
			  // searching it as a barcode; a missing extra throws inside the try and is logged
			  // under "527".
			  super.onActivityResult(requestCode, resultCode, intent);
			  
			  //search Barcode Reader
			  if (requestCode == 6) {

			    if (resultCode == RESULT_OK) {
			      
			    	try{
			    	
			    		String contents = intent.getStringExtra("SCAN_RESULT");
			    		searchBarcode(contents.trim());
			    		
			    	}catch(Exception e){
					  	Global.addError("527", e);
				    }
			      
			    }
			    
			  }
			  
			}
		//End onActivityResult
		
		//searchBarcode
		private boolean searchBarcode(String code){
			
			// Looks the code up in the five Materials barcode columns and sets the first matching
			// GUID into the search box; if none matches, searchCompositeBarcode is tried. Returns
			// true only when one of these succeeds, and false for a blank code or on error.
			String guid;
			
			try{
				
				code = code.trim();
				if (code.equals("") ==false){

					//escape quotes of the scanned code
					String safeCode = code.replace("'", "''");
					
					// Single quotes are doubled before the code is placed in the SQL literal, so a
					// quote in the scanned text does not end the string.
					guid = Global.conSync().getValueGuid("Materials", "GUID", 
							" Barcode = '"+safeCode+"' or Barcode2 = '"+safeCode+"' or Barcode3 = '"+safeCode+"' or Barcode4 = '"+safeCode+"' or Barcode5 = '"+safeCode+"' ");  
					if(guid.equals("00000000-0000-0000-0000-000000000000") == false){
						
						editMaterials.setGUID(guid);
						return true;
						
					}else if(searchCompositeBarcode(code) == true)
						return true;
				}
				
			}catch(Exception e){
				Global.addError("497", e);
			}
			
			return false;
			
		}
		//End searchBarcode
		
		//searchCompositeBarcode
		private boolean searchCompositeBarcode(String code){

			// Returns false whenever part-barcode balance reading is off in settings or the
			// configured barcode code is 0.
			int startCode;
			
				try{
					
					//hasCompositeBarcode
					if(Setting.isPartBarcodeBalance == false)
						return false;
														
						startCode = Setting.barcodeCode;

						if (startCode == 0)
							return false;

				}catch(Exception e){
					Global.addError("107", e);
				}
				
			return false;
			
		}
		//End searchCompositeBarcode		
		
		//getDetailsGUID
		public String getDetailsGUID(){
			
			// The details of a bill are keyed by the current record's GUID.
			return currentGuid;
			
		}
		//End getDetailsGUID

        //clearItems
        public void clearItems(){

            // Clears the item inputs and detaches the units list, so posUnity-based lookups in
            // addItems are skipped until a material is chosen again.
            editMaterials.clear();
            editQty.setText("");
            editPrice.setText("");
            editNotesItems.setText("");
            unitsAdapter = null;
            spinnerUnity.setAdapter(unitsAdapter);

        }
        //End clearItems
		
	//-------------------- Reciord Function ----------------------------------------------------------------------------------------
		//deleteRow
		public void deleteRow() throws Exception{

			// The bill's item rows are deleted through the adapter using currentGuid before the
			// base deletion runs.
			billsAdapter.deleteDetails(currentGuid , isInput);
			super.deleteRow();

		}
		//End Delete
		
		//getRecord
		public void getRecord(String guidGet){
			
			// indexDetails is reset after the base load, so the next added item is written to slot
			// 0 of detailsRow.
			super.getRecord(guidGet);
			//indexDetails
			indexDetails      = -1;

		}
		//End getRecord
		
		//save Details 
		public void saveDetails( String recordGUID , boolean isAdd , boolean isInput) throws Exception{

            // Item rows are saved in the bill currency value from getCurrencyVal, not the
            // currencyVal argument of the calling save method.
            billsAdapter.saveDetails(recordGUID , isAdd , isInput, getCurrencyVal() );

		}
        //end saveDetails

        public int getTotalRows(){

          return billsAdapter.getTotalRows();

        }

		/**
		 * True or false as reported by the adapter's balance check over the current item rows.
		 */
		public boolean checkBalanceRowsMat(){
			
			return billsAdapter.checkBalance();
			
		}
				
		public double getTotalAdapter(){
			
			return billsAdapter.getTotal();
			
		}

        //clickAddItems
        public void clickAddItems(View view){

          // Entry point from the add button; passes true so missing material or quantity is
          // reported to the user.
          addItems(true);

        }
        //end clickAddItems

		private void startStateTotal() {

			// Hides the discount, extra and tax layouts whose default account is unset, and hides
			// all three when auto entry is off. The net layout stays visible only if at least one
			// of the three is shown.
			boolean isVisibleDisc  = defDiscAccGUID.equals("00000000-0000-0000-0000-000000000000") == false;
			boolean isVisibleExtra = defExtraAccGUID.equals("00000000-0000-0000-0000-000000000000") == false;
			boolean isVisibleTax   = defTaxAccGUID.equals("00000000-0000-0000-0000-000000000000") == false;
			boolean isVisibleNet   = false;

			if (isAutoEntry == false){

				isVisibleDisc  = false;
				isVisibleExtra = false;
				isVisibleTax   = false;

			}

			//Disc
			if (isVisibleDisc == false)
			   findViewById(R.id.layoutDiscount).setVisibility(View.GONE);
			else
				isVisibleNet = true;

			//Extra
			if (isVisibleExtra == false)
				findViewById(R.id.layoutExtra).setVisibility(View.GONE);
			else
				isVisibleNet = true;

			//Tax
			if (isVisibleTax == false)
				findViewById(R.id.layoutTax).setVisibility(View.GONE);
			else
				isVisibleNet = true;

			//Net
			if (!isVisibleNet)
				findViewById(R.id.layoutNet).setVisibility(View.GONE);

		}

        //Get Total Bill
        public BillTotal getTotal(){

            // Collects the bill totals for saving, converting percentages to amounts and then all
            // amounts to the base currency. Example: total 200, 10% discount gives disc 20, extra
            // 5, 10% tax gives (200 - 20 + 5) * 10 / 100 = 18.5; with a currency value of 2 these
            // become 400, 40, 10 and 37.
            BillTotal billTotal         = new BillTotal();
            billTotal.total             = getTotalAdapter();

            //disc
            if(isRateDisc){
                // In rate mode the field value is stored as the percentage, and the amount is
                // derived from the item total.
                billTotal.discCelsius   = editDiscount1.getDouble();
                billTotal.disc          =  billTotal.total * billTotal.discCelsius / 100;
            }else
                billTotal.disc          = editDiscount1.getDouble();
            //extra
            billTotal.extra           = editExtra.getDouble();
            // Extra has no rate mode, so its percentage is always stored as 0.
            billTotal.extraCelsius    = 0;
            //tax
            if(isRateTax){
                billTotal.taxCelsius  = editTax.getDouble();
                billTotal.tax         =  (billTotal.total - billTotal.disc + billTotal.extra) * billTotal.taxCelsius / 100;
            }else
                billTotal.tax         = editTax.getDouble();

            billTotal.payment         = editPayment1.getDouble();
            // The net amount is taken from the net field as reloadTotal last wrote it, not
            // recomputed here.
            billTotal.totalNet        = editNet.getDouble();

            //change currency
            if(getCurrencyVal() !=1){

                // The multiplication is skipped at a currency value of 1, where it would change
                // nothing; percentage fields are never converted.
                billTotal.disc      *= getCurrencyVal();
                billTotal.extra     *= getCurrencyVal();
                billTotal.tax       *= getCurrencyVal();

                billTotal.total     *= getCurrencyVal();
                billTotal.payment   *= getCurrencyVal();
                billTotal.totalNet  *= getCurrencyVal();

            }

            //return
            return billTotal;

        }
        //end function getTotal

        //discount
        public void clickDiscount(View view){

            //is rate
            isRateDisc = !isRateDisc;
            //reload total
            reloadTotal();

        }
        //End discount

        //tax
        public void clickTax(View view){

            //is rate
            isRateTax = !isRateTax;
            //reload total
            reloadTotal();

        }
        //End tax

    //clickSource00
    public void clickSource00(View view){


    }
    //end clickSource00

        //clickSource01
        public void clickSource01(View view){


        }
        //end clickSource01


        //setRowTotal
        public void setRowTotal(ArbDbCursor C){

          // Fills the total fields from a stored Bills row, dividing amounts by the currency
          // value, which reverses the multiplication in getTotal. A non-zero stored percentage
          // switches that field to rate mode and shows the percentage instead of the amount.
          // Errors are logged under "498".
          try {

            double disc      = 0;
            double celsius   = 0;
            double extra     = 0;
            double tax       = 0;
            double payment   = 0;

            //disc
            disc    = C.getDouble("Disc") / getCurrencyVal();
            celsius = C.getDouble("DiscCelsius");
            // Rate mode is chosen from the stored percentage, so a bill saved with a 0% rate is
            // reloaded as a fixed amount.
            isRateDisc = celsius != 0;

            if (isRateDisc)
                editDiscount1.setText(ArbDbFormat.price(celsius));
            else
                editDiscount1.setText(ArbDbFormat.price(disc));

            //extra
            extra = C.getDouble("Extra") / getCurrencyVal();
            editExtra.setText(ArbDbFormat.price(extra));

            //tax
            tax = C.getDouble("Tax") / getCurrencyVal();
            celsius = C.getDouble("TaxCelsius");
            isRateTax = celsius != 0;

            if (isRateTax)
                editTax.setText(ArbDbFormat.price(celsius));
            else
                editTax.setText(ArbDbFormat.price(tax));

            //pay
            payment = C.getDouble("Payment") / getCurrencyVal();
            editPayment1.setText(ArbDbFormat.price(payment));

          }catch(Exception e){
            Global.addError("498", e);
          }

        }
       //end setRowTotal

        //addEntryBonds
        private String addEntryBonds(){

            // Creates an EntryBonds header from the bill date, notes and currency, and returns its
            // GUID for linking to the bill.
            String entryBondsGUID = ArbDbEntryBonds.addEntryBonds(editDate.getDate(), editNotes.getStr(), getCurrencyGUID(), getCurrencyVal() );
            return entryBondsGUID;

        }
        //end addEntryBonds

        //setEntryBondItems
        private void setEntryBondItems(String recordGUID) {

            // Builds an item writer on the main connection, lets the overridable hook fill it for
            // the bill, then runs it for the bill's GUID.
            try {

                ArbDbEntryBondItems     entryBondItems = new ArbDbEntryBondItems(Global.con());

                //setEntryBondItems
                setEntryBondItems(recordGUID , entryBondItems);

                //set balance
                entryBondItems.execute(recordGUID);

            }catch(Exception e){
                Global.addError("637", e);
            }

        }
        //setEntryBondItems

        public void setEntryBondItems(String guid, ArbDbEntryBondItems entryBondItems){
        }

        //modifiedEntryBonds
        private boolean modifiedEntryBonds( String parentGUID){

            // Rewrites an existing EntryBonds header with the bill's current date, notes,
            // currency, time and user. Returns true after the update runs and false if any step
            // throws, which is logged under "636".
            String date;
            String notes;
            ArbDbStatement recordset;
            String sql;

            try {

                //param
                date     = editDate.getDate();
                notes    = editNotes.getStr();

                //SQL
                sql = " update EntryBonds set " +
                        "  Date = ?," +
                        " Notes = ?," +
                        " CurrencyGUID = ?," +
                        " CurrencyVal = ?," +
                        " ModifiedDate = ?," +
                        " UserGUID = ?" +
                        " where GUID = ? ";

                //Runnig
                recordset = Global.con().compileStatement(sql);
 				//Date
                recordset.bindDate(1, date);
                //Notes
                recordset.bindStr(2, notes);
                //Currency GUID
                recordset.bindGuid(3, getCurrencyGUID());
                //Currency Val
                recordset.bindDouble(4, getCurrencyVal());
                //ModifiedDate
                recordset.bindDateTime(5, Global.getDateTimeNow());
                //UserGUID
                recordset.bindGuid(6, Global.userGUID);
                //current
                recordset.bindGuid(7, parentGUID);
                //run sql
               recordset.executeUpdate();

                return true;

            } catch (Exception e) {
                Global.addError("636", e);
            }

            return false;

        }
        //end  ModifiedEntryBonds

        //Code Currency
        public String getCurrencyGUID(){

            // Default currency from global settings; a subclass override changes it.
            return Global.getCurrencyDef();

        }
        //end Currency

        //Value Currency
        public double getCurrencyVal(){

            // Fixed at 1 here, so every multiply and divide by the currency value leaves amounts
            // unchanged unless a subclass overrides it.
            return 1;

        }
        //end Currency

        public String getTableBillsAdapter(){

            // Name of the item table passed to BillsAdapter.
            return "BillItems";

        }

        //add record
        public boolean addRowBill(  boolean isFresh ,
                                    boolean isFreshAdd,
                                    String recordGUID,
                                    String date,
                                    String billsPatternsGUID,
                                    int payType, String notes,
                                    String custAccGUID,
                                    String custGUID,
                                    String storeGUID,
                                    BillTotal billTotal,
                                    String currencyGUID,
                                    double currencyVal ,
                                    boolean selectFirst){

            String sql;
            ArbDbStatement recordset;

            // Inserts a new bill numbered one past the highest number in its pattern (a max of 41
            // gives 42), saves the items, creates and links an entry bond when needed, updates the
            // current record, adds a state row and reports success. Returns true on success; any
            // exception is logged under "635", returns false, and skips the steps after the
            // failure.
            try{

                //recordNumber
                int recordNumber = ArbDbGlobal.getMaxNumber("Bills", " BillsPatternsGUID = '"+billsPatternsGUID+"' ") + 1;

                //query
                sql = " insert into Bills "+
                        " (Number, GUID, " +
                        "Date, " +
                        "BillsPatternsGUID, " +
                        "PayType, " +
                        "Notes, " +
                        "CustAccGUID, " +
                        "CustGUID, " +
                        "StoreGUID, " +
                        "Total, " +
                        "TotalNet, " +
                        "Disc, " +
                        "DiscCelsius, " +
                        "Extra, " +
                        "ExtraCelsius, " +
                        "Tax, " +
                        "TaxCelsius, " +
                        "Payment, " +
                        "IsPrinted, "+
                        "IsImport, "+
                        "Color, "+
                        "EntryGUID, "+
                        "CurrencyGUID, " +
                        "CurrencyVal, "+
                        "ModifiedDate, "+
                        "UserGUID) " +

                        " values " +

                        " (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, " +
                            "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, " +
                            "?, ?, ?, ?, ?, ?) ";

                //Runnig
                recordset = Global.con().compileStatement(sql);

                //Number
                recordset.bindInt(1 , recordNumber);
                //GUID
                recordset.bindGuid(2,  recordGUID);
                //Date
                recordset.bindDate(3,  date);
                //billsPatternsGUID
                recordset.bindGuid(4,  billsPatternsGUID);
                //payType
                recordset.bindInt(5,  payType);
                //Notes
                recordset.bindStr(6,  notes);
                //custAccGUID
                recordset.bindGuid(7,  custAccGUID);
                //custGUID
                recordset.bindGuid(8,  custGUID);
                //storeGUID
                recordset.bindGuid(9,  storeGUID);
                //total
                recordset.bindDouble(10,  billTotal.total );
                //totalNet
                recordset.bindDouble(11,  billTotal.totalNet );
                //disc
                recordset.bindDouble(12,  billTotal.disc );
                //disc Celsius
                recordset.bindDouble(13,  billTotal.discCelsius );
                //extra
                recordset.bindDouble(14,  billTotal.extra );
                //extra Celsius
                recordset.bindDouble(15,  billTotal.extraCelsius );
                //tax
                recordset.bindDouble(16,  billTotal.tax );
                //tax Celsius
                 recordset.bindDouble(17,  billTotal.taxCelsius );
                //payment
                recordset.bindDouble(18,  billTotal.payment );
                //isPrinted
                recordset.bindInt(19,  0  );
                //isImport
                recordset.bindInt(20,  0  );
                //colorCard
                recordset.bindInt(21,  colorCard  );
                //entryGUID
                recordset.bindGuid(22,  "00000000-0000-0000-0000-000000000000" );
                //currencyGUID
                recordset.bindGuid(23,  currencyGUID );
                //currencyVal
                recordset.bindDouble(24,  currencyVal );
                //ModifiedDate
                recordset.bindDateTime(25, Global.getDateTimeNow());
                //UserGUID
                recordset.bindGuid(26, Global.userGUID);
                //run sql
                recordset.executeInsert();

                //Save Details
                saveDetails(recordGUID , selectFirst , isInput);

                //ISAutoEntry
                if (isAutoEntry == true && (billTotal.total != 0 || billTotal.totalNet != 0) ){

                    // An entry bond is made only with auto entry on and a non-zero total or net.
                    // It is created after the bill row exists so that its GUID can be written into
                    // that row, and its items are filled after that link.
                    String entryBondGUID   = addEntryBonds();

                    //entryBondGUID in Bill
                    sql = " update Bills set " +
                            " EntryGUID = ?" +
                            " where GUID = ? ";

                    //Runnig
                    recordset = Global.con().compileStatement(sql);
                    //entryGUID
                    recordset.bindGuid(1,  entryBondGUID );
                    //current guid
                    recordset.bindGuid(2, recordGUID);
                    //exec insert
                    recordset.executeInsert();

                    //set entry bond item
                    setEntryBondItems(recordGUID);

                }

                // The screen moves to the new bill unless it is a fresh save that was not a fresh
                // add.
                if(isFresh == false || isFreshAdd == true){
                    currentGuid       = recordGUID;
                    currentNumber     = recordNumber;
                }

                //total rows
                int i = billsAdapter.getTotalRows();
                //add
                addStateRow(recordNumber, recordGUID, 0, billTotal.totalNet, i);

                // The success message appears only after every step above has run without
                // throwing.
                Global.showMes(R.string.meg_added_successfully);

                return true;

            } catch (Exception e) {

                Global.addError("635", e);

            }

            return false;

        }
        //end  Add Bill

        public void afterAdd(final boolean isFreshAdd , final boolean selectFirst){

            // After the base handling, the UI work is posted to the UI thread. With isNewAfterSave
            // on, a fresh add clears the screen for the next bill; with it off, selectFirst
            // reloads the saved bill. startChangeCard runs in every case, and errors are logged
            // under "635".
            super.afterAdd(isFreshAdd , selectFirst);

            runOnUiThread(new Runnable() {
                public void run() {
                    try {

                        //freshAdd
                       if (isFreshAdd == true && ArbDbSetting.isNewAfterSave == true){

                            clearRow();

                        }else if (selectFirst == true && ArbDbSetting.isNewAfterSave == false){

                            getRecord(currentGuid);
                            stateButton();

                        }

                        startChangeCard();

                    } catch (Exception e) {
                        Global.addError("635", e);
                    }

                }
            });

        }
        //end afterAdd

    //ModifiedBill
    public boolean modifiedRowBill( boolean isFresh,
                                        boolean isFreshModified,
                                        String recordGUID,
                                        String date,
                                        String billsPatternsGUID,
                                        int payType, String notes,
                                        String custAccGUID,
                                        String custGUID,
                                        String storeGUID,
                                        BillTotal billTotal,
                                        String currencyGUID,
                                        double currencyVal,
                                        boolean selectFirst){

            // Updates every bill field from the arguments, saves the items, then keeps the entry
            // bond in step. If the bill has no entry bond yet, one is created and linked;
            // otherwise its header is updated, and either way its items are refilled. Returns true
            // on success and false with code "644" on failure.
            String sql;
            ArbDbStatement recordset;

            try {

            sql = " update Bills set " +
                    "  Date = ?, " +
                    "  billsPatternsGUID = ?, " +
                    "  PayType = ?, " +
                    "  Notes = ?, " +
                    "  CustAccGUID = ?, " +
                    "  CustGUID = ?, " +
                    "  StoreGUID = ?, " +
                    "  Total = ?, " +
                    "  TotalNet = ?, " +
                    "  Disc = ?, " +
                    "  DiscCelsius = ?, "+
                    "  Extra = ?, " +
                    "  ExtraCelsius = ?, " +
                    "  Tax = ?, " +
                    "  TaxCelsius = ?, " +
                    "  Payment = ?," +
                    "  Color = ?," +
                    "  CurrencyGUID = ?," +
                    "  CurrencyVal = ?," +
                    "  ModifiedDate = ?," +
                    "  UserGUID = ?" +
                    "  where GUID = ? ";

            //Runnig
            recordset = Global.con().compileStatement(sql);
            //Date
            recordset.bindDate(1,  date);
            //billsPatternsGUID
            recordset.bindGuid(2,  billsPatternsGUID);
            //payType
            recordset.bindInt(3,  payType);
            //Notes
            recordset.bindStr(4,  notes);
            //custAccGUID
            recordset.bindGuid(5,  custAccGUID);
            //custGUID
            recordset.bindGuid(6,  custGUID);
            //storeGUID
            recordset.bindGuid(7,  storeGUID);
            //total
            recordset.bindDouble(8,  billTotal.total );
            //totalNet
            recordset.bindDouble(9,  billTotal.totalNet );
            //disc
            recordset.bindDouble(10,  billTotal.disc );
            //disc Celsius
            recordset.bindDouble(11,  billTotal.discCelsius );
            //extra
            recordset.bindDouble(12,  billTotal.extra );
            //extra Celsius
            recordset.bindDouble(13,  billTotal.extraCelsius );
            //tax
            recordset.bindDouble(14,  billTotal.tax );
            //tax Celsius
            recordset.bindDouble(15,  billTotal.taxCelsius );
            //payment
            recordset.bindDouble(16,  billTotal.payment );
            //colorCard
            recordset.bindInt(17,  colorCard  );
            //currencyGUID
            recordset.bindGuid(18,  currencyGUID );
            //currencyVal
            recordset.bindDouble(19,  currencyVal );
            //ModifiedDate
            recordset.bindDateTime(20, Global.getDateTimeNow());
            //UserGUID
            recordset.bindGuid(21, Global.userGUID);
            //current
            recordset.bindGuid(22, recordGUID);
            //run sql
            recordset.executeUpdate();

            //Save Details
            saveDetails(recordGUID , selectFirst , isInput);

            //ISAutoEntry
            if (isAutoEntry == true && (billTotal.total != 0 || billTotal.totalNet != 0) ) {
                
                // The stored EntryGUID, still the all-zero GUID when no bond was ever created,
                // decides between creating a bond and updating the existing one.
                String entryGUID = Global.con().getValueGuid("Bills", "EntryGUID", " GUID = '"+recordGUID+"'");

                if (entryGUID.equals("00000000-0000-0000-0000-000000000000")) {

                    entryGUID   = addEntryBonds();

                    //entryBondGUID in Bill
                   sql = " update Bills set " +
                            " EntryGUID = ?" +
                            " where GUID = ? ";

                    //Runnig
                    recordset = Global.con().compileStatement(sql);
                    //entryGUID
                    recordset.bindGuid(1,  entryGUID );
                    //current guid
                    recordset.bindGuid(2, recordGUID);
                    //exec insert
                    recordset.executeInsert();

                }else{

                    // The existing bond keeps its GUID; only its header fields are rewritten.
                    modifiedEntryBonds( entryGUID );

                }

                //set entry bond item
                setEntryBondItems(recordGUID);

            }

                //total rows
                int i = billsAdapter.getTotalRows();
                //add
                addStateRow(currentNumber, currentGuid, 1, billTotal.totalNet, i);

                // The state row is recorded with currentNumber and currentGuid, and the success
                // message follows it.
                Global.showMes(R.string.meg_update_successfully);

                return true;

            } catch (Exception e) {
                Global.addError("644", e);
            }

            return false;

        }
        //end  modified Bill

        public void afterModified(final boolean isClear , final boolean isFullClear){

            // After the base handling, clears the screen on the UI thread only when the caller
            // asks for a clear and the new-after-modified setting is on.
            super.afterModified(isClear, isFullClear);

            runOnUiThread(new Runnable() {
                public void run() {
                    //freshModified
                    if (isClear == true && ArbDbSetting.isNewAfterModified == true ){
                        clearRow();
                    }
                }
            });

        }
        //end afterModified

		//deleteEntryBond
		public void deleteEntryBond(String entryBondsGUID) throws Exception{

			// Removes the bond's item rows first and then the bond header, so no items are left
			// pointing at a deleted parent.
			String sql;

			//sql
			sql = "delete from EntryBondsItems where ParentGUID = '"+entryBondsGUID+"'";
             Global.con().execSQL(sql);
			sql = "delete from EntryBonds where GUID = '"+entryBondsGUID+"'";                        
             Global.con().execSQL(sql);

		}
        //end  deleteEntryBond

        //startButton
        public void startButton(boolean isInput){

            // Wires the print (with long press for the Latin print), save, two source and add-item
            // buttons with their images. The integrated-billing and entry-bond buttons are looked
            // up and wired only when isInput is true. Errors are logged under "266".
            try {
                //butPrint
                ArbDbButton butPrint = (ArbDbButton) findViewById(R.id.butPrint);
                butPrint.setOnClickListener(new print_clicker());
                butPrint.setOnLongClickListener(new print_latin_clicker());
                butPrint.setImage(this, R.drawable.but_print);
                //butSave
                ArbDbButton butSave = (ArbDbButton) findViewById(R.id.butSave);
                butSave.setOnClickListener(new save_clicker());
                butSave.setImage(this, R.drawable.but_save);
                //butSource00
                ((ArbDbButton) findViewById(R.id.butSource00)).setOnClickListener(new source00_clicker());
                //butSource01
                ((ArbDbButton) findViewById(R.id.butSource01)).setOnClickListener(new source01_clicker());
                //buttonAddItems
                ArbDbButton buttonAddItems = (ArbDbButton) findViewById(R.id.buttonAddItems);
                buttonAddItems.setOnClickListener(new add_items_clicker());
                buttonAddItems.setImage(this, R.drawable.but_add);

                //is input
                if (isInput == true) {
                    //butIntegratedBilling
                    ArbDbButton butIntegratedBilling = (ArbDbButton) findViewById(R.id.butIntegratedBilling);
                    butIntegratedBilling.setOnClickListener(new integrated_clicker());
                    butIntegratedBilling.setOnLongClickListener(new integrate_long_clicker());
                    butIntegratedBilling.setImage(this, R.drawable.but_merger);
                    //butEntryBond
                    ArbDbButton butEntryBond = (ArbDbButton) findViewById(R.id.butEntryBonds);
                    butEntryBond.setOnClickListener(new entry_bonds_clicker());
                    butEntryBond.setImage(this, R.drawable.but_bond);
                }

            }catch(Exception e){

                Global.addError("266", e);

            }

        }
        //end  startButton

        //getwhereAdapter
        public String getwhereAdapter( ) {

            // The base call runs for its effect on whereField, which is then returned as the extra
            // filter for the search list.
            super.getwhereAdapter();
            return  whereField;

        }
        //end  getwhereAdapter
		
		//clickPrint
		public void clickPrint(View view){
		}

		//clickPrintBill
		public void clickPrintBill(View view , boolean isLatin){
		}

		//clickEntryBonds
		public void clickEntryBonds(View view){
		}
		
		//clickIntegratedBilling
		public void clickIntegratedBilling(View view){
		}
		
		public void restartIntegrate(){
		}
		
		/**
		 * Builds the search query for the bill list: bill number, GUID, date, color and customer
		 * name (or notes), newest first and capped at Setting.showMaxSearch rows. A non-empty
		 * search text matches customer name or bill number and is ANDed with the adapter filter.
		 * With no search text, only the adapter filter applies.
		 */
		public String getSqlAdapter(String sqlWhere){

			super.getSqlAdapter(sqlWhere);
			
			String sql = "";			
			try {

                String theWhere  = getwhereAdapter();
		       	String theSQL    = "";

		        if ( sqlWhere.equals("") == false) {

                    //escape quotes of the search text
                    String safeWhere = sqlWhere.replace("'", "''");

		            theSQL = " ((Customers."+Global.getFieldName()+" LIKE '%" + safeWhere + "%') "+
		                     " or (Bills.Number = '" + safeWhere + "') ";
                    
                    // With QR or barcode invoice printing on, a 9-character text is also tried as
                    // a number, so "000000123" matches bill number 123, and a 36-character text is
                    // also matched as a bill GUID.
                    if ( ArbDbSetting.isPrintQrInvoice || ArbDbSetting.isPrintBarcodeInvoice) {

                        if (sqlWhere.length() == 9) {
                            int number          =  ArbConvert.StrToInt(sqlWhere);
                            if (number != 0 )
                                theSQL = theSQL  + " or (Bills.Number = '" + Integer.toString(number)+"') ";
                        }
                        if(sqlWhere.length() == 36 )
                            theSQL = theSQL  + " or (Bills.GUID = '" + safeWhere+"') ";

                    }

		        	theSQL = theSQL + " ) ";
                }
		        
				// The row cap is placed as TOP for MSSQL and as a trailing LIMIT for other
				// servers, which is why the query is built in two parts.
				if (Global.con().typeSQL == ArbSQLClass.TypeSQL.MSSQL)
					sql = " select  top " + Integer.toString(Setting.showMaxSearch);
				else
					sql = " select ";
				
		      sql += " Bills.Number as Number, Bills.GUID as GUID, '' as Code,  "+
		      			" Bills.Number as Name, "+
		      			" Bills.Date as Date, "+
		      			" Bills.Color as Color, "+
		      			" coalesce(Customers."+Global.getFieldName()+", Bills.Notes) as Notes "+
		                " from Bills"+
		                " left join Customers on Customers.GUID = Bills.CustGUID ";	
		                     
		      // The search condition and the adapter filter are joined with AND when both exist,
		      // and either alone becomes the WHERE clause.
		      if (theSQL.equals("") == false){
		      	sql = sql + " where " + theSQL ;
		      	if (theWhere.equals("") == false )
		        		sql = sql + " and " + theWhere ;
		      }else if (theWhere.equals("") == false )
	      		 sql = sql + " where " + theWhere ;

		      sql = sql + " order by Bills.Date DESC, Bills.Number DESC ";  
              if (Global.con().typeSQL != ArbSQLClass.TypeSQL.MSSQL)
                 sql = sql + " LIMIT " + Integer.toString(Setting.showMaxSearch);

			} catch (Exception e) {
		    	// On error the partly built query is logged and returned as it stands.
		    	Global.addError("259", e);	
		    	Global.addMes(sql);
		    }
		    
		    return sql;
		    
		 }
		//End getSqlAdapter

		
	//-------------------- Button Event -------------------------	
		
		//save_clicker
	   public class save_clicker implements View.OnClickListener {
		    /**
		     * Forwards a tap on the save button to clickSave.
		     */
		    public void onClick(View view) {    
		      clickSave(view);
		    }    
		}  		
		
		//source00_clicker
	   public class source00_clicker implements View.OnClickListener {
		    /**
		     * Forwards to clickSource00, which is empty here.
		     */
		    public void onClick(View view) {    
		      clickSource00(view);
		    }    
		}  		
		
	   //source01_clicker
	   public class source01_clicker implements View.OnClickListener {
		   public void onClick(View view) {
			   clickSource01(view);
		   }
	   }
	   
	   //add_cilcker
	   public class add_items_clicker implements View.OnClickListener {
		    /**
		     * Forwards a tap on the add button to clickAddItems, which reports missing input.
		     */
		    public void onClick(View view) {    
		      clickAddItems(view);
		    }    
		}  		

	   //print_clicker
	   public class print_clicker implements View.OnClickListener {
		    public void onClick(View view) {    
		      clickPrint(view);
		    }    
		}
		
		//print_latin_clicker
	   public class print_latin_clicker implements View.OnLongClickListener {
		    /**
		     * A long press prints with isLatin true and returns true, marking the long press as
		     * consumed.
		     */
		    public boolean onLongClick(View view) {    
		    	clickPrintBill(view, true);
		    	return true;
		    }    
		}

		
		//entry_bonds_clicker
	   public class entry_bonds_clicker implements View.OnClickListener {
		    public void onClick(View view) {    
		      clickEntryBonds(view);
		    }    
		}
		
		//integrated_clicker
	   public class integrated_clicker implements View.OnClickListener {
		    public void onClick(View view) {    
		      clickIntegratedBilling(view);
		    }    
		}
		
		//integrate_long_clicker
	   public class integrate_long_clicker implements View.OnLongClickListener {
			/**
			 * A long press on the integration button calls restartIntegrate and consumes the
			 * press.
			 */
			public boolean onLongClick(View view) {
				restartIntegrate();
				return true;
			}
		}
		
	//-------------------- Listener Event ----------------------------------------------------------------------------------------
		
		  //barcode Listener
		  private class barcode_click implements View.OnClickListener {
			  
		    public void onClick(View view){
		    	
		    	// Opens the barcode reader for this activity.
		    	Global.openBarcode(BillsBase.this);
		    	
			}
		    
		  }
		  
		//textWatcher Listener 
	      private final TextWatcher editorChange = new TextWatcher() {

	          // Guards against re-entry: reloadTotal can write to editTax, which is also watched,
	          // and without this flag that write would call reloadTotal again from inside itself.
	          private boolean isChange = false;

	          public void afterTextChanged(Editable s ) {

	        	  if (isChange == true)
	        		  return;

	        	  isChange = true;

		        	try{
						
							reloadTotal();
							
					 		
					}finally{
						
					 		// Reset in finally so an exception in reloadTotal cannot leave the
					 		// watcher blocked for later edits.
					 		isChange = false;
					}
					
	          }

	          public void beforeTextChanged(CharSequence s, int start,
	                  int count, int after) {

	          }

	          public void onTextChanged(CharSequence s, int start,
	                  int before, int count) {
	        	  
	        	  
	          }

	      };

		    
}
