/*
 * Binds an editable field to one database table, so that typed text or a given identifier resolves
 * to a single row. The row's code and name are shown, and its GUID, hold and addition values are
 * kept in private fields. execute() must run first: it stores the activity and connection, hooks
 * focus loss to checkValue(true) and reloads the field. setGUID() loads a row by identifier, while
 * checkValue() tries exact code and alternate-field matches, then an exact name, then a name
 * substring. When nothing resolves during a search, a dialog lists candidates, and every GUID
 * change passes through setCurrentGuid(), which notifies the OnSetGuid listener on the UI thread.
 */
package com.dalvevex.arbdatabase;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbsqlserver.ArbDbSQL;
import com.dalvevex.arbsqlserver.ArbSQLClass;

public class ArbDbSearchEdit extends ArbEditBut {
	
	/**
	 * Receives the new GUID and the text that led to it: the searched text from checkValue(), the
	 * caller's find value from setGUID(), or an empty string when a row is picked in the dialog or
	 * the field is reset.
	 */
	public interface OnSetGuid {
		  void onSetGuid(String guid,String find);
	}
			
	public ArbDbSQL con = null;
	public String tableName = "";
	public String numberField = "Number"; // Строка выборки Порядковый номер
	public String guidField = "GUID"; // Строка выборки Идентификатора
	public String codeField = "Code"; // Строка выборки кода
	public String nameField = "Name"; // Строка выборки Наименования
	/**
	 * When empty, the dialog list is ordered by nameField alone; otherwise by this expression and
	 * then nameField.
	 */
	public String orderField = "";  // Строка сортировки
	/**
	 * Each non-empty search field is compared for exact equality with the typed text, both in
	 * checkValue() and in the dialog filter.
	 */
	public String searchField1 = "";  // Строка для поиска
	public String searchField2 = "";  // Строка для поиска
	public String searchField3 = "";  // Строка для поиска
	public String searchField4 = "";  // Строка для поиска
	public String searchField5 = "";  // Строка для поиска
	/**
	 * When set, getField() selects it as Name for rows whose nameField is an empty string, and it
	 * is also matched exactly against typed text.
	 */
	public String latinNameField = "";  // Строка для поиска
	public String holdField = ""; // Строка выборки Дополнительного поля
	public String additionField1 = ""; // Строка выборки Дополнительного поля
	public String additionField2 = ""; // Строка выборки Дополнительного поля
	/**
	 * Appended with AND to every query and passed to getCount(), so it must be a complete boolean
	 * SQL expression or empty.
	 */
	public String whereField = ""; // Дополнительные уславие
	/**
	 * When false, the code is left out of the displayed text and the dialog hides its code column.
	 */
	public boolean isShowCode = true;
	/**
	 * Cleared while clickAfterText() handles a newline, so a nested call during that handling
	 * skips the resolve.
	 */
	private boolean enableCheck = true;
	/**
	 * Set by execute(); clickButton() does nothing until then.
	 */
	private boolean isExecute = false;
	/**
	 * When true, the button opens a card instead of the search dialog; changeEmpty2() recomputes
	 * it only while it is already true.
	 */
	private boolean isEmpty = false;
	/**
	 * Static, so one counter is shared by every instance; rawQuery() increments it once per query.
	 */
	public static int indexProcessorSelect = 0;

	/**
	 * When true, the dialog hides its search inputs, ignores the passed value and fills the list
	 * through getBoxAdapter().
	 */
	public boolean isShowBox = false;
	private Dialog dialogSearch;
	private ArbDBEditText editSearch;
	
	/**
	 * When true, showSearch() sets isShowBox from whether the table's row count under whereField
	 * is at most ArbDbSetting.numberMaxBox.
	 */
	public boolean isAutoBox = false;
	public OnSetGuid mOnSetGuid;
	public ArbDbStyleActivity act;
	/**
	 * Keeps the label link from textViewID working even in sync apps or Distribution mode.
	 */
	public boolean isSourceCard = false;
	public String findLast = "";
	/**
	 * Marks that the text was edited since the last resolve. While it is false, checkValue() and
	 * setGUID() return early when text and GUID are both empty or both set.
	 */
	private boolean isChangeText = false;
	/**
	 * Id of a label in the activity; when non-zero, execute() makes it bold and a click on it
	 * opens the card of the current record.
	 */
	public int textViewID = 0;
	
