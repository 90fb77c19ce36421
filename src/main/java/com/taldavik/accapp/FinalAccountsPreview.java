/*
 * Builds a final-accounts report from the ledger rows the base preview loads. It reads the account
 * tree from Accounts and rolls each row's debit and credit up to the account and its ancestors. It
 * then nets every final account from the accounts linked to it by FinalGUID and lays those
 * accounts out in debit and credit column sets by depth. reloadExtras must run first, because the
 * dates, price field, level and flags it reads drive getEndPeriodInventory and the layout. rawRows
 * and rawStates share one slot per account, in the depth-first order that getTreeAcccount gives
 * accTree.
 */
package com.taldavik.accapp;

import android.graphics.Color;

import com.dalvevex.arbdatabase.ArbDbFormat;
import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbstandard.ArbConvert;

public class FinalAccountsPreview extends ReportPreview {
	/**
	 * When true, getEndPeriodInventory prices each material with Materials.getCost using indexCost
	 * instead of the fieldPrice expression.
	 */
	private boolean isCost = false;
	/**
	 * level limits depth under each final account: rows deeper than level + 1 are skipped unless
	 * level is 5 or more.
	 */
	private int indexCost = 0, level = 1;
	/**
	 * SQL expression placed both in the select list and the group by of the inventory query.
	 */
	private String fieldPrice = "";
	/**
	 * levelParent is the depth, 1 for accounts directly under the root passed from
	 * endReloadAdapter; isParent is set once any child is found.
	 */
	private class AccTree {
		String guid = "00000000-0000-0000-0000-000000000000", finalGUID = "00000000-0000-0000-0000-000000000000", parentGUID = "00000000-0000-0000-0000-000000000000";
		String code = "", name = "", latin = "";
		boolean isParent = false, isFinal = false;
		int levelParent = 0;
	}
	/**
	 * Copy of an account's tree flags, kept index-aligned with its row so later passes can test
	 * roles without searching accTree.
	 */
	private class StateRow {
		boolean isParent = false, isFinal = false;
		String finalGUID = "00000000-0000-0000-0000-000000000000", guid = "00000000-0000-0000-0000-000000000000";
		int levelParent = 0;
		String parentGUID = "00000000-0000-0000-0000-000000000000";
	}
	/**
	 * Column indexes into the column-major row arrays: totals at 0 and 7, credit depths 2 to 6 at
	 * 1 to 5, debit depths at 8 to 12, and labels at 6 and 13.
	 */
	private final int totalCreditID = 0, credit1ID = 1, 		credit2ID = 2, 		credit3ID = 3, 		credit4ID = 4, credit5ID = 5, guidID = 6,
			totalDebitID = 7, 	debit1ID = 8, 		debit2ID = 9, 		debit3ID = 10, 		debit4ID = 11, 		debit5ID = 12, 		accID = 13;
	private String startDate = "", endDate = "", accLastTimeGoods = "", accEndPeriodInventory = "";
	/**
	 * When true, accounts with a zero net balance are still listed.
	 */
	private boolean isEmptyAccounts = true;
	/**
	 * Filled depth-first, so each account follows its ancestors and precedes its own subtree;
	 * indexAccTree is the last filled slot and is advanced inside the recursion.
	 */
	private AccTree[] accTree;
	private int indexAccTree = -1;
	private String[][] rawRows, resultRows;
	private StateRow[] rawStates, resultStates;
	@Override
	public void reloadExtras() {
		super.reloadExtras();
		try {
			startDate = getIntent().getExtras().getString("StartDate");
			endDate = getIntent().getExtras().getString("EndDate");
			accLastTimeGoods = getIntent().getExtras().getString("accLastTimeGoods");
			accEndPeriodInventory = getIntent().getExtras().getString("accEndPeriodInventory");
			isEmptyAccounts = getIntent().getExtras().getBoolean("isEmptyAccounts");
			level = getIntent().getExtras().getInt("level");
			isCost = getIntent().getExtras().getBoolean("isCost");
			indexCost = getIntent().getExtras().getInt("indexCost");
			fieldPrice = getIntent().getExtras().getString("fieldPrice");
		} catch (Exception e) {
			Global.addError("493", e);
		}
	}
	@Override
	public void endReloadAdapter(PreviewAdapter previewAdp) {
		super.endReloadAdapter(previewAdp);
		try {
			// Computed first; a nonzero value is later booked against the opening and closing
			// stock accounts.
			double endPeriodInventory = getEndPeriodInventory();
			int defCol = Global.getRowDefaultColor();
			// Rows are stored as Row[column][row], with a fixed capacity of 10000 accounts; the
			// adapter must have more than 13 columns for accID to exist.
			rawRows = new String[previewAdp.Row.length][10000];
			rawStates = new StateRow[10000];
			resultStates = new StateRow[10000];
			// Every slot, including unused ones past the last account, starts as an empty string
			// and a fresh StateRow, so later equals calls and flag tests never meet null.
			for (int i = 0; i < rawRows[credit1ID].length; i++) {
				for (int j = 0; j < rawRows.length; j++) {
					rawRows[j][i] = "";
					rawStates[i] = new StateRow();
					resultStates[i] = new StateRow();
				}
			}
			getTreeAcccount("00000000-0000-0000-0000-000000000000", 0);
			int index = -1;
			// Copies the tree in order; afterwards index is the last account's slot, or -1 when
			// there are no accounts.
			for (int i = 0; i < accTree.length; i++) {
				if (accTree[i] == null) continue;
				index++;
				if (Setting.isUseLatinName && !accTree[i].latin.equals(""))
					rawRows[accID][index] = accTree[i].code + "-" + accTree[i].latin;
				else
					rawRows[accID][index] = accTree[i].code + "-" + accTree[i].name;
				rawRows[guidID][index] = accTree[i].guid;
				rawStates[index].isParent = accTree[i].isParent;
				rawStates[index].isFinal = accTree[i].isFinal;
				rawStates[index].finalGUID = accTree[i].finalGUID;
				rawStates[index].guid = accTree[i].guid;
				rawStates[index].levelParent = accTree[i].levelParent;
				rawStates[index].parentGUID = accTree[i].parentGUID;
			}
			// Each base query row posts its debit and credit to its account and that account's
			// ancestors; Row[0].length is the row count.
			for (int i = 0; i < previewAdp.Row[0].length; i++) {
				addParentAmont(previewAdp.Row[guidID][i], index, ArbConvert.StrToDouble(previewAdp.Row[debit1ID][i]), ArbConvert.StrToDouble(previewAdp.Row[credit1ID][i]));
			}
			// The closing stock value is posted as a debit to accEndPeriodInventory and as a
			// credit to accLastTimeGoods; if both name one account, only the first branch runs.
			if (endPeriodInventory != 0) {
				for (int i = 0; i <= index; i++) {
					if (rawRows[guidID][i].equals(accEndPeriodInventory))
						addParentAmont(rawRows[guidID][i], index, endPeriodInventory, 0);//موجودی پایان دوره
					else if (rawRows[guidID][i].equals(accLastTimeGoods))
						addParentAmont(rawRows[guidID][i], index, 0, endPeriodInventory);//موجودی اول دوره
				}
			}
			// Sums both amount columns of every non-parent account linked to this final account
			// and stores the difference on the larger side, leaving the other column as it was;
			// sums 300 and 120 give debit1 180, and equal sums write 0.0 to credit1.
			for (int i = 0; i < rawRows[credit1ID].length; i++) {
				if (rawStates[i].isFinal) {
					String guid = rawStates[i].guid;
					double sumDebit = 0, sumCredit = 0;
					for (int j = 0; j < rawRows[credit1ID].length; j++) {
						if (rawStates[j].isParent) continue;
						if (rawStates[j].finalGUID.equals(guid)) {
							sumDebit += ArbConvert.StrToDouble(rawRows[debit1ID][j]);
							sumCredit += ArbConvert.StrToDouble(rawRows[credit1ID][j]);
						}
					}
					if (sumDebit > sumCredit)
						rawRows[debit1ID][i] = Double.toString(sumDebit - sumCredit);
					else
						rawRows[credit1ID][i] = Double.toString(sumCredit - sumDebit);
				}
			}
			// Runs backwards so a final account nested under another, which comes later in tree
			// order, is netted before its parent adds it; own debit 180 plus a child's credit 50
			// leaves debit1 130 and credit1 empty.
			for (int i = rawRows[credit1ID].length - 1; i >= 0; i--) {
				if (rawStates[i].isFinal) {
					String guid = rawStates[i].guid;
					double sumDebit = ArbConvert.StrToDouble(rawRows[debit1ID][i]), sumCredit = ArbConvert.StrToDouble(rawRows[credit1ID][i]);
					for (int j = 0; j < rawRows[credit1ID].length; j++) {
						if (!rawStates[j].isFinal) continue;
						if (rawStates[j].parentGUID.equals(guid)) {
							sumDebit += ArbConvert.StrToDouble(rawRows[debit1ID][j]);
							sumCredit += ArbConvert.StrToDouble(rawRows[credit1ID][j]);
						}
					}
					if (sumDebit > sumCredit) {
						rawRows[debit1ID][i] = Double.toString(sumDebit - sumCredit);
						rawRows[credit1ID][i] = "";
					} else {
						rawRows[credit1ID][i] = Double.toString(sumCredit - sumDebit);
						rawRows[debit1ID][i] = "";
					}
				}
			}
			// Sized to the number of accounts; every cell starts empty so untouched columns stay
			// blank.
			resultRows = new String[rawRows.length][index + 1];
			for (int i = 0; i < resultRows.length; i++) {
				for (int j = 0; j < resultRows[credit1ID].length; j++) {
					resultRows[i][j] = "";
				}
			}
			// Only depth-1 amounts are collected here, for the footers.
			double sumDebit = 0, sumCredit = 0;
			index = -1;
			for (int i = 0; i < rawRows[credit1ID].length; i++) {
				// A heading row comes first: label and amount on the debit side when debit1 is
				// positive, on the credit side when credit1 is positive, otherwise the label
				// alone.
				if (rawStates[i].isFinal) {
					if (ArbConvert.StrToDouble(rawRows[debit1ID][i]) > 0) {
						index++;
						resultRows[accID][index] = rawRows[accID][i];
						resultRows[totalDebitID][index] = rawRows[debit1ID][i];
						resultStates[index] = rawStates[i];
					} else if (ArbConvert.StrToDouble(rawRows[credit1ID][i]) > 0) {
						index++;
						// credit-side account names are shown in the guid column
						resultRows[guidID][index] = rawRows[accID][i];
						resultRows[totalCreditID][index] = rawRows[credit1ID][i];
						resultStates[index] = rawStates[i];
					} else {
						index++;
						resultRows[accID][index] = rawRows[accID][i];
						resultStates[index] = rawStates[i];
					}
					String f_guid = rawStates[i].guid;
					boolean isAccFinalDebit = false;
					for (int j = 0; j < resultRows[credit1ID].length; j++) {
						if (!rawStates[j].finalGUID.equals(f_guid)) continue;
						double debit = ArbConvert.StrToDouble(rawRows[debit1ID][j]);
						double credit = ArbConvert.StrToDouble(rawRows[credit1ID][j]);
						// A depth-1 parent fixes the side for itself and the rows after it until
						// the next depth-1 parent; earlier rows go to the credit side because the
						// flag starts false.
						if (rawStates[j].isParent && rawStates[j].levelParent == 1)
							isAccFinalDebit = debit > credit;
						// Example: level 2 keeps depths 1 to 3 and skips depth 4 and deeper.
						if (level < 5 && rawStates[j].levelParent > level + 1) continue;
						if (rawStates[j].isFinal||isEmptyAccounts||debit-credit!=0) {
							if (isAccFinalDebit) {
								index++;
								resultRows[accID][index] = rawRows[accID][j];
								// The column follows depth: depth 1 uses the total column and
								// feeds the footer, depths 2 to 5 use debit1 to debit4, deeper
								// rows share debit5; a net-credit row on this side shows a
								// negative amount.
								if (rawStates[j].levelParent == 1) {
									resultRows[totalDebitID][index] = Double.toString(debit - credit);
									sumDebit+=debit-credit;
								} else if (rawStates[j].levelParent == 2)
									resultRows[debit1ID][index] = Double.toString(debit - credit);
								else if (rawStates[j].levelParent == 3)
									resultRows[debit2ID][index] = Double.toString(debit - credit);
								else if (rawStates[j].levelParent == 4)
									resultRows[debit3ID][index] = Double.toString(debit - credit);
								else if (rawStates[j].levelParent == 5)
									resultRows[debit4ID][index] = Double.toString(debit - credit);
								else
									resultRows[debit5ID][index] = Double.toString(debit - credit);
								resultStates[index]=rawStates[j];
							} else {
								index++;
								// Mirror of the debit branch, with the label in the guidID column
								// and credit minus debit in the credit columns.
								resultRows[guidID][index] = rawRows[accID][j];
								if (rawStates[j].levelParent == 1) {
									resultRows[totalCreditID][index] = Double.toString(credit - debit);
									sumCredit+=credit - debit;
								} else if (rawStates[j].levelParent == 2)
									resultRows[credit1ID][index] = Double.toString(credit - debit);
								else if (rawStates[j].levelParent == 3)
									resultRows[credit2ID][index] = Double.toString(credit - debit);
								else if (rawStates[j].levelParent == 4)
									resultRows[credit3ID][index] = Double.toString(credit - debit);
								else if (rawStates[j].levelParent == 5)
									resultRows[credit4ID][index] = Double.toString(credit - debit);
								else
									resultRows[credit5ID][index] = Double.toString(credit - debit);
								resultStates[index]=rawStates[j];
							}
						}
					}
				}
			}
			// The adapter's rows are replaced by the first index + 1 result rows.
			previewAdp.Row = new String[rawRows.length][index + 1];
			for (int j = 0; j < previewAdp.Row[credit1ID].length; j++) {
				for (int i = 0; i < previewAdp.Row.length; i++) {
					previewAdp.Row[i][j] = resultRows[i][j];
				}
			}
			for (int j = 0; j < previewAdp.Row[credit1ID].length; j++) {
				// Only the twelve amount columns are formatted, since accID and guidID hold
				// labels.
				previewAdp.Row[totalDebitID][j] = ArbDbFormat.price(previewAdp.Row[totalDebitID][j]);
				previewAdp.Row[totalCreditID][j] = ArbDbFormat.price(previewAdp.Row[totalCreditID][j]);
				previewAdp.Row[debit1ID][j] = ArbDbFormat.price(previewAdp.Row[debit1ID][j]);
				previewAdp.Row[credit1ID][j] = ArbDbFormat.price(previewAdp.Row[credit1ID][j]);
				previewAdp.Row[debit2ID][j] = ArbDbFormat.price(previewAdp.Row[debit2ID][j]);
				previewAdp.Row[credit2ID][j] = ArbDbFormat.price(previewAdp.Row[credit2ID][j]);
				previewAdp.Row[debit3ID][j] = ArbDbFormat.price(previewAdp.Row[debit3ID][j]);
				previewAdp.Row[credit3ID][j] = ArbDbFormat.price(previewAdp.Row[credit3ID][j]);
				previewAdp.Row[debit4ID][j] = ArbDbFormat.price(previewAdp.Row[debit4ID][j]);
				previewAdp.Row[credit4ID][j] = ArbDbFormat.price(previewAdp.Row[credit4ID][j]);
				previewAdp.Row[debit5ID][j] = ArbDbFormat.price(previewAdp.Row[debit5ID][j]);
				previewAdp.Row[credit5ID][j] = ArbDbFormat.price(previewAdp.Row[credit5ID][j]);
			}
			// The color arrays and rowCount must match the new row count.
			previewAdp.color = new int[previewAdp.Row[credit1ID].length];
			previewAdp.background = new int[previewAdp.Row[credit1ID].length];
			previewAdp.rowCount = previewAdp.Row[credit1ID].length;
			for (int i = 0; i < previewAdp.Row[credit1ID].length; i++) {
				previewAdp.color[i] = Color.WHITE;
				// Final accounts use the default row background; leaf and parent rows get
				// background -2 and separate text colors.
				if (resultStates[i].isFinal) {
					previewAdp.background[i] = defCol;
					previewAdp.color[i] = 0xFF008001;
				} else if (!resultStates[i].isParent) {
					previewAdp.background[i] = -2;
					previewAdp.color[i] = 0xFF4635D8;
				} else {
					previewAdp.background[i] = -2;
					previewAdp.color[i] = Color.BLACK;
				}
			}
			setFooter(0, Global.lang.getLang(R.string.total_debit) + ": " + ArbDbFormat.price(sumDebit));
			setFooter(1, Global.lang.getLang(R.string.total_credit) + ": " + ArbDbFormat.price(sumCredit));
		} catch (Exception e) {
			Global.addError("363", e);
		}
	}
	/**
	 * Posts one amount to the row whose GUID is pGuid among slots 0 to indexParent, then to each
	 * ancestor. A net debit is added to credit1 and a net credit to debit1, and ancestors get the
	 * gross amounts crossed the same way. Scanning backwards, the first parent one level up is the
	 * direct parent. Example: a depth-3 row with debit 100 and credit 40 gets credit1 +60, while
	 * its depth-2 and depth-1 ancestors each get debit1 +40 and credit1 +100.
	 */
	private void addParentAmont(String pGuid, int indexParent, double parentDebit, double parentCredit) {
		for (int i = 0; i <= indexParent; i++) {
			if (rawRows[guidID][i].equals(pGuid)) {
				if (parentDebit > parentCredit)
					rawRows[credit1ID][i] = Double.toString(parentDebit - parentCredit + ArbConvert.StrToDouble(rawRows[credit1ID][i]));
				else
					rawRows[debit1ID][i] = Double.toString(parentCredit - parentDebit + ArbConvert.StrToDouble(rawRows[debit1ID][i]));
				boolean isFinished = false;
				int length = i - 1;
				// For a depth-1 account targetLevel is 0, which no row matches, so no ancestor
				// changes.
				int targetLevel = rawStates[i].levelParent - 1;
				// walk upwards through the parent accounts, one per level, until level 1 is reached
				for (int j = length; j >= 0 && !isFinished; j--) {
					if (rawStates[j].isParent && rawStates[j].levelParent == targetLevel) {
						rawRows[debit1ID][j] = Double.toString(parentCredit + ArbConvert.StrToDouble(rawRows[debit1ID][j]));
						rawRows[credit1ID][j] = Double.toString(parentDebit + ArbConvert.StrToDouble(rawRows[credit1ID][j]));
						targetLevel--;
						if (targetLevel == 0) isFinished = true;
					}
				}
			}
		}
	}
	/**
	 * Reads the children of pGuid ordered by Code and recurses into each before the next, giving a
	 * depth-first, code-sorted list. It returns true when pGuid has at least one child, which is
	 * how parents get marked, and Type 2 marks a final account. Going past 10000 slots or any
	 * query error is logged with 554 and makes that call return false.
	 */
	private boolean getTreeAcccount(String pGuid, int levelParent) {
		if (accTree == null) accTree = new AccTree[10000];
		String sql = " select GUID, Name, Code, LatinName, Type, FinalGUID from Accounts " +
				" where ParentGUID = '" + pGuid + "' " +
						" order by Code " ;
		ArbDbCursor cursor = null;
		boolean result = false;
		try {
			cursor = Global.con().rawQuery(sql);
			boolean found = false;
			try {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					indexAccTree++;
					accTree[indexAccTree] = new AccTree();
					accTree[indexAccTree].guid = cursor.getGuid(cursor.getColumnIndex("GUID"));
					accTree[indexAccTree].code = cursor.getStr(cursor.getColumnIndex("Code"));
					accTree[indexAccTree].name = cursor.getStr(cursor.getColumnIndex("Name"));
					accTree[indexAccTree].latin = cursor.getStr(cursor.getColumnIndex("LatinName"));
					accTree[indexAccTree].isFinal = cursor.getInt(cursor.getColumnIndex("Type")) == 2;
					accTree[indexAccTree].finalGUID = cursor.getGuid(cursor.getColumnIndex("FinalGUID"));
					accTree[indexAccTree].parentGUID = pGuid;
					accTree[indexAccTree].levelParent = levelParent + 1;
					// the recursive call advances indexAccTree, so keep the current position
					int current = indexAccTree;
					// The recursion opens its own cursor while this one is open, and each is
					// closed in its own finally.
					if (getTreeAcccount(accTree[current].guid, accTree[current].levelParent)) accTree[current].isParent = true;
					cursor.moveToNext();
					found = true;
				}
			} finally {
				if (cursor != null) cursor.close();
			}
			result = found;
		} catch (Exception e) {
			Global.addError("554", e);
		}
		return result;
	}
	/**
	 * Values stock at period end. For bills dated from startDate to endDate inclusive, it sums
	 * each material's quantity, counting input patterns as positive and others as negative, and
	 * multiplies by price: 10 in and 4 out at price 5 add 30. Grouping also by the price
	 * expression gives one row per distinct price. Any error returns 0, which skips the inventory
	 * postings.
	 */
	private double getEndPeriodInventory() {
		double result = 0;
		ArbDbCursor cursorBills = null;
		try {
			String sql = " select Materials.GUID as MatGUID " +
					" ,sum( " +
					" \t  BillItems.Qty * " +
					" \t  case BillsPatterns.IsInput " +
					" \t    When 1 then 1 " +
					" \t    else -1 " +
					" \t  end " +
					"  ) as Qty " +
					" ," + fieldPrice + " as Price " +
					" from Bills " +
					"  inner join BillItems ON Bills.GUID = BillItems.ParentGUID " +
					"  inner join BillsPatterns ON Bills.BillsPatternsGUID = BillsPatterns.GUID " +
					" inner join Materials ON Materials.GUID = BillItems.MaterialGUID " +
					" where Bills.Date >= '" + startDate + "' and Bills.Date <= '" + endDate + "' " +
					" group by Materials.GUID, " + fieldPrice;
			cursorBills = Global.con().rawQuery(sql);
			cursorBills.moveToFirst();
			while (!cursorBills.isAfterLast()) {
				String GUID = cursorBills.getGuid("MatGUID");
				double qty = cursorBills.getDouble("Qty");
				double price = cursorBills.getDouble("Price");
				// With isCost the queried price is replaced by the material's cost up to endDate.
				if (isCost) price = Materials.getCost(GUID, indexCost, true, endDate);
				result += qty * price;
				cursorBills.moveToNext();
			}
		} catch (Exception e) {
			Global.addError("511", e);
			return 0;
		} finally {
			if (cursorBills != null) cursorBills.close();
		}
		return result;
	}
}
