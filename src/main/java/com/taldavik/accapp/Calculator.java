/*
 * Shows a cash-payment dialog for the POS screen: the user enters the amount paid with digit keys
 * or banknote buttons, and the dialog keeps the change (paid minus total) up to date. Each key
 * handler edits the paid field and then calls reloadRemaining. OK passes the change back to the
 * POS activity and asks it to print the bill. A long press on OK first sets the paid amount equal
 * to the total.
 */
package com.taldavik.accapp;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvevex.arbdatabase.ArbDBEditTotal;
import com.dalvevex.arbdatabase.ArbDbFormat;
import com.dalvevex.arbstandard.ArbConvert;

public class Calculator
{
	/**
	 * view, isLatinName and isCloseBill are stored only to be passed back unchanged to
	 * clickPrintPos2 when OK is pressed.
	 */
	private POS act;
	public View view;
	public boolean isLatinName, isCloseBill;
	private Dialog dialog;
	/**
	 * editTotal holds the bill total, editNumber the amount the customer paid, and editRemaining
	 * the difference between them.
	 */
	private ArbDBEditTotal editTotal, editNumber, editRemaining;

	/**
	 * Builds the dialog and shows it at once. total is formatted as a price into the read-only
	 * total field.
	 */
	public Calculator(POS actPos, double total, View v, boolean isLatin, boolean cp)
	{
		try
		{
			if (this.dialog != null && this.dialog.isShowing())
			{
				return;
			}

			this.act = actPos;
			this.view = v;
			this.isLatinName = isLatin;
			this.isCloseBill = cp;

			this.dialog = new Dialog(actPos);
			this.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			this.dialog.setContentView(R.layout.calculator);

			Global.setLayoutLang(dialog, R.id.layout_main);
			Global.setColorLayout(null, dialog, R.id.layout_main, true);

			// ** Title ** //
			((TextView) this.dialog.findViewById(R.id.textTitle)).setText(Global.getLang(R.string.calculator));
			// ** End Title ** //

			this.editNumber = (ArbDBEditTotal) this.dialog.findViewById(R.id.editNumber);
			this.editTotal = (ArbDBEditTotal) this.dialog.findViewById(R.id.editTotal);
			this.editRemaining = (ArbDBEditTotal) this.dialog.findViewById(R.id.editRemaining);

			this.editTotal.setText(ArbDbFormat.price(total));

			// ** 1 * //
			ImageView imageDollar1 = (ImageView) this.dialog.findViewById(R.id.imageDollar1);
			// Banknote buttons carry Integer tags, while the digit keys below carry String tags;
			// each listener casts its tag to the matching type.
			imageDollar1.setTag(1);
			imageDollar1.setOnClickListener(new dollar_clicker());

			// ** 2 * //
			ImageView imageDollar2 = (ImageView) this.dialog.findViewById(R.id.imageDollar2);
			imageDollar2.setTag(2);
			imageDollar2.setOnClickListener(new dollar_clicker());

			// ** 5 * //
			ImageView imageDollar5 = (ImageView) this.dialog.findViewById(R.id.imageDollar5);
			imageDollar5.setTag(5);
			imageDollar5.setOnClickListener(new dollar_clicker());

			// ** 10 * //
			ImageView imageDollar10 = (ImageView) this.dialog.findViewById(R.id.imageDollar10);
			imageDollar10.setTag(10);
			imageDollar10.setOnClickListener(new dollar_clicker());

			// ** 20 * //
			ImageView imageDollar20 = (ImageView) this.dialog.findViewById(R.id.imageDollar20);
			imageDollar20.setTag(20);
			imageDollar20.setOnClickListener(new dollar_clicker());

			// ** 50 * //
			ImageView imageDollar50 = (ImageView) this.dialog.findViewById(R.id.imageDollar50);
			imageDollar50.setTag(50);
			imageDollar50.setOnClickListener(new dollar_clicker());

			// ** 0 * //
			Button butNumber0 = (Button) this.dialog.findViewById(R.id.butNumber0);
			butNumber0.setTag("0");
			butNumber0.setOnClickListener(new num_clicker());

			// ** 1 * //
			Button butNumber1 = (Button) this.dialog.findViewById(R.id.butNumber1);
			butNumber1.setTag("1");
			butNumber1.setOnClickListener(new num_clicker());

			// ** 2 * //
			Button butNumber2 = (Button) this.dialog.findViewById(R.id.butNumber2);
			butNumber2.setTag("2");
			butNumber2.setOnClickListener(new num_clicker());

			// ** 3 * //
			Button butNumber3 = (Button) this.dialog.findViewById(R.id.butNumber3);
			butNumber3.setTag("3");
			butNumber3.setOnClickListener(new num_clicker());

			// ** 4 * //
			Button butNumber4 = (Button) this.dialog.findViewById(R.id.butNumber4);
			butNumber4.setTag("4");
			butNumber4.setOnClickListener(new num_clicker());

			// ** 5 * //
			Button butNumber5 = (Button) this.dialog.findViewById(R.id.butNumber5);
			butNumber5.setTag("5");
			butNumber5.setOnClickListener(new num_clicker());

			// ** 6 * //
			Button butNumber6 = (Button) this.dialog.findViewById(R.id.butNumber6);
			butNumber6.setTag("6");
			butNumber6.setOnClickListener(new num_clicker());

			// ** 7 * //
			Button butNumber7 = (Button) this.dialog.findViewById(R.id.butNumber7);
			butNumber7.setTag("7");
			butNumber7.setOnClickListener(new num_clicker());

			// ** 8 * //
			Button butNumber8 = (Button) this.dialog.findViewById(R.id.butNumber8);
			butNumber8.setTag("8");
			butNumber8.setOnClickListener(new num_clicker());

			// ** 9 * //
			Button butNumber9 = (Button) this.dialog.findViewById(R.id.butNumber9);
			butNumber9.setTag("9");
			butNumber9.setOnClickListener(new num_clicker());

			// ** 00 * //
			Button butNumber00 = (Button) this.dialog.findViewById(R.id.butNumber00);
			butNumber00.setTag("00");
			butNumber00.setOnClickListener(new num_clicker());

			// ** . * //
			Button butComma = (Button) this.dialog.findViewById(R.id.butComma);
			butComma.setTag(".");
			butComma.setOnClickListener(new num_clicker());

			// ** Clear ** //
			Button butClear = (Button) this.dialog.findViewById(R.id.butClear);
			butClear.setOnClickListener(new clear_clicker());

			// ** OK ** //
			Button butOK = (Button) this.dialog.findViewById(R.id.butOK);
			butOK.setOnClickListener(new ok_clicker());
			// A long press on OK records exact payment: paid is set equal to the total, so the
			// change is zero.
			butOK.setOnLongClickListener(new ok_clicker2()); // for paid

			// ** delete_clicker ** //
			Button butDeleteNum = (Button) this.dialog.findViewById(R.id.butDeleteNum);
			butDeleteNum.setOnClickListener(new delete_clicker());

			this.dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
			{
				@Override
				public void onDismiss(DialogInterface dialog)
				{

				}
			});

			// Touches outside the dialog do not close it, so it closes only through setOK.
			this.dialog.setCanceledOnTouchOutside(false);
			this.dialog.show();
		}
		catch (Exception e)
		{
			Global.addError("545", e);
		}
	}

	private class dollar_clicker implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			try
			{
				int i = (Integer) v.getTag();

				// Adds the banknote to the current paid amount. For example, 20 already entered
				// plus the 50 button gives 70.
				double number = Calculator.this.editNumber.getDouble() + i;

				Calculator.this.editNumber.setText(ArbDbFormat.price(number));

				Calculator.this.reloadRemaining();
			}
			catch (Exception e)
			{
				Global.addError("639", e);
			}
		}
	}

	private class ok_clicker implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			setOK();
		}
	}
	
	private class ok_clicker2 implements View.OnLongClickListener
	{
		@Override
		public boolean onLongClick(View v)
		{
			// The total text is copied into the paid field, and reloadRemaining then computes the
			// change as zero before setOK reads it.
			Calculator.this.editNumber.setText(Calculator.this.editTotal.getStr());

			Calculator.this.reloadRemaining();

			setOK(); // for paid

			return true;
		}
	}

	private void setOK()
	{
		try
		{
			// The change must be computed before the print call, because it is passed to the
			// activity first.
			Calculator.this.act.setRemaining(Calculator.this.editRemaining.getDouble());

			Calculator.this.act.clickPrintPos2(Calculator.this.view, Calculator.this.isLatinName, Calculator.this.isCloseBill);

			dialog.dismiss();
		}
		catch (Exception e)
		{
			Global.addError("638", e);
		}
	}

	private class clear_clicker implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			try
			{
				Calculator.this.editNumber.setText("");

				Calculator.this.reloadRemaining();
			}
			catch (Exception e)
			{
				Global.addError("642", e);
			}
		}
	}

	private void reloadRemaining()
	{
		try
		{
			String total = Calculator.this.editTotal.getStr();

			String number = Calculator.this.editNumber.getStr();

			// The change is paid minus total. For example, a total of 37.5 with 50 paid gives
			// 12.5; an underpayment gives a negative value.
			String remaining = ArbDbFormat.price((ArbConvert.StrToDouble(number) - ArbConvert.StrToDouble(total)));

			Calculator.this.editRemaining.setText(remaining);
		}
		catch (Exception e)
		{
			Global.addError("641", e);
		}
	}

	private class num_clicker implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			try
			{
				String selectText = (String) v.getTag();

				String minimum = Calculator.this.editNumber.getStr();

				// Stops a second decimal point: pressing . on 12.5 leaves the field unchanged.
				if (selectText.equals(".") && minimum.indexOf(".") >= 0) // only one decimal point
				{
					return;
				}

				// A lone 0 is replaced, not extended. So 0 then 5 gives 5, while 12 then 3 gives
				// 123.
				if (minimum.equals("0") == false) // for 10, 012
				{
					selectText = minimum + selectText;
				}

				// On a field that is empty or a lone 0, the 00 key writes a single 0 instead.
				if (selectText.equals("00")) // for 000, =0
				{
					selectText = "0";
				}

				// A leading point gets a zero in front. So . on an empty field or on 0 gives 0.
				if (selectText.equals(".")) // for .2
				{
					selectText = "0" + selectText;
				}

				Calculator.this.editNumber.setText(selectText);

				Calculator.this.reloadRemaining();
			}
			catch (Exception e)
			{
				Global.addError("639", e);
			}
		}
	}

	private class delete_clicker implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			try
			{
				String minimum = editNumber.getStr();

				// Removes the last character: 125 becomes 12, a single character becomes empty,
				// and an empty field stays empty.
				if (minimum.length() == 1)
				{
					minimum = "";
				}
				else if (minimum.length() > 1)
				{
					minimum = minimum.substring(0, minimum.length() - 1);
				}

				editNumber.setText(minimum);

				Calculator.this.reloadRemaining();
			}
			catch (Exception e)
			{
				Global.addError("640", e);
			}
		}
	}
}
