/*
 * Edits one line of a material details list in a dialog. The adapter holds an array of
 * MaterialItems and a selected index. editRow fills the dialog from row[selectRow] and wires
 * listeners that keep quantity, price and total consistent. On OK, row_clicker writes the material
 * fields from the Materials table, plus quantity, price, unit and notes, back into that row. It
 * then calls the three hook methods, which have empty bodies in this class. Two flags keep the
 * listeners quiet: isLoadStartRow while the dialog is being filled, and isChangeDetails while one
 * text watcher rewrites another field. The class also sums VAT over rows not marked deleted and
 * checks warehouse balances.
 */
package com.taldavik.accapp;

import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;

import com.taldavik.acclib.MaterialsEdit;
import com.dalvevex.arbdatabase.ArbDBEditText;
import com.dalvevex.arbdatabase.ArbDbClass;
import com.dalvevex.arbdatabase.ArbDbDialog;
import com.dalvevex.arbdatabase.ArbDbFormat;
import com.dalvevex.arbdatabase.ArbDbSearchEdit;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;
import com.dalvevex.arbdatabase.ArbDbTypeApp;
import com.dalvevex.arbsqlserver.ArbDbCursor;

public class DetailsMaterialAdapter extends BaseAdapter{

	public ArbDbStyleActivity actDetails;
	public ListView list;
	/**
	 * Rows being edited; editRow and the OK handler read and write row[selectRow], so selectRow
	 * must point at a valid entry before editRow is called.
	 */
	public ArbDbClass.MaterialItems row[];
	/**
	 * Divisor applied to prices loaded from the database or from a unit; for example a stored
	 * price of 150 with currencyVal 1.5 is shown as 100.
	 */
	public double currencyVal = 1;
	public int selectRow = -1;
	public boolean isShowUnity = true;
	public boolean isShowBarcode = false;
	public boolean isShowPrice = true;
	public boolean isShowNotes = true;
	public boolean isChangePrice = true;
	/**
	 * Switches which field is derived when the total is edited (price when true, quantity when
	 * false); when true it also skips the balance check.
	 */
	public boolean isInput = false;
	/**
	 * Column of Materials used as the price; when empty, changeMaterial loads no price and the OK
	 * query selects 0 as Price.
	 */
	public String priceField = "";
	public int rowCount = 0;
	public int sqlCount = 0;
	public int rowColor = 0;
	public int selectColor = Color.WHITE;
	public int colorNegative = Color.BLACK;
	/**
	 * Last used index in deleteDetailsRow, or -1 when none; isDeleteDetails scans from 0 up to and
	 * including this index.
	 */
	public int indexDeleteDetails = -1;
	public String[] deleteDetailsRow = new String[1000];
	public String custGUID = "00000000-0000-0000-0000-000000000000";
    public boolean isEnableTax = true;
	
	private ArbDbDialog dialogDetails;
	private MaterialsEdit editMaterials;
	private ArbDBEditText editQty;
	private ArbDBEditText editPrice;
	private ArbDBEditText editTotal;
	private Spinner spinnerUnity;
    private UnitsAdapter unitsAdapter;
    /**
     * Index in unitsAdapter of the chosen unit, or -1 when none; the OK handler copies the unit
     * fields only when it is not -1.
     */
    private int posUnity = -1;
	/**
	 * Set while a text watcher writes another field, so the watcher on that field returns at once
	 * instead of recomputing in a loop.
	 */
	private boolean isChangeDetails = false;
	/**
	 * True while editRow fills the dialog, so setText calls and spinner selections made during
	 * setup do not run the change handlers.
	 */
	private boolean isLoadStartRow = true;
	/**
	 * GUID of the material last applied, so changeMaterial ignores a report of the same material.
	 */
	private String guidHoldMaterial = "00000000-0000-0000-0000-000000000000";
	
	//-------------------------------- Methods all Detailss view -----------------------------------
	public void refresh(){}
	public void sendCustomer(){}
	public void reloadTotal(){}

	/**
	 * As written, the list adapter part reports no items and builds no views.
	 */
	@Override
	public int getCount() {
		return 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return null;
	}
	

