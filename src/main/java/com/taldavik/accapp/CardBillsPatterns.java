package com.taldavik.accapp;

import android.widget.CheckBox;
import android.widget.TextView;

import com.taldavik.acclib.AccountsEdit;
import com.taldavik.acclib.BillTypeSpinner;
import com.taldavik.acclib.GroupsEdit;
import com.taldavik.acclib.PriceSpinner;
import com.taldavik.acclib.StoresEdit;
import com.dalvevex.arbdatabase.ArbDbCardGeneral;
import com.dalvevex.arbdatabase.ArbDbSearchActivity;
import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbsqlserver.ArbDbStatement;

/**
 * Edit card for one bill pattern row in BillsPatterns; the "Type" intent extra picks which set of
 * patterns the screen lists and saves.
 */
public class CardBillsPatterns extends ArbDbCardGeneral
{

	/////////////////////////////////////////////// Fields //////////////////////////////////////////////////////

	//*** تعريف المتغيرات ***//
	private AccountsEdit editDefBillAcc;//** حساب الفاتورة في القيد
	private AccountsEdit editDefCashAcc;//** حساب الصندوق في القيد
	private AccountsEdit editDefBankAcc;//** حساب المصرف في القيد
	private AccountsEdit editDefDiscAcc;//** حساب الحسم في القيد
	private AccountsEdit editDefExtraAcc;//** حساب الإضافي في القيد
	private AccountsEdit editDefTaxAcc;//** حساب موارد ضريبة القيمة المضافة في القيد
	private StoresEdit editDefStore;//** حساب المخزن
	private GroupsEdit editDefGroup;//** حساب المجموعة الافتراضي
	private BillTypeSpinner spinnerBillType;//** نوع الفاتورة
	private PriceSpinner spinnerDefPrice;//** سعر البيع الافتراضي
	private CheckBox checkAutoEntry;//** عمل قيد تلقائي
	private CheckBox checkAffectCustPrice;//** تأثير في سعر مبيع الزبون (آخر تعديل)
	private CheckBox checkAffectLastPrice;//** تأثيرعلى سعر المشتراة الأخير
	private CheckBox checkAffectCostPrice;//** تأثير على سعر التكلفة
	private CheckBox checkUnity;//** وحدة القياس
	private CheckBox checkPrice;//** سعر البيع
	private CheckBox checkVAT;//** VAT
	private CheckBox checkNotes;//** الملاحظات

	/**
	 * Read from the "Type" extra in startSetting and written back as the last column, so rows made
	 * here always stay inside this screen's filter.
	 */
	private int typeBill = 0;//** نوع الفواتير في الشاشة الحالية

	////////////////////////////////////////////// Main Methods ////////////////////////////////////////////////////////////

	@Override
	public void loadCreate() 
	{
		setContentView(R.layout.card_billspatterns);

		startSetting();
	}

