/*
 * Edits customer and supplier records in the Customers table as a card screen built on
 * ParentAccount. startSetting looks up views, wires listeners and reads permissions, then hands
 * over to the parent's setup. setStartFields fixes the column order that getRecordFiled reads and
 * addAndModifiedRowFiled binds, so the two must stay in step. Three balance-type radio buttons
 * decide both the default parent GUID and the type code passed to getAccountGuid on save. The
 * fingerprint value lives in a plain field rather than a view, and layoutFingerprint only shows
 * whether one is present.
 */
package com.taldavik.accapp;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.dalvevex.arbdatabase.ArbDBEditText;
import com.dalvevex.arbdatabase.ArbDbCardGeneral;
import com.dalvevex.arbdatabase.ArbDbLocation;
import com.dalvevex.arbdatabase.ArbDbSearchActivity;
import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbsqlserver.ArbDbStatement;
import com.dalvevex.arbstandard.ArbInternet;

public class CardCustomers extends ParentAccount {
    private RadioButton radioCustomerSupplier, radioCustomer, radioSupplier;
    private ArbDBEditText editPassword, editPhone, editMobile, editAddress, editAddress2, editLatitude, editLongitude, editEmail;
    private CheckBox checkIsViewPos, checkIsWeb;
    /**
     * No view displays this value, so a loaded fingerprint is bound back unchanged on save unless
     * the clear button empties it first.
     */
    private String fingerprint = "";
    private LinearLayout layoutFingerprint;

    @Override
    public void loadCreate() {
        // The layout must be set before startSetting, because every findViewById there searches
        // this layout.
        setContentView(R.layout.card_customers);
        startSetting();
    }