	//dialog
	public void editRow()
	{
		try
		{
			// Opening a second dialog over one that is already showing is refused.
			if (dialogDetails != null && dialogDetails.isShowing())return;
			isLoadStartRow = true;
			
			dialogDetails = new ArbDbDialog(actDetails, R.layout.edit_details_material, R.string.details);
            dialogDetails.gravityTextView(R.id.layoutTexts);

			editMaterials = (MaterialsEdit) dialogDetails.findViewById(R.id.editMaterials);
            editMaterials.priceField = priceField;
			editMaterials.execute(actDetails);
			editMaterials.setGUID(row[selectRow].matGUID);
			// Recorded so that the search edit reporting the row's current material does not reset
			// its price and quantity.
			guidHoldMaterial = row[selectRow].matGUID;

			editQty = (ArbDBEditText) dialogDetails.findViewById(R.id.editQty);
			editQty.setText(ArbDbFormat.qtyNone(row[selectRow].qty));
			// The quantity tag is 1 here and in changeMaterial, and the unit factor after
			// changeUnity.
			editQty.setTag(1);
			
			editPrice = (ArbDBEditText) dialogDetails.findViewById(R.id.editPrice);
			editPrice.setText(ArbDbFormat.priceNone(row[selectRow].price));			
			
			editTotal = (ArbDBEditText) dialogDetails.findViewById(R.id.editTotal);
			// The total is derived, not stored; qty 3 at price 2.5 shows 7.5.
			editTotal.setText(ArbDbFormat.priceNone(row[selectRow].qty * row[selectRow].price));

			
			//if no change price
			if (!isChangePrice)
			{
				// In input mode an edited total would rewrite the price, so the total is locked
				// along with the price.
				editPrice.setReadOnly();
				if (isInput) editTotal.setReadOnly();
			}

			//if waiter
            if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Waiter)
            {
                // A null key listener stops typing into price and total in waiter mode.
                editPrice.setKeyListener(null);
                editTotal.setKeyListener(null);
            }
			
			//if no show price
			if (!isShowPrice)
			{
				dialogDetails.findViewById(R.id.layoutPrice).setVisibility(View.GONE);
				dialogDetails.findViewById(R.id.layoutTotal).setVisibility(View.GONE);
			}
			
			//if no show notes
			if (!isShowNotes) dialogDetails.findViewById(R.id.layoutNotes).setVisibility(View.GONE);
			
			
			//if show Unity
			if (isShowUnity)
			{
				spinnerUnity = (Spinner) dialogDetails.findViewById(R.id.spinnerUnity);
				// Loads the units before the spinner listener is attached, so filling the spinner
				// cannot call changeUnity.
				reloadUnits(row[selectRow].matGUID);
			}
			else
			{
				dialogDetails.findViewById(R.id.layoutUnity).setVisibility(View.GONE);
			}

            editMaterials.setOnSetGuid(new ArbDbSearchEdit.OnSetGuid() {
                @Override
                public void onSetGuid(String GUID, String code) {
                    if (isLoadStartRow)return;
                    Global.addMes("changeMaterial: " + GUID);
                    changeMaterial(GUID, code);
                }
            });

			//if change Unity
			if (isShowUnity)
			{
				/* set the listener */
				spinnerUnity.setOnItemSelectedListener(
			        new Spinner.OnItemSelectedListener()
			        {
	
			            @Override
			            public void onItemSelected(AdapterView<?> arg0,
			                                       View arg1, int pos, long id)
			            {
                            if (isLoadStartRow)return;
			            	changeUnity(pos);
			            }
	
			            @Override
			            public void onNothingSelected(AdapterView<?> arg0)
			            {
			                /* do nothing */
			            }
				});
				
				//set current unity
				for(int i = 0; i < unitsAdapter.rowCount; i++)
	    		{
					if (unitsAdapter.row[i].name.equals(row[selectRow].unityName))
					{
						posUnity = i;
			        	spinnerUnity.setSelection(i);
					}
	    		}
			}

            //set notes
            ArbDBEditText editNotes = (ArbDBEditText) dialogDetails.findViewById(R.id.editNotes);
            editNotes.setText(row[selectRow].notes);


			//----------- Add Listener --------------
			editQty.addTextChangedListener(new TextWatcher()
			{

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
				}

				@Override
				public void afterTextChanged(Editable s) {
                    // Both guards must pass: not during setup, and not while another watcher is
                    // writing.
                    if (isLoadStartRow)return;
					if (isChangeDetails) return;
	                isChangeDetails = true;
	                
	                //set editTotal
	                double qty = editQty.getDouble();
	                // total = qty × price; qty 4 at price 2.5 writes 10.
	                double price = editPrice.getDouble(); 
	                double total = qty * price;
                    Global.addMes("qty: " + Double.toString(qty));
                    Global.addMes("price: " + Double.toString(price));
                    Global.addMes("total: " + Double.toString(total));
	                editTotal.setText(ArbDbFormat.priceNone(total));

	                isChangeDetails = false;
				}
				
			});
			
