/*
 * Edits one row of a bond-patterns table, limited to the pattern type passed in the launching
 * intent's "Type" extra. loadCreate sets the layout and calls startSetting, which binds the
 * widgets, picks the title, table and row filter, and then hands over to the base card.
 * setStartFields declares seven columns, and addAndModifiedRowFiled binds values in that same
 * order, so the two lists must change together. getRecordFiled copies a stored row into the
 * widgets, and clearRow resets them for a new row.
 */
package com.taldavik.accapp;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.taldavik.acclib.AccountsEdit;
import com.dalvevex.arbdatabase.ArbDbCardGeneral;
import com.dalvevex.arbdatabase.ArbDbSearchActivity;
import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbsqlserver.ArbDbStatement;

public class CardBondsPatterns extends ArbDbCardGeneral
{

	/////////////////////////////////////////////// Fields //////////////////////////////////////////////////////

	//*** تعريف المتغيرات ***//
	private AccountsEdit editDefAcc;//** حساب في القيد
	private AccountsEdit editDefFace;//** حساب مقابل في القيد
	private CheckBox checkFieldAccount;//** الحساب
	private CheckBox checkFieldDebit;//** مدين
	private CheckBox checkFieldCredit;//** دائن
	private CheckBox checkFieldNotes;//** الملاحظات

	private int typeBill = 0;//** نوع القيود في الشاشة الحالية

	////////////////////////////////////////////// Main Methods ////////////////////////////////////////////////////////////

	@Override
	public void loadCreate() 
	{
		setContentView(R.layout.card_bondspatterns);

		startSetting();
	}

	@Override
	public void startSetting() 
	{
		try 
		{
			// If the extras hold no "Type" key, getInt returns 0, so the screen behaves as type 0.
			typeBill = this.getIntent().getExtras().getInt("Type");
			String title = Global.lang.getLang(R.string.bonds_patterns);

			// Type 0 and type 2 get their own titles; any other type, including 4, keeps the
			// general bond-patterns title.
			if(typeBill == 0)
			{
				title = Global.lang.getLang(R.string.smart_input_patterns);
			}
			else if(typeBill == 2)
			{
				title = Global.lang.getLang(R.string.movement_fund_patterns);
			}

			// set the title
			((TextView)findViewById(R.id.textTitle)).setText(title);

			// set the table name that used
			if(typeBill == 4)
			{
				// Type 4 rows live in a separate table, but the Type filter below still applies to
				// it.
				tableName = "PosBondsPatterns";
			}
			else
			{
				tableName = "BondsPatterns";
			}
			// Lists and saves only rows of this screen's type; for example, typeBill 2 gives the
			// filter "Type = 2".
			whereField = "Type = " + Integer.toString(typeBill);
			deleteTable = new ArbDbSearchActivity.DeleteTables[1];
			// The array is sized for one entry, filled at index 0 with the Bonds table and its
			// BondsPatternsGUID column, so adding another linked table needs both a larger array
			// and another call.
			addDeleteTable(0, "Bonds", "BondsPatternsGUID");

			// Only type 0 shows the counter-account row; the hidden field is still bound and saved
			// for the other types.
			if(typeBill == 0)
			{
				findViewById(R.id.layoutDefFace).setVisibility(View.VISIBLE);
			}
			else
			{
				findViewById(R.id.layoutDefFace).setVisibility(View.GONE);
			}
			
			// set the user permission
			isAdd = User.isAdd("bills_patterns");
			isModified = User.isModified("bills_patterns");
			isDelete = User.isDelete("bills_patterns");

			// to set the general field
			isOrderCard = true;

			//*** ربط المتغيرات ****//
			editDefAcc = (AccountsEdit) findViewById(R.id.editDefAcc);
			editDefAcc.execute(this);//should be help ListActivity context and EditText

			editDefFace = (AccountsEdit) findViewById(R.id.editDefFace);
			editDefFace.execute(this);//should be help ListActivity context and EditText

			checkFieldAccount = (CheckBox) findViewById(R.id.checkFieldAccount);
			checkFieldDebit = (CheckBox) findViewById(R.id.checkFieldDebit);
			checkFieldCredit = (CheckBox) findViewById(R.id.checkFieldCredit);
			checkFieldNotes = (CheckBox) findViewById(R.id.checkFieldNotes);
		}
		catch (Exception e) 
		{
			Global.addError("614",e);
		}

		// Runs even if the setup above threw, so the base card always finishes its own setup.
		super.startSetting();
	}

