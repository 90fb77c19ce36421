/*
 * Edits one row of the Materials table: a material with up to five units and their factors, eight
 * price columns per unit, up to five barcodes, tax, group, part, price and type links, and four
 * flags. startSetting binds the views, wires the lookups and radio buttons, and hides sections
 * according to Setting and TypeApp.modeApp before handing over to the base card setup. The record
 * cycle runs through the overrides: setStartFields declares the columns, getRecordFiled fills the
 * views from a cursor, addAndModifiedRowFiled binds the views to a statement in the same column
 * order, clearRow resets the card, and the isCheck methods refuse a save with a message. Two
 * shared flags, isChangeUnits and isChangeParent, stop listeners from feeding back while the code
 * itself changes the radio buttons or the group. Choosing a group proposes the next material code,
 * and the discovery images can generate a barcode, save the row and open the barcode printer
 * screen.
 */
package com.taldavik.accapp;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TabHost;
import android.widget.TextView;

import com.taldavik.acclib.GroupsEdit;
import com.taldavik.acclib.MaterialTypeSpinner;
import com.taldavik.acclib.PartsEdit;
import com.taldavik.acclib.PricesEdit;
import com.taldavik.acclib.TaxesEdit;
import com.dalvevex.arbdatabase.ArbDBEditText;
import com.dalvevex.arbdatabase.ArbDbBarcodeEdit;
import com.dalvevex.arbdatabase.ArbDbCardGeneral;
import com.dalvevex.arbdatabase.ArbDbSearchActivity;
import com.dalvevex.arbdatabase.ArbDbSearchEdit;
import com.dalvevex.arbdatabase.ArbDbTypeApp;
import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbsqlserver.ArbDbStatement;
import com.dalvevex.arbstandard.ArbInternet;

/**
 * Fills the hooks of ArbDbCardGeneral for materials; editCode, editName, currentGuid, tableName,
 * codeField and historyGUID are not declared here and come from the base card.
 */
public class CardMaterials extends ArbDbCardGeneral {
    
    /**
     * Per-unit fields share a suffix rule: no suffix (editUnity for the name) is the first unit
     * and 2 to 5 are the others, the same suffix the column names use in setStartFields,
     * getRecordFiled and addAndModifiedRowFiled.
     */
    private ArbDBEditText           editUnit3, editUnit4, editUnit5, editUnit3Fact, editUnit4Fact, editUnit5Fact,
            editWholesale2, editWholesale3, editWholesale4, editWholesale5, editWholesaleHalf, editWholesaleHalf2, editWholesaleHalf3, editWholesaleHalf4, editWholesaleHalf5,
            editDistributor, editDistributor2, editDistributor3, editDistributor4, editDistributor5, editExport, editExport2, editExport3, editExport4, editExport5,
            editMafraq, editMafraq2, editMafraq3, editMafraq4, editMafraq5, editConsumer2, editConsumer3, editConsumer4, editConsumer5,
            editLast, editLast2, editLast3, editLast4, editLast5, editOffer, editOffer2, editOffer3, editOffer4, editOffer5, editQty,
            editFactory, editWeigh, editSize, editForm;
    
    /**
     * Declared public, unlike most view fields here, so they can be read from outside this class.
     */
    public ArbDBEditText        editUnity, editUnit2, editUnit2Fact, editWholesale;
    public ArbDBEditText        editConsumer;
    
    /**
     * editBarcode and editBarcodeMain both hold the Barcode column; editBarcodeMain is the row
     * shown when fewer than two units are configured, and load, scan and generation write both.
     */
    private ArbDbBarcodeEdit    editBarcode, editBarcode2, editBarcode3, editBarcode4, editBarcode5, editBarcodeMain;
    /**
     * Five buttons standing for DefUnit values 0 to 4; changeUnits and setDefUnit keep exactly one
     * of them checked.
     */
    private RadioButton         radioDefaultUnity, radioDefaultUnit2, radioDefaultUnit3, radioDefaultUnit4, radioDefaultUnit5;
    private TaxesEdit           editTaxes;
    public PartsEdit            editParts;
    public GroupsEdit           editGroups;
    private PricesEdit          editPrices;
    private MaterialTypeSpinner spinnerType;
    private CheckBox            checkIsExpire, checkIsSerial, checkIsWeb, checkIsViewPos;
    
    /**
     * Raised while changeUnits or setDefUnit toggles the radio buttons, so the listener calls
     * those toggles fire return at once instead of re-entering changeUnits.
     */
    private boolean isChangeUnits = false;
    /**
     * While false, setCodeParent ignores group changes; getRecord and getRecordFiled lower it so a
     * loaded material keeps its stored code, and it starts true so choosing a group on a fresh
     * card proposes a code.
     */
    private boolean isChangeParent = true;
    
