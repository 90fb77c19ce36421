/*
 * Edits rows of the Currency table: a part name, a Latin part name, a part precision and a
 * currency value. startSetting binds the widgets, runs the base setup and then styles the
 * default-currency notice. getRecordFiled fills the widgets and disables the value field for one
 * fixed GUID. That disabled state then acts as the flag clickDeleteRow checks to refuse deletion,
 * and clearRow turns it off again. isCheckBeforeAddModified validates the input before the base
 * card saves it through addAndModifiedRowFiled.
 */
package com.taldavik.accapp;

import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.dalvevex.arbdatabase.ArbDBEditText;
import com.dalvevex.arbdatabase.ArbDbCardGeneral;
import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbsqlserver.ArbDbStatement;

public class CardCurrency extends ArbDbCardGeneral
{

	/////////////////////////////////////////////// Fields //////////////////////////////////////////////////////

	//*** تعريف المتغيرات ***//
	private ArbDBEditText editPartName;//** اسم الجزء
	private ArbDBEditText editPartLatinName;//** الاسم بالإنكليزي
	private ArbDBEditText editPartPrecision;//** دقة الجزء
	private ArbDBEditText editCurrencyVal;//** قيمة التعادل
	private TextView textMesDef;//** إعلام العملة الافتراضية

	////////////////////////////////////////////// Main Methods ////////////////////////////////////////////////////////////

	@Override
	public void loadCreate() 
	{
		setContentView(R.layout.card_currency);

		startSetting();
	}

	@Override
	public void startSetting() 
	{
		try 
		{
			// set the title
			((TextView)findViewById(R.id.textTitle)).setText(Global.lang.getLang(R.string.card_currencies));

			// set the table name that used
			tableName = "Currency";

			// set the user permission
			isAdd = User.isAdd("card_currencies");
			isModified = User.isModified("card_currencies");
			isDelete = User.isDelete("card_currencies");

			// to set the general field
			isImageCard = false;
			isColorCard = false;
			isOrderCard = false;

			//*** ربط المتغيرات ****//
			editPartName = (ArbDBEditText) findViewById(R.id.editPartName);
			editPartLatinName = (ArbDBEditText) findViewById(R.id.editPartLatinName);
			editPartPrecision = (ArbDBEditText) findViewById(R.id.editPartPrecision);
			editCurrencyVal = (ArbDBEditText) findViewById(R.id.editCurrencyVal);
			textMesDef = (TextView) findViewById(R.id.textMesDef);

			// When the row is hidden, the Latin name is still saved, and validation fills it from
			// the part name.
			if(!Setting.isShowLatinName)
			{
				findViewById(R.id.layoutPartLatinName).setVisibility(View.GONE);
			}
		}
		catch (Exception e) 
		{
			Global.addError("180",e);
		}

		super.startSetting();

		// The notice is styled only after the base setup has run.
		textMesDef.setGravity(Gravity.CENTER);
		textMesDef.setTypeface(null, Typeface.BOLD);
		textMesDef.setTextColor(Color.BLUE);
	}

	@Override
	public void setStartFields()
	{
		try 
		{
			addField("PartName", TTypeField.String);
			addField("PartLatinName", TTypeField.String);
			// Both numbers are Price columns, written with getDouble and shown with setPrice.
			addField("PartPrecision", TTypeField.Price);
			addField("CurrencyVal", TTypeField.Price);
		}
		catch (Exception e) 
		{
			Global.addError("540",e);
		}
	}

	//*** تفريغ الحقول ***//
	@Override
	public void clearRow(boolean newGUID)
	{
		super.clearRow(newGUID);

        try
        {
            editPartName.setText("");
            editPartLatinName.setText("");
            editPartPrecision.setText("");
            editCurrencyVal.setText("");
            // Re-enabling here keeps a new row from being treated as the default currency, whose
            // deletion is blocked.
            editCurrencyVal.setEnabled(true);
            textMesDef.setVisibility(View.GONE);
        }
        catch (Exception ex)
        {
            Global.addError("183",ex);
        }
	}

	//*** جلب البيانات من الجدول ***//
	@Override
	public void getRecordFiled(ArbDbCursor cur) 
	{
		try 
		{
			//*** جلب البيانات من الجدول الى المتغيرات ****//
			editPartName.setText(cur.getStr("PartName"));
			editPartLatinName.setText(cur.getStr("PartLatinName"));
			editPartPrecision.setPrice(cur.getDouble("PartPrecision"));
			editCurrencyVal.setPrice(cur.getDouble("CurrencyVal"));
			// the default currency cannot have its value changed
			editCurrencyVal.setEnabled(!"9DC7CE8C-8972-9CD9-B2DD-89FD4D793CF9".equals(cur.getGuid("GUID")));
			// The enabled state set just above is the only record of whether this is the default
			// currency.
			if(!editCurrencyVal.isEnabled())
			{
				textMesDef.setVisibility(View.VISIBLE);
			}
			else
			{
				textMesDef.setVisibility(View.GONE);
			}
		}
		catch (Exception e) 
		{
			Global.addError("184",e);
		}
	}

	@Override	
	//*** إضافة او تعديل البيانات في الجدول ***//
	public int addAndModifiedRowFiled(ArbDbStatement stat, int par)
	{
		par = par + 1;
		try 
		{	
			//*** حفظ المتغيرات في الجدول ***//
			stat.bindStr(par, editPartName.getStr());
			par = par + 1;
			stat.bindStr(par, editPartLatinName.getStr());
			par = par + 1;
			stat.bindDouble(par, editPartPrecision.getDouble());
			par = par + 1;
			stat.bindDouble(par, editCurrencyVal.getDouble());
		}
		catch (Exception e) 
		{
			Global.addError("578",e);
		}

		return par;
	}

	//*** التحقق من الحقول قبل تنفيذ دالة الإضافة او التعديل , وفي حال وجود خطأ ما يتم رفض العملية ***//
	@Override
	public boolean isCheckBeforeAddModified()
	{
		try
		{
			// The checks run in order, and the first failure shows its message and rejects the
			// save.
			if(editPartName.getStr().equals(""))
			{
				Global.showMes(R.string.meg_check_portion);
				return false;
			}
			else if(editPartPrecision.getDouble() == 0.0)
			{
				Global.showMes(R.string.meg_check_precision);
				return false;
			}
			else if(editCurrencyVal.getDouble() == 0.0)
			{
				Global.showMes(R.string.meg_check_tie);
				return false;
			}
			else if(editPartLatinName.getStr().equals(""))
			{
				// An empty Latin name is filled from the part name; for example, a name "A" with
				// an empty Latin name saves "A" in both columns.
				editPartLatinName.setText(editPartName.getStr());
			}
		}
		catch (Exception e) 
		{
			Global.addError("185",e);
		}
		// An exception is only logged, and the base check still decides the result.
		return super.isCheckBeforeAddModified();
	}

	@Override
	public void clickDeleteRow()
	{
		// This relies on getRecordFiled having disabled the value field for the default currency.
		if(!editCurrencyVal.isEnabled())
		{
			Global.showMes(R.string.meg_default_currency_deleted);
			return;
		}
		super.clickDeleteRow();
	}
}
