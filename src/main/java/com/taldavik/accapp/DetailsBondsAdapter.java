/*
 * Holds voucher detail lines as TListBonds and edits the selected one in a dialog. editRow fills
 * the dialog from row[selectRow] and keeps debit and credit mutually exclusive while the user
 * types. When OK is clicked, row_clicker writes the values back, marks the row changed and calls
 * reloadTotal and then refresh. isDebit and isCredit decide which amount fields the dialog shows.
 */
package com.taldavik.accapp;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.taldavik.acclib.AccountsEdit;
import com.dalvevex.arbdatabase.ArbDBEditText;
import com.dalvevex.arbdatabase.ArbDbDialog;
import com.dalvevex.arbdatabase.ArbDbFormat;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;

public class DetailsBondsAdapter extends BaseAdapter {
	public ArbDbStyleActivity act1;
	public static class TListBonds
	{
		public String 	guid = "", itemGUID = "", entryGUID = "";
		public int		Number = 0;
		public String 	accName = "", accGUID = "";
		public double 	debit = 0, credit = 0;
		public String	notes = "";
		public boolean	isNew = false, isChange = false, isModified = true;
	}
	public TListBonds[] row;
	public ListView list;
	public boolean isDebit = true, isCredit = true;
	public int rowCount = 0;
    public int rowColor = 0;
	/**
	 * -1 until a row is chosen; editRow and the OK handler index row with it, so it must point at
	 * a valid row first.
	 */
	public int selectRow = -1;
    public int selectColor = -1;
    public static int		indexDeleteDetails = -1;
	public static String[] 	deleteDetailsRow = new String[100];
    /**
     * Stays false while the dialog is being filled, so setting the initial debit and credit does
     * not let either text watcher clear the other field.
     */
    private boolean		isEditDetails = false;
	private ArbDbDialog 			dialogDetails;
	private	AccountsEdit		editAccounts;
	private	ArbDBEditText		editDebit;
	private	ArbDBEditText		editCredit;
	private	ArbDBEditText		editNotes;
	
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
	public void reloadTotal(){

    }
    public void refresh(){		
		notifyDataSetChanged();		
	}
	public void editRow(){
		try	{
			// A second call while the dialog is still showing does nothing.
			if (dialogDetails != null)
				if (dialogDetails.isShowing())
					return;
			dialogDetails = new ArbDbDialog(act1, R.layout.edit_details_bound, R.string.details);
			dialogDetails.gravityTextView(R.id.layoutTexts);
			if (!isDebit)
				dialogDetails.findViewById(R.id.layoutDebit).setVisibility(View.GONE);
			if (!isCredit)
				dialogDetails.findViewById(R.id.layoutCredit).setVisibility(View.GONE);
			editAccounts = (AccountsEdit)dialogDetails.findViewById(R.id.editAccounts);
			editAccounts.execute(act1);
			// Initial values are loaded before the watchers are attached and before isEditDetails
			// becomes true, so a row holding both a debit and a credit shows both.
			editAccounts.setGUID(row[selectRow].accGUID);
            editDebit = (ArbDBEditText) dialogDetails.findViewById(R.id.editDebit);
            editDebit.setText(ArbDbFormat.priceNone(row[selectRow].debit));
			editCredit = (ArbDBEditText) dialogDetails.findViewById(R.id.editCredit);
            editCredit.setText(ArbDbFormat.priceNone(row[selectRow].credit));
			editNotes = (ArbDBEditText) dialogDetails.findViewById(R.id.editNotes);
			editNotes.setText(row[selectRow].notes);
            // Entering a debit clears the credit and vice versa
            editDebit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence sequence, int i, int i2, int i3) {
                }

                @Override
                public void onTextChanged(CharSequence sequence, int i, int i2, int i3) {
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // The flag is dropped around setText so that clearing credit does not fire the
                    // credit watcher and clear debit in turn. For example, typing 50 in debit
                    // empties credit, and debit keeps 50.
                    if (isEditDetails){
                        isEditDetails = false;
                        editCredit.setText("");
                        isEditDetails = true;
                    }
                }
            });
            editCredit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence sequence, int i, int i2, int i3) {
                }

                @Override
                public void onTextChanged(CharSequence sequence, int i, int i2, int i3) {
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    if (isEditDetails){
                        isEditDetails = false;
                        editDebit.setText("");
                        isEditDetails = true;
                    }
                }
            });
            Button button;
			button = (Button)dialogDetails.findViewById(R.id.buttonOK);
			// The tag tells row_clicker which button was pressed: 1 saves, 0 only closes.
			button.setTag(1);
			button.setOnClickListener(new row_clicker());
			button = (Button)dialogDetails.findViewById(R.id.buttonCancel);
			button.setTag(0);
			button.setOnClickListener(new row_clicker());
			dialogDetails.setCanceledOnTouchOutside(true);
			dialogDetails.show();
            // Set only after show, so from here on user edits in one amount field clear the other.
            isEditDetails = true;
		} catch (Exception ex) { Global.addError("222", ex); }
	}
	private class row_clicker implements View.OnClickListener {
		public void onClick(View view) {
			try	{
				int index = (Integer)view.getTag();	
				if (index == 1)	{
					String guid = editAccounts.getGUID();
					// Without an account the dialog stays open and nothing is written to the row.
					if (guid.equals("00000000-0000-0000-0000-000000000000")){
						Global.showMes(R.string.meg_check_account);
						return;
					}
					row[selectRow].accGUID = guid;
					row[selectRow].accName = editAccounts.getStr();
					row[selectRow].debit = editDebit.getDouble();
					row[selectRow].credit = editCredit.getDouble();
					row[selectRow].notes = editNotes.getStr();
					// reloadTotal runs before refresh so that totals are recomputed before the
					// list is redrawn and the dialog is closed.
					row[selectRow].isChange = true;
					reloadTotal();
					refresh();
					dialogDetails.dismiss();
				}
				else
					dialogDetails.dismiss();
			} catch (Exception ex) { Global.addError("223", ex); }
		}
	}
}