			editPrice.addTextChangedListener(new TextWatcher()
			{

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
				}

				@Override
				public void afterTextChanged(Editable s) {
                    if (isLoadStartRow)return;
					if (isChangeDetails) return;
	                isChangeDetails = true;

	                //set editTotal
	                double qty = editQty.getDouble();
	                double price = editPrice.getDouble(); 
	                double total = qty * price;
	                editTotal.setText(ArbDbFormat.priceNone(total));
	                
	                isChangeDetails = false;
				}
				
			});
			
			editTotal.addTextChangedListener(new TextWatcher()
			{

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
				}

				@Override
				public void afterTextChanged(Editable s) {
                    if (isLoadStartRow)return;
					if (isChangeDetails) return;
	                isChangeDetails = true;

	                // Editing the total derives the other field: in input mode price = total / qty
	                // (total 12, qty 4 gives price 3), otherwise qty = total / price. A zero
	                // divisor leaves the field unchanged.
	                if (isInput)
	                {
	                	 //set editPrice
		                double qty = editQty.getDouble();
		                double total = editTotal.getDouble();
		                if (qty != 0)
		                {
		                	double price = total / qty;
		                	editPrice.setText(ArbDbFormat.priceNone(price));	
		                }
	                }
	                else
	                {
	                	 //set editQty
		                double price = editPrice.getDouble();
		                double total = editTotal.getDouble();
		                if (price != 0)
		                {
		                	double qty = total / price;
		                	editQty.setText(ArbDbFormat.priceNone(qty));	
		                }
	                }
	                
	                isChangeDetails = false;
				}
				
			});
			
			//----------- Button Listener --------------
			Button but = (Button) dialogDetails.findViewById(R.id.buttonOK);
			// Tag 1 marks OK and 0 marks Cancel; row_clicker reads it to choose the action.
			but.setTag(1);
			but.setOnClickListener(new row_clicker ());
			
			but = (Button) dialogDetails.findViewById(R.id.buttonCancel);
			but.setTag(0);
			but.setOnClickListener(new row_clicker ());
			
			// Stops a tap outside the dialog from discarding the edits.
			dialogDetails.setCanceledOnTouchOutside(false);
			dialogDetails.show();
			// Cleared only after the dialog is shown, so every value set above is treated as
			// setup, not as a user change.
			isLoadStartRow = false;
		}
		catch (Exception ex) 
		{
			Global.addError("222", ex);
	    }
	}
	
	private class row_clicker implements View.OnClickListener
    {
		@Override
		public void onClick(View view) 
		{
			try 
			{
				int tag = ((Integer)view.getTag());
				if (tag == 1)
				{
					//Set info material
					String GUID = editMaterials.getGUID();
					// When the search edit returns this GUID, a message is shown and the dialog
					// stays open without changing the row.
					if (GUID.equals("00000000-0000-0000-0000-000000000000"))
					{
						Global.showMes(R.string.meg_check_material);
						return;
					}
					
					// Reads the chosen material's GUID, its name from the column given by
					// Global.getFieldName(), its barcode and a Price. If no row matches, the
					// material fields keep their old values, but quantity and price are still
					// written.
					String query = " select GUID, " +
							    Global.getFieldName() +
							    " as Name, Barcode, ";
                    if (priceField.equals(""))
                    {
                        query = query + " 0 as Price ";
                    }
                    else
                    {
                        query = query + priceField + " as Price ";
                    }
					query = query +
							" from Materials ";
					query = query +
							" where GUID = '" + GUID + "' ";

                    ArbDbCursor cursor = null;
                    try
                    {
                        cursor = Global.con().rawQuery(query);
                        cursor.moveToFirst();
                        if (!cursor.isAfterLast())
                        {
                            row[selectRow].matGUID = cursor.getGuid("GUID");
                            row[selectRow].matName = cursor.getStr("Name");
                            row[selectRow].barcode = cursor.getStr("Barcode");
                        }
                    }
                    finally
                    {
                        // The cursor is closed even when reading it throws.
                        if (cursor != null) cursor.close();
                    }

					//Set info Details
					row[selectRow].qty = editQty.getDouble();
					row[selectRow].price = editPrice.getDouble();
					
					//Set Unity
					if (posUnity != -1 )
					{
						row[selectRow].unityID = unitsAdapter.row[posUnity].id;
						row[selectRow].fact = unitsAdapter.row[posUnity].fact;
						row[selectRow].unityName = unitsAdapter.row[posUnity].name;
						row[selectRow].barcode = unitsAdapter.row[posUnity].barcode;
					}

                    // Runs after quantity, price and unit are stored, so the VAT is computed from
                    // the new values.
                    row[selectRow].udateVAT(isEnableTax);

                    //notes
                    ArbDBEditText editNotes = (ArbDBEditText) dialogDetails.findViewById(R.id.editNotes);
                    row[selectRow].notes = editNotes.getStr();
					
					reloadTotal();
					sendCustomer();
					refresh();
					
					dialogDetails.dismiss();
				}
				else
				{
					dialogDetails.dismiss();
				}
				
				if (actDetails != null)actDetails.hideKeyboard();
			} 
			catch (Exception e) 
			{
    			Global.addError("223", e);
	        }
		}
    }

	
	//------------------------- Code Matrial ----------------------
	private void changeMaterial(String GUID, String barcode)
	{
		// A repeat report of the current material is ignored, leaving a price or quantity the user
		// has already typed.
		if (guidHoldMaterial.equals(GUID))return;
		guidHoldMaterial = GUID;
		
		// posUnity is reset so that any spinner position is treated as a change by changeUnity.
		posUnity = -1;
		double price = 0.0;
		try
		{
			if (!priceField.equals(""))
			{
                // A failed lookup is logged and the price stays 0.0.
                price = Global.con().getValueDouble("Materials", priceField, "GUID = '" + GUID + "'", 0.0);
			}
		}
		catch (Exception ex)
		{
            Global.addError("491", ex);
		}
		try
		{
			// Setting price and then quantity runs the watchers, since setup is over; the total
			// ends as 1 × the new price.
			editPrice.setText(ArbDbFormat.priceNone(price / currencyVal));
			editQty.setText(ArbDbFormat.qtyNone(1.0));
			editQty.setTag(1);

			//Unity
			reloadUnits(GUID);
			if (unitsAdapter != null)
			{
			    // Picks the unit whose barcode equals the code reported by the search edit; the
			    // first match wins.
			    for (int i = 0; i < unitsAdapter.rowCount; i++)
                {
			        if (unitsAdapter.row[i].barcode.equals(barcode))
                    {
                        spinnerUnity.setSelection(i);
                        return;
                    }
                }
			}
		}
        catch (Exception ex)
        {
            Global.addError("491", ex);
        }

	}
	
	//------------------------- Code Units ----------------------
    private void reloadUnits(String guidMaterial)
    {
        try
        {
            // A new adapter is built per material; a nonzero default row is selected explicitly,
            // and row 0 is the spinner's own default.
            unitsAdapter = new UnitsAdapter(actDetails, guidMaterial, priceField, custGUID);
            spinnerUnity.setAdapter(unitsAdapter);
            if (unitsAdapter.rowDef != 0)
            {
                spinnerUnity.setSelection(unitsAdapter.rowDef);
            }
        }
        catch (Exception ex)
        {
            Global.addError("508", ex);
        }
    }

    private void changeUnity(int pos)
    {
        // Reselecting the current unit, or having no adapter, changes nothing.
        if (posUnity == pos) return;
        if (unitsAdapter == null)return;

        posUnity = pos;

        double price = unitsAdapter.row[pos].price;
        double fact = unitsAdapter.row[pos].fact;

        editQty.setTag(fact);
        // Only a unit with both a nonzero factor and a nonzero price replaces the price; otherwise
        // the typed price stays.
        if (fact != 0 && price != 0)
        {
            editPrice.setText(ArbDbFormat.priceNone(price / currencyVal));
        }
    }


	/**
	 * Returns the index of GUID in deleteDetailsRow, or -1. An exception, such as one from a null
	 * entry, is logged and also gives -1.
	 */
	public int isDeleteDetails(String GUID)
	{
		try
		{
			for (int i = 0; i <= indexDeleteDetails; i++)
			{
				if (deleteDetailsRow[i].equals(GUID)) return i;
			}
		}
		catch (Exception ex)
		{
			Global.addError("220", ex);
		}
		return -1;
	}
	
	/**
	 * Sums the positive VAT of rows not marked deleted; for VATs 5, -2 and 3 it returns 8. Zero
	 * and negative values are skipped.
	 */
	public double getTaxOut()
	{
		double taxOut = 0;
		try
		{
			for (int i = 0; i < rowCount; i++)
			{
				if (isDeleteDetails(row[i].guid) != -1) continue;
				
				if (row[i].vat > 0)
				{
					taxOut = taxOut + row[i].vat;
				}
			}
		}
		catch (Exception ex)
		{
			Global.addError("683", ex);
		}
		return taxOut;
	}

    /**
     * Checks only when not in input mode and both warehouse settings are on. The loop does not
     * stop at the first failing new row, so each one gets its own message; the result is false if
     * any failed.
     */
    public boolean checkBalance()
    {
        if (!isInput && Setting.isMatWarehouseAuto && Setting.isMatWarehouseAllow)
        {
            boolean isCheck = true;
            try
            {
                for (int i = 0; i < rowCount; i++)
                {
                    //Check minus
                    if (!row[i].isCheckBalance() && row[i].isNew)
                    {
                        Global.showMes(Global.getLang(R.string.mes_amount_material_warehouses_negative) + " \"" + row[i].matName + "\"");
                        isCheck = false;
                    }
                }
            }
            catch (Exception ex)
            {
                Global.addError("681", ex);
            }
            return isCheck;
        }
        return true;
	}

}