    @Override
    public void startSetting() {
		try {
			titleText = Global.lang.getLang(R.string.card_customers);
            tableName = "Customers";
            // The array is sized for exactly the four addDeleteTable calls below, so adding a
            // table means enlarging it or the next index overflows; Bills and PosPatterns pass an
            // explicit column name, Pos and OrdersWeb do not.
            deleteTable = new ArbDbSearchActivity.DeleteTables[4];
            addDeleteTable(0, "Pos");
            addDeleteTable(1, "Bills", "CustGUID");
            addDeleteTable(2, "PosPatterns", "DefCustGUID");
            addDeleteTable(3, "OrdersWeb");
            searchField1 = "Phone";
            searchField2 = "Mobile";

            // Add, modify and delete rights are read per user under the card_customers key.
            isAdd = User.isAdd("card_customers");
            isModified = User.isModified("card_customers");
            isDelete = User.isDelete("card_customers");
            isImageCard = true;

            radioCustomerSupplier = (RadioButton) findViewById(R.id.radioCustomerSupplier);
            radioCustomer = (RadioButton) findViewById(R.id.radioCustomer);
            radioSupplier = (RadioButton) findViewById(R.id.radioSupplier);
            editPassword = (ArbDBEditText) findViewById(R.id.editPassword);
            editPhone = (ArbDBEditText) findViewById(R.id.editPhone);
            editMobile = (ArbDBEditText) findViewById(R.id.editMobile);
            editAddress = (ArbDBEditText) findViewById(R.id.editAddress);
            editAddress2 = (ArbDBEditText) findViewById(R.id.editAddress2);
            editLatitude = (ArbDBEditText) findViewById(R.id.editLatitude);
            editLongitude = (ArbDBEditText) findViewById(R.id.editLongitude);
            editEmail = (ArbDBEditText) findViewById(R.id.editEmail);
            checkIsViewPos = (CheckBox) findViewById(R.id.checkIsViewPos);
            checkIsWeb = (CheckBox) findViewById(R.id.checkIsWeb);
            ((ImageView) findViewById(R.id.imageLocation2)).setOnClickListener(new location_click());
            ((ImageView) findViewById(R.id.imageWeb)).setOnClickListener(new web_click());
            // The listeners fire on both checking and unchecking, so one switch of type can call
            // changeTypeParent more than once; each call reads the selection as it stands at that
            // moment.
            radioCustomerSupplier.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    changeTypeParent();
                }
            });
            radioCustomer.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    changeTypeParent();
                }
            });
            radioSupplier.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    changeTypeParent();
                }
            });
            // Hiding these rows does not stop saving: the hidden checkboxes still hold the state
            // clearRow or getRecordFiled gave them and are still bound.
            if (!Setting.isEnableWeb()) {
                findViewById(R.id.layoutIsWeb).setVisibility(View.GONE);
            }
            if (!Global.isShowPos()) {
                findViewById(R.id.layoutIsViewPos).setVisibility(View.GONE);
            }
            ((Button) findViewById(R.id.buttontFingerprint)).setOnClickListener(new fingerprint_clicker());
            layoutFingerprint = (LinearLayout) findViewById(R.id.layoutFingerprint);
            
        } catch (Exception ex) {
            Global.addError("175", ex);
        }
        // Placed after the try block so the parent setup still runs if a lookup above threw.
        super.startSetting();
    }

    private void changeTypeParent() {
		try {
            // Resets the parent picker to the default for whichever type button is now checked,
            // through getParentDef.
            editParent.setGUID(getParentDef());
        } catch (Exception ex) {
            Global.addError("368", ex);
        }
    }

    @Override
    public void setStartFields() {
        // These twelve columns are bound in this exact order by addAndModifiedRowFiled, so a field
        // added or moved here must be bound at the same position there.
        addField("Password", ArbDbCardGeneral.TTypeField.String);
        addField("Phone", ArbDbCardGeneral.TTypeField.String);
        addField("Mobile", ArbDbCardGeneral.TTypeField.String);
        addField("Address", ArbDbCardGeneral.TTypeField.String);
        addField("Address2", ArbDbCardGeneral.TTypeField.String);
        addField("Latitude", ArbDbCardGeneral.TTypeField.String);
        addField("Longitude", ArbDbCardGeneral.TTypeField.String);
        addField("Fingerprint", ArbDbCardGeneral.TTypeField.String);
        addField("Email",  ArbDbCardGeneral.TTypeField.String);
        addField("IsViewPos", ArbDbCardGeneral.TTypeField.Boolean);
        addField("IsWeb", ArbDbCardGeneral.TTypeField.Boolean);
        addField("AccountGUID", ArbDbCardGeneral.TTypeField.Guid);
    }

    @Override
    public void clearRow(boolean isFirst) {
        // Parent fields are cleared first; a new record then starts with both checkboxes ticked,
        // no fingerprint and its row hidden.
        super.clearRow(isFirst);
		try {
            editPassword.setText("");
            editPhone.setText("");
            editMobile.setText("");
            editAddress.setText("");
            editAddress2.setText("");
            editLatitude.setText("");
            editLongitude.setText("");
            editEmail.setText("");
            fingerprint = "";
            checkIsViewPos.setChecked(true);
            checkIsWeb.setChecked(true);
            layoutFingerprint.setVisibility(View.GONE);
        } catch (Exception ex) {
            Global.addError("176", ex);
        }
    }

    @Override
    public void getRecordFiled(ArbDbCursor cursor) {
		super.getRecordFiled(cursor);
		try {
            editPassword.setText(cursor.getStr("Password"));
            editPhone.setText(cursor.getStr("Phone"));
            editMobile.setText(cursor.getStr("Mobile"));
            editAddress.setText(cursor.getStr("Address"));
            editAddress2.setText(cursor.getStr("Address2"));
            editLatitude.setText(cursor.getStr("Latitude"));
            editLongitude.setText(cursor.getStr("Longitude"));
            fingerprint = cursor.getStr("Fingerprint");
            editEmail.setText(cursor.getStr("Email"));
			checkIsViewPos.setChecked(cursor.getBool("IsViewPos"));
			checkIsWeb.setChecked(cursor.getBool("IsWeb"));

            // The type buttons come from the linked account's TypeBalance, not from a Customers
            // column: for example TypeBalance 2 checks only radioSupplier. For the zero GUID
            // constant the buttons keep their current state; 0 is passed as the fallback value of
            // the lookup.
            String accountGuid = cursor.getGuid("AccountGUID");
            if (!accountGuid.equals("00000000-0000-0000-0000-000000000000")) {
                int TypeBalance = Global.conSync().getValueInt("Accounts", "TypeBalance",
                        "GUID = '" + accountGuid + "'", 0);
                radioCustomerSupplier.setChecked(TypeBalance == 0);
                radioCustomer.setChecked(TypeBalance == 1);
                radioSupplier.setChecked(TypeBalance == 2);
            }

            // The fingerprint row is visible only when a non-empty value was loaded.
            if (fingerprint.equals("")) {
                layoutFingerprint.setVisibility(View.GONE);
            } else {
                layoutFingerprint.setVisibility(View.VISIBLE);
            }
            
        } catch (Exception ex) {
			Global.addError("177", ex);
		}
	}
	
	@Override
	public int addAndModifiedRowFiled(ArbDbStatement statement, int i) {
		try {
            statement.bindStr(++i, editPassword.getStr());
            statement.bindStr(++i, editPhone.getStr());
            statement.bindStr(++i, editMobile.getStr());
            statement.bindStr(++i, editAddress.getStr());
            statement.bindStr(++i, editAddress2.getStr());
            statement.bindStr(++i, editLatitude.getStr());
            statement.bindStr(++i, editLongitude.getStr());
            statement.bindStr(++i, fingerprint);
            statement.bindStr(++i, editEmail.getStr());
			statement.bindBool(++i, checkIsViewPos.isChecked());
			statement.bindBool(++i, checkIsWeb.isChecked());
            // The account GUID is resolved from the type code of the selected radio button, so the
            // type chosen on screen is what is passed on save.
            statement.bindGuid(++i, getAccountGuid(getTypeBalance()));
        } catch (Exception ex) {
			Global.addError("179", ex);
		}
		return i;
	}

	public void afterAddRow(String AccountGUID) {

	}

	@Override
    public void refreshData() {
        // Sync runs only when startup sync is enabled, and names the Accounts table alongside
        // Customers.
        if (Setting.isSyncStartup()) {
            Global.act.showSyncOffline2(tableName, "Accounts", historyGUID);
        }
    }

    // 0 = customer and supplier, 1 = customer, 2 = supplier
    public int getTypeBalance() {
        // radioCustomerSupplier is never tested; code 0 is the fallback when neither of the other
        // two is checked.
        if (radioCustomer.isChecked()) {
            return 1;
        } else if (radioSupplier.isChecked()) {
            return 2;
        } else {
            return 0;
        }
    }

    @Override
    public String getParentDef() {
        // Uses the same test order as getTypeBalance, so the type code and the default parent come
        // from the same selection.
        if (radioCustomer.isChecked()) {
            return Setting.parentCustomerDef;
        } else if (radioSupplier.isChecked()) {
            return Setting.parentSupplierDef;
        } else {
            return Setting.parentCustomerSupplierDef;
        }
    }

    @Override
    public void setParentDef(String GUID) {
		// The zero GUID constant never overwrites a stored default. The checked type picks which
		// of three defaults is updated, both in memory and in saved settings;
		// customer-and-supplier is saved through setGUID, the other two through setStr.
		if (GUID.equals("00000000-0000-0000-0000-000000000000")) return;
        if (radioCustomerSupplier.isChecked()) {
            Setting.parentCustomerSupplierDef = GUID;
            Setting.setGUID("parentCustomerSupplierDef", Setting.parentCustomerSupplierDef);
        } else if (radioCustomer.isChecked()) {
            Setting.parentCustomerDef = GUID;
            Setting.setStr("parentCustomerDef", Setting.parentCustomerDef);
        } else {
            Setting.parentSupplierDef = GUID;
            Setting.setStr("parentSupplierDef", Setting.parentSupplierDef);
        }
    }

    private class location_click implements View.OnClickListener {
        public location_click() {
        }

        @Override
        public void onClick(View view) {
            try {
                ArbDbLocation dbLoc = new ArbDbLocation();
                // When getLocation returns null the coordinate fields are left as they were;
                // otherwise each gets the full Double.toString text.
                ArbDbLocation.DbLocation loc = dbLoc.getLocation(CardCustomers.this);
                if (loc != null) {
                    editLatitude.setText(Double.toString(loc.lat));
                    editLongitude.setText(Double.toString(loc.lon));
                }
            } catch (Exception ex) {
                Global.addError("368", ex);
            }
        }
    }

    private class web_click implements View.OnClickListener {
        public web_click() {
        }

        @Override
        public void onClick(View view) {
            // Latitude and longitude are inserted as typed, latitude first, separated by a comma.
            String url = "http://maps.google.com/maps?q=loc:" + editLatitude.getStr() + "," + editLongitude.getStr();
            ArbInternet.openURL(CardCustomers.this, url);
        }
    }

    private class fingerprint_clicker implements View.OnClickListener {
        public fingerprint_clicker() {
        }

        @Override
        public void onClick(View view) {
            // Only the in-memory value and its row are cleared; the stored record changes once it
            // is saved, since this field is bound on save.
            fingerprint = "";
            layoutFingerprint.setVisibility(View.GONE);
        }
    }
}