	@Override
	public void setStartFields()
	{
		// This order is the bind order in addAndModifiedRowFiled, ending with Type.
		addField("DefAccGUID", TTypeField.Guid);
		addField("DefAccFaceGUID", TTypeField.Guid);
		addField("IsFieldAccount", TTypeField.Boolean);//<!- حقل الحساب
		addField("IsFieldDebit", TTypeField.Boolean);//<!- حقل مدين
		addField("IsFieldCredit", TTypeField.Boolean);//<!- حقل دائن
		addField("IsFieldNotes", TTypeField.Boolean);//<!- حقل الملاحظات
		addField("Type", TTypeField.Int);//<!- نوع القيود
	}

	//*** تفريغ الحقول ***//
	@Override
	public void clearRow(boolean newGUID)
	{
		super.clearRow(newGUID);

        try
        {
            editDefAcc.setText("");
            editDefFace.setText("");

            // A new pattern starts with all four field flags switched on.
            checkFieldAccount.setChecked(true);
            checkFieldDebit.setChecked(true);
            checkFieldCredit.setChecked(true);
            checkFieldNotes.setChecked(true);

        }
        catch (Exception ex)
        {
            Global.addError("172",ex);
        }
	}

	//*** جلب البيانات من الجدول ***//
	@Override
	public void getRecordFiled(ArbDbCursor cur)
	{
		try 
		{
			//*** جلب البيانات من الجدول الى المتغيرات ****//
			editDefAcc.setGUID(cur.getGuid(cur.getColumnIndex("DefAccGUID")));
			// Each column is found by name through getColumnIndex and then read by that index.
			editDefFace.setGUID(cur.getGuid(cur.getColumnIndex("DefAccFaceGUID")));
			checkFieldAccount.setChecked(cur.getBool(cur.getColumnIndex("IsFieldAccount")));
			checkFieldDebit.setChecked(cur.getBool(cur.getColumnIndex("IsFieldDebit")));
			checkFieldCredit.setChecked(cur.getBool(cur.getColumnIndex("IsFieldCredit")));
			checkFieldNotes.setChecked(cur.getBool(cur.getColumnIndex("IsFieldNotes")));
		}
		catch (Exception e) 
		{
			Global.addError("171",e);
		}
	}

	@Override	
	//*** إضافة او تعديل البيانات في الجدول ***//
	public int addAndModifiedRowFiled(ArbDbStatement stat, int par)
	{
		// Binding starts at the index after the one passed in, and the returned value is the index
		// of the last bound parameter, Type.
		par = par + 1;
		try 
		{	
			//*** حفظ المتغيرات في الجدول ***//
			stat.bindGuid(par, editDefAcc.getGUID());
			par = par + 1;
			stat.bindGuid(par, editDefFace.getGUID());
			par = par + 1;
			stat.bindBool(par, checkFieldAccount.isChecked());
			par = par + 1;
			stat.bindBool(par, checkFieldDebit.isChecked());
			par = par + 1;
			stat.bindBool(par, checkFieldCredit.isChecked());
			par = par + 1;
			stat.bindBool(par, checkFieldNotes.isChecked());
			par = par + 1;

			// Type comes from the intent, not from a widget, so a saved row always stays under the
			// screen it was made on.
			stat.bindInt(par, typeBill);
		}
		catch (Exception e) 
		{
			Global.addError("174",e);
		}

		return par;
	}

	//*** عند النقر على زر المزامنة (إعادة تحميل البيانات ) ***//
	@Override
	public void refreshData() 
	{
		// Only starts the offline sync for this table when sync at startup is enabled; otherwise
		// the button does nothing.
		if(Setting.isSyncStartup())
		{
			Global.act.showSyncOffline2(tableName, historyGUID);
		}
	}
}
