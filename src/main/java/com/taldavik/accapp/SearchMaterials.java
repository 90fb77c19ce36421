/*
 * Shows a material search dialog whose list is rebuilt from a SQL query on Materials whenever the
 * search text, the group filter or the search mode changes. The constructor builds the dialog and
 * wires the four mode buttons and OK/Cancel to one click handler, which tells them apart by each
 * button's integer tag. It then calls setButton, which records the mode and runs
 * setAdapterMaterial for the first listing. Tapping a list row passes that row's GUID to the
 * OnSetGuid listener registered with setOnSetGuid and closes the dialog.
 */
package com.taldavik.accapp;

import android.app.Dialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.taldavik.acclib.GroupsEdit;
import com.dalvevex.arbdatabase.ArbDBEditText;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;

public class SearchMaterials {
	private ArbDBEditText editSearch;
	private ListView listMaterial;
	private GroupsEdit editGroups;
	private Dialog dialogMaterials;
	private ArbDbStyleActivity act;
	/**
	 * Tag values stored on the buttons and compared in mat_clicker; searchCode to searchPrice also
	 * serve as the search mode held in typeSearch.
	 */
	private final int searchOK = 0;
	private final int searchCancel= 1;
	private final int searchCode = 2;
	private final int searchName = 3;
	private final int searchBarcode = 4;
	private final int searchPrice = 5;

	/**
	 * Current search mode; it starts as name search and changes only through setButton, which also
	 * re-runs the query.
	 */
	private int typeSearch = searchName;
	/**
	 * Column name spliced into the query both as the displayed Price and as the column searched in
	 * price mode.
	 */
	private String priceField0;
	
    public interface OnSetGuid {
        void onSetGuid(String guid);
    }
	/**
	 * Receives the GUID of the tapped material; while it is null a selection is simply dropped.
	 */
	public OnSetGuid mOnSetGuid;
	
	public SearchMaterials(ArbDbStyleActivity act, String priceField) {
		try {
			this.act = act;	
			priceField0 = priceField;
			if (dialogMaterials != null && dialogMaterials.isShowing()) { 
				return;
			}
			dialogMaterials = new Dialog(act);
			dialogMaterials.requestWindowFeature(Window.FEATURE_NO_TITLE);		
	        dialogMaterials.setContentView(R.layout.search_materials);
        	Global.setLayoutLang(dialogMaterials, R.id.layout_main);
			Global.setColorLayout(null, dialogMaterials, R.id.layout_main, true);
	    	dialogMaterials.setTitle(Global.act.getLang(R.string.search));
	    	
        	listMaterial = (ListView)dialogMaterials.findViewById(R.id.listMaterial);
        	
        	Button butCode = (Button)dialogMaterials.findViewById(R.id.butCode);
        	// The int is autoboxed to an Integer here, and onClick unboxes it to choose the
        	// action.
        	butCode.setTag(searchCode);
        	butCode.setOnClickListener(new mat_clicker());

        	Button butName = (Button)dialogMaterials.findViewById(R.id.butName);
        	butName.setTag(searchName);
        	butName.setOnClickListener(new mat_clicker());

        	Button butBarcode = (Button)dialogMaterials.findViewById(R.id.butBarcode);
        	butBarcode.setTag(searchBarcode);
        	butBarcode.setOnClickListener(new mat_clicker());

        	Button butPrice = (Button)dialogMaterials.findViewById(R.id.butPrice);
        	butPrice.setTag(searchPrice);
        	butPrice.setOnClickListener(new mat_clicker());

        	Button buttonOK = (Button)dialogMaterials.findViewById(R.id.buttonOK);
        	buttonOK.setTag(searchOK);
        	buttonOK.setOnClickListener(new mat_clicker());

        	Button butonCancel = (Button)dialogMaterials.findViewById(R.id.buttonCancel);
        	butonCancel.setTag(searchCancel);
        	butonCancel.setOnClickListener(new mat_clicker());

        	editSearch = (ArbDBEditText)dialogMaterials.findViewById(R.id.editSearch);
        	editSearch.addTextChangedListener(new TextWatcher() {

    			@Override
    			public void onTextChanged(CharSequence s, int start, int before, int count) {
    			}

    			@Override
    			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    			}

    			@Override
    			public void afterTextChanged(Editable s) {
    	        	// Every edit re-queries the database with the full current text, so typing
    	        	// "abc" one letter at a time runs three queries.
    	        	setAdapterMaterial(editSearch.getStr());
    			}
        	});
        	
            editGroups = (GroupsEdit)dialogMaterials.findViewById(R.id.editGroups);
            editGroups.execute(act, true);
        	editGroups.addTextChangedListener(new TextWatcher() {

    			@Override
    			public void onTextChanged(CharSequence s, int start, int before, int count) {
    			}

    			@Override
    			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    			}

    			@Override
    			public void afterTextChanged(Editable s) {
    	        	// A group change re-runs the search with the current search text, so both
    	        	// filters stay combined.
    	        	setAdapterMaterial(editSearch.getStr());
    			}
        	});
        	
