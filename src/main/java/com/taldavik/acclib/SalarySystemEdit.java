/*
 * Search field over the SalarySystem table with a caller-supplied filter. It runs on Global.con()
 * rather than Global.conSync(), sets neither isAutoBox nor orderField, and does not override
 * getBoxAdapter. openCard points at CardSalarySystem.
 */
package com.taldavik.acclib;

import android.content.Context;
import android.util.AttributeSet;

import com.taldavik.accapp.CardSalarySystem;
import com.taldavik.accapp.Global;
import com.taldavik.accapp.Setting;
import com.dalvevex.arbdatabase.ArbDbSearchEdit;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;

public class SalarySystemEdit extends ArbDbSearchEdit {

	public SalarySystemEdit(Context context) {
		super(context);
	}

	public SalarySystemEdit(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public SalarySystemEdit(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void execute(ArbDbStyleActivity act, String whereField) {
		tableName = "SalarySystem";
		nameField = Global.getFieldName();
		latinNameField = Global.getFieldLatinName();
		isShowCode = Setting.isShowCode;
		this.whereField = whereField;
		execute(act, Global.con(), 0);
	}
	
	/**
	 * Delegates with an empty filter, so no condition is added to the query.
	 */
	public void execute(ArbDbStyleActivity act) {
		execute(act, "");
	}

	@Override
	public Class<?> openCard() {
		return CardSalarySystem.class;
	}

}