	/**
	 * Everything is looked up inside one try so a failure is logged under "591", but
	 * super.startSetting still runs afterwards with whatever fields were bound.
	 */
	@Override
	public void startSetting() 
	{
		try 
		{
			// getExtras() has no null check; if the activity starts without extras this throws,
			// the catch logs it, and typeBill keeps its default of 0.
			typeBill = this.getIntent().getExtras().getInt("Type");
			String title = Global.lang.getLang(R.string.bills_patterns);

			// Only Type 2 gets its own title; every other Type shows the generic patterns title.
			if(typeBill == 2)
			{
				title = Global.lang.getLang(R.string.standard_bills);
			}

			// set the title
			((TextView)findViewById(R.id.textTitle)).setText(title);

			// set the table name that used
			tableName = "BillsPatterns";
			// The list is limited to rows whose Type matches this screen, e.g. Type 2 gives "Type
			// = 2".
			whereField = "Type = " + Integer.toString(typeBill);
			deleteTable = new ArbDbSearchActivity.DeleteTables[1];
			// Deleting a pattern also targets Bills rows whose BillsPatternsGUID points to it, so
			// the one-slot array must grow if another dependent table is added.
			addDeleteTable(0, "Bills", "BillsPatternsGUID");

			// set the user permission
			isAdd = User.isAdd("bills_patterns");
			isModified = User.isModified("bills_patterns");
			isDelete = User.isDelete("bills_patterns");

			// to set the general field
			isOrderCard = true;


			//*** ربط المتغيرات ****//
			editDefBillAcc = (AccountsEdit) findViewById(R.id.editDefBillAcc);
			editDefBillAcc.execute(this);//should be help ListActivity context and EditText

			editDefCashAcc = (AccountsEdit) findViewById(R.id.editDefCashAcc);
			editDefCashAcc.execute(this);//should be help ListActivity context and EditText

			editDefBankAcc = (AccountsEdit) findViewById(R.id.editDefBankAcc);
			editDefBankAcc.execute(this);//should be help ListActivity context and EditText

			editDefDiscAcc = (AccountsEdit) findViewById(R.id.editDefDiscAcc);
			editDefDiscAcc.execute(this);//should be help ListActivity context and EditText

			editDefExtraAcc = (AccountsEdit) findViewById(R.id.editDefExtraAcc);
			editDefExtraAcc.execute(this);//should be help ListActivity context and EditText

			editDefTaxAcc = (AccountsEdit) findViewById(R.id.editDefTaxAcc);
			editDefTaxAcc.execute(this);//should be help ListActivity context and EditText

			editDefStore = (StoresEdit) findViewById(R.id.editDefStore);
			editDefStore.execute(this);//should be help ListActivity context and EditText

			editDefGroup = (GroupsEdit) findViewById(R.id.editDefGroup);
			editDefGroup.execute(this);//should be help ListActivity context and EditText

			spinnerBillType = (BillTypeSpinner) findViewById(R.id.spinnerBillType);
			spinnerBillType.execute(this);

			spinnerDefPrice = (PriceSpinner)findViewById(R.id.spinnerDefPrice);
			// The second argument is passed as false here; its meaning lives in PriceSpinner.
			spinnerDefPrice.execute(this, false);

			checkAutoEntry = (CheckBox)findViewById(R.id.checkAutoEntry);
			checkAffectCustPrice = (CheckBox)findViewById(R.id.checkAffectCustPrice);
			checkAffectLastPrice = (CheckBox)findViewById(R.id.checkAffectLastPrice);
			checkAffectCostPrice = (CheckBox)findViewById(R.id.checkAffectCostPrice);
			checkUnity = (CheckBox)findViewById(R.id.checkUnity);
			checkPrice = (CheckBox)findViewById(R.id.checkPrice);
			checkVAT = (CheckBox)findViewById(R.id.checkVAT);
			checkNotes = (CheckBox)findViewById(R.id.checkNotes);
		}
		catch (Exception e) 
		{
			Global.addError("591",e);
		}

		super.startSetting();

	}

	/**
	 * The order of these fields must match the bind order in addAndModifiedRowFiled, because
	 * parameters are bound by position and not by name.
	 */
	@Override
	public void setStartFields()
	{
		addField("DefBillAccGUID", TTypeField.Guid);
		addField("DefCashAccGUID", TTypeField.Guid);
		addField("DefBankAccGUID", TTypeField.Guid);
		addField("DefDiscAccGUID", TTypeField.Guid);
		addField("DefExtraAccGUID", TTypeField.Guid);
		addField("DefTaxAccGUID", TTypeField.Guid);
		addField("DefStoreGUID", TTypeField.Guid);
		addField("DefGroupGUID", TTypeField.Guid);
		addField("BillType", TTypeField.Int);
		addField("DefPrice", TTypeField.Int);
		addField("IsAutoEntry", TTypeField.Boolean);
		addField("IsAffectCustPrice", TTypeField.Boolean);
		addField("IsAffectLastPrice", TTypeField.Boolean);
		addField("IsAffectCostPrice", TTypeField.Boolean);
		addField("IsUnity", TTypeField.Boolean);
		addField("IsPrice", TTypeField.Boolean);
		addField("IsVAT", TTypeField.Boolean);
		addField("IsNotes", TTypeField.Boolean);
		// Not backed by any widget; it is derived from the bill type selection when saving.
		addField("IsInput", TTypeField.Boolean);//<!- هل نمط إدخالي
		addField("Type", TTypeField.Int);//<!- نوع الفواتير
	}

	//*** تفريغ الحقول ***//
	@Override
	public void clearRow(boolean newGUID)
	{
		// Only the base fields are reset, so the account edits, spinners and check boxes keep the
		// values of the previous record.
		super.clearRow(newGUID);


	}