    @Override
    public void loadCreate(){
        // The layout must be inflated before startSetting, since the findViewById calls there need
        // card_materials in place.
        setContentView(R.layout.card_materials);
        startSetting();
    }
    @Override
    public void startSetting(){
        // Setup order matters: own settings and views first, then super.startSetting, then the
        // label alignment and bold price, which run even if the block below fails part way.
        try{
            titleText     = Global.lang.getLang(R.string.card_materials);
            tableName      = "Materials";
            
            // Rights are read under the key card_materials and kept in the base flags isAdd,
            // isModified and isDelete.
            isAdd = User.isAdd("card_materials");
            isModified = User.isModified("card_materials");
            isDelete = User.isDelete("card_materials");
            
            // The five barcode columns are registered as the base's search fields, so each of a
            // material's barcodes is offered as a search column.
            searchField1 = "Barcode";
            searchField2 = "Barcode2";
            searchField3 = "Barcode3";
            searchField4 = "Barcode4";
            searchField5 = "Barcode5";
            
            // The array length must match the indexes passed to addDeleteTable below, 0 to 3; a
            // fifth table would need a larger array.
            deleteTable = new ArbDbSearchActivity.DeleteTables[4];
            
            addDeleteTable(0, "PosItems");
            addDeleteTable(1, "BillItems");
            addDeleteTable(2, "ManufactureForm");
            addDeleteTable(3, "ManufactureFormItems");
            
            // Turns on the base card's image, color and order features for materials.
            isImageCard = true;
            isColorCard = true;
            isOrderCard = true;
            
            ///====================================
            
            editUnity = (ArbDBEditText)findViewById(R.id.editUnity);
            editUnit2 = (ArbDBEditText)findViewById(R.id.editUnit2);
            editUnit3 = (ArbDBEditText)findViewById(R.id.editUnit3);
            editUnit4 = (ArbDBEditText)findViewById(R.id.editUnit4);
            editUnit5 = (ArbDBEditText)findViewById(R.id.editUnit5);
            
            // Factor fields exist only for units 2 to 5; the first unit has no factor field.
            editUnit2Fact = (ArbDBEditText)findViewById(R.id.editUnit2Fact);
            editUnit3Fact = (ArbDBEditText)findViewById(R.id.editUnit3Fact);
            editUnit4Fact = (ArbDBEditText)findViewById(R.id.editUnit4Fact);
            editUnit5Fact = (ArbDBEditText)findViewById(R.id.editUnit5Fact);
            
            editWholesale = (ArbDBEditText)findViewById(R.id.editWholesale);
            editWholesale2 = (ArbDBEditText)findViewById(R.id.editWholesale2);
            editWholesale3 = (ArbDBEditText)findViewById(R.id.editWholesale3);
            editWholesale4 = (ArbDBEditText)findViewById(R.id.editWholesale4);
            editWholesale5 = (ArbDBEditText)findViewById(R.id.editWholesale5);
            
            editWholesaleHalf = (ArbDBEditText)findViewById(R.id.editWholesaleHalf);
            editWholesaleHalf2 = (ArbDBEditText)findViewById(R.id.editWholesaleHalf2);
            editWholesaleHalf3 = (ArbDBEditText)findViewById(R.id.editWholesaleHalf3);
            editWholesaleHalf4 = (ArbDBEditText)findViewById(R.id.editWholesaleHalf4);
            editWholesaleHalf5 = (ArbDBEditText)findViewById(R.id.editWholesaleHalf5);
            
            editDistributor = (ArbDBEditText)findViewById(R.id.editDistributor);
            editDistributor2 = (ArbDBEditText)findViewById(R.id.editDistributor2);
            editDistributor3 = (ArbDBEditText)findViewById(R.id.editDistributor3);
            editDistributor4 = (ArbDBEditText)findViewById(R.id.editDistributor4);
            editDistributor5 = (ArbDBEditText)findViewById(R.id.editDistributor5);
            
            editExport = (ArbDBEditText)findViewById(R.id.editExport);
            editExport2 = (ArbDBEditText)findViewById(R.id.editExport2);
            editExport3 = (ArbDBEditText)findViewById(R.id.editExport3);
            editExport4 = (ArbDBEditText)findViewById(R.id.editExport4);
            editExport5 = (ArbDBEditText)findViewById(R.id.editExport5);
            
            editMafraq = (ArbDBEditText)findViewById(R.id.editMafraq);
            editMafraq2 = (ArbDBEditText)findViewById(R.id.editMafraq2);
            editMafraq3 = (ArbDBEditText)findViewById(R.id.editMafraq3);
            editMafraq4 = (ArbDBEditText)findViewById(R.id.editMafraq4);
            editMafraq5 = (ArbDBEditText)findViewById(R.id.editMafraq5);
            
            editConsumer = (ArbDBEditText)findViewById(R.id.editConsumer);
            editConsumer2 = (ArbDBEditText)findViewById(R.id.editConsumer2);
            editConsumer3 = (ArbDBEditText)findViewById(R.id.editConsumer3);
            editConsumer4 = (ArbDBEditText)findViewById(R.id.editConsumer4);
            editConsumer5 = (ArbDBEditText)findViewById(R.id.editConsumer5);
            
            editLast = (ArbDBEditText)findViewById(R.id.editLast);
            editLast2 = (ArbDBEditText)findViewById(R.id.editLast2);
            editLast3 = (ArbDBEditText)findViewById(R.id.editLast3);
            editLast4 = (ArbDBEditText)findViewById(R.id.editLast4);
            editLast5 = (ArbDBEditText)findViewById(R.id.editLast5);
            
            editOffer = (ArbDBEditText)findViewById(R.id.editOffer);
            editOffer2 = (ArbDBEditText)findViewById(R.id.editOffer2);
            editOffer3 = (ArbDBEditText)findViewById(R.id.editOffer3);
            editOffer4 = (ArbDBEditText)findViewById(R.id.editOffer4);
            editOffer5 = (ArbDBEditText)findViewById(R.id.editOffer5);
            
            editQty = (ArbDBEditText)findViewById(R.id.editQty);
            
            // Saved as IsExpire, IsSerial, IsWeb and IsViewPos; clearRow checks the last two for a
            // new row and clears the first two.
            checkIsExpire = (CheckBox)findViewById(R.id.checkIsExpire);
            checkIsSerial = (CheckBox)findViewById(R.id.checkIsSerial);
            checkIsWeb = (CheckBox)findViewById(R.id.checkIsWeb);
            checkIsViewPos = (CheckBox)findViewById(R.id.checkIsViewPos);
            
            ///===================================
            
            editTaxes = (TaxesEdit) findViewById(R.id.editTaxes);
            // Each lookup edit gets the id of its label through textViewID and is then started
            // with execute(this); groups, parts and prices repeat the same two steps.
            editTaxes.textViewID = R.id.textTax;
            editTaxes.execute(this);
            
            ///===================================
            editBarcode   = (ArbDbBarcodeEdit) findViewById(R.id.editBarcode);
            editBarcodeMain   = (ArbDbBarcodeEdit) findViewById(R.id.editBarcodeMain);
            editBarcode2  = (ArbDbBarcodeEdit) findViewById(R.id.editBarcode2);
            editBarcode3  = (ArbDbBarcodeEdit) findViewById(R.id.editBarcode3);
            editBarcode4  = (ArbDbBarcodeEdit) findViewById(R.id.editBarcode4);
            editBarcode5  = (ArbDbBarcodeEdit) findViewById(R.id.editBarcode5);
            
            editFactory    = (ArbDBEditText) findViewById(R.id.editFactory);
            editWeigh    = (ArbDBEditText) findViewById(R.id.editWeigh);
            editSize    = (ArbDBEditText) findViewById(R.id.editSize);
            editForm    = (ArbDBEditText) findViewById(R.id.editForm);
            
            ///===================================
            
            editGroups = (GroupsEdit) findViewById(R.id.editGroups);
            // The group lookup also drives the material code through the callback registered
            // below.
            editGroups.textViewID = R.id.textGroups;
            editGroups.execute(this);
            // Choosing a group calls setCodeParent with the new GUID, which may overwrite
            // editCode; while a record is loading, isChangeParent makes that call return without
            // effect.
            editGroups.setOnSetGuid(new ArbDbSearchEdit.OnSetGuid() {
                @Override
                public void onSetGuid(String guid, String name){
                    setCodeParent(guid);
                }
            });
    
            editParts = (PartsEdit) findViewById(R.id.editParts);
            editParts.textViewID = R.id.textParts;
            editParts.execute(this);
            
            editPrices = (PricesEdit) findViewById(R.id.editPrices);
            editPrices.textViewID = R.id.textPrices;
            editPrices.execute(this);
            
            // The spinner's index is stored in the Type column and restored with setIndex in
            // getRecordFiled.
            spinnerType = (MaterialTypeSpinner) findViewById(R.id.spinnerType);
            spinnerType.execute(this);
            
            // Parts stay visible only when Setting.isPartRestaurant is on and the mode is neither
            // Business1 nor Simplified; with the restaurant part on in Business1 they are still
            // hidden.
            if (!Setting.isPartRestaurant || TypeApp.modeApp == ArbDbTypeApp.ModeApp.Business1 || TypeApp.modeApp == ArbDbTypeApp.ModeApp.Simplified) {
                findViewById(R.id.layoutParts).setVisibility(View.GONE);
            }
            // The prices lookup is hidden in the same two modes whatever the restaurant setting
            // says.
            if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Business1 || TypeApp.modeApp == ArbDbTypeApp.ModeApp.Simplified) {
                findViewById(R.id.layoutPrices).setVisibility(View.GONE);
            }
            
            ///===================================
            
            editBarcode.execute(this, 10);
            editBarcodeMain.execute(this, 10);
            editBarcode2.execute(this, 20);
            editBarcode3.execute(this, 30);
            editBarcode4.execute(this, 40);
            editBarcode5.execute(this, 50);
            
            // Both discovery images share the discovery_click listener, so tapping either one
            // works on the first barcode.
            ImageView imageDiscovery = (ImageView) findViewById(R.id.imageDiscovery);
            imageDiscovery.setOnClickListener(new discovery_click());
            
            ImageView imageDiscoveryMain = (ImageView) findViewById(R.id.imageDiscoveryMain);
            imageDiscoveryMain.setOnClickListener(new discovery_click());
            
            
            ///===================================
            
            radioDefaultUnity = (RadioButton) findViewById(R.id.radioDefaultUnity);
            radioDefaultUnit2 = (RadioButton) findViewById(R.id.radioDefaultUnit2);
            radioDefaultUnit3 = (RadioButton) findViewById(R.id.radioDefaultUnit3);
            radioDefaultUnit4 = (RadioButton) findViewById(R.id.radioDefaultUnit4);
            radioDefaultUnit5 = (RadioButton) findViewById(R.id.radioDefaultUnit5);
            
            // Each listener fires on check and uncheck alike and passes its fixed unit index, 0
            // for the first unit up to 4 for the fifth, to changeUnits.
            radioDefaultUnity.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                    changeUnits(0);
                }
            });
            radioDefaultUnit2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                    changeUnits(1);
                }
            });
            radioDefaultUnit3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                    changeUnits(2);
                }
            });
            radioDefaultUnit4.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                    changeUnits(3);
                }
            });
            radioDefaultUnit5.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                    changeUnits(4);
                }
            });
            
            ///===================================
            
            setTab();
            
            // Per-unit fields beyond Setting.showUnityCount are hidden; with a count of 3, units 4
            // and 5 disappear while 2 and 3 stay. Hidden fields are still read on load and bound
            // on save.
            if (Setting.showUnityCount < 2) {
                editConsumer2.setVisibility(View.GONE);
                editWholesale2.setVisibility(View.GONE);
                editWholesaleHalf2.setVisibility(View.GONE);
                editDistributor2.setVisibility(View.GONE);
                editExport2.setVisibility(View.GONE);
                editMafraq2.setVisibility(View.GONE);
                editLast2.setVisibility(View.GONE);
                editOffer2.setVisibility(View.GONE);
                findViewById(R.id.layoutSecondUnit).setVisibility(View.GONE);
                findViewById(R.id.layoutBoxUnit2).setVisibility(View.GONE);
            }
            if (Setting.showUnityCount < 3) {
                editConsumer3.setVisibility(View.GONE);
                editWholesale3.setVisibility(View.GONE);
                editWholesaleHalf3.setVisibility(View.GONE);
                editDistributor3.setVisibility(View.GONE);
                editExport3.setVisibility(View.GONE);
                editMafraq3.setVisibility(View.GONE);
                editLast3.setVisibility(View.GONE);
                editOffer3.setVisibility(View.GONE);
                findViewById(R.id.layoutThirdUnit).setVisibility(View.GONE);
                findViewById(R.id.layoutBoxUnit3).setVisibility(View.GONE);
            }
            if (Setting.showUnityCount < 4) {
                editConsumer4.setVisibility(View.GONE);
                editWholesale4.setVisibility(View.GONE);
                editWholesaleHalf4.setVisibility(View.GONE);
                editDistributor4.setVisibility(View.GONE);
                editExport4.setVisibility(View.GONE);
                editMafraq4.setVisibility(View.GONE);
                editLast4.setVisibility(View.GONE);
                editOffer4.setVisibility(View.GONE);
                findViewById(R.id.layoutFourthUnit).setVisibility(View.GONE);
                findViewById(R.id.layoutBoxUnit4).setVisibility(View.GONE);
            }
            if (Setting.showUnityCount < 5) {
                editConsumer5.setVisibility(View.GONE);
                editWholesale5.setVisibility(View.GONE);
                editWholesaleHalf5.setVisibility(View.GONE);
                editDistributor5.setVisibility(View.GONE);
                editExport5.setVisibility(View.GONE);
                editMafraq5.setVisibility(View.GONE);
                editLast5.setVisibility(View.GONE);
                editOffer5.setVisibility(View.GONE);
                findViewById(R.id.layoutFiveUnit).setVisibility(View.GONE);
                findViewById(R.id.layoutBoxUnit5).setVisibility(View.GONE);
            }
            // Simplified mode also drops the offer prices and the unit title row.
            if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Simplified) {
                findViewById(R.id.layoutOffer).setVisibility(View.GONE);
                findViewById(R.id.layoutUnitTital).setVisibility(View.GONE);
            }
            
            // The IsWeb and IsViewPos flags are shown only when web use and the POS are enabled.
            if (!Setting.isEnableWeb()) {
                findViewById(R.id.layoutIsWeb).setVisibility(View.GONE);
            }
            if (!Global.isShowPos()) {
                findViewById(R.id.layoutIsViewPos).setVisibility(View.GONE);
            }
    
            // Tap and long tap on imageMore open web pages for the current material; the icon is
            // hidden unless Setting.isPartShopping is on.
            ImageView imageMore = (ImageView) findViewById(R.id.imageMore);
            imageMore.setOnClickListener(new more_click());
            imageMore.setOnLongClickListener(new more_delete());
            if (!Setting.isPartShopping) {
                imageMore.setVisibility(View.GONE);
            }
    
        }catch (Exception ex) {
            // A failure anywhere above is logged and the remaining setup in the block is skipped,
            // but the calls after the catch still run.
            Global.addError("003", ex);
        }
        
        // The base setup runs after this card's own fields and flags are set.
        super.startSetting();
        
        gravityTextView(R.id.layoutGeneralFull);
        gravityTextView(R.id.layoutPriceFull);
        gravityTextView(R.id.layoutUnityFull);
        // Called after super.startSetting, so the label style set there is the one that remains.
        setBoldPrice();
    }
    
    /**
     * Makes the five radio buttons behave as one group by unchecking all and checking the one for
     * defaultUnit. Pressing radioDefaultUnit3 calls changeUnits(2); unchecking that same button
     * below fires its listener again, that nested call stops at the guard, and the final
     * setChecked(true) leaves unit 3 selected.
     */
    private void changeUnits(int defaultUnit) {
        try {
            // Any call arriving while a change is in progress is one of the listener calls set off
            // by the setChecked calls below and is dropped.
            if(isChangeUnits) return;
            isChangeUnits = true;
            
            radioDefaultUnity.setChecked(false);
            radioDefaultUnit2.setChecked(false);
            radioDefaultUnit3.setChecked(false);
            radioDefaultUnit4.setChecked(false);
            radioDefaultUnit5.setChecked(false);
            
            // Values outside 1 to 4, such as 7 or -1, select the first unit.
            if (defaultUnit == 4)
                radioDefaultUnit5.setChecked(true);
            else if (defaultUnit == 3)
                radioDefaultUnit4.setChecked(true);
            else if (defaultUnit == 2)
                radioDefaultUnit3.setChecked(true);
            else if (defaultUnit == 1)
                radioDefaultUnit2.setChecked(true);
            else
                radioDefaultUnity.setChecked(true);
            
            // Lowered only after the last setChecked, so each listener call triggered above has
            // already met the guard.
            isChangeUnits = false;
            
        } catch (Exception ex) {
            Global.addError("538", ex);
        }
    }
    
    /**
     * Reads the selection back as the DefUnit value 0 to 4, testing the fifth unit first; should
     * several be checked the highest unit wins, and none checked gives 0.
     */
    private int getDefUnit() {
        try {
            if (radioDefaultUnit5.isChecked()) {
                return 4;
            } else if (radioDefaultUnit4.isChecked()) {
                return 3;
            } else if (radioDefaultUnit3.isChecked()) {
                return 2;
            } else if (radioDefaultUnit2.isChecked()) {
                return 1;
            } else {
                return 0;
            }
            
        } catch (Exception ex) {
            Global.addError("539", ex);
            // On an error the first unit is reported, so the save still binds a valid DefUnit.
            return 0;
        }
    }
    
    /**
     * Programmatic counterpart of changeUnits for clearRow and getRecordFiled: it raises the guard
     * without testing it, so the selection is always applied and the listener calls its setChecked
     * calls fire return at once.
     */
    private void setDefUnit(int defaultUnit) {
        try {
            isChangeUnits = true;
            radioDefaultUnity.setChecked(false);
            radioDefaultUnit2.setChecked(false);
            radioDefaultUnit3.setChecked(false);
            radioDefaultUnit4.setChecked(false);
            radioDefaultUnit5.setChecked(false);
            
            // As in changeUnits, values other than 1 to 4 fall back to the first unit.
            if (defaultUnit == 4)
                radioDefaultUnit5.setChecked(true);
            else if (defaultUnit == 3)
                radioDefaultUnit4.setChecked(true);
            else if (defaultUnit == 2)
                radioDefaultUnit3.setChecked(true);
            else if (defaultUnit == 1)
                radioDefaultUnit2.setChecked(true);
            else
                radioDefaultUnity.setChecked(true);
            
            isChangeUnits = false;
            
        } catch (Exception ex) {
            Global.addError("540", ex);
        }
    }
    
    /**
     * Marks the consumer price label bold and blue.
     */
    public void setBoldPrice(){
        try{
            
            TextView textPrice = (TextView) findViewById(R.id.textConsumer);
            textPrice.setTypeface(null, Typeface.BOLD);
            textPrice.setTextColor(Color.BLUE);
            
        }catch (Exception ex) {
            Global.addError("009", ex);
        }
    }
    
    @Override
    public void setStartFields(){
        try { 
            
            addField("Unity", TTypeField.String);
            
            addField("Unit2", TTypeField.String);
            addField("Unit3", TTypeField.String);
            addField("Unit4", TTypeField.String);
            addField("Unit5", TTypeField.String);
            
            // Holds the index 0 to 4 that getDefUnit derives from the radio buttons.
            addField("DefUnit", TTypeField.Int);
            
            // Factors use the quantity type, the price columns after them the price type.
            addField("Unit2Fact", TTypeField.Qty);
            addField("Unit3Fact", TTypeField.Qty);
            addField("Unit4Fact", TTypeField.Qty);
            addField("Unit5Fact", TTypeField.Qty);
            
            addField("Wholesale", TTypeField.Price);
            addField("Wholesale2", TTypeField.Price);
            addField("Wholesale3", TTypeField.Price);
            addField("Wholesale4", TTypeField.Price);
            addField("Wholesale5", TTypeField.Price);
            
            addField("WholesaleHalf", TTypeField.Price);
            addField("WholesaleHalf2", TTypeField.Price);
            addField("WholesaleHalf3", TTypeField.Price);
            addField("WholesaleHalf4", TTypeField.Price);
            addField("WholesaleHalf5", TTypeField.Price);
            
            addField("Distributor", TTypeField.Price);
            addField("Distributor2", TTypeField.Price);
            addField("Distributor3", TTypeField.Price);
            addField("Distributor4", TTypeField.Price);
            addField("Distributor5", TTypeField.Price);
            
            addField("Export", TTypeField.Price);
            addField("Export2", TTypeField.Price);
            addField("Export3", TTypeField.Price);
            addField("Export4", TTypeField.Price);
            addField("Export5", TTypeField.Price);
            
            addField("Mafraq", TTypeField.Price);
            addField("Mafraq2", TTypeField.Price);
            addField("Mafraq3", TTypeField.Price);
            addField("Mafraq4", TTypeField.Price);
            addField("Mafraq5", TTypeField.Price);
            
            addField("Consumer", TTypeField.Price);
            addField("Consumer2", TTypeField.Price);
            addField("Consumer3", TTypeField.Price);
            addField("Consumer4", TTypeField.Price);
            addField("Consumer5", TTypeField.Price);
            
            addField("Last", TTypeField.Price);
            addField("Last2", TTypeField.Price);
            addField("Last3", TTypeField.Price);
            addField("Last4", TTypeField.Price);
            addField("Last5", TTypeField.Price);
    
            addField("Offer", TTypeField.Price);
            addField("Offer2", TTypeField.Price);
            addField("Offer3", TTypeField.Price);
            addField("Offer4", TTypeField.Price);
            addField("Offer5", TTypeField.Price);
    
            addField("Qty", TTypeField.Qty);
            
            // TaxGUID is bound with bindGuid on save; the part, group and price GUIDs declared
            // below are bound with bindStr.
            addField("TaxGUID", TTypeField.Guid);
            
            addField("Barcode", TTypeField.String);
            addField("Barcode2", TTypeField.String);
            addField("Barcode3", TTypeField.String);
            addField("Barcode4", TTypeField.String);
            addField("Barcode5", TTypeField.String);
            
            addField("Factory", TTypeField.String);
            addField("Weigh", TTypeField.String);
            addField("Size", TTypeField.String);
            addField("Form", TTypeField.String);
            
            // Filled from the parts, groups and prices lookups through setGUID and getGUID.
            addField("PartGUID", TTypeField.Guid);
            addField("GroupGUID", TTypeField.Guid);
            addField("PriceGUID", TTypeField.Guid);
            
            addField("Type", TTypeField.Int);
            
            addField("IsExpire", TTypeField.Boolean);
            addField("IsSerial", TTypeField.Boolean);
            addField("IsWeb", TTypeField.Boolean);
            addField("IsViewPos", TTypeField.Boolean);
    
        }catch (Exception ex) {
            Global.addError("540", ex);
        }
    }
    
    @Override
    public void clearRow(boolean newRow){
        // The base reset runs first, then the Materials views are emptied for a new or cleared
        // row.
        super.clearRow(newRow);
        
        try { 
    
            // The first unit becomes the default again; setDefUnit keeps the radio listeners quiet
            // while doing so.
            setDefUnit(0);
            
            editUnity.setText("");
            editUnit2.setText("");
            editUnit3.setText("");
            editUnit4.setText("");
            editUnit5.setText("");
            
            editUnit2Fact.setText("");
            editUnit3Fact.setText("");
            editUnit4Fact.setText("");
            editUnit5Fact.setText("");
            
            editWholesale.setText("");
            editWholesale2.setText("");
            editWholesale3.setText("");
            editWholesale4.setText("");
            editWholesale5.setText("");
            
            editWholesaleHalf.setText("");
            editWholesaleHalf2.setText("");
            editWholesaleHalf3.setText("");
            editWholesaleHalf4.setText("");
            editWholesaleHalf5.setText("");
            
            editDistributor.setText("");
            editDistributor2.setText("");
            editDistributor3.setText("");
            editDistributor4.setText("");
            editDistributor5.setText("");
            
            editExport.setText("");
            editExport2.setText("");
            editExport3.setText("");
            editExport4.setText("");
            editExport5.setText("");
            
            editMafraq.setText("");
            editMafraq2.setText("");
            editMafraq3.setText("");
            editMafraq4.setText("");
            editMafraq5.setText("");
            
            editConsumer.setText("");
            editConsumer2.setText("");
            editConsumer3.setText("");
            editConsumer4.setText("");
            editConsumer5.setText("");

            editLast.setText("");
            editLast2.setText("");
            editLast3.setText("");
            editLast4.setText("");
            editLast5.setText("");

            editOffer.setText("");
            editOffer2.setText("");
            editOffer3.setText("");
            editOffer4.setText("");
            editOffer5.setText("");
            
            editQty.setText("");
    
            editTaxes.clear();
            
            editBarcode.setText("");
            editBarcodeMain.setText("");
            editBarcode2.setText("");
            editBarcode3.setText("");
            editBarcode4.setText("");
            editBarcode5.setText("");
            
            editFactory.setText("");
            editWeigh.setText("");
            editSize.setText("");
            editForm.setText("");
            
            checkIsExpire.setChecked(false);
            checkIsSerial.setChecked(false);
            // A new material starts visible on the web and in the POS, with expiry and serial
            // tracking off.
            checkIsWeb.setChecked(true);
            checkIsViewPos.setChecked(true);
    
    
            // Factors are editable on a blank card; getRecordFiled locks those that hold a saved
            // positive factor.
            editUnit2Fact.setEnabled(true);
            editUnit3Fact.setEnabled(true);
            editUnit4Fact.setEnabled(true);
            editUnit5Fact.setEnabled(true);
            
            // editGroups is not emptied in this method, so the cleared row keeps the group in the
            // lookup and setCodeParent proposes the next code within it.
            setCodeParent(editGroups.getGUID());
            
        }catch (Exception ex) {
            Global.addError("183", ex);
        }
    }
    
    /**
     * Proposes a material code for group parentGUID and writes it to editCode. It returns early
     * while isChangeParent is false or for the all-zero GUID; parentGUID must not be null, since
     * the equals check runs outside the try.
     */
    private void setCodeParent(String parentGUID) {
        if(!isChangeParent) return;
        
        if(parentGUID.equals("00000000-0000-0000-0000-000000000000")) return;
        
        // Passed to Global.getCode so the code is worked out among materials of this group only.
        String cond = " GroupGUID = '"+parentGUID+"'";

        // Global.getCode works on the base's tableName and codeField, that is the Materials code
        // column.
        String newCode = Global.getCode(tableName, codeField, cond);

        try{
            // First material of the group: derive the code from the group's code
            if(newCode.equals("1")){
                // Example: a group whose code is 12 gives 1201; any result other than 1 is kept as
                // Global.getCode returned it.
                newCode = Global.con().getValueStr("Groups", codeField, " GUID = '"+parentGUID+"'", "") + "01";
            }
        }catch (Exception ex) {
            // If the group lookup throws, the error is logged and the plain result of
            // Global.getCode is written to editCode.
            Global.addError("215", ex);
        }
    
        editCode.setText(newCode);
    }
    
    @Override
    public void getRecord(String guid) {
        isChangeParent = false;
        
        super.getRecord(guid);
        
        isChangeParent = true;
    }
    
    @Override
    public void getRecordFiled(ArbDbCursor cursor){
        try {
            
            isChangeParent = false;
    
            editUnity.setText(cursor.getStr("Unity"));
            editUnit2.setText(cursor.getStr("Unit2"));
            editUnit3.setText(cursor.getStr("Unit3"));
            editUnit4.setText(cursor.getStr("Unit4"));
            editUnit5.setText(cursor.getStr("Unit5"));
    
            // Restores the default unit without running the changeUnits path.
            setDefUnit(cursor.getInt("DefUnit"));
            
            editUnit2Fact.setPrice(cursor.getDouble("Unit2Fact"));
            editUnit3Fact.setPrice(cursor.getDouble("Unit3Fact"));
            editUnit4Fact.setPrice(cursor.getDouble("Unit4Fact"));
            editUnit5Fact.setPrice(cursor.getDouble("Unit5Fact"));
            
            editWholesale.setPrice(cursor.getDouble("Wholesale"));
            editWholesale2.setPrice(cursor.getDouble("Wholesale2"));
            editWholesale3.setPrice(cursor.getDouble("Wholesale3"));
            editWholesale4.setPrice(cursor.getDouble("Wholesale4"));
            editWholesale5.setPrice(cursor.getDouble("Wholesale5"));
            
            editWholesaleHalf.setPrice(cursor.getDouble("WholesaleHalf"));
            editWholesaleHalf2.setPrice(cursor.getDouble("WholesaleHalf2"));
            editWholesaleHalf3.setPrice(cursor.getDouble("WholesaleHalf3"));
            editWholesaleHalf4.setPrice(cursor.getDouble("WholesaleHalf4"));
            editWholesaleHalf5.setPrice(cursor.getDouble("WholesaleHalf5"));
            
            editDistributor.setPrice(cursor.getDouble("Distributor"));
            editDistributor2.setPrice(cursor.getDouble("Distributor2"));
            editDistributor3.setPrice(cursor.getDouble("Distributor3"));
            editDistributor4.setPrice(cursor.getDouble("Distributor4"));
            editDistributor5.setPrice(cursor.getDouble("Distributor5"));
            
            editExport.setPrice(cursor.getDouble("Export"));
            editExport2.setPrice(cursor.getDouble("Export2"));
            editExport3.setPrice(cursor.getDouble("Export3"));
            editExport4.setPrice(cursor.getDouble("Export4"));
            editExport5.setPrice(cursor.getDouble("Export5"));
            
            editMafraq.setPrice(cursor.getDouble("Mafraq"));
            editMafraq2.setPrice(cursor.getDouble("Mafraq2"));
            editMafraq3.setPrice(cursor.getDouble("Mafraq3"));
            editMafraq4.setPrice(cursor.getDouble("Mafraq4"));
            editMafraq5.setPrice(cursor.getDouble("Mafraq5"));
            
            editConsumer.setPrice(cursor.getDouble("Consumer"));
            editConsumer2.setPrice(cursor.getDouble("Consumer2"));
            editConsumer3.setPrice(cursor.getDouble("Consumer3"));
            editConsumer4.setPrice(cursor.getDouble("Consumer4"));
            editConsumer5.setPrice(cursor.getDouble("Consumer5"));
            
            editLast.setPrice(cursor.getDouble("Last"));
            editLast2.setPrice(cursor.getDouble("Last2"));
            editLast3.setPrice(cursor.getDouble("Last3"));
            editLast4.setPrice(cursor.getDouble("Last4"));
            editLast5.setPrice(cursor.getDouble("Last5"));
    
            editOffer.setPrice(cursor.getDouble("Offer"));
            editOffer2.setPrice(cursor.getDouble("Offer2"));
            editOffer3.setPrice(cursor.getDouble("Offer3"));
            editOffer4.setPrice(cursor.getDouble("Offer4"));
            editOffer5.setPrice(cursor.getDouble("Offer5"));
    
            editQty.setPrice(cursor.getDouble("Qty"));
            
            editTaxes.setGUID(cursor.getStr("TaxGUID"));
            
            editBarcode.setText(cursor.getStr("Barcode"));
            // editBarcodeMain gets the same Barcode column, so the single-unit barcode row shows
            // the stored value too.
            editBarcodeMain.setText(cursor.getStr("Barcode")); 
            editBarcode2.setText(cursor.getStr("Barcode2"));
            editBarcode3.setText(cursor.getStr("Barcode3"));
            editBarcode4.setText(cursor.getStr("Barcode4"));
            editBarcode5.setText(cursor.getStr("Barcode5"));

            editFactory.setText(cursor.getStr("Factory"));
            editWeigh.setQty(cursor.getDouble("Weigh"));
            editSize.setText(cursor.getStr("Size"));
            editForm.setText(cursor.getStr("Form"));
            
            editParts.setGUID(cursor.getStr("PartGUID"));
            
            // If setGUID fires the onSetGuid callback, setCodeParent returns at once because the
            // flag is still false.
            editGroups.setGUID(cursor.getStr("GroupGUID"));
            
            editPrices.setGUID(cursor.getStr("PriceGUID"));
            
            checkIsExpire.setChecked(cursor.getBool("IsExpire"));
            checkIsSerial.setChecked(cursor.getBool("IsSerial"));
            checkIsWeb.setChecked(cursor.getBool("IsWeb"));
            checkIsViewPos.setChecked(cursor.getBool("IsViewPos"));
    
            // A factor stays editable only while the stored value is zero or negative; a saved
            // Unit2Fact of 12 locks that field, while 0 leaves it open.
            editUnit2Fact.setEnabled(cursor.getDouble("Unit2Fact") <= 0);
            editUnit3Fact.setEnabled(cursor.getDouble("Unit3Fact") <= 0);
            editUnit4Fact.setEnabled(cursor.getDouble("Unit4Fact") <= 0);
            editUnit5Fact.setEnabled(cursor.getDouble("Unit5Fact") <= 0);
            
            // The spinner is restored from the stored index, the same value getIndex supplies on
            // save.
            spinnerType.setIndex(cursor.getInt("Type"));
    
            // Raised only after every read succeeded; if one throws, the flag stays false here and
            // getRecord raises it after super.getRecord returns.
            isChangeParent = true;
            
        }catch (Exception ex) {
            Global.addError("184", ex);
        }
    }
    
    @Override
    public int addAndModifiedRowFiled(ArbDbStatement sqlStatement, int index){
        // Collects progress markers 00 to 16; on an exception Global.addMes logs it, showing the
        // last stage reached before the failing bind.
        String cs = "";
        try{
            cs += "\naddAndModifiedRowFiled: " + "00";
            index++; sqlStatement.bindStr(index, editUnity .getStr());
            index++; sqlStatement.bindStr(index, editUnit2.getStr());
            index++; sqlStatement.bindStr(index, editUnit3.getStr());
            index++; sqlStatement.bindStr(index, editUnit4.getStr());
            index++; sqlStatement.bindStr(index, editUnit5.getStr());
            
            cs += "\naddAndModifiedRowFiled: " + "01";
            // DefUnit comes from the radio buttons, not from a text field.
            index++; sqlStatement.bindInt(index, getDefUnit());
            
            index++; sqlStatement.bindDouble(index, editUnit2Fact.getDouble());
            index++; sqlStatement.bindDouble(index, editUnit3Fact.getDouble());
            index++; sqlStatement.bindDouble(index, editUnit4Fact.getDouble());
            index++; sqlStatement.bindDouble(index, editUnit5Fact.getDouble());
            
            index++; sqlStatement.bindDouble(index, editWholesale.getDouble());
            index++; sqlStatement.bindDouble(index, editWholesale2.getDouble());
            cs += "\naddAndModifiedRowFiled: " + "02";
            index++; sqlStatement.bindDouble(index, editWholesale3.getDouble());
            index++; sqlStatement.bindDouble(index, editWholesale4.getDouble());
            index++; sqlStatement.bindDouble(index, editWholesale5.getDouble());
            
            index++; sqlStatement.bindDouble(index, editWholesaleHalf.getDouble());
            index++; sqlStatement.bindDouble(index, editWholesaleHalf2.getDouble());
            index++; sqlStatement.bindDouble(index, editWholesaleHalf3.getDouble());
            cs += "\naddAndModifiedRowFiled: " + "03";
            index++; sqlStatement.bindDouble(index, editWholesaleHalf4.getDouble());
            index++; sqlStatement.bindDouble(index, editWholesaleHalf5.getDouble());
            
            index++; sqlStatement.bindDouble(index, editDistributor.getDouble());
            index++; sqlStatement.bindDouble(index, editDistributor2.getDouble());
            index++; sqlStatement.bindDouble(index, editDistributor3.getDouble());
            index++; sqlStatement.bindDouble(index, editDistributor4.getDouble());
            cs += "\naddAndModifiedRowFiled: " + "04";
            index++; sqlStatement.bindDouble(index, editDistributor5.getDouble());
            
            index++; sqlStatement.bindDouble(index, editExport.getDouble());
            index++; sqlStatement.bindDouble(index, editExport2.getDouble());
            index++; sqlStatement.bindDouble(index, editExport3.getDouble());
            index++; sqlStatement.bindDouble(index, editExport4.getDouble());
            index++; sqlStatement.bindDouble(index, editExport5.getDouble());
            
            index++; sqlStatement.bindDouble(index, editMafraq.getDouble());
            cs += "\naddAndModifiedRowFiled: " + "05";
            index++; sqlStatement.bindDouble(index, editMafraq2.getDouble());
            index++; sqlStatement.bindDouble(index, editMafraq3.getDouble());
            index++; sqlStatement.bindDouble(index, editMafraq4.getDouble());
            index++; sqlStatement.bindDouble(index, editMafraq5.getDouble());
            
            index++; sqlStatement.bindDouble(index, editConsumer.getDouble());
            index++; sqlStatement.bindDouble(index, editConsumer2.getDouble());
            cs += "\naddAndModifiedRowFiled: " + "06";
            index++; sqlStatement.bindDouble(index, editConsumer3.getDouble());
            index++; sqlStatement.bindDouble(index, editConsumer4.getDouble());
            index++; sqlStatement.bindDouble(index, editConsumer5.getDouble());
            
            index++; sqlStatement.bindDouble(index, editLast.getDouble());
            index++; sqlStatement.bindDouble(index, editLast2.getDouble());
            index++; sqlStatement.bindDouble(index, editLast3.getDouble());
            cs += "\naddAndModifiedRowFiled: " + "07";
            index++; sqlStatement.bindDouble(index, editLast4.getDouble());
            index++; sqlStatement.bindDouble(index, editLast5.getDouble());
    
            index++; sqlStatement.bindDouble(index, editOffer.getDouble());
            index++; sqlStatement.bindDouble(index, editOffer2.getDouble());
            index++; sqlStatement.bindDouble(index, editOffer3.getDouble());
            index++; sqlStatement.bindDouble(index, editOffer4.getDouble());
            index++; sqlStatement.bindDouble(index, editOffer5.getDouble());
    
            index++; sqlStatement.bindDouble(index, editQty.getDouble());
            
            cs += "\naddAndModifiedRowFiled: " + "08";
            // The only column bound with bindGuid.
            index++; sqlStatement.bindGuid(index, editTaxes.getGUID());
            
            // Only editBarcode is bound for the Barcode column; editBarcodeMain reaches it through
            // the copies made in deforeSave and isCheckBeforeModified.
            index++; sqlStatement.bindStr(index, editBarcode.getStr());
            index++; sqlStatement.bindStr(index, editBarcode2.getStr());
            index++; sqlStatement.bindStr(index, editBarcode3.getStr());
            index++; sqlStatement.bindStr(index, editBarcode4.getStr());
            index++; sqlStatement.bindStr(index, editBarcode5.getStr());
            
            cs += "\naddAndModifiedRowFiled: " + "09";
            index++; sqlStatement.bindStr(index, editFactory.getStr());
            // Weigh is bound as a double read from its field.
            index++; sqlStatement.bindDouble(index, editWeigh.getDouble());
            index++; sqlStatement.bindStr(index, editSize.getStr());
            index++; sqlStatement.bindStr(index, editForm.getStr());
            cs += "\naddAndModifiedRowFiled: " + "10";
            
            index++; sqlStatement.bindStr(index, editParts.getGUID());
            
            cs += "\naddAndModifiedRowFiled: " + "11";
    
            index++; sqlStatement.bindStr(index, editGroups.getGUID());
            
            // The increment sits on its own line here, but the slot used is the same as in the
            // one-line form.
            index++;
            cs += "\naddAndModifiedRowFiled: " + "12";
            sqlStatement.bindStr(index, editPrices.getGUID());
    
            // Type is the spinner's position, read back in getRecordFiled with setIndex.
            index++; sqlStatement.bindInt(index, spinnerType.getIndex());
    
            index++;
            cs += "\naddAndModifiedRowFiled: " + "13";
            sqlStatement.bindBool(index, checkIsExpire.isChecked());
            index++;
            cs += "\naddAndModifiedRowFiled: " + "14";
            sqlStatement.bindBool(index, checkIsSerial.isChecked());
    
            index++;
            cs += "\naddAndModifiedRowFiled: " + "15";
            sqlStatement.bindBool(index, checkIsWeb.isChecked());
            
            cs += "\naddAndModifiedRowFiled: " + "16";
            index++; sqlStatement.bindBool(index, checkIsViewPos.isChecked());
            
        } catch (Exception ex) {
            // On failure the returned index is the one reached when the exception struck, short of
            // the full 69 binds.
            Global.addMes(cs);
            Global.addError("579", ex);
        }   return index;
        
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent){
        super.onActivityResult(requestCode, resultCode, intent);  
        
        // These are the codes passed to execute for the barcode edits in startSetting.
        if(requestCode == 10 || requestCode == 20 || requestCode == 30 || requestCode == 40 || requestCode == 50){
            try {
                if (resultCode == RESULT_OK) {
                    //get the scan result

                    String scanResult = intent.getStringExtra("SCAN_RESULT").trim();
                    // Code 10 fills editBarcode and editBarcodeMain together so both views of the
                    // first barcode agree; the other codes each fill one unit's barcode.
                    if(requestCode == 10)  {
                        editBarcode.setText(scanResult.trim());
                        editBarcodeMain.setText(scanResult.trim());
                    }else
                    if(requestCode == 20) editBarcode2.setText(scanResult.trim());else
                    if(requestCode == 30) editBarcode3.setText(scanResult.trim());else
                    if(requestCode == 40) editBarcode4.setText(scanResult.trim());else
                    if(requestCode == 50) editBarcode5.setText(scanResult.trim());

                }else if (resultCode == RESULT_CANCELED) {
                    //cancel by user
                    Global.showMes(R.string.cancel_barcode);
                }
            }catch (Exception ex) {
                // A result without a SCAN_RESULT extra makes trim throw on null; that and any
                // other error is logged here.
                Global.addError("347", ex);
            }
        }
    }
    
    /**
     * Inserts a group named with the localized general label, used for both Name and LatinName,
     * and returns its new GUID. Number is one past Global.getMaxNumber, so 5 when the highest is
     * 4; Code comes from Global.getCode with an empty condition. Errors propagate to the caller.
     */
    private String addGeneralGroup() throws Exception{
        
        String name = Global.getLang(R.string.general);
        
        int num = Global.getMaxNumber("Groups")+1;
        
        String code = Global.getCode("Groups", "Code", "");
        String guid = Global.newGuid();
        // Ord is 0, Color -1 and the four view flags 1; ParentGUID is the all-zero GUID, and
        // ModifiedDate and UserGUID come from Global.
        String sql = "" +
                " Insert into Groups "+
                " (Number, Code, Name, LatinName, Notes, Ord, Color, IsView, IsWeb, IsViewPos, IsViewWaiters, ParentGUID, ModifiedDate, UserGUID, GUID) "+
                " values "+
                "(" + Integer.toString(num) +
                ", '" + code + "', '" + name + "', '" + name + "', '', " +
                " 0, " + -1 + ", 1, 1, 1, 1, '" + "00000000-0000-0000-0000-000000000000" + "', " +
                " '"+ Global.getDateTimeNow() +"', '" + Global.userGUID + "', '" + guid + "') ";
        
        Global.con().execute(sql);
        
        return guid;
    }
    
    @Override
    public boolean isCheckBeforeAddModified() {
        try {
            
            // No group chosen: create a general group or take the only existing one
            if(editGroups.getGUID().equals("00000000-0000-0000-0000-000000000000")){
                // Count 0 creates a general group and count 1 adopts the only one; with two or
                // more the GUID stays all-zero and the check below refuses the save.
                int countRecord = Global.con().getCount("Groups", "");
                if(countRecord == 0){
                    editGroups.setGUID(addGeneralGroup());
                }else if(countRecord == 1){
                    String GUID = Global.con().getValueGuid("Groups", "GUID", "");
                    editGroups.setGUID(GUID);
                }
            }
            
            // Checked again because the step above leaves the group unset when several groups
            // exist.
            if(editGroups.getGUID().equals("00000000-0000-0000-0000-000000000000")){
                Global.showMes(R.string.meg_check_group);
                return false;
            }

            // Rule for each unit k from 2 to 5: a barcode without a unit name is refused, and a
            // unit name or a default-unit choice with a factor of exactly 0 is refused. Unit2
            // named Box with factor 0 fails, with factor 12 it passes, and an empty unit with no
            // barcode that is not the default is skipped.
            String unity2 = editUnit2.getStr().trim();
            String barcode2 = editBarcode2.getStr().trim();
            if(unity2.equals("")  && !barcode2.equals("")){
                Global.showMes(R.string.meg_make_second_factor);
                return false;
            }
            boolean defUnity = radioDefaultUnit2.isChecked();
            double fact2 = editUnit2Fact.getDouble();
            // Only 0 is tested, so a negative factor passes this check.
            if((!unity2.equals("")  || defUnity) && editUnit2Fact.getDouble() == 0){
                Global.showMes(R.string.meg_make_second_factor);
                return false;
            }

            // Same two checks for the third unit, now reading its factor into fact2.
            String unity3 = editUnit3.getStr().trim();
            String barcode3 = editBarcode3.getStr().trim();
            if(unity3.equals("")  && !barcode3.equals("")){
                Global.showMes(R.string.meg_make_third_factor);
                return false;
            }
            defUnity = radioDefaultUnit3.isChecked();
            fact2 = editUnit3Fact.getDouble();
            if((!unity3.equals("")  || defUnity) && fact2 == 0){
                Global.showMes(R.string.meg_make_third_factor);
                return false;
            }
    
            // Same pattern for the fourth unit.
            String unity4 = editUnit4.getStr().trim();
            String barcode4 = editBarcode4.getStr().trim();
            if(unity4.equals("")  && !barcode4.equals("")){
                Global.showMes(R.string.meg_make_third_factor);
                return false;
            }
            defUnity = radioDefaultUnit4.isChecked();
            fact2 = editUnit4Fact.getDouble();
            if((!unity4.equals("")  || defUnity) && fact2 == 0){
                Global.showMes(R.string.meg_make_third_factor);
                return false;
            }
    
    
            // Same pattern for the fifth unit, the last before the base check.
            String unity5 = editUnit5.getStr().trim();
            String barcode5 = editBarcode5.getStr().trim();
            if(unity5.equals("")  && !barcode5.equals("")){
                Global.showMes(R.string.meg_make_third_factor);
                return false;
            }
            defUnity = radioDefaultUnit5.isChecked();
            fact2 = editUnit5Fact.getDouble();
            if((!unity5.equals("")  || defUnity) && fact2 == 0){
                Global.showMes(R.string.meg_make_third_factor);
                return false;
            }
        
        } catch (Exception ex) {
            Global.addError("185", ex);
        }
        
        return super.isCheckBeforeAddModified();
    }

    @Override
    public void deforeSave() {
        // The base step runs before the single-unit barcode copy below.
        super.deforeSave();
        // With one unit shown, editBarcodeMain is the field the user sees, as in isCheckBeforeModified;
        // a new material copies it here, on the UI thread, before the save's worker thread starts.
        if(Setting.showUnityCount < 2){
            editBarcode.setText(editBarcodeMain.getStr());
        }
    }

    @Override
    public boolean isCheckBeforeAdd(){
        
        // A new record has no GUID yet, so every barcode is checked here against every
        // material.
        String barcode = editBarcode.getStr().trim();
        // Global.checkBarcode returning false means the barcode is already in use; empty barcodes
        // are not checked.
        if(!barcode.equals("") && !Global.checkBarcode(tableName, barcode)){
            Global.showMes(R.string.repeater_barcode);
            return false;
        }
        // Barcodes of units 2 to 5 follow in order, and the first one in use stops the add with
        // the same message.
        String[] otherBarcodes = {editBarcode2.getStr().trim(), editBarcode3.getStr().trim(), editBarcode4.getStr().trim(), editBarcode5.getStr().trim()};
        for (String otherBarcode : otherBarcodes) {
            if(!otherBarcode.equals("") && !Global.checkBarcode(tableName, otherBarcode)){
                Global.showMes(R.string.repeater_barcode);
                return false;
            }
        }
    
        return super.isCheckBeforeAdd();
    }
    
    @Override
    public boolean isCheckBeforeModified() {
    
        try {
    
            if(Setting.showUnityCount < 2){
                editBarcode.setText(editBarcodeMain.getStr());
            }
            /////////////////////////////////////////////////////////////////////
    
            String barcode = editBarcode.getStr().trim();
    
            String barcode2 = editBarcode2.getStr().trim();
            String barcode3 = editBarcode3.getStr().trim();
            String barcode4 = editBarcode4.getStr().trim();
            String barcode5 = editBarcode5.getStr().trim();
    
            if(!barcode.equals("") && !Global.checkBarcode(tableName, barcode, currentGuid)){
                Global.showMes(R.string.repeater_barcode);
                return false;
            }
            if(!barcode2.equals("") && !Global.checkBarcode(tableName, barcode2, currentGuid)){
                Global.showMes(R.string.repeater_barcode);
                return false;
            }
            if(!barcode3.equals("") && !Global.checkBarcode(tableName, barcode3, currentGuid)){
                Global.showMes(R.string.repeater_barcode);
                return false;
            }
            if(!barcode4.equals("") && !Global.checkBarcode(tableName, barcode4, currentGuid)){
                Global.showMes(R.string.repeater_barcode);
                return false;
            }
            if(!barcode5.equals("") && !Global.checkBarcode(tableName, barcode5, currentGuid)){
                Global.showMes(R.string.repeater_barcode);
                return false;
            }
    
        } catch (Exception ex) {
            // Exceptions are logged and the base check still decides.
            Global.addError("541", ex);
        }
    
        return super.isCheckBeforeModified();
    }

    //===================================================================================

    public void setTab(){
        // Builds the card's tabs: General and Price always, Units only with two or more units.
        try {

            TabHost tabHost = (TabHost) findViewById(R.id.tab_host);
            // TabHost found by id needs setup() before any tab is added.
            tabHost.setup();

            //==============

            TabHost.TabSpec tabPage = tabHost.newTabSpec("tabGeneral");
            tabPage.setIndicator(Global.lang.getLang(R.string.general));
            tabPage.setContent(R.id.tabGeneral);
            tabHost.addTab(tabPage);

            //==============

            tabPage = tabHost.newTabSpec("tabUnity");
            tabPage.setIndicator(Global.lang.getLang(R.string.units));
            tabPage.setContent(R.id.tabUnity);
    
            // With fewer than two units the Units tab is not added and the single barcode row
            // layoutBarcodeMain is made visible instead.
            if(Setting.showUnityCount >= 2){
                tabHost.addTab(tabPage);
            }else{
                findViewById(R.id.layoutBarcodeMain).setVisibility(View.VISIBLE);
            }
    
            //==============

            tabPage = tabHost.newTabSpec("tabPrice");
            tabPage.setIndicator(Global.lang.getLang(R.string.price));
            tabPage.setContent(R.id.tabPrice);
            tabHost.addTab(tabPage);

            //==============

            tabPage = tabHost.newTabSpec("tabQuick");
            // The smart input spec is given an indicator and content but is not passed to addTab
            // here.
            tabPage.setIndicator(Global.lang.getLang(R.string.smart_input));
            tabPage.setContent(R.id.tabQuick);

            // The card opens on the first tab added, General.
            tabHost.setCurrentTab(0);

        } catch (Exception ex) {
            Global.addError("196", ex);
        }
    }
    
    @Override
    public void refreshData(){
        // Syncs this table and Groups through showSyncOffline2 with historyGUID, only when
        // Setting.isSyncStartup() is true; otherwise this refresh does nothing.
        if(Setting.isSyncStartup()){
            Global.act.showSyncOffline2(tableName, "Groups", historyGUID);
        }
    }
    
    /**
     * Handles both discovery images. With a barcode present it opens BarcodePrinter with it; with
     * none it builds one, writes it to both first-barcode fields and saves the row through
     * modifiedRow before printing.
     */
    private class discovery_click implements View.OnClickListener {
        @Override
        public void onClick(View v){
            
            try {
                
                String barcode = editBarcode.getStr();
                // The print title is the name plus the consumer price in brackets: Tea with price
                // 5 gives Tea (label: 5), the label being the localized price text.
                String materialName = editName.getStr() + " (" + Global.getLang(R.string.price) + ": " + editConsumer.getStr() + ")";
    
                if(barcode.equals(""))
                {
                    // Build a barcode from the group code and the material code
                    String groupCode = Global.con().getValueStr("Groups", "Code", "GUID = '" + editGroups.getGUID() + "'", "");
                    // Group code 12 and material code 1201 give 121201.
                    barcode = groupCode + editCode.getStr();
                    
                    // Left-pads with zeros to at least 9 characters, so 121201 becomes 000121201;
                    // a longer value is kept as is.
                    while (barcode.length() < 9)
                        barcode = "0" + barcode;
            
                    // Prefix digits until the barcode is unique
                    for (int i = 0; i < 10; i++) {
                        // Each pass prepends the loop counter, so 000121201 in use becomes
                        // 0000121201, then 10000121201, and so on; after 10 passes the loop ends
                        // even if the last candidate is still in use.
                        if (!barcode.equals("") && Global.checkBarcode(tableName, barcode) == false)
                            barcode = Integer.toString(i) + barcode;
                        else
                            break;
                    }
                    
                    // Both fields get the value so the row shown and the Barcode column agree
                    // before the save.
                    editBarcode.setText(barcode);
                    editBarcodeMain.setText(barcode);
    
                    // Stores the generated barcode with the row; if modifiedRow returns false the
                    // printer screen is not opened.
                    if (!modifiedRow(false, false)) {
                        return;
                    }
                }
    
                if (!barcode.equals("")) {
                    // The barcode and title travel to BarcodePrinter as the extras Barcode and
                    // Title.
                    Intent intent = new Intent(CardMaterials.this, BarcodePrinter.class);
                    intent.putExtra("Barcode", "" + barcode);
                    intent.putExtra("Title", "" + materialName);
                    startActivity(intent);
                }
    
            } catch (Exception ex) {
                Global.addError("196", ex);
            }
            
            
        }
    }
    
    /**
     * Opens the description admin page on Setting.serverWeb for the current material through
     * ArbInternet.openURL; nothing happens while currentGuid is the all-zero GUID.
     */
    private class more_click implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            
            try {
    
                if (!currentGuid.equals("00000000-0000-0000-0000-000000000000")) {
                    // The material is identified to the page only by currentGuid in the query.
                    ArbInternet.openURL(CardMaterials.this, "http://" + Setting.serverWeb + "/description/admin.php?guid=" + currentGuid);
                }
        
            } catch (Exception ex) {
                Global.addError("196", ex);
            }
    
        }
    }
    
    /**
     * Long-press variant that opens the same page with an added delete parameter, under the same
     * all-zero GUID test.
     */
    public class more_delete implements View.OnLongClickListener {
        @Override
        public boolean onLongClick(View v) {
            
            try {
                
                if (!currentGuid.equals("00000000-0000-0000-0000-000000000000")) {
                    ArbInternet.openURL(CardMaterials.this, "http://" + Setting.serverWeb + "/description/admin.php?delete=ok&guid=" + currentGuid);
                }
                
            } catch (Exception ex) {
                Global.addError("196", ex);
            }
    
            // Returning true consumes the long press, so the view does not also deliver a click to
            // more_click.
            return true;
        }
    }
    
}