	public ArbDbSearchEdit(Context context) {
		super(context);
	}
        
    public ArbDbSearchEdit(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public ArbDbSearchEdit(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

	/**
	 * Must be called before the field is used: setTextThread(), setCurrentGuid() and the dialog
	 * all post through act, and the queries need con.
	 */
	public void execute(ArbDbStyleActivity act, ArbDbSQL con, int viewID) {
		try {
			this.con = con;
			
			this.act = act;
			isExecute = true;
			// Resolving with isSearch true on focus loss means text that matches no single row
			// opens the search dialog rather than turning red.
			setOnFocusChangeListener(new OnFocusChangeListener() {

				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (!hasFocus) {
						try {
							checkValue(true);
						} catch (Exception e) {
							ArbDbGlobal.addError("0134",e);
						}
					}
				}
			});
		} catch (Exception e) {
			ArbDbGlobal.addError("0134",e);
		}
		
		try {
			// In sync apps or Distribution mode the label link is switched off unless isSourceCard
			// is set.
			if ((!isSourceCard) && (ArbDbGlobal.isAppSync() || ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Distribution)) textViewID = 0;
			if (textViewID != 0) {
				TextView editName = (TextView) act.findViewById(textViewID);
				editName.setTypeface(editName.getTypeface(), Typeface.BOLD);
				editName.setOnClickListener(new card_click());
			}
		} catch (Exception e) {
			ArbDbGlobal.addError("0184",e);
			ArbDbGlobal.addMes(tableName);
		}
		
		refresh();
	}

	/**
	 * Only while isEmpty is true, it re-counts the rows under whereField. The button shows the add
	 * icon and word while the count is still zero, and the search icon and word once rows exist.
	 */
	public void changeEmpty2() {
		if (isEmpty) {
			try {
				isEmpty = con.getCount(tableName,whereField) == 0;
				if (isEmpty) {
					bmpButton = getResources().getDrawable(R.drawable.arb_db_add);
					wordButton = getResources().getString(R.string.add);
				} else {
					bmpButton = getResources().getDrawable(R.drawable.arb_db_search);
					wordButton = getResources().getString(R.string.search);
				}
			} catch (Exception err) {
				ArbDbGlobal.addError("0079",err);
			}
		}
	
	}

	public void clear() {
		clear(false);
	}
	
	/**
	 * With getFirst true and exactly one row under whereField, that row is selected through
	 * setGUID() instead of blanking the field; otherwise text, GUID and extras are reset.
	 */
	public void clear(boolean getFirst) {
		try {
			if (getFirst && (con.getCount(tableName,whereField) == 1)) {
				setGUID(con.getValueGuid(tableName, guidField,whereField));
			} else {
				setTextThread("");
				setCurrentGuid("00000000-0000-0000-0000-000000000000", "");
				currentHold = "";
				currentAddition1 = "";
				currentAddition2 = "";
			}
		} catch (Exception e) {
			ArbDbGlobal.addError("0138",e);
		}
	}

	/**
	 * Returns the displayed text, which includes the "code-" prefix when a code is shown.
	 */
	public String getName() {
		return this.getText().toString();
	}

	/**
	 * Every reset path in this class stores this all-zero value, and the early-return checks in
	 * setGUID() and checkValue() compare against it.
	 */
	private String currentGuid = "00000000-0000-0000-0000-000000000000";
	private String currentHold = "";
	private String currentAddition1 = "";
	private String currentAddition2 = "";

	/**
	 * Each getter first runs checkValue(false). Edited but unresolved text is thus resolved, or
	 * the GUID is reset and the text turned red, before the value is returned; no dialog opens
	 * from a getter.
	 */
	public String getGUID() {
		checkValue(false);
		return currentGuid;
	}

	public String getHold() {
		checkValue(false);
		return currentHold;
	}

	public String getAddition1() {
		checkValue(false);
		return currentAddition1;
	}

	public String getAddition2() {
		checkValue(false);
		return currentAddition2;
	}

	/**
	 * Builds the SELECT list, aliasing each configured column to Number, Code, Name, GUID, Hold,
	 * Addition1 or Addition2, skipping empty ones and joining with commas. With the defaults and
	 * no optional fields it gives "Number as Number , Code as Code , Name as Name , GUID as GUID
	 * ". The cursor reads and adapters depend on these aliases.
	 */
	private String getField() {
		String str_sql = "";
		try {
			if (!numberField.equals("")) {
				if (!str_sql.equals("")) str_sql = str_sql + " , ";
				str_sql = str_sql + numberField + " as Number ";
			}

			if (!codeField.equals("")) {
				if (!str_sql.equals("")) str_sql = str_sql + " , ";
				str_sql = str_sql + codeField + " as Code ";
			}

			if (!nameField.equals("")) {
				if (!str_sql.equals("")) str_sql = str_sql + " , ";
				if (latinNameField.equals("")) {
					str_sql = str_sql + nameField	+ " as Name ";
				} else {
					// The CASE yields latinNameField when nameField equals '', else nameField.
					str_sql = str_sql + " Case "
							+ nameField	+ "     When '' then "
							+ latinNameField  + "     else "
							+ nameField + " end as Name ";
				}
			}

			if (!guidField.equals("")) {
				if (!str_sql.equals("")) str_sql = str_sql + " , ";
				str_sql = str_sql + guidField + " as GUID ";
			}

			if (!holdField.equals("")) {
				if (!str_sql.equals("")) str_sql = str_sql + " , ";
				str_sql = str_sql + holdField + " as Hold ";
			}

			if (!additionField1.equals("")) {
				if (!str_sql.equals("")) str_sql = str_sql + " , ";
				str_sql = str_sql + additionField1 + " as Addition1 ";
			}

			if (!additionField2.equals("")) {
				if (!str_sql.equals("")) str_sql = str_sql + " , ";
				str_sql = str_sql + additionField2 + " as Addition2 ";
			}
		} catch (Exception e) {
			ArbDbGlobal.addError("0139",e);
		}
		return str_sql;
	}

	/**
	 * Posts setText to the UI thread through act, so the change is applied later rather than when
	 * this returns.
	 */
	public void setTextThread(final String text) {
		act.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				setText(text);
			}
		});
	}
	
	public void setTextColorThread(final int color) {
		act.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				setTextColor(color);
			}
		});
	}
	
	/**
	 * Rewrites the text only when it differs from what is shown; any exception is ignored.
	 */
	public void setTextCheck(final String text) {
		try {
			if (!getText().toString().equals(text)) 	setTextThread(text);
		}catch (Exception e) {}
	}
	
	public void setGUID(String guid) {
		setGUID(guid, "");
	}
	
	/**
	 * Counts each query in the shared static counter before handing it to con.
	 */
	public ArbDbCursor rawQuery(String mes) throws Exception {
		indexProcessorSelect++;
		return con.rawQuery(mes);
	}
	
	/**
	 * Loads exactly the row whose guidField equals guid, within whereField, and shows it as
	 * "code-name". The field is blanked and turned red when no single row matches.
	 */
	public void setGUID(String guid, String find) {
		ArbDbCursor cursor = null;
		String str_sql = "";
		String text = getText().toString().trim();
		// Nothing to reload when the shown text already matches the current GUID
		if (!isChangeText && currentGuid.equals("00000000-0000-0000-0000-000000000000") && currentGuid.equals(guid) && text.equals("")) return;
		if (!isChangeText && !currentGuid.equals("00000000-0000-0000-0000-000000000000") && currentGuid.equals(guid) && !text.equals("")) return;

		// A missing connection, table name or GUID, or the all-zero GUID, blanks the field with
		// black text instead of querying.
		if ((con == null) || (guid == null) || (tableName.equals(""))|| (guid.equals("")) || (guid.equals("00000000-0000-0000-0000-000000000000"))) { 
			setCurrentGuid("00000000-0000-0000-0000-000000000000", find);
			currentHold = "";
			currentAddition1 = "";
			currentAddition2 = "";
			setTextThread("");
			setTextColorThread(Color.BLACK);
			return;
		}
		try {
			try {
				str_sql = " SELECT " + getField() + " from " + tableName;
				// Single quotes are doubled so the GUID stays inside the SQL literal.
				str_sql = str_sql + " where ("+guidField+" = '" + guid.replace("'", "''") + "')";

				if (!whereField.equals("")) str_sql = str_sql + " and " + whereField;

				boolean isFound = false;
				cursor = rawQuery(str_sql);
				int c = cursor.getCountRow();
				cursor.moveToFirst();
				// The loop body runs at most once and only when exactly one row matched; with zero
				// or several rows isFound stays false.
				while (!cursor.isAfterLast() && (c == 1)) {
					String str_code = "";
					if (!codeField.equals("") && isShowCode) {
						str_code = cursor.getStr("Code");
					}
					if (!str_code.equals("")) {
						str_code = str_code + "-";
					}
					// Code "A12" and name "Salt" display as "A12-Salt"; with isShowCode false or
					// an empty code, just "Salt".
					str_code = str_code + cursor.getStr("Name");
					setCurrentGuid(cursor.getGuid("GUID"), find);
					if (!holdField.equals("")) {
						currentHold = cursor.getStr("Hold");
					}
					if (!additionField1.equals("")) {
						currentAddition1 = cursor.getStr("Addition1");
					}
					if (!additionField2.equals("")) {
						currentAddition2 = cursor.getStr("Addition2");
					}

					setTextCheck(str_code);
					isChangeText = false;
					isFound = true;
					break;

				}
				// An identifier with no single matching row leaves the field blank and red.
				if (!isFound) {
					setCurrentGuid("00000000-0000-0000-0000-000000000000", find);
					currentHold = "";
					currentAddition1 = "";
					currentAddition2 = "";
					setTextThread("");
					setTextColorThread(Color.RED);
				} else {
					setTextColorThread(Color.BLACK);
				}
			} finally {
				if (cursor != null) {
				cursor.close();
				}
			}
		}  catch(Exception e) {
			ArbDbGlobal.addError("0022",e);
			ArbDbGlobal.addMes(str_sql);
		}
		
	}

	/**
	 * Resolves the typed text to one row in three stages; each stage runs only if the earlier ones
	 * found nothing, and a stage counts only when it returns exactly one row.
	 */
	public void checkValue(boolean isSearch) {
		
		String text = getText().toString().trim();
		if (!isChangeText && currentGuid.equals("00000000-0000-0000-0000-000000000000") && text.equals("")) return;
		if (!isChangeText && !currentGuid.equals("00000000-0000-0000-0000-000000000000") && !text.equals(""))  return;
		
	 
		   findLast = text;
		   // Empty text, a missing connection or no table resets the GUID and extras with black
		   // text, without querying.
		   if ((con == null) || (tableName.equals("")) || (text.equals(""))) { 
				setCurrentGuid("00000000-0000-0000-0000-000000000000", "");
				currentHold = "";
				currentAddition1 = "";
				currentAddition2 = "";
			 setTextColorThread(Color.BLACK);
			 return;
			}
		try {
			String str_sql;
			String field = getField();
			String sqlText = text.replace("'", "''");
			
			boolean isFound = false;

			ArbDbCursor cursor =null;
			try {
			// The first stage needs codeField. It matches the code, each search field, the Latin
			// name, or the expression con.sumFieldString builds from codeField, '-' and nameField.
			if (!codeField.equals("")) {
			
				 str_sql = " SELECT "+field+" from " + tableName;
				 str_sql = str_sql + " where ((" + codeField + " = '" + sqlText + "')";

				if (!searchField1.equals("")) {
					str_sql = str_sql + " or (" + searchField1 + " = '" + sqlText + "')";
				}
				if (!searchField2.equals("")) {
					str_sql = str_sql + " or (" + searchField2 + " = '" + sqlText + "')";
				}
				if (!searchField3.equals("")) {
					str_sql = str_sql + " or (" + searchField3 + " = '" + sqlText + "')";
				}
				if (!searchField4.equals("")) {
					str_sql = str_sql + " or (" + searchField4 + " = '" + sqlText + "')";
				}
				if (!searchField5.equals("")) {
					str_sql = str_sql + " or (" + searchField5 + " = '" + sqlText + "')";
				}
				if (!latinNameField.equals("")) {
					str_sql = str_sql + " or (" + latinNameField + " = '" + sqlText + "')";
				}
				str_sql = str_sql + " or (" + con.sumFieldString(codeField,"'-'",nameField) + " = '" + sqlText + "')";
				str_sql = str_sql + ") ";
				if (!whereField.equals("")) str_sql = str_sql + " and " + whereField;

				cursor = rawQuery(str_sql);
				int c = cursor.getCountRow();
				cursor.moveToFirst();
				while (!cursor.isAfterLast() && (c == 1)) {
					String str_code = "";
					if (!codeField.equals("") && isShowCode) {
						str_code = cursor.getStr("Code");
					}
					if (!str_code.equals("")) {
						str_code = str_code + "-";
					}
					str_code = str_code + cursor.getStr("Name");
					setCurrentGuid(cursor.getGuid("GUID"), text);
					if (!holdField.equals("")) {
						currentHold = cursor.getStr("Hold");
					}
					if (!additionField1.equals("")) {
						currentAddition1 = cursor.getStr("Addition1");
					}
					if (!additionField2.equals("")) {
						currentAddition2 = cursor.getStr("Addition2");
					}

					setTextCheck(str_code);
					isFound = true;
					isChangeText = false;
					break;

				}

			}
			} finally {
			    if (cursor !=null) cursor.close();
			}
			// The second stage matches the name exactly.
			if (!isFound) {
			cursor = null;
			try {
			        str_sql = " SELECT "+field+" from " + tableName;
			        str_sql = str_sql + " where (" + nameField + " = '" + sqlText + "')";
			        if (!whereField.equals(""))  str_sql = str_sql + " and " + whereField;
				cursor = rawQuery(str_sql);

				int c = cursor.getCountRow();

				cursor.moveToFirst();
				while (!cursor.isAfterLast() && (c == 1)) {
					String str_code = "";

					if (!codeField.equals("") && isShowCode) {

				  str_code = cursor.getStr("Code");

					}
					if (!str_code.equals("")) {
						str_code = str_code + "-";
					}

					str_code = str_code + cursor.getStr("Name");

					setCurrentGuid(cursor.getGuid("GUID"), text);
					if (!holdField.equals("")) {
						currentHold = cursor.getStr("Hold");
					}
					if (!additionField1.equals("")) {
						currentAddition1 = cursor.getStr("Addition1");
					}
					if (!additionField2.equals("")) {
						currentAddition2 = cursor.getStr("Addition2");
					}
					setTextCheck(str_code);
					isFound = true;
					isChangeText = false;
					break;

				}
			} finally {
			    if (cursor !=null) cursor.close();
			}

			}

			// The third stage matches a name substring: "alt" resolves only when exactly one name
			// contains it.
			if (!isFound)

			{
				cursor = null;
				try {
					str_sql = " SELECT " + field + " from " + tableName;
					str_sql = str_sql + " where (" + nameField + " LIKE '%" + sqlText + "%')";
					if (!whereField.equals("")) str_sql = str_sql + " and " + whereField;
					cursor = rawQuery(str_sql);
					int c = cursor.getCountRow();
					cursor.moveToFirst();
					while (!cursor.isAfterLast() && (c == 1) ) {
						String str_code = "";
						if (!codeField.equals("") && isShowCode) {
							str_code = cursor.getStr("Code");
						}
						if (!str_code.equals("")) {
							str_code = str_code + "-";
						}
						str_code = str_code + cursor.getStr("Name");
						setCurrentGuid(cursor.getGuid("GUID"), text);
						if (!holdField.equals("")) {
							currentHold = cursor.getStr("Hold");
						}
						if (!additionField1.equals("")) {
							currentAddition1 = cursor.getStr("Addition1");
						}
						if (!additionField2.equals("")) {
							currentAddition2 = cursor.getStr("Addition2");
						}
						setTextCheck(str_code);
						isFound = true;
						isChangeText = false;
						break;

					}
				} finally {
					if (cursor !=null) cursor.close();
				}

			}

			// If no stage gave a single row, isSearch true opens the dialog prefilled with the
			// text. Otherwise the text is kept, the GUID reset and the text turned red; two names
			// containing "alt" land here.
			if (!isFound)

			{
				if (isSearch) {
					showSearchThread(text);
					setTextColorThread(Color.BLACK);
				} else {
					setCurrentGuid("00000000-0000-0000-0000-000000000000", text);
					currentHold = "";
					currentAddition1 = "";
					currentAddition2 = "";
					setTextThread(text);
					setTextColorThread(Color.RED);
				}
			} else {
				setTextColorThread(Color.BLACK);
			}
		} catch (Exception e) {
			ArbDbGlobal.addError("0194",e);
		}
	}

	/**
	 * In empty mode the card for guid is opened and true returned; otherwise the result of
	 * showSearch() is returned.
	 */
	public boolean clickButton(String guid,String value) {
		if (isEmpty) {
			openCard(guid,value);
			return true;
		}
		return showSearch(value);
	}

	private void openCard(String guid, String value) {
		openCard(guid, value, openCard());
	}
	/**
	 * An empty or all-zero GUID sends the text as the "Name" extra; any other sends "GUID".
	 */
	private void openCard(String guid, String value, Class<?> open) {
		if (open == null) {
			return;
		}
		try {
			Intent intent = new Intent(act, open);
			if (guid.equals("00000000-0000-0000-0000-000000000000") || guid.equals("")) 	intent.putExtra("Name", value);
			else 	intent.putExtra("GUID", guid);
			
			act.startActivity(intent);
		} catch (Exception err) {
			ArbDbGlobal.addError("0140",err);
		}
	}
	
	public void showSearchThread(final String value) {
		act.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				showSearch(value);
			}
		});
	}

	public boolean showSearch(String value) {

		try {
			// Returns false without a dialog when the field is not focusable or a search dialog is
			// already showing.
			if (!isFocusable()) return false;
			
			if ((dialogSearch != null) && (dialogSearch.isShowing())) return false;
			if (isAutoBox) {
		      	isShowBox = con.getCount(tableName,whereField) <= ArbDbSetting.numberMaxBox;
		     } 
			
			dialogSearch = new Dialog(act);
			dialogSearch.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialogSearch.setContentView(R.layout.arb_db_search_table);
			
			 ArbDbGlobal.setLayoutLang(dialogSearch, R.id.layout_main);
			 ArbDbGlobal.setColorLayout(null, dialogSearch, R.id.layout_main, true);
			 
			// Box mode hides both search layouts and clears the value, so the list is unfiltered
			// apart from whereField.
			if (isShowBox) {
				dialogSearch.findViewById(R.id.layoutArbSearch).setVisibility(View.GONE);
				dialogSearch.findViewById(R.id.layoutArbSearchBox).setVisibility(View.GONE);
				value = "";
			}

			if (!isShowCode) {
				View viewCode = dialogSearch.findViewById(R.id.textArbCode);
				viewCode.setVisibility(View.GONE);
			}
			if (!additionField1.equals("")) {
				View viewAddition1 = dialogSearch.findViewById(R.id.textArbAddition1);
				
				viewAddition1.setVisibility(View.VISIBLE);
			}
			if (!additionField2.equals("")) {
				View viewAddition2 = dialogSearch.findViewById(R.id.textArbAddition2);
				viewAddition2.setVisibility(View.VISIBLE);
			}
			editSearch = (ArbDBEditText) dialogSearch.findViewById(R.id.editArbSearch);
			editSearch.setOnEditorActionListener(new edit_search());
			editSearch.setText(value);

			// Every edit marks the text changed. Only SQLite2 and MSSQL connections refilter on
			// each change; others refilter when the search key fires edit_search.
			editSearch.addTextChangedListener(new TextWatcher() {
				public void afterTextChanged(Editable s) {
					isChangeText = true;
					if ((con.typeSQL == ArbSQLClass.TypeSQL.SQLite2)
							|| (con.typeSQL == ArbSQLClass.TypeSQL.MSSQL)) {
						searchEdit();
					}

				}

				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
					isChangeText = true;
				}

				public void onTextChanged(CharSequence s, int start,
						int before, int count) {

				}
			});
			dialogSearch.setCanceledOnTouchOutside(true);

			// The list is filled before the dialog shows; with zero matches a message is shown and
			// the dialog dropped, yet the method still returns true.
			int countMatch = setAdapter(value);
			
			dialogSearch.setOnDismissListener(new DialogInterface.OnDismissListener() {
				
				@Override
				public void onDismiss(DialogInterface dialog) {
					act.hideKeyboard();
				}
			});
			if (countMatch > 0) {
				dialogSearch.show();
			} else {
				ArbDbGlobal.showMes(R.string.meg_no_details);
				dialogSearch.dismiss();
				dialogSearch = null;
			}

		} catch (Exception e) {
			ArbDbGlobal.addError("0159",e);
		}
		return true;
	}

	/**
	 * Refilters from the search box text; returning true makes edit_search hide the keyboard.
	 */
	private boolean searchEdit() {
		setAdapter(editSearch.getText().toString());
		return true;
	}

	/**
	 * Blank input yields only whereField, or nothing. Otherwise it ORs a name substring match, an
	 * upper-case substring match, exact matches on search fields, Latin name, code and code-name,
	 * then wraps them in parentheses so the AND with whereField applies to all. Input "o'k"
	 * becomes "o''k".
	 */
	public String getWhereAdapter(String value) {
		try {
			String str_sql;
			if (value.trim().equals("")) {
				if (!whereField.equals("")) return " where " + whereField;
				else    return "";
			}
			value = value.replace("'", "''");

			str_sql = " (" + nameField + " LIKE '%" + value + "%') ";
			str_sql = str_sql + " or (UPPER(" + nameField + ") LIKE '%"	+ value.toUpperCase() + "%') ";

			if (!searchField1.equals("")) {
				str_sql = str_sql + " or (" + searchField1 + " = '" + value	+ "')";
			}

			if (!searchField2.equals("")) {
				str_sql = str_sql + " or (" + searchField2 + " = '" + value	+ "')";
			}

			if (!searchField3.equals("")) {
				str_sql = str_sql + " or (" + searchField3 + " = '" + value	+ "')";
			}
			if (!searchField4.equals("")) {
				str_sql = str_sql + " or (" + searchField4 + " = '" + value	+ "')";
			}

			if (!searchField5.equals("")) {
				str_sql = str_sql + " or (" + searchField5 + " = '" + value + "')";
			}

			if (!latinNameField.equals("")) {
				str_sql = str_sql + " or (" + latinNameField + " = '" + value + "')";
			}

			if (!codeField.equals("")) {
			
					str_sql = str_sql + " or (" + codeField + " = '" + value + "') ";
					str_sql = str_sql + " or (" + con.sumFieldString(codeField,"'-'",nameField) + " = '" + value + "') ";
			 
				
			}
			str_sql = " where ( " + str_sql + " ) ";

			if (!whereField.equals("")) {
				str_sql = str_sql + " and " + whereField;
			}
			return str_sql;
		} catch (Exception e) {
			ArbDbGlobal.addError("0142",e);
			return "";
		}
	}

	/**
	 * Requires dialogSearch to exist. It stores the value in findLast, fills the list and returns
	 * the adapter's row count; on any error it shows a toast and returns 0.
	 */
	public int setAdapter(String value) {
		ArbDbAdapter adapter = null;
		try {

			findLast = value;

			String str_sql = " SELECT " + getField() + " from " + tableName;

			str_sql = str_sql + getWhereAdapter(value);

			if (orderField.equals("")) str_sql = str_sql + " order by "	+ nameField;
			else str_sql = str_sql + " order by " + orderField + ", " + nameField;

			if (isShowBox) {
				adapter = getBoxAdapter(dialogSearch, con, str_sql);

			} else {
				adapter = getEditAdapte(dialogSearch, con, str_sql);

			}

			ListView list = (ListView) dialogSearch.findViewById(R.id.listArbSearch);

			list.setAdapter(adapter);
			list.setClickable(true);
			list.setCacheColorHint(0);
			// A picked row displays "code-name", the code alone when the name is empty (code "7"
			// gives "7"), or the name. Its GUID is set with empty find text, and then the dialog
			// closes.
			adapter.setOnSetRow(new ArbDbAdapter.OnSetRow() {
				
				@Override
				public void onSetRow(ArbDbClass.ArRow row) {
					String str_code = "";
					if (!row.code.equals("") && !row.name.equals("") && isShowCode) str_code = row.code + "-" + row.name;
					else if (!row.code.equals("") && isShowCode) str_code = row.code;
					else str_code = row.name;
					isChangeText = false;
					setCurrentGuid(row.guid, "");
					isChangeText = false;
					setTextCheck(str_code);
					dialogSearch.dismiss();
				}
			});
			return adapter.rowCount;
		} catch (Exception e) {	Toast.makeText(act, " Error " + tableName + codeField + " " + e.getMessage(), Toast.LENGTH_LONG).show();
			   return 0;
		}

	}

	public ArbDbBoxAdapter getBoxAdapter(Dialog dialog, ArbDbSQL con,
			String str_sql) {
		ArbDbBoxAdapter adapter;

		adapter = new ArbDbBoxAdapter(null, dialog, con, str_sql, isShowCode, "", nameField,-1);
		return adapter;
	}

	public ArbDbEditAdapter getEditAdapte(Dialog dialog, ArbDbSQL con,
			String str_sql) {
		return new ArbDbEditAdapter(dialog, con, str_sql, isShowCode,isRight1);
	}

	public void setOnSetGuid(OnSetGuid onSetGuid) {
		mOnSetGuid = onSetGuid;
	}
	
	/**
	 * The listener fires only when the GUID actually changes, so setting the same GUID again
	 * notifies nobody; the callback is posted to the UI thread.
	 */
	public void setCurrentGuid(final String guid, final String find) {
		try {
			if (!currentGuid.equals(guid)) {
				currentGuid = guid;
				if (mOnSetGuid != null) {
					act.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							mOnSetGuid.onSetGuid(guid, find);
							
						}
					});
					
				}
			}
			
		} catch (Exception e) {
			ArbDbGlobal.addError("0195",e);
		}
	}

	/**
	 * Fills in the search icon and word only when none is set, so a value chosen by changeEmpty2()
	 * is kept.
	 */
	@Override
	public void reloadImage() {
		if (bmpButton == null) bmpButton = getResources().getDrawable(R.drawable.arb_db_search);
		if (wordButton.equals("")) wordButton = getResources().getString(R.string.search);
	}

	/**
	 * Ignored before execute(); passes the current GUID and trimmed text, then resets the text
	 * color to black.
	 */
	@Override
	public void clickButton() {
		try {
			if (!isExecute) return;
			clickButton(currentGuid,getText().toString().trim());
			setTextColorThread(Color.BLACK);
		} catch (Exception e) {
			ArbDbGlobal.addError("0143",e);
		}

	}

	/**
	 * A newline in the text triggers a resolve with isSearch true. checkValue() trims on its own
	 * because the trimmed setText is only posted and may not have been applied yet.
	 */
	@Override
	public void clickAfterText() {
		try {
		   isChangeText = true;
		   if ((getText().toString().indexOf("\n") >= 0) && enableCheck) {
				enableCheck = false;
				try {
					setTextThread(getText().toString().trim());
	
					checkValue(true);
				} finally {
					enableCheck = true;
				}
  
		   }
		} catch (Exception e) {
			ArbDbGlobal.addError("0143",e);
		}
	}
	
	/**
	 * Handles only the keyboard's search action; other actions return false so default handling
	 * proceeds.
	 */
	private class edit_search implements TextView.OnEditorActionListener {

		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

			if (actionId == EditorInfo.IME_ACTION_SEARCH) {
				if (searchEdit()) act.hideKeyboard();
				return true;
			}
			return false;

		}

	}
	
	/**
	 * Opens the card for the current GUID, passing the untrimmed displayed text.
	 */
	private class card_click implements OnClickListener {
		
		@Override
		public void onClick(View v) {
			try {
				openCard(currentGuid,getText().toString());
				
			} catch(Exception e) {
				ArbDbGlobal.addError("0117",e);
			}
			
		}
		
	}

	/**
	 * Returns null here, so every openCard path returns without starting an activity unless an
	 * override returns an activity class.
	 */
	public Class<?> openCard() {
		return null;
	}
}