			dialogMaterials.setCanceledOnTouchOutside(true);
        	dialogMaterials.show();
        	// Runs after show so the list is filled at once, in name mode with whatever text the
        	// search box holds.
        	setButton(searchName);
		} catch (Exception e) {
			Global.addError("298", e);
		}
	}

	private class mat_clicker implements View.OnClickListener {
		
		public void onClick(View v) {
			try {
				// A tag that is not an Integer makes this cast throw; the exception is logged
				// under "300" and nothing else happens.
				int mytag = (int) v.getTag();
				if (mytag == searchCode) {
					setButton(searchCode);
				} else if (mytag == searchName) {
					setButton(searchName);
				} else if (mytag == searchBarcode) {
					setButton(searchBarcode);
				} else if (mytag == searchPrice) {
					setButton(searchPrice);
				} else if (mytag == searchOK) {
					// OK and Cancel both only close the dialog; a material is reported only
					// through a list tap.
					dialogMaterials.dismiss();
				} else {
		        	dialogMaterials.dismiss();
				}
			} catch (Exception e) {
				Global.addError("300", e);
			}
		}
	}
	
	private void setAdapterMaterial(String word) {
	   	try {
	   		// Base query takes visible, POS-visible materials, with the price column aliased as
	   		// Price and the Global.getFieldName() column aliased as Name for the adapter.
	   		String query = "select GUID, Code, "+ Global.getFieldName()+" as Name, "+priceField0+" as Price, Qty from Materials ";
			query += " where (IsView = 1) and (IsViewPos = 1) ";
			if (!Setting.groupsPosDef.equals("00000000-0000-0000-0000-000000000000")){
				// The subquery takes only groups whose ParentGUID is the configured group, so
				// materials two levels below it are not matched.
				query += " and (GroupGUID = '"+Setting.groupsPosDef + "' or GroupGUID in (select GUID from Groups where ParentGUID = '"+Setting.groupsPosDef+"') )"; 
			}
			if (Setting.isMatWarehouseHide){
				query += " and (Qty > 0) ";
			}
        	String groupGUID = editGroups.getGUID();
        	if (!groupGUID.equals("00000000-0000-0000-0000-000000000000")) {
        		query += " and (GroupGUID = '"+groupGUID+"') ";
        	}
    		// An empty word adds no text condition, so every material passing the filters above is
    		// listed.
    		if (!word.equals("")) {
    			// quotes in the search text are doubled so they stay inside the SQL literal
    			word = word.replace("'", "''");
    			// At most one branch matches typeSearch, and the word is wrapped in % to match
    			// anywhere; for example name mode with O'Neil appends (<name column> like
    			// '%O''Neil%').
    			if (typeSearch == searchCode) {
    				query += " and (Code like '%"+word+"%') ";
    			}
    			if (typeSearch == searchName) {
    				query += " and ("+ Global.getFieldName()+" like '%"+word+"%') ";
    			}
    			if (typeSearch == searchBarcode) {
    				query += " and (Barcode like '%"+word+"%') ";
    			}
    			if (typeSearch == searchPrice) {
    				// Filters on the priceField0 column that is displayed as Price.
    				query += " and ("+priceField0+" like '%"+word+"%') ";
    			}
    		}
    		// A new adapter and a new click listener replace the previous ones on every call.
    		final SearchMaterialAdapter adapter = new SearchMaterialAdapter(dialogMaterials, query);
    		listMaterial.setAdapter(adapter);
    		listMaterial.setOnItemClickListener(new AdapterView.OnItemClickListener() {
    			@Override
    			public void onItemClick(AdapterView<?> parent, View v,
    					int position, long id) {
    				// Null entries in the adapter's row array are ignored, so tapping them neither
    				// reports a GUID nor closes the dialog.
    				if (adapter.row[position] != null) {
    					setCurrentGuid(adapter.row[position].guid);
    					dialogMaterials.dismiss();
    				}
    			}
    		});
    	} catch (Exception e) {
    		Global.addError("103", e);
    	}
	}

	private void setButton(int typeSearch) {
		try {
	       	Button butCode = (Button)dialogMaterials.findViewById(R.id.butCode);
        	// The button of the active mode is disabled so it reads as selected, while the other
        	// three stay clickable.
        	butCode.setEnabled(typeSearch != searchCode);
        	
        	Button butName = (Button)dialogMaterials.findViewById(R.id.butName);
        	butName.setEnabled(typeSearch != searchName);
        	
        	Button butBarcode = (Button)dialogMaterials.findViewById(R.id.butBarcode);
        	butBarcode.setEnabled(typeSearch != searchBarcode);
        	
        	Button butPrice = (Button)dialogMaterials.findViewById(R.id.butPrice);
        	butPrice.setEnabled(typeSearch != searchPrice);

        	// Assigned before the query is rebuilt because setAdapterMaterial reads typeSearch.
        	this.typeSearch = typeSearch;
        	setAdapterMaterial(editSearch.getStr());
		} catch (Exception e) {
			Global.addError("299", e);
		}
	}
	
	public void setOnSetGuid(OnSetGuid eventListener){
    	mOnSetGuid = eventListener;
    }
    
    public void setCurrentGuid(String guid){
    	try {
			// Without a listener the GUID is discarded; an exception thrown by the listener is
			// logged instead of reaching the list's click handler.
			if (mOnSetGuid !=null) {
	    		mOnSetGuid.onSetGuid(guid);
    		}
		} catch (Exception e) {
			Global.addError("300", e);
		}
    }
}
