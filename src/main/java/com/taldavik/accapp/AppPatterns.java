/*
 * Shows a dialog of buttons, each opening a pattern management screen; in POS mode it skips the
 * dialog and opens CardPosPatterns directly. Each button carries an integer tag from 0 to 9.
 * patterns_clicker reads that tag to pick the screen class and the Type parameter, and it
 * dismisses the dialog after any click.
 */
package com.taldavik.accapp;

import android.view.View;
import android.widget.Button;

import com.dalvevex.arbdatabase.ArbDbDialog;
import com.dalvevex.arbdatabase.ArbDbTypeApp;

public class AppPatterns {
    private ArbDbDialog dialog;

    public AppPatterns() {
        try {
            // In POS mode no dialog is built, so the dialog field stays null.
            if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.POS) {
                Global.act.showActivityReconnect(CardPosPatterns.class);
                return;
            }
            dialog = new ArbDbDialog(Global.act, R.layout.patterns, R.string.accounting_patterns_management);
            // The two employee buttons are wired and their layouts made visible only when the HR
            // part is enabled.
            if (Setting.isPartHR) {
                Button buttonMovementEmployee = (Button) dialog.findViewById(R.id.buttonMovementEmployee);
                buttonMovementEmployee.setTag(9);
                buttonMovementEmployee.setOnClickListener(new patterns_clicker());

                Button buttonEmployeeBonds = (Button) dialog.findViewById(R.id.buttonEmployeeBonds);
                buttonEmployeeBonds.setTag(8);
                buttonEmployeeBonds.setOnClickListener(new patterns_clicker());

				dialog.findViewById(R.id.layoutMovementEmployee).setVisibility(View.VISIBLE);
				dialog.findViewById(R.id.layoutEmployeeBonds).setVisibility(View.VISIBLE);
			}
			// In Business1 mode the POS layouts are hidden; their buttons below are still wired
			// but cannot be reached.
			if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Business1) {
				dialog.findViewById(R.id.layoutPos).setVisibility(View.GONE);
				dialog.findViewById(R.id.layoutBondsPos).setVisibility(View.GONE);
			}

			Button buttonPos = (Button) dialog.findViewById(R.id.buttonPos);
			buttonPos.setTag(7);
			buttonPos.setOnClickListener(new patterns_clicker());

			Button buttonBondsPos = (Button) dialog.findViewById(R.id.buttonBondsPos);
			buttonBondsPos.setTag(6);
			buttonBondsPos.setOnClickListener(new patterns_clicker());

			Button buttonBills = (Button) dialog.findViewById(R.id.buttonBills);
			buttonBills.setTag(5);
			buttonBills.setOnClickListener(new patterns_clicker());

			Button buttonStandardBills = (Button) dialog.findViewById(R.id.buttonStandardBills);
			buttonStandardBills.setTag(4);
			buttonStandardBills.setOnClickListener(new patterns_clicker());

			Button buttonSmartInput = (Button) dialog.findViewById(R.id.buttonSmartInput);
			buttonSmartInput.setTag(3);
			buttonSmartInput.setOnClickListener(new patterns_clicker());

			Button buttonBonds = (Button) dialog.findViewById(R.id.buttonBonds);
			buttonBonds.setTag(2);
			buttonBonds.setOnClickListener(new patterns_clicker());

			Button buttonMovementFund = (Button) dialog.findViewById(R.id.buttonMovementFund);
			buttonMovementFund.setTag(1);
			buttonMovementFund.setOnClickListener(new patterns_clicker());

			Button buttonCancel = (Button) dialog.findViewById(R.id.buttonCancel);
			buttonCancel.setTag(0);
			buttonCancel.setOnClickListener(new patterns_clicker());

			// Touching outside closes the dialog, just as the cancel button does.
			dialog.setCanceledOnTouchOutside(true);
			dialog.show();
		} catch (Exception ex) {
			Global.addError("222", ex);
		}
	}

	/**
	 * Maps tags to screens. Bonds patterns use tag 3, 2, 1, 8, 6 and 9 with Type 0, 1, 2, 3, 4 and
	 * 5. Bills patterns use tag 5 with Type 1 and tag 4 with Type 2. Tag 7 opens POS patterns.
	 */
	private class patterns_clicker implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			try {
				// setTag(int) stored a boxed Integer, so this cast unboxes it. Tag 0 and any other
				// value open nothing and only dismiss the dialog.
				int tag = (int) v.getTag();
				if (tag == 9) {
					Global.act.showActivityReconnect(CardBondsPatterns.class, Global.act.getParameterInt("Type", 5));
				}
				if (tag == 8) {
					Global.act.showActivityReconnect(CardBondsPatterns.class, Global.act.getParameterInt("Type", 3));
				} else if (tag == 7) {
					Global.act.showActivityReconnect(CardPosPatterns.class);
				} else if (tag == 6) {
					Global.act.showActivityReconnect(CardBondsPatterns.class, Global.act.getParameterInt("Type", 4));
				} else if (tag == 5) {
					Global.act.showActivityReconnect(CardBillsPatterns.class, Global.act.getParameterInt("Type", 1));
				} else if (tag == 4) {
					Global.act.showActivityReconnect(CardBillsPatterns.class, Global.act.getParameterInt("Type", 2));
				} else if (tag == 3) {
					Global.act.showActivityReconnect(CardBondsPatterns.class, Global.act.getParameterInt("Type", 0));
				} else if (tag == 2) {
					Global.act.showActivityReconnect(CardBondsPatterns.class, Global.act.getParameterInt("Type", 1));
				} else if (tag == 1) {
					Global.act.showActivityReconnect(CardBondsPatterns.class, Global.act.getParameterInt("Type", 2));
				}

				// Runs after every branch, so the dialog closes whichever button was pressed.
				dialog.dismiss();
			} catch (Exception ex) {
				Global.addError("487", ex);
			}
		}
	}
}
