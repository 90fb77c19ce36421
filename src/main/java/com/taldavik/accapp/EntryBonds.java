/*
 * Screen for entry bond records, built on BondsGeneral with the EntryBonds table. When the intent
 * extra "type" is 1, it opens only the record numbered 0, with navigation hidden. Otherwise it
 * browses every other record. Each time a record loads, getRecord searches bills, bonds and POS
 * bonds for the document that produced it and stores that source's GUIDs in fields. setTypeOrigin
 * locks saving and shows an origin button, and clickOrigin later reads those fields to open the
 * matching screen.
 */
package com.taldavik.accapp;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.taldavik.acclib.PosBillsAdapter;
import com.dalvevex.arbdatabase.ArbDbAdapter;
import com.dalvevex.arbdatabase.ArbDbClass;
import com.dalvevex.arbdatabase.ArbDbSearchTable;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;
import com.dalvevex.arbsqlserver.ArbDbCursor;

public class EntryBonds extends BondsGeneral {
	/**
	 * Pattern Type of a source bond: clickOrigin opens BondsSmart for 0 or 3, Bonds for 1, and
	 * nothing for any other value.
	 */
	private int voucherType;
	/**
	 * The all-zero GUID means "no source of this kind". Each getRecord branch sets one of
	 * billGUID, bondGUID and this.posGUID and zeroes the other two, so at most one is non-zero.
	 */
	private String billGUID = "00000000-0000-0000-0000-000000000000";
	private String bondGUID = "00000000-0000-0000-0000-000000000000";
	private String posGUID = "00000000-0000-0000-0000-000000000000";
	/**
	 * Pattern of the source bill or bond, checked with User.isView before that source is opened.
	 */
	private String patternsGUID = "00000000-0000-0000-0000-000000000000";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			if (getOrientation() == ArbDbStyleActivity.OrientationScreen.LANDSCAPE)
				setContentView(R.layout.bonds_landscape);
			else
				setContentView(R.layout.bonds_portrait);
			Bundle bundle = getIntent().getExtras();
			// The value 1 selects the opening-entry mode. Any other value, or a missing key (read
			// as 0), gives normal browsing.
			typeEntryBonds = bundle.getInt("type");
			if (typeEntryBonds == 1) {
				isNewSave = false;
				titleText = Global.getLang(R.string.open_entry_bond);
				findViewById(R.id.layoutLast).setVisibility(View.INVISIBLE);
				findViewById(R.id.layoutNext).setVisibility(View.GONE);
				findViewById(R.id.layoutNumber).setVisibility(View.INVISIBLE);
				findViewById(R.id.layoutPrior).setVisibility(View.INVISIBLE);
				findViewById(R.id.layoutFirst).setVisibility(View.INVISIBLE);
				findViewById(R.id.layoutNew).setVisibility(View.INVISIBLE);
				findViewById(R.id.layoutAdd).setVisibility(View.INVISIBLE);
				findViewById(R.id.layoutModified).setVisibility(View.INVISIBLE);
				findViewById(R.id.layoutGrid).setVisibility(View.GONE);
				findViewById(R.id.layoutSave).setVisibility(View.VISIBLE);
			} else {
				titleText = Global.getLang(R.string.entry_bonds);
			}
			// startSetting assigns tableName, which the lookup of record number 0 below reads, so
			// it must run before that lookup.
			startSetting();
			gravityTextView(R.id.layoutCards1);
			startChangeCard();
			if (typeEntryBonds == 1) {
				// The opening entry is the record whose Number is 0. Normal mode excludes it
				// through whereField instead.
				String guid = Global.con().getValueGuid(tableName, "GUID", "Number = " + 0);
				getRecord(guid);
				stateButton();
				editNotes.setText(Global.getLang(R.string.open_entry_bond));
				// Runs again so the card state reflects the record loaded just above.
				startChangeCard();
			} else {
				whereField = "Number <> 0";
			}
			gravityLayoutView(R.id.layoutTitleMain);
			gravityLayoutView(R.id.layoutTitleItems);
		} catch (Exception ex) {
			Global.addError("224", ex);
		}
	}

	@Override
	public void startSetting() {
		// Assigned before calling super, so the base setup already sees this table and the
		// entry-bond flag.
		tableName = "EntryBonds";
		isEntryBonds = true;
		super.startSetting();
	}

	@Override
	public void clearRow() {
		super.clearRow();
		// A cleared row has no source document, so saving is re-enabled and the origin layout
		// hidden.
		setTypeOrigin(false);
	}

	/**
	 * With true, save is disabled and the hold flags are cleared; with false, the reverse. It
	 * posts to the UI thread, so getRecord can call it from any thread.
	 */
	public void setTypeOrigin(final boolean isOrigin) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					if (isOrigin) {
						findViewById(R.id.butSave).setEnabled(false);
						findViewById(R.id.layoutOrigin).setVisibility(View.VISIBLE);
						isModifiedHold = false;
						isDeleteHold = false;
					} else {
						findViewById(R.id.butSave).setEnabled(true);
						findViewById(R.id.layoutOrigin).setVisibility(View.GONE);
						isModifiedHold = true;
						isDeleteHold = true;
					}
					stateButton();
				} catch (Exception ex) {
					Global.addError("569", ex);
				}
			}
		});
	}

	// Looks up the document this entry was generated from: a bill, a bond or POS bills
	@Override
	public void getRecord(String posGUID) {
		// The parameter is the entry's own GUID despite its name. Three lookups follow in order:
		// Bills by EntryGUID, Bonds by EntryGUID, then PosBonds by ExportGUID. The first match
		// wins.
		super.getRecord(posGUID);
		if (posGUID.equals("00000000-0000-0000-0000-000000000000"))
			setTypeOrigin(false);
		else {
			ArbDbCursor dr = null;
			try {
				String sql = "select Bills.GUID, Bills.Number, BillsPatternsGUID, BillsPatterns." + Global.getFieldName() + " as Name from Bills "
						+ " inner join BillsPatterns on BillsPatterns.Guid = BillsPatternsGUID "
						+ " where EntryGUID = '" + posGUID + "' ";
				dr = Global.con().rawQuery(sql);
				dr.moveToFirst();
				// Only the first matching bill is used, even if several share this EntryGUID.
				if (!dr.isAfterLast()) {
					setTypeOrigin(true);
					billGUID = dr.getGuid("GUID");
					bondGUID = "00000000-0000-0000-0000-000000000000";
					this.posGUID = "00000000-0000-0000-0000-000000000000";
					patternsGUID = dr.getGuid("BillsPatternsGUID");
					final String origin = dr.getStr("Name") + ": " + dr.getStr("Number");
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							try {
								((Button) findViewById(R.id.butOrigin)).setText(origin);
							} catch (Exception ex) {
								Global.addError("569", ex);
							}
						}
					});
					// Returning here skips the bond and POS lookups, while the finally block still
					// closes the cursor.
					return;
				}
			} catch (Exception ex) {
				Global.addError("569", ex);
				// On a query error the method stops without trying later sources, leaving the
				// previous origin fields and visibility as they were.
				return;
			} finally {
				try {
					if (dr != null)
						dr.close();
				} catch (Exception ex) {
					Global.addError("569", ex);
					return;
				}
			}
			dr = null;
			try {
				String sql = "select Bonds.GUID, BondsPatterns.Type, Bonds.Number, BondsPatterns." + Global.getFieldName() + " as Name, BondsPatternsGUID from Bonds "
						+ " inner join BondsPatterns on BondsPatterns.Guid = BondsPatternsGUID "
						+ " where EntryGUID = '" + posGUID + "' ";
				dr = Global.con().rawQuery(sql);
				dr.moveToFirst();
				if (!dr.isAfterLast()) {
					setTypeOrigin(true);
					billGUID = "00000000-0000-0000-0000-000000000000";
					bondGUID = dr.getGuid("GUID");
					this.posGUID = "00000000-0000-0000-0000-000000000000";
					// Stored only for bond sources, since clickOrigin picks the bond screen by
					// this type.
					voucherType = dr.getInt("Type");
					patternsGUID = dr.getGuid("BondsPatternsGUID");
					final String origin = dr.getStr("Name") + ": " + dr.getStr("Number");
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							try {
								((Button) findViewById(R.id.butOrigin)).setText(origin);
							} catch (Exception ex) {
								Global.addError("569", ex);
							}
						}
					});
					return;
				}
			} catch (Exception ex) {
				Global.addError("569", ex);
				return;
			} finally {
				try {
					if (dr != null)
						dr.close();
				} catch (Exception ex) {
					Global.addError("569", ex);
					return;
				}
			}
			dr = null;
			try {
				// Counting rows means any number of POS bonds exported into this entry counts as
				// one source. The button then shows the count.
				String sql = "select count(*) as Num from PosBonds "
						+ " where ExportGUID = '" + posGUID + "' ";
				dr = Global.con().rawQuery(sql);
				dr.moveToFirst();
				if (!dr.isAfterLast()) {
					final int num = dr.getInt("Num");
					if (num != 0) {
						setTypeOrigin(true);
						billGUID = "00000000-0000-0000-0000-000000000000";
						bondGUID = "00000000-0000-0000-0000-000000000000";
						// The field takes the entry GUID itself, not a POS bond GUID. It acts only
						// as a non-zero marker, and clickIntegratedBilling queries by currentGuid.
						this.posGUID = posGUID;
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								try {
									((Button) findViewById(R.id.butOrigin)).setText(Global.getLang(R.string.pos) + ":" + Integer.toString(num));
								} catch (Exception ex) {
									Global.addError("569", ex);
								}
							}
						});
					} else
						setTypeOrigin(false);
				} else
					setTypeOrigin(false);
			} catch (Exception ex) {
				Global.addError("569", ex);
			} finally {
				try {
					if (dr != null)
						dr.close();
				} catch (Exception ex) {
					Global.addError("569", ex);
				}
			}
		}
	}

	@Override
	public void clickOrigin(View view) {
		// The non-zero GUID decides the target, checked in the order bill, bond, POS.
		if (!billGUID.equals("00000000-0000-0000-0000-000000000000")) {
			if (User.isView(patternsGUID)) {
				Intent intent = new Intent(this, Bills.class);
				intent.putExtra("PatternsGUID", patternsGUID);
				intent.putExtra("GUID", billGUID);
				startActivity(intent);
			} else
				Global.showMes(R.string.mes_you_permission_access);
		} else {
			if (!bondGUID.equals("00000000-0000-0000-0000-000000000000")) {
				if (User.isView(patternsGUID)) {
					// Types other than 0, 1 and 3 fall through silently, without a permission
					// message.
					if (voucherType == 0 || voucherType == 3) {
						Intent intent = new Intent(this, BondsSmart.class);
						intent.putExtra("PatternsGUID", patternsGUID);
						intent.putExtra("GUID", bondGUID);
						startActivity(intent);
					} else if (voucherType == 1) {
						Intent intent = new Intent(this, Bonds.class);
						intent.putExtra("PatternsGUID", patternsGUID);
						intent.putExtra("GUID", bondGUID);
						startActivity(intent);
					}
				} else
					Global.showMes(R.string.mes_you_permission_access);
			} else {
				if (!posGUID.equals("00000000-0000-0000-0000-000000000000")) {
					clickIntegratedBilling();
				}
			}
		}
	}

	public void clickIntegratedBilling() {
		try {
			// Lists every POS bond exported into the current entry, showing its Date as the name
			// column.
			String sql = " select GUID, Number, Number as Code, Number as Hold, Date as Name from PosBonds "
					+ " where ExportGUID = '" + currentGuid + "'";
			final ArbDbSearchTable searchTable = new ArbDbSearchTable(this);
			final PosBillsAdapter adapter = new PosBillsAdapter(null, searchTable.dialog, Global.con(), sql, true,
					"", "Name", -1);
			searchTable.execute(adapter);
			// Picking a row looks up that POS bond's pattern, so permission is checked for each
			// bond on its own.
			adapter.setOnSetRow(new ArbDbAdapter.OnSetRow() {
				@Override
				public void onSetRow(ArbDbClass.ArRow row) {
					try {
						String guid = row.guid;
						String patternsGUID = Global.con().getValueGuid("PosBonds", "BondsPatternsGUID", "GUID = '" + guid + "'");
						if (User.isView(patternsGUID)) {
							Intent intent = new Intent(EntryBonds.this, BondsPos.class);
							intent.putExtra("GUID", guid);
							intent.putExtra("PatternsGUID", patternsGUID);
							startActivity(intent);
							// The search dialog closes only after a permitted bond opens. A
							// refusal leaves it open for another choice.
							searchTable.close();
						} else
							Global.showMes(R.string.mes_you_permission_access);
					} catch (Exception ex) {
						Global.addError("317", ex);
					}
				}
			});
		} catch (Exception ex) {
			Global.addError("318", ex);
		}
	}

	@Override
	public void addRowItems(boolean addToNew) {
		// In opening-entry mode every added item gets the opening-entry note, replacing whatever
		// the user typed.
		if (typeEntryBonds == 1)
			editNotesItems.setText(Global.getLang(R.string.open_entry_bond));
		super.addRowItems(addToNew);
	}

	@Override
	public void deleteRow() throws Exception {
		// Item rows are deleted by ParentGUID before super.deleteRow removes the entry itself. A
		// failure here throws before the parent is touched.
		String sql = "delete from EntryBondsItems where ParentGUID = '" + currentGuid + "'";
		Global.con().execute(sql);
		super.deleteRow();
	}
}