	//*** جلب البيانات من الجدول ***//
	@Override
	public void getRecordFiled(ArbDbCursor cur) {
		try {
			//*** جلب البيانات من الجدول الى المتغيرات ****//
			editDefBillAcc.setGUID(cur.getGuid("DefBillAccGUID"));
			editDefCashAcc.setGUID(cur.getGuid("DefCashAccGUID"));
			editDefBankAcc.setGUID(cur.getGuid("DefBankAccGUID"));
			editDefDiscAcc.setGUID(cur.getGuid("DefDiscAccGUID"));
			editDefExtraAcc.setGUID(cur.getGuid("DefExtraAccGUID"));
			editDefTaxAcc.setGUID(cur.getGuid("DefTaxAccGUID"));
			editDefStore.setGUID(cur.getGuid("DefStoreGUID"));
			editDefGroup.setGUID(cur.getGuid("DefGroupGUID"));

			int value = cur.getInt("BillType");
			// Assumes the stored BillType value is the spinner position; addAndModifiedRowFiled
			// saves getIndex() in the same way.
			spinnerBillType.setSelection(value);

			value = cur.getInt("DefPrice");
			spinnerDefPrice.setSelection(value);

			checkAutoEntry.setChecked(cur.getBool("IsAutoEntry"));
			checkAffectCustPrice.setChecked(cur.getBool("IsAffectCustPrice"));
			checkAffectLastPrice.setChecked(cur.getBool("IsAffectLastPrice"));
			checkAffectCostPrice.setChecked(cur.getBool("IsAffectCostPrice"));
			checkUnity.setChecked(cur.getBool("IsUnity"));
			checkPrice.setChecked(cur.getBool("IsPrice"));
			checkVAT.setChecked(cur.getBool("IsVAT"));
			checkNotes.setChecked(cur.getBool("IsNotes"));
		}
		catch (Exception e) {
			Global.addError("171",e);
		}

	}

	/**
	 * Takes the last index the base class bound and returns the last index bound here. On an
	 * exception the rest is skipped, but the partial index is still returned.
	 */
	@Override	
	//*** إضافة او تعديل البيانات في الجدول ***//
	public int addAndModifiedRowFiled(ArbDbStatement stat, int par)
	{
		// Moves to the first free parameter, so a caller passing 5 writes DefBillAccGUID at 6.
		par = par + 1;
		try 
		{
			//*** حفظ المتغيرات في الجدول ***//
			stat.bindGuid(par, editDefBillAcc.getGUID());
			par = par + 1;
			stat.bindGuid(par, editDefCashAcc.getGUID());
			par = par + 1;
			stat.bindGuid(par, editDefBankAcc.getGUID());
			par = par + 1;
			stat.bindGuid(par, editDefDiscAcc.getGUID());
			par = par + 1;
			stat.bindGuid(par, editDefExtraAcc.getGUID());
			par = par + 1;
			stat.bindGuid(par, editDefTaxAcc.getGUID());
			par = par + 1;
			stat.bindGuid(par, editDefStore.getGUID());
			par = par + 1;
			stat.bindGuid(par, editDefGroup.getGUID());
			par = par + 1;
			stat.bindInt(par, spinnerBillType.getIndex());
			par = par + 1;
			stat.bindInt(par, spinnerDefPrice.getIndex());
			par = par + 1;
			stat.bindBool(par, checkAutoEntry.isChecked());
			par = par + 1;
			stat.bindBool(par, checkAffectCustPrice.isChecked());
			par = par + 1;
			stat.bindBool(par, checkAffectLastPrice.isChecked());
			par = par + 1;
			stat.bindBool(par, checkAffectCostPrice.isChecked());
			par = par + 1;
			stat.bindBool(par, checkUnity.isChecked());
			par = par + 1;
			stat.bindBool(par, checkPrice.isChecked());
			par = par + 1;
			stat.bindBool(par, checkVAT.isChecked());
			par = par + 1;
			stat.bindBool(par, checkNotes.isChecked());
			par = par + 1;

			// نمط إدخالي
			int index = spinnerBillType.getIndex();
			// Bill type positions 0, 3 and 4 count as input patterns and are stored as 1; every
			// other position is stored as 0.
			stat.bindInt(par, (index == 0 || index == 3 || index == 4) ? 1 : 0);
			par = par + 1;

			// par is not advanced after this bind, so the returned value is the index of this last
			// parameter, the same convention as the leading increment expects.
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
	public void refreshData() {
		// Resyncs this table only when sync at startup is on; otherwise the refresh request does
		// nothing.
		if(Setting.isSyncStartup())
		{
			Global.act.showSyncOffline2(tableName, historyGUID);
		}
	}
}
