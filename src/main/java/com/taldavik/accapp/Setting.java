/*
 * Keeps the application's settings in static fields and provides the Android screen that edits
 * them. Loading goes through reloadSetting, which restores built-in and mode-dependent defaults
 * with startReseat and startSettingApp. It then reads stored keys through the ArbDbSetting
 * getters, and each getter uses the current field as its fallback. On the screen, onCreate binds
 * the widgets, hides options that do not fit the mode or the enabled parts, and fills the widgets
 * with setSettingComponent. Leaving the screen prompts to save: writeSetting copies the widgets
 * back into the fields, and writeSettingKeys stores them under the same keys the loaders read.
 * Around this sit the company and customer-screen image slots, an import of web connection details
 * from scanned text, a barcode layout preview, maintenance actions that run SQL on the open
 * database, and settingLayout, which saves or restores the tagged widgets of another screen's
 * layout.
 */
package com.taldavik.accapp;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TabHost;
import android.widget.TextView;

import com.taldavik.acclib.AccountsEdit;
import com.taldavik.acclib.BillsPatternsEdit;
import com.taldavik.acclib.CalendarEdit;
import com.taldavik.acclib.GroupsEdit;
import com.taldavik.acclib.LanguageSpinner;
import com.taldavik.acclib.PartsEdit;
import com.taldavik.acclib.PosPatternsEdit;
import com.taldavik.acclib.PrintersEdit;
import com.taldavik.acclib.ScreenSpinner;
import com.taldavik.acclib.ShowroomsEdit;
import com.taldavik.acclib.TimeEdit;
import com.dalvevex.arbactivity.ArbStyleActivity;
import com.dalvevex.arbdatabase.ArbDBEditText;
import com.dalvevex.arbdatabase.ArbDbClass;
import com.dalvevex.arbdatabase.ArbDbConst;
import com.dalvevex.arbdatabase.ArbDbGlobal;
import com.dalvevex.arbdatabase.ArbDbSearchEdit;
import com.dalvevex.arbdatabase.ArbDbSecurity;
import com.dalvevex.arbdatabase.ArbDbSetting;
import com.dalvevex.arbdatabase.ArbDbSpinner;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;
import com.dalvevex.arbdatabase.ArbDbTypeApp;
import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbsqlserver.ArbSQLClass;
import com.dalvevex.arbstandard.ArbGlobal;
import com.dalvevex.arbstandard.ArbImage;

import java.io.File;

/**
 * Static fields hold the live values the rest of the program reads, while the instance widget
 * fields are bound in onCreate and used only while this screen is open. Names such as indexLangDB,
 * styleIndex or portSQL are not declared here, so they are inherited statics that this class
 * assigns through the Setting prefix or unqualified.
 */
public class Setting extends ArbDbSetting {
    public static int countPrint = 1;
    /**
     * The initializer gives 2.5, but startReseat replaces it with 2.5 on tablets and 1.5
     * otherwise, and reloadSettingUser then reads the stored "numReportPages" double over that.
     */
    public static double numReportPages  = 2.5;
    public static boolean isPrintBill = true;
    public static boolean isPrintBoldFontBill = true;
    public static boolean isPrintBoldFontReport = true;
    public static boolean isPrintNotesBill;
    public static boolean isPrintUnityBill;
    public static boolean isPrintBarocdeMat;
    public static boolean isPrintUser;
    public static boolean isPrintTotalQty;
    public static boolean isPrintCustInfo;
    public static boolean isPrintCustInfoQr;
    public static boolean isPrintReportIncidentally;
    /**
     * Despite the boolean-style name this is an int: the index 0 to 3 of the checked
     * radioPrintFont button, stored with setInt and read with getInt under the key "isPrintont".
     */
    public static int isPrintont;
    public static boolean isPrintReportColor = true;
    public static boolean isTestPrintersStartup;
    public static boolean isPrintBalanceCust = true;
    private boolean isSaveAuto = true;
    /**
     * Kept as a double and saved with setDouble, so fractional values survive a save and reload;
     * setSettingComponent shows it through Double.toString, so a value of 1 displays as "1.0".
     */
    public static double numberAddQty = 1.0;

	public static boolean isShowTax  = true;
	public static boolean isShowDisc  = true;
	public static boolean isShowExtra  = false;
	public static boolean isRateTax  = true;
	public static boolean isRateDisc;
	public static boolean isWebReceive  = true;
	/**
	 * These two view indexes are not edited on this screen. They can be saved one at a time
	 * through setIndexViewRest and setIndexViewBill, writeSettingKeys also stores their current
	 * values, and reloadSettingUser reads both.
	 */
	public static int indexViewRest = 4;
	public static int indexViewBill = 1;

	public static String clinicEmail = "";
	public static String clinicMobile = "";
	public static String clinicPhone = "";
	public static String specialization = "";
	public static String clinicAddress = "";
	public static String doctorName = "";
	/**
	 * These four layout numbers start at 5, 5, 10 and 10 here and in startReseat; startSettingApp
	 * lowers groupCount to 4 in Catalogue mode and to 3 in Part mode before any stored value is
	 * read.
	 */
	public static int groupCount  = 5;
	public static int tableCount  = 5;
	public static int groupHeight = 10;
	public static int detailsWidth = 10;

	public static boolean isSaveBillNegative;

	public static boolean isShowPrice  = true;
	public static boolean isPrintPreview  = true;
	public static boolean isSavePrint;
	public static boolean isSaveDatePrinting  = true;
	public static boolean isShowClosePos ;
	public static boolean isShowCalculatorAfterPrinting ;
	public static boolean isShowAdditionalBill ;
	public static boolean isShowInfoReport  = true;

	public static boolean isAccumulationMaterial  = true;
	public static boolean isAccumulationMaterialInPrinter  = true;
	public static boolean isAutoBackup  = true;
	public static boolean isServerHosts;
	public static boolean isBigServer;
    public static boolean isPrintOrdersDepartments;
    public static boolean isRestartNumberDay;
	public static boolean isPrintRemoteSystem;
	public static boolean isPrintingOrdersAutomatically  = true;
	public static boolean isAllowModifyAfterPrinting;

	public static boolean isPartPos  = true;
    public static boolean isPartAppointment;
    public static boolean isPartCurrency;
    public static boolean isPartManufacture;
    public static boolean isPartHR;
    public static boolean isPartEMR  = false;
    public static boolean isPartInventory;
    public static boolean isPartBarcode;
    public static boolean isPartShopping;
    public static boolean isPartRecordStatus;
    public static boolean isPartBarcodeBalance;
	public static boolean isManagerWeb;

	public static boolean isBillAccWeb;
	public static String printerInformation = "";
	public static String customerMes = "";

	/**
	 * indexBackup is written only by setIndexBackup and not by writeSettingKeys, so saving this
	 * screen leaves its stored value as it was.
	 */
	public static int indexBackup;
	public static boolean isShowGroupsOneScreen;
    public static boolean isShowBalancesQuick  = true;
	public static boolean isPriceOrder;
	public static boolean isShowOnlyCustomers;

	/**
	 * These four connection strings can also be filled from scanned text by setInfoDatabase, which
	 * writes into the edit boxes; the fields pick up the new text only when writeSetting copies
	 * the boxes back.
	 */
	public static String passwordWeb = "";
	public static String usernameWeb = "";
	public static String databaseWeb = "";
	public static String serverWeb = "";
	public static boolean isServerSQL;
	/**
	 * These barcode layout values reach the live preview in chaneBarcodeBalance only through their
	 * edit boxes; a barcodeCode of 0 there makes the preview skip its work.
	 */
	public static String barcodeExample = "";
	public static String barcodeBegin = "";
	public static int barcodeCode;
	public static int barcodeQty;
	public static int barcodePrice;
	public static int appointmentTime  = 30;
	public static int materialCount  = 4;

	public static String nameExtra = "";
	public static String nameGift = "";
	public static String nameReceivedFrom = "";
	public static String namePaidTo = "";

	public static int qtyDef  = 1;
	public static double taxDef;
	public static double discDef;

	/**
	 * startReseat repeats these GUID literals. The initializers apply when the class loads and
	 * startReseat applies them again on every reloadSetting, so a changed default has to be edited
	 * in both places.
	 */
	public static String accountBox  = "E6A29055-00C0-4095-BB6E-F2EAD2DA1C6C";
	public static String accountBank  = "35FEBB40-3C8C-4128-B25F-57DA55DB125A";
	public static String accountExpenses  = "3D3E72A3-3C83-4A33-8F53-4AD92E2D97C3";
    public static String posPatternsWeb  = "8DC9CE8C-1236-5CD9-B2DD-89FD4D713CF2";
    public static String billPatternsWeb  = "8DC7CE8C-5272-5CD9-B2DD-89FD4D713CF2";
	public static String printerReportsDef  = "8DC1CF8C-527C-1CD9-C1DD-E9FD4D713CF2";
	public static String printerBillsDef  = "8DC1CF8C-527C-1CD9-C1DD-E9FD4D713CF2";
	public static String printerOrdersDef  = "00000000-0000-0000-0000-000000000000";
	public static String showroomsDef  = "00000000-0000-0000-0000-000000000000";
	public static String groupsPosDef  = "00000000-0000-0000-0000-000000000000";
	public static String groupDef  = "00000000-0000-0000-0000-000000000000";
	public static String partDef  = "00000000-0000-0000-0000-000000000000";
	public static String parentCustomerSupplierDef  = "EFBA0AFC-7FAC-43DA-8AEC-3A2FD1419C38";
	public static String parentSupplierDef  = "1A1C59D1-7CED-409A-87F6-FA7580CADADB";
	public static String parentEmployeeDef  = "EFBA7AFC-7FAC-47DA-8AEC-4A2FD5489C48";
	public static String patternsStoreIn  = "8DC7CE8C-5277-5CD9-B2DD-89FD4D713CF2";
	public static String patternsStoreOut  = "8DC7CE8C-5278-5CD9-B2DD-89FD4D713CF2";
	public static String primaryMaterials  = "00000000-0000-0000-0000-000000000000";
	public static String patternsReadyProductIn  = "8DC7CE8C-5279-5CD9-B2DD-89FD4D713CF2";
	public static String patternsRawProductsOut  = "8DC7CE8C-527A-5CD9-B2DD-89FD4D713CF2";

	/**
	 * The web message and URL fields are saved only by saveOptionWeb and read back in
	 * reloadSetting; webMessage0 and webLatinMessage0 use the keys "webMessage" and
	 * "webLatinMessage", without the trailing 0.
	 */
	public static String webUrl = "";
	public static String webMessage0 = "";
	public static String webMessage1 = "";
	public static String webLatinMessage0 = "";
	public static String webLatinMessage1 = "";
    public static int sizeFontPrintBill  = 10;
    public static int sizeFontPrintReport  = 10;

    /**
     * Widget fields stay null until onCreate binds them with findViewById, so setSettingComponent
     * and writeSetting must run only after onCreate. A null widget raises an exception that the
     * surrounding try logs, and the copies after it are skipped.
     */
    private ScreenSpinner spinnerScreen;
    private LanguageSpinner spinnerLanguagePrinter;
	private CheckBox checkUseLatinName;
    private CheckBox checkUseRightLang;
	private CheckBox checkFormatNumSystem;
	private CheckBox checkShowCode;
	private CheckBox checkShowTax;
	private CheckBox checkShowDisc;
	private CheckBox checkShowExtra;
	private CheckBox checkRateTax;
	private CheckBox checkRateDisc;
    private CheckBox checkKeepScreen;
    private CheckBox checkAutoRotate;
    private CheckBox checkShowIcon;
    private CheckBox checkPrintPreview;

	private CheckBox checkPrintBill;
	private CheckBox checkSaveDatePrinting;
	private CheckBox checkAccumulationMaterial;
	private CheckBox checkAccumulationMaterialInPrinter;
	private CheckBox checkSavePrint;
	private CheckBox checkPrintBoldFontBill;
	private CheckBox checkPrintBoldFontReport;
    private CheckBox checkPrintNotesBill;
	private CheckBox checkPrintUnityBill;
    private CheckBox checkPrintBarocdeMat;
    private CheckBox checkPrintUser;
    private CheckBox checkPrintTotalQty;
    private CheckBox checkPrintCustInfo;
    private CheckBox checkPrintCustInfoQr;
    private CheckBox checkPrintBarcodeInvoice;
    private CheckBox checkPrintQrInvoice;
    private CheckBox checkPrintReportIncidentally;
	private CheckBox checkPrintReportColor;
	private CheckBox checkTestPrintersStartup;
	private CheckBox checkPrintBalanceCust;
	private CheckBox checkPrintRemoteSystem;
	private CheckBox checkPrintingOrdersAutomatically;
	private CheckBox checkPrintOrdersDepartments;
	private CheckBox checkAllowModifyAfterPrinting;
	private CheckBox checkConsolidateNumberPOS;
	private CheckBox checkShowImagePOS;
	private CheckBox checkRestartNumberDay;
	private CheckBox checkShowOnlyCustomers;
	private CheckBox checkShowCalculatorAfterPrinting;
	private CheckBox checkPrintBillServer;
	private CheckBox checkPrintOrdersServer;
	private CheckBox checkShowInfoReport;
	/**
	 * setSettingComponent does not fill this box, and writeSetting copies its state only into
	 * Global.isDeveloperApp, never into a stored key. The box sits in layoutDeveloper, which
	 * developer_click reveals on a long press of the title.
	 */
	private CheckBox checkDeveloper;

    private CheckBox checkShowBillNumber;
	private CheckBox checkShowPrice;
	private CheckBox checkShowProcesses;
	private CheckBox checkNewAfterSave;
	private CheckBox checkNewAfterModified;
	private CheckBox checkShowAdditionalBill;
	private CheckBox checkAllowNamesRepeat;
	private CheckBox checkAutoSizeImage;
	private CheckBox checkSaveBillNegative;
	private CheckBox checkServerSQL;
	private CheckBox checkServerHosts;
	private CheckBox checkBigServer;
	private CheckBox checkManagerWeb;
	private CheckBox checkShowClosePos;
	private CheckBox checkBillAccWeb;
	private CheckBox checkAutoBackup;
	/**
	 * checkServerBackup is the widget for isDriveBackup; the names differ, so follow the pairing
	 * in setSettingComponent and writeSetting when moving either of them.
	 */
	private CheckBox checkServerBackup;
	private CheckBox checkIconDelete;
	private CheckBox checkFileMangerOut;
	private ArbDBEditText editGroupCount;
	private ArbDBEditText editTableCount;
	private ArbDBEditText editGroupHeight;
	private ArbDBEditText editDetailsWidth;
	private CheckBox checkShowGroupsOneScreen;
    private CheckBox checkShowBalancesQuick;
	private CheckBox checkPriceOrder;
    private CheckBox checkPartPos;
    private CheckBox checkPartRestaurant;
    private CheckBox checkPartAppointment;
    private CheckBox checkPartCurrency;
    private CheckBox checkPartManufacture;
    private CheckBox checkPartHR;
    private CheckBox checkPartEMR;
    private CheckBox checkPartInventory;
    private CheckBox checkPartBarcode;
    private CheckBox checkPartShopping;
    private CheckBox checkPartRecordStatus;
    private CheckBox checkPartBarcodeBalance;
	private ArbDBEditText editSizeFontPrintBill;
	private ArbDBEditText editSizeFontPrintReport;
	private ArbDBEditText editCountPrint;
	private ArbDBEditText editNumReportPages;
	private ArbDBEditText editRoundPrint;
	private ArbDBEditText editClinicEmail;
	private ArbDBEditText editClinicMobile;
	private ArbDBEditText editClinicPhone;
	private ArbDBEditText editSpecialization;
	private ArbDBEditText editClinicAddress;
	private ArbDBEditText editDoctorName;
	private ArbDBEditText editBeginYear;
	private CheckBox checkUserStatus;
	private CheckBox checkSyncStartup;
	private CheckBox checkSyncFast;

	private ArbDBEditText editServerWeb;
	private ArbDBEditText editDatabaseWeb;
	private ArbDBEditText editUsernameWeb;
	private ArbDBEditText editPasswordWeb;
	private ArbDBEditText editPortHosts;
	private ArbDBEditText editAppointmentTime;
	private ArbDBEditText editPortSQL;
	private ArbDBEditText editPortClient;
	private ArbDBEditText editTax;
	private ArbDBEditText editDisc;
	private ArbDBEditText editBoxMax;

	private ArbDBEditText editAddQty;
	private ArbDBEditText editBarcodeExample;
	private ArbDBEditText editBarcodeBegin;
	private ArbDBEditText editBarcodeCode;
	private ArbDBEditText editBarcodeQty;
	private ArbDBEditText editBarcodePrice;
	private ArbDBEditText editMaterialCount;
	private ArbDBEditText editDecimalNumberPrice;
	private ArbDBEditText editDecimalNumberQty;
	private ArbDBEditText editShowUnityCount;
	private ArbDBEditText editShowMaxSearch;
    private ArbDBEditText editQtyDef;
    private ArbDBEditText editNameExtra;
    private ArbDBEditText editNameGift;
    private ArbDBEditText editNameReceivedFrom;
	private ArbDBEditText editNamePaidTo;
	private CheckBox checkShowLatinName;

	private AccountsEdit editAccountBox;
	private AccountsEdit editAccountBank;
	private AccountsEdit editAccountExpenses;
	private GroupsEdit editGroupDef;
	private PartsEdit editPartDef;
    private PrintersEdit editPrinterReportsDef;
	private PrintersEdit editPrinterBillsDef;
	private PrintersEdit editPrinterOrdersDef;
	private ShowroomsEdit editShowroomsDef;
	private GroupsEdit editGroupsPosDef;
	private BillsPatternsEdit editPatternsRawProductsOut;
	private BillsPatternsEdit editPatternsReadyProductIn;
	private GroupsEdit editPrimaryMaterials;
    private PosPatternsEdit editPosPatternsWeb;
    private BillsPatternsEdit editBillPatternsWeb;
	private BillsPatternsEdit editPatternsStoreIn;
	private BillsPatternsEdit editPatternsStoreOut;

	private CheckBox checkMatWarehouseAuto;
	private CheckBox checkMatWarehouseHide;
	private CheckBox checkMatWarehouseWarning;
	private CheckBox checkMatWarehouseAllow;

    /**
     * The three size radios stand for the three typeSize values; writeSetting tests small, then
     * medium, and otherwise saves Large, so a state with none checked is saved as Large.
     */
    private RadioButton radioSmallFont;
	private RadioButton radioMediumFont;
	private RadioButton radioLargeFont;

    /**
     * radioPrintFont00 to radioPrintFont03 stand for isPrintont values 0 to 3; setSettingComponent
     * checks the button whose number equals isPrintont and clears the others.
     */
    private RadioButton radioPrintFont00;
	private RadioButton radioPrintFont01;
	private RadioButton radioPrintFont02;
	private RadioButton radioPrintFont03;

	private ArbDBEditText editCompanyInformation;
	private ArbDBEditText editTaxNumber;
	private ArbDBEditText editPrinterInformation;
	private ArbDBEditText editCustomerMes;

	private LanguageSpinner spinnerLanguage;

    /**
     * Puts every setting back to its built-in default in memory and writes nothing to the store.
     * reloadSetting calls it before reading keys, and because each getter takes the current field
     * as its default, any key that is not in the store ends up with the value set here. The device
     * check near the end and the final startSettingApp call run last, so their values replace the
     * generic ones above them.
     */
    public static void startReseat() {
        // The user language starts as whatever indexLangDB holds at this moment, and the printer
        // language starts at index 0.
        Setting.indexLangUser = Setting.indexLangDB;
        Setting.indexLangPrinter = 0;
        Setting.startLangDB = true;

        Setting.styleIndex = 1;
        Setting.styleIndexOld = 0;
        Setting.isUseLatinName = false;
        Setting.isShowLatinName = false;
        Setting.isUseRightLang = false;
        Setting.isNewAfterModified = true;
        Setting.isShowProcesses = false;
        Setting.isKeepScreen = true;

        Setting.isShowIcon = true;
        Setting.isIconDelete = true;
        Setting.isFileMangerOut = false;
        Setting.isSyncStartup2 = true;
        Setting.isSyncFast = true;
        Setting.isUserStatus = false;
        Setting.isSaveBillNegative = false;
        Setting.isAutoSizeImage = true;
        Setting.isShowAdditionalBill = false;
        Setting.isAllowNamesRepeat = false;
        Setting.isNewAfterSave = true;
        Setting.isShowBillNumber = true;
        Setting.isFormatNumSystem = true;

        Setting.isShowCode = true;
        Setting.database1 = "Data;";
		Setting.companyInformation = "Sample Company Inc.\ninfo@company.example\nwww.company.example";
		Setting.taxNumber = "";
        Setting.numberAddQty = 1;
        Setting.isShowTax = true;
        Setting.isShowDisc = true;
        Setting.isShowExtra = false;
        Setting.isRateTax = true;
        Setting.isRateDisc = false;

        Setting.isShowPrice = true;
        Setting.isPrintPreview = true;
        Setting.isServerSQL = false;
		Setting.isServerHosts = false;
		Setting.isBigServer = false;
        Setting.isShowClosePos = false;
        Setting.isAutoBackup = true;
        Setting.isDriveBackup = false;
		Setting.isMatWarehouseAuto = false;
		Setting.isMatWarehouseHide = false;
		Setting.isMatWarehouseWarning = false;
		Setting.isMatWarehouseAllow = false;

        Setting.isAccumulationMaterial = true;
		Setting.isAccumulationMaterialInPrinter = true;
        Setting.isShowGroupsOneScreen = false;
        Setting.isShowBalancesQuick = true;
        Setting.isPriceOrder = false;
        Setting.isManagerWeb = false;
        Setting.isBillAccWeb = false;
        Setting.indexCustScreen = 0;
		Setting.beginYear = 2018;
        Setting.portSQL = 3309;
		Setting.portHosts = 2528;
		Setting.portClient = 2528;
        Setting.groupCount = 5;
        Setting.tableCount = 5;
        Setting.groupHeight = 10;
        Setting.detailsWidth = 10;
		Setting.taxDef = 0;
		Setting.discDef = 0;
        Setting.materialCount = 4;
        Setting.indexViewRest = 4;
        Setting.indexViewBill = 1;

		Setting.decimalNumberPrice = 2;
        Setting.decimalNumberQty = 3;
		Setting.showUnityCount = 3;
		Setting.showMaxSearch = 100;
        Setting.qtyDef = 1;

        Setting.lastCountBills = 0;

        Setting.sizeFontPrintBill = 10;
        Setting.sizeFontPrintReport = 10;
		Setting.countPrint = 1;
		Setting.numReportPages = 2.5;
		Setting.roundPrint = 0;


		Setting.accountBox = "E6A29055-00C0-4095-BB6E-F2EAD2DA1C6C";
		Setting.accountBank = "35FEBB40-3C8C-4128-B25F-57DA55DB125A";
		Setting.accountExpenses = "3D3E72A3-3C83-4A33-8F53-4AD92E2D97C3";
        Setting.posPatternsWeb = "8DC9CE8C-1236-5CD9-B2DD-89FD4D713CF2";
        Setting.billPatternsWeb = "8DC7CE8C-5272-5CD9-B2DD-89FD4D713CF2";
		Setting.printerBillsDef = "8DC1CF8C-527C-1CD9-C1DD-E9FD4D713CF2";
		Setting.printerReportsDef = "8DC1CF8C-527C-1CD9-C1DD-E9FD4D713CF2";
		Setting.printerOrdersDef = "00000000-0000-0000-0000-000000000000";
		Setting.showroomsDef = "00000000-0000-0000-0000-000000000000";
		Setting.groupsPosDef = "00000000-0000-0000-0000-000000000000";
		Setting.parentCustomerSupplierDef = "EFBA0AFC-7FAC-43DA-8AEC-3A2FD1419C38";
		// parentCustomerDef is copied from parentCustomerSupplierDef, so both begin with the same
		// GUID until stored keys change one of them.
		Setting.parentCustomerDef = Setting.parentCustomerSupplierDef;
		Setting.parentSupplierDef = "1A1C59D1-7CED-409A-87F6-FA7580CADADB";
        Setting.parentEmployeeDef = "EFBA7AFC-7FAC-47DA-8AEC-4A2FD5489C48";
        Setting.companyGUID = "8A17E273-2DB1-44A6-BEB7-66318D4F9A39";
        Setting.screenGUID = "8A17E273-2DB1-44A6-BEB7-66318D4F9A38";
        Setting.groupDef = "00000000-0000-0000-0000-000000000000";
        Setting.partDef = "00000000-0000-0000-0000-000000000000";
        Setting.patternsReadyProductIn  = "8DC7CE8C-5279-5CD9-B2DD-89FD4D713CF2";
		Setting.patternsRawProductsOut  = "8DC7CE8C-527A-5CD9-B2DD-89FD4D713CF2";
        Setting.patternsStoreIn  = "8DC7CE8C-5277-5CD9-B2DD-89FD4D713CF2";
        Setting.patternsStoreOut  = "8DC7CE8C-5278-5CD9-B2DD-89FD4D713CF2";
        Setting.primaryMaterials  = "00000000-0000-0000-0000-000000000000";

		Setting.isPrintBill = true;
		Setting.isSaveDatePrinting = true;
		Setting.isSavePrint = false;
		Setting.isPrintBoldFontBill = true;
		Setting.isPrintBoldFontReport = true;
        Setting.isPrintNotesBill = false;
		Setting.isPrintUnityBill = false;
        Setting.isPrintBarocdeMat = false;
        Setting.isPrintUser = false;
        Setting.isPrintTotalQty = false;
        Setting.isPrintCustInfo = false;
        Setting.isPrintCustInfoQr = false;
        Setting.isPrintBarcodeInvoice = false;
        Setting.isPrintQrInvoice = false;
        Setting.isPrintReportIncidentally = false;
        Setting.isPrintont = 0;
        Setting.isPrintReportColor = true;
        Setting.isTestPrintersStartup = false;
        Setting.isPrintBalanceCust = true;
		Setting.isPrintRemoteSystem = false;
		Setting.isPrintingOrdersAutomatically = true;
		Setting.isPrintOrdersDepartments = false;
		Setting.isAllowModifyAfterPrinting = false;
        Setting.isConsolidateNumberPOS = false;
        Setting.isShowImagePOS = true;
        Setting.isRestartNumberDay = false;
        Setting.isShowOnlyCustomers = false;
        Setting.isShowCalculatorAfterPrinting = false;
		Setting.isPrintBillServer = false;
        Setting.isShowInfoReport = true;
        Setting.isPrintOrdersServer = true;

		Setting.isWebReceive = true;
		Setting.isPartPos = true;
        Setting.isPartRestaurant = true;
        Setting.isPartAppointment = false;
        Setting.isPartCurrency = false;
        Setting.isPartManufacture = false;
        Setting.isPartHR = false;
        Setting.isPartEMR = false;
        Setting.isPartInventory = false;
        Setting.isPartBarcode = false;
        Setting.isPartShopping = false;
        Setting.isPartRecordStatus = false;
        Setting.isPartBarcodeBalance = false;

		Setting.serverWeb = "";
		Setting.databaseWeb = "";
		Setting.appointmentTime = 30;
		Setting.usernameWeb = "";
		Setting.passwordWeb = "";
		Setting.clinicEmail = "";
		Setting.clinicMobile = "";
		Setting.clinicPhone = "";
		Setting.specialization = "";
		Setting.clinicAddress = "";
		Setting.doctorName = "";
        Setting.printerInformation = "";
		Setting.customerMes = "";

        Setting.indexBackup = 0;

		Setting.mergeTime = "00:00";
		Setting.barcodeExample = "";
		Setting.barcodeBegin = "";
		Setting.barcodeCode = 0;
		Setting.barcodeQty = 0;
		Setting.barcodePrice = 0;
		Setting.nameExtra = "";
		Setting.nameGift = "";
		Setting.nameReceivedFrom = "";
		Setting.namePaidTo = "";
		Setting.webMessage0 = "";
		Setting.webMessage1 = "";
		Setting.webLatinMessage0 = "";
		Setting.webLatinMessage1 = "";
		Setting.webUrl = "";
        // ArbGlobal.isTab on Global.activity picks the device defaults: Medium size with 2.5
        // report pages when it returns true, and Small size with 1.5 otherwise. This replaces the
        // 2.5 assigned a few lines earlier.
        if (ArbGlobal.isTab(Global.activity)) {
            Setting.typeSize = ArbStyleActivity.TypeSize.Medium;
            Setting.numReportPages  = 2.5;
        } else {
            Setting.typeSize = ArbStyleActivity.TypeSize.Small;
            Setting.numReportPages  = 1.5;
        }
        // startSettingApp runs after all the generic defaults, so the values it derives from the
        // mode and the database type take priority over them.
        startSettingApp();
    }

    /**
     * Changes the visual style and keeps the previous index in styleIndexOld, so callers can
     * compare the old and new values. The index is written twice: under the current user's GUID,
     * which is where reloadSettingUser reads it, and under the all-zero GUID. A failure is logged
     * with code "326", and styleIndex stays updated in memory.
     */
    public static void setStyle(int index) {
        try {
            Setting.styleIndexOld = Setting.styleIndex;
            Setting.styleIndex = index;
            setInt("styleIndex", Setting.styleIndex, getUserGUID());
            setInt("styleIndex", Setting.styleIndex, "00000000-0000-0000-0000-000000000000");
        } catch (Exception e) {
            Global.addError("326", e);
        }
    }

    /**
     * Overrides defaults based on the application mode (TypeApp.modeApp) and the database type
     * (Global.conApp.typeSQL). Later statements win over earlier ones; for example, on MSSQL
     * isMatWarehouseAuto ends up true in every mode. Worked case: POS mode on SQLite2 gives
     * isAutoBackup true, isShowProcesses false, isPrintingOrdersAutomatically false,
     * isPrintOrdersServer false, showUnityCount 1, and isShowTax and isShowDisc false. Only the
     * fields named here are touched; everything else keeps what startReseat set.
     */
    public static void startSettingApp(){
        isKeepScreen=Global.isApplication1();
        isAutoBackup = Global.conApp.typeSQL==ArbSQLClass.TypeSQL.SQLite2;
        isShowProcesses=Global.conApp.typeSQL!=ArbSQLClass.TypeSQL.SQLite2;
				// Warehouse automation starts on for Business1 and Simplified; the MSSQL check
				// below can still switch it on for any other mode.
				isMatWarehouseAuto = TypeApp.modeApp== ArbDbTypeApp.ModeApp.Business1 || TypeApp.modeApp== ArbDbTypeApp.ModeApp.Simplified;
				isBillAccWeb = TypeApp.modeApp== ArbDbTypeApp.ModeApp.Business1;

				isPrintPreview = TypeApp.modeApp!= ArbDbTypeApp.ModeApp.Waiter;
				isPrintingOrdersAutomatically = TypeApp.modeApp!=ArbDbTypeApp.ModeApp.POS ;
        // isPartRestaurant starts true for every mode except Business1 and Simplified; the
        // Business1 and Simplified block further down sets it false again, together with
        // isPartPos.
        isPartRestaurant = TypeApp.modeApp!= ArbDbTypeApp.ModeApp.Business1 && TypeApp.modeApp!= ArbDbTypeApp.ModeApp.Simplified;
				if(Global.conApp.typeSQL== ArbSQLClass.TypeSQL.MSSQL)
					isMatWarehouseAuto = true;

				// Simplified and POS modes show a single unit; other modes keep the 3 from
				// startReseat until a stored value replaces it.
				if(TypeApp.modeApp== ArbDbTypeApp.ModeApp.Simplified || TypeApp.modeApp== ArbDbTypeApp.ModeApp.POS)
					Setting.showUnityCount = 1;

        // Printing orders on the server starts enabled only when the database type is none of
        // SQLite2, MySQL or Web; MSSQL, for example, gives true.
        isPrintOrdersServer = Global.conApp.typeSQL!=ArbSQLClass.TypeSQL.SQLite2 && Global.conApp.typeSQL!=ArbSQLClass.TypeSQL.MySQL && Global.conApp.typeSQL!=ArbSQLClass.TypeSQL.Web;
        // Account mode switches on both server options, while the Business1 and Simplified block
        // below switches on only isServerSQL.
        if(TypeApp.modeApp== ArbDbTypeApp.ModeApp.Account){
            isServerHosts = true;
            isServerSQL = true;
        }
        if(TypeApp.modeApp== ArbDbTypeApp.ModeApp.Business1 || TypeApp.modeApp== ArbDbTypeApp.ModeApp.Simplified){
            isServerSQL = true;
            isPartPos = false;
            isPartRestaurant = false;
        }
        if(TypeApp.modeApp== ArbDbTypeApp.ModeApp.POS){
            isShowTax = false;
            isShowDisc = false;
        }
        // Pocket and Waiter modes raise numberMaxBox to 25 and 50; Pocket also hides codes. A
        // stored numberMaxBox read later replaces either value.
        if(TypeApp.modeApp== ArbDbTypeApp.ModeApp.Pocket){
            numberMaxBox = 25;
            isShowCode = false;
        }
        // Catalogue mode shows fewer materials and groups and puts all groups on one screen.
        if(TypeApp.modeApp== ArbDbTypeApp.ModeApp.Catalogue){
			materialCount = 3;
			groupCount = 4;
			isShowGroupsOneScreen = true;
		}
        if(TypeApp.modeApp== ArbDbTypeApp.ModeApp.Waiter){
            numberMaxBox = 50;
		}
		// Part, Customer and Admin1 modes force isShowPrice true; Part mode also narrows
		// groupCount to 3 and keeps the screen on.
		if(TypeApp.modeApp== ArbDbTypeApp.ModeApp.Part) {
			isShowPrice = true;
			groupCount = 3;
			isKeepScreen = true;
		}
		if(TypeApp.modeApp== ArbDbTypeApp.ModeApp.Customer) {
			isShowPrice = true;
		}
		if(TypeApp.modeApp== ArbDbTypeApp.ModeApp.Admin1) {
			isShowPrice = true;
		}
    }

    /**
     * Reads the settings stored with the two-argument getters, plus styleIndex under the user
     * GUID, on top of the current field values. Each getter takes the current field as its
     * default, so a key that was never stored keeps the value from startReseat. When getUserGUID
     * returns the all-zero GUID, the method returns at once and reads nothing.
     */
    public static void reloadSettingUser() {
        Global.addMes("reloadSettingUser: " + getUserGUID());
        if (getUserGUID().equals("00000000-0000-0000-0000-000000000000"))
            return;
		// On the first call for a new user, the GUID is recorded in lastLoginUserGUID, and
		// writeRegister and reloadMemorySetting run before any key is read; a repeat call for the
		// same user skips this block.
		if (!Setting.lastLoginUserGUID.equals(getUserGUID())){
			Setting.lastLoginUserGUID = getUserGUID();
			Setting.writeRegister();
			Setting.reloadMemorySetting();
		}
        try {
            // styleIndex is read under the explicit user GUID, the same scope setStyle writes to.
            styleIndex = getInt("styleIndex", styleIndex, getUserGUID());
            indexLangUser = getInt("indexLangUser", indexLangDB);
            isUseLatinName = getBool("isUseLatinName", isUseLatinName);
            // With no stored value, right-to-left layout defaults to on exactly when the user
            // language index is 1, the same index writeSetting uses when it switches this flag
            // after a language change.
            isUseRightLang = getBool("isUseRightLang", (indexLangUser==1));
            isFormatNumSystem = getBool("isFormatNumSystem", isFormatNumSystem);

            isShowCode = getBool("isShowCode", isShowCode);
            isNewAfterModified = getBool("isNewAfterModified", isNewAfterModified);
            isShowProcesses = getBool("isShowProcesses", isShowProcesses);
            isKeepScreen = getBool("isKeepScreen", isKeepScreen);
            isSyncStartup2 = getBool("isSyncStartup2", isSyncStartup2);
            isSyncFast = getBool("isSyncFast", isSyncFast);

            isUserStatus = getBool("isUserStatus", isUserStatus);
            isSaveBillNegative = getBool("isSaveBillNegative", isSaveBillNegative);
            isNewAfterSave = getBool("isNewAfterSave", isNewAfterSave);
            isShowBillNumber = getBool("isShowBillNumber", isShowBillNumber);
            isShowPrice = getBool("isShowPrice", isShowPrice);
			isPrintPreview = getBool("isPrintPreview", isPrintPreview);

			isPrintBill = getBool("isPrintBill", isPrintBill);
			isSaveDatePrinting = getBool("isSaveDatePrinting", isSaveDatePrinting);
			isAccumulationMaterial = getBool("isAccumulationMaterial", isAccumulationMaterial);
			isAccumulationMaterialInPrinter = getBool("isAccumulationMaterialInPrinter", isAccumulationMaterialInPrinter);
			isSavePrint = getBool("isSavePrint", isSavePrint);
            isPrintBoldFontBill = getBool("isPrintBoldFontBill", isPrintBoldFontBill);
			isPrintBoldFontReport = getBool("isPrintBoldFontReport", isPrintBoldFontReport);
            isPrintNotesBill = getBool("isPrintNotesBill", isPrintNotesBill);
			isPrintUnityBill = getBool("isPrintUnityBill", isPrintUnityBill);
            isPrintBarocdeMat = getBool("isPrintBarocdeMat", isPrintBarocdeMat);
            isPrintUser = getBool("isPrintUser", isPrintUser);
            isPrintTotalQty = getBool("isPrintTotalQty", isPrintTotalQty);
            isPrintCustInfo = getBool("isPrintCustInfo", isPrintCustInfo);
            isPrintCustInfoQr = getBool("isPrintCustInfoQr", isPrintCustInfoQr);
            isPrintBarcodeInvoice = getBool("isPrintBarcodeInvoice", isPrintBarcodeInvoice);
            isPrintQrInvoice = getBool("isPrintQrInvoice", isPrintQrInvoice);
            isPrintReportIncidentally = getBool("isPrintReportIncidentally", isPrintReportIncidentally);
            isPrintont = getInt("isPrintont", isPrintont);
            isPrintReportColor = getBool("isPrintReportColor", isPrintReportColor);
            isTestPrintersStartup = getBool("isTestPrintersStartup", isTestPrintersStartup);
            isPrintBalanceCust = getBool("isPrintBalanceCust", isPrintBalanceCust);
			isPrintRemoteSystem = getBool("isPrintRemoteSystem", isPrintRemoteSystem);
			isPrintingOrdersAutomatically = getBool("isPrintingOrdersAutomatically", isPrintingOrdersAutomatically);
			isAllowModifyAfterPrinting = getBool("isAllowModifyAfterPrinting", isAllowModifyAfterPrinting);
            isShowCalculatorAfterPrinting = getBool("isShowCalculatorAfterPrinting", isShowCalculatorAfterPrinting);
			isPrintBillServer = getBool("isPrintBillServer", isPrintBillServer);
            isPrintOrdersServer = getBool("isPrintOrdersServer", isPrintOrdersServer);
            isServerSQL = getBool("isServerSQL", isServerSQL);
			isServerHosts = getBool("isServerHosts", isServerHosts);
			isBigServer = getBool("isBigServer", isBigServer);
			isShowClosePos = getBool("isShowClosePos", isShowClosePos);
            isShowGroupsOneScreen = getBool("isShowGroupsOneScreen", isShowGroupsOneScreen);
            isShowBalancesQuick = getBool("isShowBalancesQuick", isShowBalancesQuick);
            isPriceOrder = getBool("isPriceOrder", isPriceOrder);
            isManagerWeb = getBool("isManagerWeb", isManagerWeb);
            isBillAccWeb = getBool("isBillAccWeb", isBillAccWeb);

            indexCustScreen = getInt("indexCustScreen", indexCustScreen);
            // The bill font size is stored under the key "sizeFontPrint", not "sizeFontPrintBill".
            // writeSettingKeys uses the same key, and both must stay in step.
            sizeFontPrintBill = getInt("sizeFontPrint", sizeFontPrintBill);
            sizeFontPrintReport = getInt("sizeFontPrintReport", sizeFontPrintReport);
            countPrint = getInt("countPrint", countPrint);
            numReportPages = getDouble("numReportPages", numReportPages);
            groupCount = getInt("groupCount", groupCount);
            tableCount = getInt("tableCount", tableCount);
            groupHeight = getInt("groupHeight", groupHeight);
            detailsWidth = getInt("detailsWidth", detailsWidth);

            portSQL = getInt("portSQL", portSQL);
			portHosts = getInt("portHosts", portHosts);
			appointmentTime = getInt("appointmentTime", appointmentTime);
			portClient = getInt("portClient", portClient);
			clinicEmail = getStr("clinicEmail", clinicEmail);
			clinicMobile = getStr("clinicMobile", clinicMobile);
			clinicPhone = getStr("clinicPhone", clinicPhone);
			specialization = getStr("specialization", specialization);
			clinicAddress = getStr("clinicAddress", clinicAddress);
			doctorName = getStr("doctorName", doctorName);

            serverWeb = getStr("serverWeb", serverWeb);
            // A non-empty "folderWeb" value is folded into serverWeb as serverWeb + "/" +
            // folderWeb, so "host" and "app" give "host/app". folderWeb is then stored empty and
            // the combined serverWeb is saved, so later calls find nothing to join.
            String folderWeb = getStr("folderWeb", "");
            if(!folderWeb.equals("")){
                setStr("folderWeb", "");
                serverWeb = serverWeb + "/" + folderWeb;
                setStr("serverWeb", serverWeb);
            }

			databaseWeb = getStr("databaseWeb", databaseWeb);
			usernameWeb = getStr("usernameWeb", usernameWeb);
			passwordWeb = getStr("passwordWeb", passwordWeb);

			// This read comes after startSettingApp has set 25 or 50 for Pocket and Waiter modes,
			// so a stored value replaces those mode defaults.
			numberMaxBox = getInt("numberMaxBox", numberMaxBox);
			barcodeExample = getStr("barcodeExample", barcodeExample);
			barcodeBegin = getStr("barcodeBegin", barcodeBegin);
			barcodeCode = getInt("barcodeCode", barcodeCode);
			barcodeQty = getInt("barcodeQty", barcodeQty);
			barcodePrice = getInt("barcodePrice", barcodePrice);
			numberAddQty = getDouble("numberAddQty", numberAddQty);
			materialCount = getInt("materialCount", materialCount);
			indexViewRest = getInt("indexViewRest", indexViewRest);
			indexViewBill = getInt("indexViewBill", indexViewBill);
			indexBackup = getInt("indexBackup", indexBackup);

            // GUID settings are read with getGUID. Their defaults are the literals from
            // startReseat, unless startSettingApp or an earlier read in this method has already
            // changed them.
            accountBox = getGUID("accountBox", accountBox);
		 	accountBank = getGUID("accountBank", accountBank);
            accountExpenses = getGUID("accountExpenses", accountExpenses);
			groupDef = getGUID("groupDef", groupDef);
			partDef = getGUID("partDef", partDef);
            parentCustomerSupplierDef = getGUID("parentCustomerSupplierDef", parentCustomerDef);
			parentCustomerDef = getGUID("parentCustomerDef", parentCustomerDef);
			parentSupplierDef = getGUID("parentSupplierDef", parentSupplierDef);
			parentEmployeeDef = getGUID("parentEmployeeDef", parentEmployeeDef);
			companyGUID = getGUID("companyGUID", companyGUID);
			screenGUID = getGUID("screenGUID", screenGUID);
            posPatternsWeb = getGUID("posPatternsWeb", posPatternsWeb);
			billPatternsWeb = getGUID("billPatternsWeb", billPatternsWeb);
            // printerBillsDef is persisted under the key "printersDef". The read here and the
            // write in writeSettingKeys have to use the same name.
            printerBillsDef = getGUID("printersDef", printerBillsDef);
			printerReportsDef = getGUID("printerReportsDef", printerReportsDef);
			printerOrdersDef = getGUID("printerOrdersDef", printerOrdersDef);
            showroomsDef = getGUID("showroomsDef", showroomsDef);
            groupsPosDef = getGUID("groupsPosDef", groupsPosDef);
			patternsStoreIn = getGUID("patternsStoreIn", patternsStoreIn);
			patternsStoreOut = getGUID("patternsStoreOut", patternsStoreOut);
            primaryMaterials = getGUID("primaryMaterials", primaryMaterials);
            patternsReadyProductIn = getGUID("patternsReadyProductIn", patternsReadyProductIn);
            patternsRawProductsOut = getGUID("patternsRawProductsOut", patternsRawProductsOut);

			// typeSize is stored as a number through getTypeSize and setTypeSize (0 Small, 1
			// Medium, 2 Large), and the current size, converted to its number, serves as the
			// default.
			setTypeSize(getInt("typeSize", getTypeSize()));
            showMaxSearch = getInt("showMaxSearch", showMaxSearch);
			qtyDef = getInt("qtyDef", qtyDef);
            isShowImagePOS = getBool("isShowImagePOS", isShowImagePOS);
            isFileMangerOut = getBool("isFileMangerOut", isFileMangerOut);
			isShowAdditionalBill = getBool("isShowAdditionalBill", isShowAdditionalBill);
			isAllowNamesRepeat = getBool("isAllowNamesRepeat", isAllowNamesRepeat);
			isPartAppointment = getBool("isPartAppointment", isPartAppointment);

			isShowOnlyCustomers = getBool("isShowOnlyCustomers", isShowOnlyCustomers);
		} catch (Exception e) {
            Global.addError("328", e);
        }
    }
    /**
     * Full reload in a fixed order: reloadMemorySetting, then startReseat to restore defaults,
     * then reloadSettingUser for the two-argument keys, then the keys stored with the all-zero
     * GUID argument. Because startReseat runs before the reads, a key that is not in the store
     * comes back as its built-in default rather than as the value memory held before the call.
     */
    public static void reloadSetting() {
        try {
			Global.addMes("reloadSetting: "+ getUserGUID());
			reloadMemorySetting();

			startReseat();
            reloadSettingUser();
            // The keys from here on are read with the all-zero GUID as the third argument.
            // writeSettingKeys and saveOptionWeb write them with the same argument, and a new key
            // has to use the same form on both sides or its value will not be found.
            indexStart = getInt("indexStart", 0, "00000000-0000-0000-0000-000000000000");
			indexLangPrinter = getInt("indexLangPrinter", indexLangDB, "00000000-0000-0000-0000-000000000000");
			indexLangDB = getInt("indexLangDB", 0, "00000000-0000-0000-0000-000000000000");
			startLangDB = getBool("startLangDB", true, "00000000-0000-0000-0000-000000000000");
			isShowTax = getBool("isShowTax", isShowTax, "00000000-0000-0000-0000-000000000000");
			isShowDisc = getBool("isShowDisc", isShowDisc, "00000000-0000-0000-0000-000000000000");
			isShowExtra = getBool("isShowExtra", isShowExtra, "00000000-0000-0000-0000-000000000000");
            isRateTax = getBool("isRateTax", isRateTax, "00000000-0000-0000-0000-000000000000");
            isRateDisc = getBool("isRateDisc", isRateDisc, "00000000-0000-0000-0000-000000000000");
            taxDef = getDouble("taxDef", taxDef, "00000000-0000-0000-0000-000000000000");
            discDef = getDouble("discDef", discDef, "00000000-0000-0000-0000-000000000000");
			decimalNumberPrice = getInt("decimalNumberPrice", decimalNumberPrice, "00000000-0000-0000-0000-000000000000");
            decimalNumberQty = getInt("decimalNumberQty", decimalNumberQty, "00000000-0000-0000-0000-000000000000");
            showUnityCount = getInt("showUnityCount", showUnityCount, "00000000-0000-0000-0000-000000000000");
            isShowIcon = getBool("isShowIcon", isShowIcon, "00000000-0000-0000-0000-000000000000");
            isIconDelete = getBool("isIconDelete", isIconDelete, "00000000-0000-0000-0000-000000000000");
            companyInformation = getStr("companyInformation", companyInformation, "00000000-0000-0000-0000-000000000000");
            taxNumber = getStr("taxNumber", taxNumber, "00000000-0000-0000-0000-000000000000");
            printerInformation = getStr("printerInformation", printerInformation, "00000000-0000-0000-0000-000000000000");
            customerMes = getStr("customerMes", customerMes, "00000000-0000-0000-0000-000000000000");
            beginYear = getInt("beginYear", beginYear, "00000000-0000-0000-0000-000000000000");
            isShowLatinName = getBool("isShowLatinName", isShowLatinName, "00000000-0000-0000-0000-000000000000");
            isAutoBackup = getBool("isAutoBackup", isAutoBackup, "00000000-0000-0000-0000-000000000000");
            isDriveBackup = getBool("isDriveBackup", isDriveBackup, "00000000-0000-0000-0000-000000000000");
            isMatWarehouseAuto = getBool("isMatWarehouseAuto", isMatWarehouseAuto, "00000000-0000-0000-0000-000000000000");
            isMatWarehouseHide = getBool("isMatWarehouseHide", isMatWarehouseHide, "00000000-0000-0000-0000-000000000000");
            isMatWarehouseWarning = getBool("isMatWarehouseWarning", isMatWarehouseWarning, "00000000-0000-0000-0000-000000000000");
            isMatWarehouseAllow = getBool("isMatWarehouseAllow", isMatWarehouseAllow, "00000000-0000-0000-0000-000000000000");
            isAutoSizeImage = getBool("isAutoSizeImage", isAutoSizeImage, "00000000-0000-0000-0000-000000000000");

            isPartPos = getBool("isPartPos", isPartPos, "00000000-0000-0000-0000-000000000000");
            isPartRestaurant = getBool("isPartRestaurant", isPartRestaurant, "00000000-0000-0000-0000-000000000000");
            isPartCurrency = getBool("isPartCurrency", isPartCurrency, "00000000-0000-0000-0000-000000000000");
            isPartManufacture = getBool("isPartManufacture", isPartManufacture, "00000000-0000-0000-0000-000000000000");
            isPartHR = getBool("isPartHR", isPartHR, "00000000-0000-0000-0000-000000000000");
            isPartEMR = getBool("isPartEMR", isPartEMR, "00000000-0000-0000-0000-000000000000");
            isPartInventory = getBool("isPartInventory", isPartInventory, "00000000-0000-0000-0000-000000000000");
            isPartBarcode = getBool("isPartBarcode", isPartBarcode, "00000000-0000-0000-0000-000000000000");
            isPartShopping = getBool("isPartShopping", isPartShopping, "00000000-0000-0000-0000-000000000000");
            isPartRecordStatus = getBool("isPartRecordStatus", isPartRecordStatus, "00000000-0000-0000-0000-000000000000");
            isPartBarcodeBalance = getBool("isPartBarcodeBalance", isPartBarcodeBalance, "00000000-0000-0000-0000-000000000000");

			webMessage0 = getStr("webMessage", webMessage0, "00000000-0000-0000-0000-000000000000");
			webMessage1 = getStr("webMessage1", webMessage1, "00000000-0000-0000-0000-000000000000");
			webLatinMessage0 = getStr("webLatinMessage", webLatinMessage0, "00000000-0000-0000-0000-000000000000");
			webLatinMessage1 = getStr("webLatinMessage1", webLatinMessage1, "00000000-0000-0000-0000-000000000000");
			webUrl = getStr("webUrl", webUrl, "00000000-0000-0000-0000-000000000000");

			isWebReceive = getBool("isWebReceive", isWebReceive, "00000000-0000-0000-0000-000000000000");

            lastCountBills = getInt("lastCountBills", lastCountBills, "00000000-0000-0000-0000-000000000000");
            nameExtra = getStr("nameExtra", nameExtra, "00000000-0000-0000-0000-000000000000");
            nameGift = getStr("nameGift", nameGift, "00000000-0000-0000-0000-000000000000");
            nameReceivedFrom = getStr("nameReceivedFrom", nameReceivedFrom, "00000000-0000-0000-0000-000000000000");
			namePaidTo = getStr("namePaidTo", namePaidTo, "00000000-0000-0000-0000-000000000000");
			isShowInfoReport = getBool("isShowInfoReport", isShowInfoReport, "00000000-0000-0000-0000-000000000000");

			isPrintOrdersDepartments = getBool("isPrintOrdersDepartments", isPrintOrdersDepartments, "00000000-0000-0000-0000-000000000000");
            isConsolidateNumberPOS = getBool("isConsolidateNumberPOS", isConsolidateNumberPOS, "00000000-0000-0000-0000-000000000000");
            isRestartNumberDay = getBool("isRestartNumberDay", isRestartNumberDay, "00000000-0000-0000-0000-000000000000");
			roundPrint = getDouble("roundPrint", roundPrint, "00000000-0000-0000-0000-000000000000");
        } catch (Exception e) {
            Global.addError("328", e);
        }
    }

    /**
     * Copies the in-memory settings into the widgets, so the screen opens with the current values.
     * onCreate calls it after binding every widget and before attaching the change listeners, so
     * the setChecked calls here do not trigger the restart message. One try block covers
     * everything: an exception is logged under "329" and leaves the later widgets at their layout
     * defaults.
     */
    private void setSettingComponent() {
        try {
            spinnerLanguage.setSelection(indexLangUser);
			spinnerLanguagePrinter.setSelection(indexLangPrinter);
            spinnerScreen.setSelection(indexCustScreen);
            // The size radio that matches typeSize is checked and the other two are cleared.
            radioSmallFont.setChecked(typeSize==ArbStyleActivity.TypeSize.Small);
            radioMediumFont.setChecked(typeSize==ArbStyleActivity.TypeSize.Medium);
            radioLargeFont.setChecked(typeSize==ArbStyleActivity.TypeSize.Large);
            // An isPrintont outside 0 to 3 leaves all four print-font radios unchecked, and
            // writeSetting would then save 0.
            radioPrintFont00.setChecked(isPrintont==0);
            radioPrintFont01.setChecked(isPrintont==1);
            radioPrintFont02.setChecked(isPrintont==2);
            radioPrintFont03.setChecked(isPrintont==3);

			checkUseLatinName.setChecked(isUseLatinName);
            checkUseRightLang.setChecked(isUseRightLang);
            checkFormatNumSystem.setChecked(isFormatNumSystem);
            checkShowCode.setChecked(isShowCode);
            checkShowTax.setChecked(isShowTax);
            checkShowDisc.setChecked(isShowDisc);
            checkShowExtra.setChecked(isShowExtra);
            checkRateTax.setChecked(isRateTax);
            checkRateDisc.setChecked(isRateDisc);
			checkShowIcon.setChecked(isShowIcon);
            checkIconDelete.setChecked(isIconDelete);
            checkFileMangerOut.setChecked(isFileMangerOut);
			checkNewAfterModified.setChecked(isNewAfterModified);
			checkShowProcesses.setChecked(isShowProcesses);
            checkKeepScreen.setChecked(isKeepScreen);
            checkAutoRotate.setChecked(isAutoRotate);
            checkSyncStartup.setChecked(isSyncStartup2);
			checkSyncFast.setChecked(isSyncFast);

			checkUserStatus.setChecked(isUserStatus);
			checkSaveBillNegative.setChecked(isSaveBillNegative);
            checkAutoSizeImage.setChecked(isAutoSizeImage);
            checkShowAdditionalBill.setChecked(isShowAdditionalBill);
			checkAllowNamesRepeat.setChecked(isAllowNamesRepeat);

			checkNewAfterSave.setChecked(isNewAfterSave);
            checkShowBillNumber.setChecked(isShowBillNumber);
            checkShowPrice.setChecked(isShowPrice);
			checkPrintPreview.setChecked(isPrintPreview);

			checkPrintBill.setChecked(isPrintBill);
			checkSaveDatePrinting.setChecked(isSaveDatePrinting);
			checkAccumulationMaterial.setChecked(isAccumulationMaterial);
			checkAccumulationMaterialInPrinter.setChecked(isAccumulationMaterialInPrinter);
			checkSavePrint.setChecked(isSavePrint);

            checkPrintBoldFontBill.setChecked(isPrintBoldFontBill);
			checkPrintBoldFontReport.setChecked(isPrintBoldFontReport);
            checkPrintNotesBill.setChecked(isPrintNotesBill);
            checkPrintUnityBill.setChecked(isPrintUnityBill);
            checkPrintBarocdeMat.setChecked(isPrintBarocdeMat);
            checkPrintUser.setChecked(isPrintUser);
            checkPrintTotalQty.setChecked(isPrintTotalQty);
            checkPrintCustInfo.setChecked(isPrintCustInfo);
            checkPrintCustInfoQr.setChecked(isPrintCustInfoQr);
            checkPrintBarcodeInvoice.setChecked(isPrintBarcodeInvoice);
            checkPrintQrInvoice.setChecked(isPrintQrInvoice);
            checkPrintReportIncidentally.setChecked(isPrintReportIncidentally);
            checkPrintReportColor.setChecked(isPrintReportColor);
            checkTestPrintersStartup.setChecked(isTestPrintersStartup);
            checkPrintBalanceCust.setChecked(isPrintBalanceCust);
			checkPrintRemoteSystem.setChecked(isPrintRemoteSystem);
			checkPrintingOrdersAutomatically.setChecked(isPrintingOrdersAutomatically);
			checkPrintOrdersDepartments.setChecked(isPrintOrdersDepartments);
			checkAllowModifyAfterPrinting.setChecked(isAllowModifyAfterPrinting);
            checkConsolidateNumberPOS.setChecked(isConsolidateNumberPOS);
			checkShowImagePOS.setChecked(isShowImagePOS);
			checkRestartNumberDay.setChecked(isRestartNumberDay);
            checkShowOnlyCustomers.setChecked(isShowOnlyCustomers);
            checkShowCalculatorAfterPrinting.setChecked(isShowCalculatorAfterPrinting);
			checkShowInfoReport.setChecked(isShowInfoReport);
            checkPrintBillServer.setChecked(isPrintBillServer);
			checkPrintOrdersServer.setChecked(isPrintOrdersServer);

			checkServerSQL.setChecked(isServerSQL);
			checkServerHosts.setChecked(isServerHosts);
			checkBigServer.setChecked(isBigServer);
			checkShowClosePos.setChecked(isShowClosePos);

			checkAutoBackup.setChecked(isAutoBackup);
			checkServerBackup.setChecked(isDriveBackup);
			checkMatWarehouseAuto.setChecked(isMatWarehouseAuto);
			checkMatWarehouseHide.setChecked(isMatWarehouseHide);
			checkMatWarehouseWarning.setChecked(isMatWarehouseWarning);
			checkMatWarehouseAllow.setChecked(isMatWarehouseAllow);

			checkShowGroupsOneScreen.setChecked(isShowGroupsOneScreen);
            checkShowBalancesQuick.setChecked(isShowBalancesQuick);
			checkPriceOrder.setChecked(isPriceOrder);

            checkManagerWeb.setChecked(isManagerWeb);
            checkBillAccWeb.setChecked(isBillAccWeb);

            checkShowLatinName.setChecked(isShowLatinName);

            checkPartPos.setChecked(isPartPos);
            checkPartRestaurant.setChecked(isPartRestaurant);
            checkPartAppointment.setChecked(isPartAppointment);
            checkPartHR.setChecked(isPartHR);
            checkPartCurrency.setChecked(isPartCurrency);
            checkPartManufacture.setChecked(isPartManufacture);
            checkPartEMR.setChecked(isPartEMR);
            checkPartInventory.setChecked(isPartInventory);
            checkPartBarcode.setChecked(isPartBarcode);
            checkPartShopping.setChecked(isPartShopping);
            checkPartRecordStatus.setChecked(isPartRecordStatus);
            checkPartBarcodeBalance.setChecked(isPartBarcodeBalance);

            editSizeFontPrintBill.setInt(sizeFontPrintBill);
			editSizeFontPrintReport.setInt(sizeFontPrintReport);
			// Integer and double fields are shown through Integer.toString and Double.toString, so
			// a taxDef of 0 appears as "0.0". The font sizes and the start year use setInt
			// instead, and the report pages and rounding use setQty.
			editCountPrint.setText(Integer.toString(countPrint));
            editNumReportPages.setQty(numReportPages);
			editRoundPrint.setQty(roundPrint);

            editGroupCount.setText(Integer.toString(groupCount));
			editTableCount.setText(Integer.toString(tableCount));
			editGroupHeight.setText(Integer.toString(groupHeight));
			editDetailsWidth.setText(Integer.toString(detailsWidth));

			editClinicEmail.setText(clinicEmail);
			editClinicMobile.setText(clinicMobile);
			editClinicPhone.setText(clinicPhone);
			editSpecialization.setText(specialization);
			editClinicAddress.setText(clinicAddress);
			editDoctorName.setText(doctorName);
			editBeginYear.setInt(beginYear);

			editServerWeb.setText(serverWeb);
			editDatabaseWeb.setText(databaseWeb);
			editUsernameWeb.setText(usernameWeb);
			editPasswordWeb.setText(passwordWeb);

			editPortSQL.setText(Integer.toString(portSQL));
			editPortHosts.setText(Integer.toString(portHosts));
			editAppointmentTime.setText(Integer.toString(appointmentTime));
			editPortClient.setText(Integer.toString(portClient));
			editTax.setText(Double.toString(taxDef));
			editDisc.setText(Double.toString(discDef));
			editBoxMax.setText(Integer.toString(numberMaxBox));

            editAddQty.setText(Double.toString(numberAddQty));
			editBarcodeExample.setText(barcodeExample);
			editBarcodeBegin.setText(barcodeBegin);
			editBarcodeCode.setText(Integer.toString(barcodeCode));
			editBarcodeQty.setText(Integer.toString(barcodeQty));
			editBarcodePrice.setText(Integer.toString(barcodePrice));
			editMaterialCount.setText(Integer.toString(materialCount));
			editDecimalNumberPrice.setText(Integer.toString(decimalNumberPrice));
            editDecimalNumberQty.setText(Integer.toString(decimalNumberQty));
			editShowUnityCount.setText(Integer.toString(showUnityCount));
			editShowMaxSearch.setText(Integer.toString(showMaxSearch));
			editQtyDef.setText(Integer.toString(qtyDef));

			// onCreate has already prepared each GUID picker with execute before this runs, and
			// setGUID selects the stored record in it.
			editAccountBox.setGUID(accountBox);
			editAccountBank.setGUID(accountBank);
			editAccountExpenses.setGUID(accountExpenses);
			editGroupDef.setGUID(groupDef);
			editPartDef.setGUID(partDef);
            editPosPatternsWeb.setGUID(posPatternsWeb);
			editBillPatternsWeb.setGUID(billPatternsWeb);
            editPrinterBillsDef.setGUID(printerBillsDef);
			editPrinterReportsDef.setGUID(printerReportsDef);
			editPrinterOrdersDef.setGUID(printerOrdersDef);
			editShowroomsDef.setGUID(showroomsDef);
			editGroupsPosDef.setGUID(groupsPosDef);
			editPatternsStoreIn.setGUID(patternsStoreIn);
			editPatternsStoreOut.setGUID(patternsStoreOut);
            editPrimaryMaterials.setGUID(primaryMaterials);
            editPatternsReadyProductIn.setGUID(patternsReadyProductIn);
            editPatternsRawProductsOut.setGUID(patternsRawProductsOut);

            editCompanyInformation.setText(companyInformation);
			editTaxNumber.setText(taxNumber);
            editPrinterInformation.setText(printerInformation);
            editCustomerMes.setText(customerMes);
            editNameExtra.setText(nameExtra);
            editNameGift.setText(nameGift);
            editNameReceivedFrom.setText(nameReceivedFrom);
            editNamePaidTo.setText(namePaidTo);
		} catch (Exception e) {
            Global.addError("329", e);
        }
    }

    /**
     * Converts typeSize to the number stored under "typeSize": Small is 0, Medium is 1, anything
     * else is 2. setTypeSize is its inverse, so a save and reload keeps the same size.
     */
    private static int getTypeSize() {
        if (typeSize == ArbStyleActivity.TypeSize.Small)
            return 0;
        if (typeSize == ArbStyleActivity.TypeSize.Medium)
            return 1;
        return 2;
    }

    /**
     * Any index other than 0 or 1 gives Large, so a stored 2 and an unexpected 7 both come back as
     * Large.
     */
    private static void setTypeSize(int index) {
        if (index == 0)
            typeSize = ArbStyleActivity.TypeSize.Small;
        else if (index == 1)
            typeSize = ArbStyleActivity.TypeSize.Medium;
        else
            typeSize = ArbStyleActivity.TypeSize.Large;
    }

	/**
	 * Saves without blocking the UI thread. It shows an indeterminate progress dialog, runs
	 * writeSetting on a new thread, and posts closeFinish back to the UI thread, so the screen
	 * closes only after the writes return. closeFinish skips the save prompt in finish. Both
	 * clickPrintTest and the OK button of the finish dialog start this method, so both end by
	 * closing the screen. Errors are logged under "526".
	 */
	public void writeSettingInBackground() {
		final ProgressDialog dialog = ProgressDialog.show(this,"",ArbDbGlobal.getLang(R.string.meg_save_please_wait),true);
		new Thread() {
			@Override
			public void run() {
				try {
					sleep(1);
					writeSetting();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							closeFinish();
						}
					});
					dialog.cancel();
				} catch (Exception e) {
					Global.addError("526", e);
				}
			}
		}.start();
	}

	/**
	 * Copies every widget into its static field, adjusts the Latin-name and right-to-left flags
	 * after a language switch, saves with writeSettingKeys and writeRegister, and then asks
	 * Global.act to apply the change. The previous language and Latin-name flag are captured first
	 * because the copies below overwrite them. Errors are logged under "330" and stop the
	 * remaining steps, so a failure before writeSettingKeys leaves the store unchanged while
	 * memory is already partly updated.
	 */
	public void writeSetting() {
		try {
            int LanguageOld = indexLangUser;
            boolean UseLatinNameOld = isUseLatinName;

            // The developer box only sets Global.isDeveloperApp for the current run; no key is
            // written for it.
            Global.isDeveloperApp = checkDeveloper.isChecked();
			isUseLatinName = checkUseLatinName.isChecked();
            isUseRightLang = checkUseRightLang.isChecked();
            isFormatNumSystem = checkFormatNumSystem.isChecked();
            isShowCode = checkShowCode.isChecked();
            isShowTax = checkShowTax.isChecked();
            isShowDisc = checkShowDisc.isChecked();
            isShowExtra = checkShowExtra.isChecked();
            isRateTax = checkRateTax.isChecked();
            isRateDisc = checkRateDisc.isChecked();
			isShowIcon = checkShowIcon.isChecked();
            isIconDelete = checkIconDelete.isChecked();
            isFileMangerOut = checkFileMangerOut.isChecked();
			isNewAfterModified = checkNewAfterModified.isChecked();
			isShowProcesses = checkShowProcesses.isChecked();
            isKeepScreen = checkKeepScreen.isChecked();
			isAutoRotate = checkAutoRotate.isChecked();
            isSyncStartup2 = checkSyncStartup.isChecked();
			isSyncFast = checkSyncFast.isChecked();

			isUserStatus = checkUserStatus.isChecked();
			isSaveBillNegative = checkSaveBillNegative.isChecked();
            isAutoSizeImage = checkAutoSizeImage.isChecked();
            isShowAdditionalBill = checkShowAdditionalBill.isChecked();
			isAllowNamesRepeat = checkAllowNamesRepeat.isChecked();

			isNewAfterSave = checkNewAfterSave.isChecked();
            isShowBillNumber = checkShowBillNumber.isChecked();
            isShowPrice = checkShowPrice.isChecked();
			isPrintPreview = checkPrintPreview.isChecked();

			isPrintBill = checkPrintBill.isChecked();
			isSaveDatePrinting = checkSaveDatePrinting.isChecked();
			isAccumulationMaterial = checkAccumulationMaterial.isChecked();
			isAccumulationMaterialInPrinter = checkAccumulationMaterialInPrinter.isChecked();
			isSavePrint = checkSavePrint.isChecked();
            isPrintBoldFontBill = checkPrintBoldFontBill.isChecked();
			isPrintBoldFontReport = checkPrintBoldFontReport.isChecked();
            isPrintNotesBill = checkPrintNotesBill.isChecked();
			isPrintUnityBill = checkPrintUnityBill.isChecked();
            isPrintBarocdeMat = checkPrintBarocdeMat.isChecked();
            isPrintUser = checkPrintUser.isChecked();
            isPrintTotalQty = checkPrintTotalQty.isChecked();
            isPrintCustInfo = checkPrintCustInfo.isChecked();
            isPrintCustInfoQr = checkPrintCustInfoQr.isChecked();
            isPrintBarcodeInvoice = checkPrintBarcodeInvoice.isChecked();
            isPrintQrInvoice = checkPrintQrInvoice.isChecked();
            isPrintReportIncidentally = checkPrintReportIncidentally.isChecked();
            isPrintReportColor = checkPrintReportColor.isChecked();
            isTestPrintersStartup = checkTestPrintersStartup.isChecked();
            isPrintBalanceCust = checkPrintBalanceCust.isChecked();
			isPrintRemoteSystem = checkPrintRemoteSystem.isChecked();
			isPrintingOrdersAutomatically = checkPrintingOrdersAutomatically.isChecked();
			isPrintOrdersDepartments = checkPrintOrdersDepartments.isChecked();
			isAllowModifyAfterPrinting = checkAllowModifyAfterPrinting.isChecked();
            isConsolidateNumberPOS = checkConsolidateNumberPOS.isChecked();
			isShowImagePOS = checkShowImagePOS.isChecked();
			isRestartNumberDay = checkRestartNumberDay.isChecked();
            isShowOnlyCustomers = checkShowOnlyCustomers.isChecked();
            isShowCalculatorAfterPrinting = checkShowCalculatorAfterPrinting.isChecked();
			isShowInfoReport = checkShowInfoReport.isChecked();
            isPrintBillServer = checkPrintBillServer.isChecked();
			isPrintOrdersServer = checkPrintOrdersServer.isChecked();
			isServerSQL = checkServerSQL.isChecked();
			isServerHosts = checkServerHosts.isChecked();
			isBigServer = checkBigServer.isChecked();
			isShowClosePos = checkShowClosePos.isChecked();

			isAutoBackup = checkAutoBackup.isChecked();
			isDriveBackup = checkServerBackup.isChecked();
			isMatWarehouseAuto = checkMatWarehouseAuto.isChecked();
			isMatWarehouseHide = checkMatWarehouseHide.isChecked();
			isMatWarehouseWarning = checkMatWarehouseWarning.isChecked();
			isMatWarehouseAllow = checkMatWarehouseAllow.isChecked();

			isShowGroupsOneScreen = checkShowGroupsOneScreen.isChecked();
            isShowBalancesQuick = checkShowBalancesQuick.isChecked();
			isPriceOrder = checkPriceOrder.isChecked();

			isManagerWeb = checkManagerWeb.isChecked();
			isBillAccWeb = checkBillAccWeb.isChecked();

            isShowLatinName = checkShowLatinName.isChecked();

            isPartPos = checkPartPos.isChecked();
            isPartRestaurant = checkPartRestaurant.isChecked();
            isPartAppointment = checkPartAppointment.isChecked();
            isPartCurrency = checkPartCurrency.isChecked();
            isPartManufacture = checkPartManufacture.isChecked();
            isPartHR = checkPartHR.isChecked();
            isPartEMR = checkPartEMR.isChecked();
            isPartInventory = checkPartInventory.isChecked();
            isPartBarcode = checkPartBarcode.isChecked();
            isPartShopping = checkPartShopping.isChecked();
            isPartRecordStatus = checkPartRecordStatus.isChecked();
            isPartBarcodeBalance = checkPartBarcodeBalance.isChecked();

            // Numbers are taken as entered, with no range check except the cap on showUnityCount
            // further down.
            sizeFontPrintBill = editSizeFontPrintBill.getInt();
			sizeFontPrintReport = editSizeFontPrintReport.getInt();
			countPrint = editCountPrint.getInt();
            numReportPages  = editNumReportPages.getDouble();
			roundPrint = editRoundPrint.getDouble();
            groupCount = editGroupCount.getInt();
			tableCount = editTableCount.getInt();
			groupHeight = editGroupHeight.getInt();
			detailsWidth = editDetailsWidth.getInt();

			// Text boxes are read with getStr and stored exactly as typed, including empty text.
			clinicEmail = editClinicEmail.getStr();
			clinicMobile = editClinicMobile.getStr();
			clinicPhone = editClinicPhone.getStr();
			specialization = editSpecialization.getStr();
			clinicAddress = editClinicAddress.getStr();
			doctorName = editDoctorName.getStr();
			beginYear = editBeginYear.getInt();

			serverWeb = editServerWeb.getStr();
			databaseWeb = editDatabaseWeb.getStr();
			usernameWeb = editUsernameWeb.getStr();
			passwordWeb = editPasswordWeb.getStr();

			portSQL = editPortSQL.getInt();
			portHosts = editPortHosts.getInt();
			appointmentTime = editAppointmentTime.getInt();
			portClient = editPortClient.getInt();
			taxDef = editTax.getDouble();
			discDef = editDisc.getDouble();
			numberMaxBox = editBoxMax.getInt();
			numberAddQty = editAddQty.getDouble();
			barcodeExample = editBarcodeExample.getStr();
			barcodeBegin = editBarcodeBegin.getStr();
			barcodeCode = editBarcodeCode.getInt();
			barcodeQty = editBarcodeQty.getInt();
			barcodePrice = editBarcodePrice.getInt();
			materialCount = editMaterialCount.getInt();
			decimalNumberPrice = editDecimalNumberPrice.getInt();
			decimalNumberQty = editDecimalNumberQty.getInt();
            showUnityCount = editShowUnityCount.getInt();
			// showUnityCount is capped at 5, so an entry of 8 is saved as 5; there is no lower
			// bound, so 0 or a negative number passes through.
			if(showUnityCount>5)
				showUnityCount = 5;
			qtyDef = editQtyDef.getInt();
			showMaxSearch = editShowMaxSearch.getInt();

			accountBox = editAccountBox.getGUID();
			accountBank = editAccountBank.getGUID();
			accountExpenses = editAccountExpenses.getGUID();
			groupDef = editGroupDef.getGUID();
			partDef = editPartDef.getGUID();
            posPatternsWeb = editPosPatternsWeb.getGUID();
			billPatternsWeb = editBillPatternsWeb.getGUID();
			printerBillsDef = editPrinterBillsDef.getGUID();
			printerReportsDef = editPrinterReportsDef.getGUID();
			printerOrdersDef = editPrinterOrdersDef.getGUID();
			showroomsDef = editShowroomsDef.getGUID();
			groupsPosDef = editGroupsPosDef.getGUID();
			patternsStoreIn = editPatternsStoreIn.getGUID();
			patternsStoreOut = editPatternsStoreOut.getGUID();
            primaryMaterials = editPrimaryMaterials.getGUID();
            patternsReadyProductIn = editPatternsReadyProductIn.getGUID();
            patternsRawProductsOut = editPatternsRawProductsOut.getGUID();

            companyInformation = editCompanyInformation.getStr();
            taxNumber = editTaxNumber.getStr();
            printerInformation = editPrinterInformation.getStr();
            customerMes = editCustomerMes.getStr();
			nameExtra = editNameExtra.getStr();
			nameGift = editNameGift.getStr();
			nameReceivedFrom = editNameReceivedFrom.getStr();
			namePaidTo = editNamePaidTo.getStr();

            // Spinner positions are read with getIndex; the new indexLangUser is compared with
            // LanguageOld just below.
            indexLangUser = spinnerLanguage.getIndex();
			indexLangPrinter = spinnerLanguagePrinter.getIndex();
            indexCustScreen = spinnerScreen.getIndex();
            if(radioSmallFont.isChecked())
                typeSize = ArbStyleActivity.TypeSize.Small;
            else if(radioMediumFont.isChecked())
                typeSize = ArbStyleActivity.TypeSize.Medium;
            else
                typeSize = ArbStyleActivity.TypeSize.Large;

            // The print-font radios are tested from 01 to 03, so 00 checked, or nothing checked,
            // gives 0.
            if(radioPrintFont01.isChecked())
                isPrintont = 1;
            else if(radioPrintFont02.isChecked())
                isPrintont = 2;
            else if(radioPrintFont03.isChecked())
                isPrintont = 3;
            else
                isPrintont = 0;

			// When the user language changed but the Latin-name box was left as it was, and the
			// switch goes to or from index 1, the Latin-name flag is flipped and right-to-left is
			// set on exactly when the new index is 1. Examples: 0 to 1 with Latin off gives Latin
			// on and right-to-left on; 1 to 2 flips Latin and turns right-to-left off; 0 to 2
			// changes nothing. Changing the Latin box by hand skips this rule.
			if(LanguageOld!=Setting.indexLangUser && UseLatinNameOld==Setting.isUseLatinName){
                if(Setting.indexLangUser==1 || LanguageOld==1){
					Setting.isUseLatinName = !UseLatinNameOld;
                    if(Setting.indexLangUser==1)
                        Setting.isUseRightLang = true;
                    else
                        Setting.isUseRightLang = false;
                }
            }

			// writeSettingKeys stores the fields first, and writeRegister then runs with the
			// memory values updated above.
			writeSettingKeys();

            Setting.writeRegister();

            Global.showMes(R.string.meg_save_setting);

			// changeSetting acts on the main activity, so it is posted to the UI thread;
			// writeSetting may be running on the worker thread started by
			// writeSettingInBackground.
			runOnUiThread(new Runnable() {
				public void run() {
					Global.act.changeSetting();
				}
			});
		} catch (Exception e) {
            Global.addError("330", e);
        }
	}

	/**
	 * Saves only the web options, all with the all-zero GUID argument. It is static, so the web
	 * settings can be saved without opening this screen, and writeSettingKeys calls it as its last
	 * step. The keys match the reads in reloadSetting.
	 */
	public static void saveOptionWeb() {
		setBool("isWebReceive", isWebReceive, "00000000-0000-0000-0000-000000000000");
		setStr("webMessage", webMessage0, "00000000-0000-0000-0000-000000000000");
		setStr("webMessage1", webMessage1, "00000000-0000-0000-0000-000000000000");
		setStr("webLatinMessage", webLatinMessage0, "00000000-0000-0000-0000-000000000000");
		setStr("webLatinMessage1", webLatinMessage1, "00000000-0000-0000-0000-000000000000");
		setStr("webUrl", webUrl, "00000000-0000-0000-0000-000000000000");
	}

	/**
	 * Writes every screen-backed field to the store. The key names, and the choice between the
	 * two-argument form and the all-zero-GUID form, must match the reads in reloadSettingUser and
	 * reloadSetting; otherwise a value is saved where it will never be read. indexBackup is not
	 * written here.
	 */
	public void writeSettingKeys() {
        setInt("styleIndex", styleIndex);
		setInt("indexLangUser", indexLangUser);
		setBool("isUseLatinName", isUseLatinName);
		setBool("isUseRightLang", isUseRightLang);
		setBool("isFormatNumSystem", isFormatNumSystem);

		setBool("isShowCode", isShowCode);
		setBool("isNewAfterModified", isNewAfterModified);
		setBool("isShowProcesses", isShowProcesses);
		setBool("isKeepScreen", isKeepScreen);
		setBool("isSyncStartup2", isSyncStartup2);
		setBool("isSyncFast", isSyncFast);
		setBool("isUserStatus", isUserStatus);
		setBool("isSaveBillNegative", isSaveBillNegative);
		setBool("isNewAfterSave", isNewAfterSave);
		setBool("isShowBillNumber", isShowBillNumber);
		setBool("isShowPrice", isShowPrice);
		setBool("isPrintPreview", isPrintPreview);

		setBool("isPrintBill", isPrintBill);
		setBool("isSaveDatePrinting", isSaveDatePrinting);
		setBool("isAccumulationMaterial", isAccumulationMaterial);
		setBool("isAccumulationMaterialInPrinter", isAccumulationMaterialInPrinter);
		setBool("isSavePrint", isSavePrint);
		setBool("isPrintBoldFontBill", isPrintBoldFontBill);
		setBool("isPrintBoldFontReport", isPrintBoldFontReport);
		setBool("isPrintNotesBill", isPrintNotesBill);
		setBool("isPrintUnityBill", isPrintUnityBill);
		setBool("isPrintBarocdeMat", isPrintBarocdeMat);
		setBool("isPrintUser", isPrintUser);
		setBool("isPrintTotalQty", isPrintTotalQty);
		setBool("isPrintCustInfo", isPrintCustInfo);
		setBool("isPrintCustInfoQr", isPrintCustInfoQr);
		setBool("isPrintBarcodeInvoice", isPrintBarcodeInvoice);
		setBool("isPrintQrInvoice", isPrintQrInvoice);
		setBool("isPrintReportIncidentally", isPrintReportIncidentally);
		// isPrintont is stored with setInt, matching the getInt read.
		setInt("isPrintont", isPrintont);
		setBool("isPrintReportColor", isPrintReportColor);
        setBool("isTestPrintersStartup", isTestPrintersStartup);
        setBool("isPrintBalanceCust", isPrintBalanceCust);
		setBool("isPrintRemoteSystem", isPrintRemoteSystem);
		setBool("isPrintingOrdersAutomatically", isPrintingOrdersAutomatically);
		setBool("isAllowModifyAfterPrinting", isAllowModifyAfterPrinting);
		setBool("isShowCalculatorAfterPrinting", isShowCalculatorAfterPrinting);
		setBool("isPrintBillServer", isPrintBillServer);
		setBool("isPrintOrdersServer", isPrintOrdersServer);
		setBool("isServerSQL", isServerSQL);
		setBool("isServerHosts", isServerHosts);
		setBool("isBigServer", isBigServer);
		setBool("isShowClosePos", isShowClosePos);
        setBool("isShowGroupsOneScreen", isShowGroupsOneScreen);
        setBool("isShowBalancesQuick", isShowBalancesQuick);
		setBool("isPriceOrder", isPriceOrder);
		setBool("isManagerWeb", isManagerWeb);
		setBool("isBillAccWeb", isBillAccWeb);

        setInt("indexCustScreen", indexCustScreen);
		setInt("sizeFontPrint", sizeFontPrintBill);
		setInt("sizeFontPrintReport", sizeFontPrintReport);
		setInt("countPrint", countPrint);
		setDouble("numReportPages", numReportPages);
		setInt("groupCount", groupCount);
		setInt("tableCount", tableCount);
		setInt("groupHeight", groupHeight);
		setInt("detailsWidth", detailsWidth);
		setInt("portSQL", portSQL);
		setInt("portHosts", portHosts);
		setInt("appointmentTime", appointmentTime);
		setInt("portClient", portClient);
		setStr("clinicEmail", clinicEmail);
		setStr("clinicMobile", clinicMobile);
		setStr("clinicPhone", clinicPhone);
		setStr("specialization", specialization);
		setStr("clinicAddress", clinicAddress);
		setStr("doctorName", doctorName);
		setStr("serverWeb", serverWeb);
		setStr("databaseWeb", databaseWeb);
		setStr("usernameWeb", usernameWeb);
		setStr("passwordWeb", passwordWeb);
		setInt("numberMaxBox", numberMaxBox);
		setDouble("numberAddQty", numberAddQty);
		setStr("barcodeExample", barcodeExample);
		setStr("barcodeBegin", barcodeBegin);
		setInt("barcodeCode", barcodeCode);
		setInt("barcodeQty", barcodeQty);
		setInt("barcodePrice", barcodePrice);
		setInt("materialCount", materialCount);

		setGUID("accountBox", accountBox);
		setGUID("accountBank", accountBank);
		setGUID("accountExpenses", accountExpenses);
		setGUID("groupDef", groupDef);
		setGUID("partDef", partDef);
		setGUID("parentCustomerSupplierDef", parentCustomerSupplierDef);
		setGUID("parentCustomerDef", parentCustomerDef);
		setGUID("parentSupplierDef", parentSupplierDef);
		setGUID("parentEmployeeDef", parentEmployeeDef);
		// companyGUID and screenGUID name the image files. onActivityResult, deleteImage1 and
		// deleteImage2 change them in memory, and this write makes the change last.
		setGUID("companyGUID", companyGUID);
		setGUID("screenGUID", screenGUID);
        setGUID("posPatternsWeb", posPatternsWeb);
	 	setGUID("billPatternsWeb", billPatternsWeb);
	 	setGUID("printersDef", printerBillsDef);
		setGUID("printerReportsDef", printerReportsDef);
		setGUID("printerOrdersDef", printerOrdersDef);
		setGUID("showroomsDef", showroomsDef);
		setGUID("groupsPosDef", groupsPosDef);
		setGUID("patternsStoreIn", patternsStoreIn);
		setGUID("patternsStoreOut", patternsStoreOut);
		setGUID("primaryMaterials", primaryMaterials);
		setGUID("patternsReadyProductIn", patternsReadyProductIn);
		setGUID("patternsRawProductsOut", patternsRawProductsOut);

		setInt("showMaxSearch", showMaxSearch);
		setInt("qtyDef", qtyDef);
		// typeSize goes through getTypeSize, so the store holds 0, 1 or 2 rather than the enum
		// value.
		setInt("typeSize", getTypeSize());
        setBool("isShowImagePOS", isShowImagePOS);

        setBool("isFileMangerOut", isFileMangerOut);
		setBool("isShowAdditionalBill", isShowAdditionalBill);
		setBool("isAllowNamesRepeat", isAllowNamesRepeat);
		setBool("isPartAppointment", isPartAppointment);
		setBool("isShowOnlyCustomers", isShowOnlyCustomers);

        // From here on, keys are written with the all-zero GUID argument, mirroring the second
        // group of reads in reloadSetting.
        setInt("indexLangPrinter", indexLangPrinter, "00000000-0000-0000-0000-000000000000");
		setBool("isAutoBackup", isAutoBackup, "00000000-0000-0000-0000-000000000000");
		setBool("isDriveBackup", isDriveBackup, "00000000-0000-0000-0000-000000000000");
		setBool("isMatWarehouseAuto", isMatWarehouseAuto, "00000000-0000-0000-0000-000000000000");
		setBool("isMatWarehouseHide", isMatWarehouseHide, "00000000-0000-0000-0000-000000000000");
		setBool("isMatWarehouseWarning", isMatWarehouseWarning, "00000000-0000-0000-0000-000000000000");
		setBool("isMatWarehouseAllow", isMatWarehouseAllow, "00000000-0000-0000-0000-000000000000");
		setDouble("taxDef", taxDef, "00000000-0000-0000-0000-000000000000");
		setDouble("discDef", discDef, "00000000-0000-0000-0000-000000000000");
		setInt("decimalNumberPrice", decimalNumberPrice, "00000000-0000-0000-0000-000000000000");
		setInt("decimalNumberQty", decimalNumberQty, "00000000-0000-0000-0000-000000000000");
        setInt("showUnityCount", showUnityCount, "00000000-0000-0000-0000-000000000000");
		setBool("isShowTax", isShowTax, "00000000-0000-0000-0000-000000000000");
		setBool("isShowDisc", isShowDisc, "00000000-0000-0000-0000-000000000000");
		setBool("isShowExtra", isShowExtra, "00000000-0000-0000-0000-000000000000");
		setBool("isRateTax", isRateTax, "00000000-0000-0000-0000-000000000000");
		setBool("isRateDisc", isRateDisc, "00000000-0000-0000-0000-000000000000");
		setBool("isShowIcon", isShowIcon, "00000000-0000-0000-0000-000000000000");
		setBool("isIconDelete", isIconDelete, "00000000-0000-0000-0000-000000000000");
		setStr("companyInformation", companyInformation, "00000000-0000-0000-0000-000000000000");
		setStr("taxNumber", taxNumber, "00000000-0000-0000-0000-000000000000");
		setStr("printerInformation", printerInformation, "00000000-0000-0000-0000-000000000000");
		setStr("customerMes", customerMes, "00000000-0000-0000-0000-000000000000");
		setInt("beginYear", beginYear, "00000000-0000-0000-0000-000000000000");
		setBool("isShowLatinName", isShowLatinName, "00000000-0000-0000-0000-000000000000");
        setBool("isAutoSizeImage", isAutoSizeImage, "00000000-0000-0000-0000-000000000000");
        setBool("isConsolidateNumberPOS", isConsolidateNumberPOS, "00000000-0000-0000-0000-000000000000");

        setBool("isPartPos", isPartPos, "00000000-0000-0000-0000-000000000000");
        setBool("isPartRestaurant", isPartRestaurant, "00000000-0000-0000-0000-000000000000");
        setBool("isPartCurrency", isPartCurrency, "00000000-0000-0000-0000-000000000000");
        setBool("isPartManufacture", isPartManufacture, "00000000-0000-0000-0000-000000000000");
        setBool("isPartHR", isPartHR, "00000000-0000-0000-0000-000000000000");
        setBool("isPartEMR", isPartEMR, "00000000-0000-0000-0000-000000000000");
        setBool("isPartInventory", isPartInventory, "00000000-0000-0000-0000-000000000000");
        setBool("isPartBarcode", isPartBarcode, "00000000-0000-0000-0000-000000000000");
        setBool("isPartShopping", isPartShopping, "00000000-0000-0000-0000-000000000000");
        setBool("isPartRecordStatus", isPartRecordStatus, "00000000-0000-0000-0000-000000000000");
        setBool("isPartBarcodeBalance", isPartBarcodeBalance, "00000000-0000-0000-0000-000000000000");

		setStr("nameExtra", nameExtra, "00000000-0000-0000-0000-000000000000");
		setStr("nameGift", nameGift, "00000000-0000-0000-0000-000000000000");
		setStr("nameReceivedFrom", nameReceivedFrom, "00000000-0000-0000-0000-000000000000");
		setStr("namePaidTo", namePaidTo, "00000000-0000-0000-0000-000000000000");
		setBool("isPrintOrdersDepartments", isPrintOrdersDepartments, "00000000-0000-0000-0000-000000000000");
		setBool("isRestartNumberDay", isRestartNumberDay, "00000000-0000-0000-0000-000000000000");
		setBool("isShowInfoReport", isShowInfoReport, "00000000-0000-0000-0000-000000000000");
		setDouble("roundPrint", roundPrint, "00000000-0000-0000-0000-000000000000");

        // Neither view index is edited on this screen; this stores their current memory values, as
        // setIndexViewRest and setIndexViewBill do one at a time.
        setInt("indexViewRest", indexViewRest);
        setInt("indexViewBill", indexViewBill);

		// The web options are saved last through saveOptionWeb, so their keys and scope are
		// defined in a single place.
		saveOptionWeb();
	}


	/**
	 * Each of these three savers writes one key from its current static value, for callers that
	 * change a view index or the backup index without saving the whole screen.
	 */
	public static void setIndexViewRest() {
		setInt("indexViewRest", indexViewRest);
	}
	public static void setIndexViewBill() {
		setInt("indexViewBill", indexViewBill);
	}
	public static void setIndexBackup() {
		setInt("indexBackup", indexBackup);
	}

	/**
	 * Ends the activity through the superclass finish and skips the save prompt in this class's
	 * finish; it is used once the background save has finished.
	 */
	public void closeFinish() {
		super.finish();
	}

	/**
	 * Builds the screen: binds and prepares the widgets, hides layouts that do not apply to the
	 * current mode or the enabled parts, fills the widgets from memory, then attaches listeners
	 * and adds the tabs. Widget binding runs in one try block logged under "105"; setTab sits
	 * outside it, so the tabs are still set up when binding fails partway.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting);
		((TextView)findViewById(R.id.textTitle)).setText(R.string.acc_setting);

        Global.setLayoutLang(this, R.id.layout_main);
        Global.setColorLayout(this, R.id.layout_main, true);

        ((ImageView)findViewById(R.id.imageMenu)).setOnClickListener(new menu_click());

        try {
            // The language and screen spinners, and every GUID picker below, get execute(this)
            // before setSettingComponent selects values in them.
            spinnerLanguage = (LanguageSpinner) findViewById(R.id.spinnerLanguage);
            spinnerLanguage.execute(this);
			spinnerLanguagePrinter = (LanguageSpinner) findViewById(R.id.spinnerLanguagePrinter);
			spinnerLanguagePrinter.execute(this);
            spinnerScreen  = (ScreenSpinner)findViewById(R.id.spinnerScreen);
            spinnerScreen.execute(this);

            radioSmallFont = (RadioButton) findViewById(R.id.radioSmallFont);
            radioMediumFont = (RadioButton) findViewById(R.id.radioMediumFont);
            radioLargeFont = (RadioButton) findViewById(R.id.radioLargeFont);

            radioPrintFont00 = (RadioButton) findViewById(R.id.radioPrintFont00);
            radioPrintFont01 = (RadioButton) findViewById(R.id.radioPrintFont01);
            radioPrintFont02 = (RadioButton) findViewById(R.id.radioPrintFont02);
            radioPrintFont03 = (RadioButton) findViewById(R.id.radioPrintFont03);

            checkDeveloper = (CheckBox)findViewById(R.id.checkDeveloper);
			checkUseLatinName = (CheckBox)findViewById(R.id.checkUseLatinName);
            checkUseRightLang = (CheckBox)findViewById(R.id.checkUseRightLang);
            checkFormatNumSystem = (CheckBox)findViewById(R.id.checkFormatNumSystem);
            checkShowCode = (CheckBox)findViewById(R.id.checkShowCode);
            checkShowLatinName = (CheckBox)findViewById(R.id.checkShowLatinName);

            checkShowTax = (CheckBox)findViewById(R.id.checkShowTax);
            checkShowDisc = (CheckBox)findViewById(R.id.checkShowDisc);
            checkShowExtra = (CheckBox)findViewById(R.id.checkShowExtra);
            checkRateTax = (CheckBox)findViewById(R.id.checkRateTax);
            checkRateDisc = (CheckBox)findViewById(R.id.checkRateDisc);
			checkNewAfterModified = (CheckBox)findViewById(R.id.checkNewAfterModified);
			checkShowProcesses = (CheckBox)findViewById(R.id.checkShowProcesses);
            checkKeepScreen = (CheckBox)findViewById(R.id.checkKeepScreen);
            checkAutoRotate = (CheckBox)findViewById(R.id.checkAutoRotate);
            checkShowIcon = (CheckBox)findViewById(R.id.checkShowIcon);
            checkIconDelete = (CheckBox)findViewById(R.id.checkIconDelete);
            checkFileMangerOut = (CheckBox)findViewById(R.id.checkFileMangerOut);
            checkAutoSizeImage = (CheckBox)findViewById(R.id.checkAutoSizeImage);
            checkShowAdditionalBill = (CheckBox)findViewById(R.id.checkShowAdditionalBill);
            checkAllowNamesRepeat = (CheckBox)findViewById(R.id.checkAllowNamesRepeat);
            checkUserStatus = (CheckBox)findViewById(R.id.checkUserStatus);

			checkSyncStartup = (CheckBox)findViewById(R.id.checkSyncStartup);
			checkSyncFast = (CheckBox)findViewById(R.id.checkSyncFast);
			checkSaveBillNegative = (CheckBox)findViewById(R.id.checkSaveBillNegative);
			checkMatWarehouseAuto = (CheckBox)findViewById(R.id.checkMatWarehouseAuto);
			checkMatWarehouseHide = (CheckBox)findViewById(R.id.checkMatWarehouseHide);
			checkMatWarehouseWarning = (CheckBox)findViewById(R.id.checkMatWarehouseWarning);
			checkMatWarehouseAllow = (CheckBox)findViewById(R.id.checkMatWarehouseAllow);

			checkNewAfterSave = (CheckBox)findViewById(R.id.checkNewAfterSave);
			checkShowBillNumber = (CheckBox)findViewById(R.id.checkShowBillNumber);
			checkShowPrice = (CheckBox)findViewById(R.id.checkShowPrice);
			checkPrintPreview = (CheckBox)findViewById(R.id.checkPrintPreview);

			checkPrintBill = (CheckBox)findViewById(R.id.checkPrintBill);
			checkSaveDatePrinting = (CheckBox)findViewById(R.id.checkSaveDatePrinting);
			checkAccumulationMaterial = (CheckBox)findViewById(R.id.checkAccumulationMaterial);
			checkAccumulationMaterialInPrinter = (CheckBox)findViewById(R.id.checkAccumulationMaterialInPrinter);
			checkSavePrint = (CheckBox)findViewById(R.id.checkSavePrint);
			checkPrintBoldFontBill = (CheckBox)findViewById(R.id.checkPrintBoldFontBill);
			checkPrintBoldFontReport = (CheckBox)findViewById(R.id.checkPrintBoldFontReport);
            checkPrintNotesBill = (CheckBox)findViewById(R.id.checkPrintNotesBill);
			checkPrintUnityBill = (CheckBox)findViewById(R.id.checkPrintUnityBill);
            checkPrintBarocdeMat = (CheckBox)findViewById(R.id.checkPrintBarocdeMat);
            checkPrintUser = (CheckBox)findViewById(R.id.checkPrintUser);
            checkPrintTotalQty = (CheckBox)findViewById(R.id.checkPrintTotalQty);
            checkPrintCustInfo = (CheckBox)findViewById(R.id.checkPrintCustInfo);
            checkPrintCustInfoQr = (CheckBox)findViewById(R.id.checkPrintCustInfoQr);
            checkPrintBarcodeInvoice = (CheckBox)findViewById(R.id.checkPrintBarcodeInvoice);
            checkPrintQrInvoice = (CheckBox)findViewById(R.id.checkPrintQrInvoice);
            checkPrintReportIncidentally = (CheckBox)findViewById(R.id.checkPrintReportIncidentally);
            checkPrintReportColor = (CheckBox)findViewById(R.id.checkPrintReportColor);
            checkTestPrintersStartup = (CheckBox)findViewById(R.id.checkTestPrintersStartup);
            checkPrintBalanceCust = (CheckBox)findViewById(R.id.checkPrintBalanceCust);
			checkPrintRemoteSystem = (CheckBox)findViewById(R.id.checkPrintRemoteSystem);
			checkPrintingOrdersAutomatically = (CheckBox)findViewById(R.id.checkPrintingOrdersAutomatically);
			checkPrintOrdersDepartments = (CheckBox)findViewById(R.id.checkPrintOrdersDepartments);
			checkAllowModifyAfterPrinting = (CheckBox)findViewById(R.id.checkAllowModifyAfterPrinting);
            checkConsolidateNumberPOS = (CheckBox)findViewById(R.id.checkConsolidateNumberPOS);
			checkShowImagePOS = (CheckBox)findViewById(R.id.checkShowImagePOS);
			checkRestartNumberDay = (CheckBox)findViewById(R.id.checkRestartNumberDay);
            checkShowOnlyCustomers = (CheckBox)findViewById(R.id.checkShowOnlyCustomers);
            checkShowCalculatorAfterPrinting = (CheckBox)findViewById(R.id.checkShowCalculatorAfterPrinting);
			checkPrintBillServer = (CheckBox)findViewById(R.id.checkPrintBillServer);
			checkPrintOrdersServer = (CheckBox)findViewById(R.id.checkPrintOrdersServer);

			checkShowInfoReport = (CheckBox)findViewById(R.id.checkShowInfoReport);
			checkServerSQL = (CheckBox)findViewById(R.id.checkServerSQL);
			checkServerHosts = (CheckBox)findViewById(R.id.checkServerHosts);
			checkBigServer = (CheckBox)findViewById(R.id.checkBigServer);
            checkAutoBackup = (CheckBox)findViewById(R.id.checkAutoBackup);
			checkServerBackup = (CheckBox)findViewById(R.id.checkServerBackup);
			checkShowClosePos = (CheckBox)findViewById(R.id.checkShowClosePos);

			checkShowGroupsOneScreen = (CheckBox)findViewById(R.id.checkShowGroupsOneScreen);
            checkShowBalancesQuick = (CheckBox)findViewById(R.id.checkShowBalancesQuick);
			checkPriceOrder = (CheckBox)findViewById(R.id.checkPriceOrder);
            checkManagerWeb = (CheckBox)findViewById(R.id.checkManagerWeb);
            checkBillAccWeb = (CheckBox)findViewById(R.id.checkBillAccWeb);
            checkPartPos = (CheckBox)findViewById(R.id.checkPartPos);
            checkPartRestaurant = (CheckBox)findViewById(R.id.checkPartRestaurant);
            checkPartAppointment = (CheckBox)findViewById(R.id.checkPartAppointment);
            checkPartCurrency = (CheckBox)findViewById(R.id.checkPartCurrency);
            checkPartManufacture = (CheckBox)findViewById(R.id.checkPartManufacture);
            checkPartHR = (CheckBox)findViewById(R.id.checkPartHR);
            checkPartEMR = (CheckBox)findViewById(R.id.checkPartEMR);
            checkPartInventory = (CheckBox)findViewById(R.id.checkPartInventory);
            checkPartBarcode = (CheckBox)findViewById(R.id.checkPartBarcode);
            checkPartShopping = (CheckBox)findViewById(R.id.checkPartShopping);
            checkPartRecordStatus = (CheckBox)findViewById(R.id.checkPartRecordStatus);
            checkPartBarcodeBalance = (CheckBox)findViewById(R.id.checkPartBarcodeBalance);

			editBeginYear = (ArbDBEditText) findViewById(R.id.editBeginYear);
            editSizeFontPrintBill = (ArbDBEditText)findViewById(R.id.editSizeFontPrintBill);
			editSizeFontPrintReport = (ArbDBEditText)findViewById(R.id.editSizeFontPrintReport);
			editCountPrint = (ArbDBEditText)findViewById(R.id.editCountPrint);
            editNumReportPages  = (ArbDBEditText)findViewById(R.id.editNumReportPages);
			editRoundPrint = (ArbDBEditText)findViewById(R.id.editRoundPrint);

            editGroupCount = (ArbDBEditText)findViewById(R.id.editGroupCount);
			editTableCount = (ArbDBEditText)findViewById(R.id.editTableCount);
			editGroupHeight = (ArbDBEditText)findViewById(R.id.editGroupHeight);
			editDetailsWidth = (ArbDBEditText)findViewById(R.id.editDetailsWidth);
			editClinicEmail = (ArbDBEditText) findViewById(R.id.editClinicEmail);
			editClinicMobile = (ArbDBEditText) findViewById(R.id.editClinicMobile);
			editClinicPhone = (ArbDBEditText) findViewById(R.id.editClinicPhone);
			editSpecialization = (ArbDBEditText) findViewById(R.id.editSpecialization);
			editClinicAddress = (ArbDBEditText) findViewById(R.id.editClinicAddress);
			editDoctorName = (ArbDBEditText) findViewById(R.id.editDoctorName);


			editServerWeb = (ArbDBEditText) findViewById(R.id.editServerWeb);
			editDatabaseWeb = (ArbDBEditText) findViewById(R.id.editDatabaseWeb);
			editUsernameWeb = (ArbDBEditText) findViewById(R.id.editUsernameWeb);
			editPasswordWeb = (ArbDBEditText) findViewById(R.id.editPasswordWeb);
			editPortSQL = (ArbDBEditText) findViewById(R.id.editPortSQL);
			editPortHosts = (ArbDBEditText) findViewById(R.id.editPortHosts);
			editAppointmentTime = (ArbDBEditText) findViewById(R.id.editAppointmentTime);
			editPortClient = (ArbDBEditText) findViewById(R.id.editPortClient);
			editTax = (ArbDBEditText)findViewById(R.id.editTax);
			editDisc = (ArbDBEditText)findViewById(R.id.editDisc);
			editBoxMax = (ArbDBEditText)findViewById(R.id.editBoxMax);

			editAddQty = (ArbDBEditText)findViewById(R.id.editAddQty);
			editBarcodeExample = (ArbDBEditText)findViewById(R.id.editBarcodeExample);
			editBarcodeBegin = (ArbDBEditText)findViewById(R.id.editBarcodeBegin);
			editBarcodeCode = (ArbDBEditText)findViewById(R.id.editBarcodeCode);
			editBarcodeQty = (ArbDBEditText)findViewById(R.id.editBarcodeQty);
			editBarcodePrice = (ArbDBEditText)findViewById(R.id.editBarcodePrice);
			editMaterialCount = (ArbDBEditText)findViewById(R.id.editMaterialCount);
			editDecimalNumberPrice = (ArbDBEditText)findViewById(R.id.editDecimalNumberPrice);
            editDecimalNumberQty = (ArbDBEditText)findViewById(R.id.editDecimalNumberQty);
			editShowUnityCount = (ArbDBEditText)findViewById(R.id.editShowUnityCount);
			editShowMaxSearch = (ArbDBEditText)findViewById(R.id.editShowMaxSearch);
            editQtyDef = (ArbDBEditText)findViewById(R.id.editQtyDef);
			editAccountBox = (AccountsEdit)findViewById(R.id.editAccountBox);
			// The three account pickers all pass the filter "Type = 1" to execute, so they offer
			// the same subset of accounts.
			editAccountBox.execute(this, "Type = 1");
			editAccountBank = (AccountsEdit)findViewById(R.id.editAccountBank);
			editAccountBank.execute(this, "Type = 1");
			editAccountExpenses = (AccountsEdit)findViewById(R.id.editAccountExpenses);
			editAccountExpenses.execute(this, "Type = 1");
			editGroupDef = (GroupsEdit)findViewById(R.id.editGroupDef);
			editGroupDef.execute(this);
			editPartDef = (PartsEdit)findViewById(R.id.editPartDef);
			editPartDef.execute(this);
            editPosPatternsWeb = (PosPatternsEdit)findViewById(R.id.editPosPatternsWeb);
            editPosPatternsWeb.execute(this);
			editBillPatternsWeb = (BillsPatternsEdit)findViewById(R.id.editBillPatternsWeb);
            editBillPatternsWeb.execute(this);
			editPrinterBillsDef = (PrintersEdit)findViewById(R.id.editPrinterBillsDef);
			editPrinterBillsDef.execute(this);
			editPrinterReportsDef = (PrintersEdit)findViewById(R.id.editPrinterReportsDef);
			editPrinterReportsDef.execute(this);
			editPrinterOrdersDef = (PrintersEdit)findViewById(R.id.editPrinterOrdersDef);
			editPrinterOrdersDef.execute(this);
			editShowroomsDef = (ShowroomsEdit)findViewById(R.id.editShowroomsDef);
			editShowroomsDef.execute(this);
			editGroupsPosDef = (GroupsEdit)findViewById(R.id.editGroupsPosDef);
			editGroupsPosDef.execute(this);
			editPatternsStoreIn = (BillsPatternsEdit)findViewById(R.id.editPatternsStoreIn);
            editPatternsStoreIn.execute(this);
			editPatternsStoreOut = (BillsPatternsEdit)findViewById(R.id.editPatternsStoreOut);
            editPatternsStoreOut.execute(this);
            editPrimaryMaterials = (GroupsEdit)findViewById(R.id.editPrimaryMaterials);
            editPrimaryMaterials.execute(this);
            editPatternsReadyProductIn = (BillsPatternsEdit)findViewById(R.id.editPatternsReadyProductIn);
            editPatternsReadyProductIn.execute(this);
            editPatternsRawProductsOut = (BillsPatternsEdit)findViewById(R.id.editPatternsRawProductsOut);
            editPatternsRawProductsOut.execute(this);

			editCompanyInformation = (ArbDBEditText)findViewById(R.id.editCompanyInformation);
			editTaxNumber = (ArbDBEditText)findViewById(R.id.editTaxNumber);
            editPrinterInformation = (ArbDBEditText)findViewById(R.id.editPrinterInformation);
            editCustomerMes = (ArbDBEditText)findViewById(R.id.editCustomerMes);

            editNameExtra = (ArbDBEditText)findViewById(R.id.editNameExtra);
            editNameGift = (ArbDBEditText)findViewById(R.id.editNameGift);
            editNameReceivedFrom = (ArbDBEditText)findViewById(R.id.editNameReceivedFrom);
            editNamePaidTo = (ArbDBEditText)findViewById(R.id.editNamePaidTo);

			((ImageView)findViewById(R.id.imageBarcode)).setOnClickListener(new barcode_click());

			// setImageCompany wires up the two image slots and shows the images named by
			// companyGUID and screenGUID.
			setImageCompany();

			// Layout hiding by mode. Account hides nothing here. Business1 hides the POS and
			// restaurant part boxes, the host server layouts and the orders printer. Simplified
			// hides manufacturing, stock transfer, unit count, barcode, web and several part
			// boxes. POS hides some part boxes and the web layout. Distribution hides nothing.
			// Pocket hides the tax departments, the part rows, barcode, manufacturing and stock
			// transfer. Any other mode hides the two department layouts.
			if (ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Account || ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Business1) {
				if(ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Business1) {
					findViewById(R.id.checkPartPos).setVisibility(View.GONE);
					findViewById(R.id.checkPartRestaurant).setVisibility(View.GONE);
					findViewById(R.id.layoutPortServerHosts).setVisibility(View.GONE);
					findViewById(R.id.layoutServerHosts).setVisibility(View.GONE);
					findViewById(R.id.layoutPrinterOrdersDef).setVisibility(View.GONE);
				}
			} else if(ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Simplified){
				findViewById(R.id.layoutManufactureAll).setVisibility(View.GONE);
				findViewById(R.id.layoutStockTransferAll).setVisibility(View.GONE);

				findViewById(R.id.layoutShowUnityCount).setVisibility(View.GONE);
				findViewById(R.id.layoutBarcodeAll).setVisibility(View.GONE);
				findViewById(R.id.layoutMainWeb).setVisibility(View.GONE);
				findViewById(R.id.checkPartPos).setVisibility(View.GONE);
				findViewById(R.id.checkPartRestaurant).setVisibility(View.GONE);
				findViewById(R.id.checkPartCurrency).setVisibility(View.GONE);
				findViewById(R.id.checkPartManufacture).setVisibility(View.GONE);
				findViewById(R.id.checkPartEMR).setVisibility(View.GONE);
				findViewById(R.id.checkPartShopping).setVisibility(View.GONE);
				findViewById(R.id.checkPartRecordStatus).setVisibility(View.GONE);
				findViewById(R.id.layoutPrinterOrdersDef).setVisibility(View.GONE);
			} else if(ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.POS){
				findViewById(R.id.checkPartCurrency).setVisibility(View.GONE);
				findViewById(R.id.checkPartEMR).setVisibility(View.GONE);
				findViewById(R.id.checkPartShopping).setVisibility(View.GONE);
				findViewById(R.id.checkPartRecordStatus).setVisibility(View.GONE);
				findViewById(R.id.layoutMainWeb).setVisibility(View.GONE);

                checkPartManufacture.setBackgroundColor(Color.WHITE);
            } else if(ArbDbTypeApp.modeApp != ArbDbTypeApp.ModeApp.Distribution) {
				if(ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Pocket){
					findViewById(R.id.layoutDepartmentsTax).setVisibility(View.GONE);
					findViewById(R.id.layoutPartApp00).setVisibility(View.GONE);
					findViewById(R.id.layoutPartApp01).setVisibility(View.GONE);
					findViewById(R.id.layoutBarcodeAll).setVisibility(View.GONE);
					findViewById(R.id.layoutManufactureAll).setVisibility(View.GONE);
					findViewById(R.id.layoutStockTransferAll).setVisibility(View.GONE);
				} else {
					findViewById(R.id.layoutDepartmentsTax).setVisibility(View.GONE);
					findViewById(R.id.layoutDepartmentsType).setVisibility(View.GONE);
				}
			}
			// In a sync app that is not in Waiter mode, the order options and the default tax and
			// discount rows are hidden.
			if(Global.isAppSync() && TypeApp.modeApp != ArbDbTypeApp.ModeApp.Waiter){
				findViewById(R.id.layoutOrderOption00).setVisibility(View.GONE);
				findViewById(R.id.layoutOrderOption01).setVisibility(View.GONE);
				findViewById(R.id.layoutTax).setVisibility(View.GONE);
				findViewById(R.id.layoutDisc).setVisibility(View.GONE);
			}
            // The widgets are filled before the listeners below are attached, so filling them
            // shows no restart message.
            setSettingComponent();
            ((TextView)findViewById(R.id.textTitle)).setOnLongClickListener(new developer_click());

			// Only these boxes show the restart message when toggled; the other widgets change
			// silently until they are saved.
			checkKeepScreen.setOnCheckedChangeListener(changeSetting);
            checkAutoRotate.setOnCheckedChangeListener(changeSetting);
            checkShowIcon.setOnCheckedChangeListener(changeSetting);
            checkPartPos.setOnCheckedChangeListener(changeSetting);
            checkPartRestaurant.setOnCheckedChangeListener(changeSetting);
            checkPartAppointment.setOnCheckedChangeListener(changeSetting);
            checkPartCurrency.setOnCheckedChangeListener(changeSetting);
            checkPartManufacture.setOnCheckedChangeListener(changeSetting);
            checkPartHR.setOnCheckedChangeListener(changeSetting);
            checkPartEMR.setOnCheckedChangeListener(changeSetting);
            checkPartInventory.setOnCheckedChangeListener(changeSetting);
            checkPartBarcode.setOnCheckedChangeListener(changeSetting);
            checkPartShopping.setOnCheckedChangeListener(changeSetting);
            checkPartRecordStatus.setOnCheckedChangeListener(changeSetting);
            checkPartBarcodeBalance.setOnCheckedChangeListener(changeSetting);

            // When ArbDbSecurity.isDemo() is true, most optional parts and several print, status
            // and warehouse options are disabled; the barcode-balance part stays enabled in POS
            // mode.
            if(ArbDbSecurity.isDemo()){
                checkPartCurrency.setEnabled(false);
                checkPartAppointment.setEnabled(false);
                checkPartManufacture.setEnabled(false);
                checkPartHR.setEnabled(false);
                checkPartEMR.setEnabled(false);
                checkPartInventory.setEnabled(false);
                checkPartBarcode.setEnabled(false);
                checkPartShopping.setEnabled(false);
                checkPartRecordStatus.setEnabled(false);
                if(TypeApp.modeApp!= ArbDbTypeApp.ModeApp.POS)
                    checkPartBarcodeBalance.setEnabled(false);

                checkUserStatus.setEnabled(false);
                checkPrintCustInfoQr.setEnabled(false);
                checkPrintBarcodeInvoice.setEnabled(false);
                checkPrintQrInvoice.setEnabled(false);
                checkPrintBarocdeMat.setEnabled(false);
                checkMatWarehouseHide.setEnabled(false);
                checkMatWarehouseAllow.setEnabled(false);
            }
            // These checks use the stored part flags, not the checkbox states, so ticking a part
            // box does not reveal its layouts until the screen is built again.
            if(!isPartShopping){
				findViewById(R.id.layoutMainWeb).setVisibility(View.GONE);
				findViewById(R.id.include_setting_web).setVisibility(View.GONE);
			}
			if(!isPartManufacture)
				findViewById(R.id.layoutManufactureAll).setVisibility(View.GONE);
            if(!isPartRecordStatus)
                checkUserStatus.setEnabled(false);
            // The barcode preview watchers are attached only when the barcode-balance part is on,
            // and the preview is computed once so that it shows the current values when the screen
            // opens.
            if(!isPartBarcodeBalance)
                findViewById(R.id.layoutBarcodeAll).setVisibility(View.GONE);
            else {
                editBarcodeExample.addTextChangedListener(changeBarcode);
                editBarcodeBegin.addTextChangedListener(changeBarcode);
                editBarcodeCode.addTextChangedListener(changeBarcode);
                editBarcodeQty.addTextChangedListener(changeBarcode);
                editBarcodePrice.addTextChangedListener(changeBarcode);

                chaneBarcodeBalance();
            }
		} catch (Exception e) {
            Global.addError("105", e);
        }

		setTab();
	}

	/**
	 * Recomputes the barcode preview after every edit in any of the five barcode boxes; errors are
	 * logged under "655".
	 */
	private TextWatcher changeBarcode = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {	}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
		@Override
		public void afterTextChanged(Editable s) {
			try {
				chaneBarcodeBalance();
			}catch (Exception e){
				Global.addError("655", e);
			}
		}
	};

	/**
	 * Re-entry guard for chaneBarcodeBalance; the finally block clears it on every exit, including
	 * the early return for a zero barcodeCode.
	 */
	private boolean isChangeBarcodeBalance = false;
	/**
	 * Previews how the example barcode splits, using the layout values typed so far rather than
	 * the saved fields. A barcodeCode of 0 or an empty example leaves the three labels unchanged.
	 * Otherwise Global.getBarcodeBalance splits the example, and each label shows its localized
	 * caption followed by the code, qty or price of the result. Errors are logged under "107".
	 */
	private void chaneBarcodeBalance(){
		if(isChangeBarcodeBalance)
			return;
		isChangeBarcodeBalance = true;
		try {
			String barcodeExample = editBarcodeExample.getStr();
			String barcodeBegin = editBarcodeBegin.getStr();
			int barcodeCode = editBarcodeCode.getInt();
			int barcodeQty = editBarcodeQty.getInt();
			int barcodePrice = editBarcodePrice.getInt();
			if(barcodeCode==0)
				return;
			if(!barcodeExample.equals("")) {
				ArbDbClass.BarcodeBalance barcodeBalance =  Global.getBarcodeBalance(barcodeExample, barcodeBegin, barcodeCode, barcodeQty, barcodePrice);

				TextView textBarcodeCode = ((TextView) findViewById(R.id.textBarcodeCode));
				TextView textBarcodeQty = ((TextView) findViewById(R.id.textBarcodeQty));
				TextView textBarcodePrice = ((TextView) findViewById(R.id.textBarcodePrice));

				textBarcodeCode.setText(Global.getLang(R.string.number_code_numbers)+": " + barcodeBalance.code);
				textBarcodeQty.setText(Global.getLang(R.string.number_weight_numbers)+": " + barcodeBalance.qty);
				textBarcodePrice.setText(Global.getLang(R.string.number_price_numbers)+": " + barcodeBalance.price);
			}
		}catch (Exception e){
			Global.addError("107", e);
		}finally {
			isChangeBarcodeBalance = false;
		}
	}
    /**
     * Every toggle of a watched box shows the restart message; nothing is saved until writeSetting
     * runs.
     */
    private CompoundButton.OnCheckedChangeListener changeSetting  = new  CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            changeSettingMain();
        }
    };
    private void changeSettingMain() {
		Global.showMes(R.string.mes_modification_needs_restart);
    }


	/**
	 * Adds tabs according to the mode; each spec is built every time but added only when its
	 * condition holds. General is always added, and the cards tab is added except in Pocket mode.
	 * Orders, accounts, printer and rename are added for their listed modes. The server tab is
	 * added for Account and POS, or for Business1 and Simplified when not a demo. The client tab
	 * is added when Global.isAppSync is true, and the clinic tab when isPartEMR is on. Example:
	 * Pocket mode, not a sync app, EMR off gives only General and Accounts. Errors are logged
	 * under "332".
	 */
	private void setTab() {
		try {
			TabHost tabs = (TabHost)findViewById(R.id.tab_host);
			// setup must run before any addTab, because this TabHost is found with findViewById
			// rather than hosted by a TabActivity.
			tabs.setup();

			TabHost.TabSpec spec1=tabs.newTabSpec("tabGeneral");
			spec1.setIndicator(Global.lang.getLang(R.string.acc_general));
			spec1.setContent(R.id.tabGeneral);
			tabs.addTab(spec1);

			TabHost.TabSpec spec2=tabs.newTabSpec("tabCards");
			spec2.setIndicator(Global.lang.getLang(R.string.default1));
			spec2.setContent(R.id.tabCards);
			if(TypeApp.modeApp != ArbDbTypeApp.ModeApp.Pocket)
				tabs.addTab(spec2);

			TabHost.TabSpec spec5 = tabs.newTabSpec("tabOrders");
			spec5.setIndicator(Global.lang.getLang(R.string.pos));
			spec5.setContent(R.id.tabOrders);
			if(TypeApp.modeApp == ArbDbTypeApp.ModeApp.Account || TypeApp.modeApp == ArbDbTypeApp.ModeApp.POS
					|| TypeApp.modeApp == ArbDbTypeApp.ModeApp.Distribution || TypeApp.modeApp == ArbDbTypeApp.ModeApp.Waiter
					 || TypeApp.modeApp == ArbDbTypeApp.ModeApp.Catalogue || TypeApp.modeApp == ArbDbTypeApp.ModeApp.Part)
				tabs.addTab(spec5);

			TabHost.TabSpec spec6 = tabs.newTabSpec("tabAccounts");
			spec6.setIndicator(Global.lang.getLang(R.string.accounts));
			spec6.setContent(R.id.tabAccounts);
			if(TypeApp.modeApp == ArbDbTypeApp.ModeApp.Account || TypeApp.modeApp == ArbDbTypeApp.ModeApp.Business1
					 || TypeApp.modeApp == ArbDbTypeApp.ModeApp.Simplified || TypeApp.modeApp == ArbDbTypeApp.ModeApp.Distribution
					  || TypeApp.modeApp == ArbDbTypeApp.ModeApp.Pocket)
				tabs.addTab(spec6);

			TabHost.TabSpec spec7 = tabs.newTabSpec("tabPrinter");
			spec7.setIndicator(Global.lang.getLang(R.string.print));
			spec7.setContent(R.id.tabPrinter);
			if(TypeApp.modeApp == ArbDbTypeApp.ModeApp.Account || TypeApp.modeApp == ArbDbTypeApp.ModeApp.Business1
					 || TypeApp.modeApp == ArbDbTypeApp.ModeApp.Simplified || TypeApp.modeApp == ArbDbTypeApp.ModeApp.POS
					 	|| TypeApp.modeApp == ArbDbTypeApp.ModeApp.Distribution || TypeApp.modeApp == ArbDbTypeApp.ModeApp.Waiter)
				tabs.addTab(spec7);

			TabHost.TabSpec spec11 = tabs.newTabSpec("tabRename");
			spec11.setIndicator(Global.lang.getLang(R.string.acc_rename));
			spec11.setContent(R.id.tabRename);
			if(TypeApp.modeApp == ArbDbTypeApp.ModeApp.Account || TypeApp.modeApp == ArbDbTypeApp.ModeApp.Distribution)
				tabs.addTab(spec11);

			TabHost.TabSpec spec9 = tabs.newTabSpec("tabServer");
			spec9.setIndicator(Global.lang.getLang(R.string.server));
			spec9.setContent(R.id.tabServer);
			// Account and POS get the server tab even in a demo; Business1 and Simplified get it
			// only outside a demo.
			if(TypeApp.modeApp == ArbDbTypeApp.ModeApp.Account || TypeApp.modeApp == ArbDbTypeApp.ModeApp.POS)
				tabs.addTab(spec9);
			else if(!ArbDbSecurity.isDemo() && ( TypeApp.modeApp == ArbDbTypeApp.ModeApp.Business1 || TypeApp.modeApp == ArbDbTypeApp.ModeApp.Simplified))
				tabs.addTab(spec9);

			TabHost.TabSpec spec10 = tabs.newTabSpec("tabClient");
			spec10.setIndicator(Global.lang.getLang(R.string.waiter));
			spec10.setContent(R.id.tabClient);
			if(Global.isAppSync())
				tabs.addTab(spec10);

			TabHost.TabSpec spec12 = tabs.newTabSpec("tabClinic");
			spec12.setIndicator(Global.lang.getLang(R.string.clinic));
			spec12.setContent(R.id.tabClinic);
			if(isPartEMR)
				tabs.addTab(spec12);
		} catch (Exception e) {
            Global.addError("332", e);
        }
	}

	/**
	 * Opens the scanner through Global.openBarcode; onActivityResult handles request code 6 by
	 * passing the scanned text to setInfoDatabase. Errors are logged under "655".
	 */
	private class barcode_click implements android.view.View.OnClickListener {
		@Override
		public void onClick(View v) {
			try {
				Global.openBarcode(Setting.this);
			} catch (Exception e) {
				Global.addError("655", e);
			}
		}
	}

	/**
	 * The export date is a plain string under the key "DateExport"; getDateExport returns an empty
	 * string when none was stored.
	 */
	public static void setDateExport1(String date){
		setStr("DateExport",date);
	}
	public static String getDateExport(){
		return getStr("DateExport","");
	}

	private ImageView imageCard1;
	private ImageView imageCard2;
    private Bitmap bmpCard1;
    private Bitmap bmpCard2;
	/**
	 * Wires up the two image slots. Each clickable view carries a numeric tag that image_click
	 * dispatches on: 1 and 2 pick the company and customer-screen images, and 0 and 3 delete them.
	 * The captions append the sizes 500*250 and 40*40, the sizes that saveImage1 and saveImage2
	 * resize to. Finally the current images are loaded from companyGUID and screenGUID.
	 */
	private void setImageCompany() {
		imageCard1 = (ImageView)findViewById(R.id.imageCard);
		imageCard1.setTag(1);
		imageCard1.setOnClickListener(new image_click());
		imageCard2 = (ImageView)findViewById(R.id.imageCard2);
		imageCard2.setTag(2);
		imageCard2.setOnClickListener(new image_click());

		TextView textCardImage = (TextView) findViewById(R.id.textCardImage);
		String sizeImage = "500*250";
		textCardImage.setText(textCardImage.getText().toString() + "\n" + sizeImage);
		((TextView) findViewById(R.id.textCardImage2)).setText(Global.getLang(R.string.customer_screen)+"\n" + "40*40");
		ImageView imageDeleteImage = (ImageView) findViewById(R.id.imageDeleteImage);
		imageDeleteImage.setTag(0);
		imageDeleteImage.setOnClickListener(new image_click());
		imageDeleteImage = (ImageView) findViewById(R.id.imageDeleteImage2);
		imageDeleteImage.setTag(3);
		imageDeleteImage.setOnClickListener(new image_click());

		loadImage1(companyGUID);
		loadImage2(screenGUID);
	}


	/**
	 * Handles three request codes: 5 for the company image, 4 for the customer-screen image and 6
	 * for a scan. A picked image gets a new GUID and is therefore saved under a new file name; the
	 * GUID changes only in memory until writeSettingKeys stores it. Errors are logged under "657".
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
		super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
		try {
			if (requestCode == 5 && resultCode == RESULT_OK) {
				// ArbDbGlobal.setImageSD turns the returned intent into a bitmap; a null result
				// leaves the slot, the GUID and the files unchanged.
				bmpCard1 = ArbDbGlobal.setImageSD(this, imageReturnedIntent);
				if (bmpCard1 != null) {
					imageCard1.setImageBitmap(bmpCard1);
					findViewById(R.id.linearDeleteImage).setVisibility(View.VISIBLE);
					// The new GUID is generated before saveImage1 because saveImage1 names the
					// file after companyGUID.
					companyGUID = Global.newGuid();
					saveImage1();
					imageReturnedIntent = null;
				}
			}
			if (requestCode == 4 && resultCode == RESULT_OK) {
				bmpCard2 = ArbDbGlobal.setImageSD(this, imageReturnedIntent);
				if (bmpCard2 != null) {
					imageCard2.setImageBitmap(bmpCard2);
					findViewById(R.id.linearDeleteImage2).setVisibility(View.VISIBLE);
					screenGUID = Global.newGuid();
					saveImage2();
					imageReturnedIntent = null;
				}
			}
			// A scan returning RESULT_OK passes its SCAN_RESULT text to setInfoDatabase, a
			// cancelled scan shows a message, and other result codes are ignored.
			if (requestCode == 6) {
				if (resultCode == RESULT_OK) {
					String contents = imageReturnedIntent.getStringExtra("SCAN_RESULT");
					setInfoDatabase(contents);
				} else if (resultCode == RESULT_CANCELED) {
					showMes(ArbDbGlobal.getLang(R.string.cancel_barcode));
				}
			}
		} catch (Exception e) {
			Global.addError("657", e);
		}
	}

	/**
	 * Dispatches on the Integer tag set in setImageCompany. Tag 2 opens the file manager with
	 * request code 4 for the screen image, and tag 1 opens it with the one-argument call for the
	 * company image. Tags 0 and 3 delete the company or screen image and reload the slot with the
	 * all-zero GUID, which shows the placeholder.
	 */
	private class image_click implements android.view.View.OnClickListener {
		@Override
		public void onClick(View v) {
			// The cast requires every view using this listener to carry an Integer tag, as
			// setImageCompany sets.
			int index = (Integer)v.getTag();
			if(index == 2)
				Global.openFileManger(Setting.this, 4);
			else if (index == 1)
				Global.openFileManger(Setting.this);
			else if (index == 0) {
				deleteImage1();
				loadImage1("00000000-0000-0000-0000-000000000000");
			} else if (index == 3) {
				deleteImage2();
				loadImage2("00000000-0000-0000-0000-000000000000");
			}
		}
	}

	/**
	 * Shows the image file named by the given GUID; the parameter shadows the field. The all-zero
	 * GUID or a failed ArbImage.loadImage shows the placeholder drawable and hides the delete row,
	 * while a successful load shows the row. bmpCard1 is cleared afterwards, so saveImage1 has
	 * nothing to write until a new image is picked. Errors are logged under "658".
	 */
	private void loadImage1(String companyGUID) {
		try {
			if (!"00000000-0000-0000-0000-000000000000".equals(companyGUID)) {
				if (ArbImage.loadImage(this, imageCard1, ArbDbConst.defPath, companyGUID, true))
					findViewById(R.id.linearDeleteImage).setVisibility(View.VISIBLE);
				else {
					imageCard1.setImageResource(R.drawable.arb_db_image_card);
					findViewById(R.id.linearDeleteImage).setVisibility(View.GONE);
				}
			} else {
				imageCard1.setImageResource(R.drawable.arb_db_image_card);
				findViewById(R.id.linearDeleteImage).setVisibility(View.GONE);
			}
			bmpCard1 = null;
		} catch (Exception e) {
			Global.addError("658", e);
		}
	}
	/**
	 * Same steps as loadImage1 for the customer-screen slot, using imageCard2, linearDeleteImage2
	 * and bmpCard2.
	 */
	private void loadImage2(String companyGUID) {
		try {
			if (!"00000000-0000-0000-0000-000000000000".equals(companyGUID)) {
				if (ArbImage.loadImage(this, imageCard2, ArbDbConst.defPath, companyGUID, true))
					findViewById(R.id.linearDeleteImage2).setVisibility(View.VISIBLE);
				else {
					imageCard2.setImageResource(R.drawable.arb_db_image_card);
					findViewById(R.id.linearDeleteImage2).setVisibility(View.GONE);
				}
			} else {
				imageCard2.setImageResource(R.drawable.arb_db_image_card);
				findViewById(R.id.linearDeleteImage2).setVisibility(View.GONE);
			}
            bmpCard2 = null;
		} catch (Exception e) {
			Global.addError("658", e);
		}
	}

	// Scanned text holds server, database, user name and password, one per line
	public void setInfoDatabase(String contents) {
		// iRow counts the non-empty lines taken so far; it starts at -1 so that the first line
		// becomes row 0.
		int iRow = -1;
		try {
			if(contents.equals(""))
				return;
			// Each pass cuts off the text up to the next line break and skips blank lines without
			// advancing iRow. Rows 0 to 3 go to server, database, user name and password, and
			// reaching the password row also ticks checkManagerWeb. Lines after the fourth are
			// ignored. The boxes reach the static fields only when writeSetting runs.
			while (contents.indexOf("\n") > 0) {
				int index = contents.indexOf("\n");
				String str = contents.substring(0, index);
				contents = contents.substring(index + "\n".length(), contents.length());
				if(!str.equals("")) {
					iRow++;
					if (iRow == 0)
						editServerWeb.setText(str);
					else if (iRow == 1)
						editDatabaseWeb.setText(str);
					else if (iRow == 2)
						editUsernameWeb.setText(str);
					else if (iRow == 3) {
						editPasswordWeb.setText(str);
						checkManagerWeb.setChecked(true);
					}
				}
			}
			// Text after the last line break counts as one more row but is used only when it is
			// the password row. Example: "srv\ndb\nuser\npass" fills three boxes in the loop, and
			// the remaining "pass" becomes row 3.
			if(!contents.equals("")){
				iRow++;
				if (iRow == 3){
					editPasswordWeb.setText(contents);
					checkManagerWeb.setChecked(true);
				}
			}
		} catch (Exception e) {
			Global.addError("659", e);
		}
	}

	/**
	 * Writes bmpCard1 to a file under defPath + "images//" + companyGUID and does nothing when no
	 * bitmap is pending. Errors are logged under "660".
	 */
	private void saveImage1() {
		try {
			if (bmpCard1 != null) {
				if(bmpCard1.getWidth() != 500 && bmpCard1.getHeight() != 250)
					bmpCard1 = ArbImage.getResizedBitmap(bmpCard1, 500, 250);
				ArbImage.saveBitmap(bmpCard1, ArbDbConst.defPath + "images//" + companyGUID, "");
			}
		} catch (Exception e) {
			Global.addError("660", e);
		}
	}
	/**
	 * Same as saveImage1 for the customer-screen bitmap, named after screenGUID, with a 40 by 40
	 * target size.
	 */
	private void saveImage2() {
		try {
			if (bmpCard2 != null) {
                if(bmpCard2.getWidth() != 40 && bmpCard2.getHeight() != 40)
                    bmpCard2 = ArbImage.getResizedBitmap(bmpCard2, 40, 40);
				ArbImage.saveBitmap(bmpCard2, ArbDbConst.defPath + "images//" + screenGUID, "");
			}
		} catch (Exception e) {
			Global.addError("660", e);
		}
	}
	/**
	 * Deletes the company image file under the external storage directory if it exists, then
	 * resets companyGUID to the all-zero GUID, which loadImage1 treats as no image. The reset
	 * reaches the store on the next writeSettingKeys. Errors are logged under "661".
	 */
	private void deleteImage1() {
		try {
			String destPath = Environment.getExternalStorageDirectory() + ArbDbConst.defPath + "images//" + companyGUID;
			File fileFile = new File(destPath);
			if (fileFile.exists())
				fileFile.delete();
			companyGUID = "00000000-0000-0000-0000-000000000000";
		} catch (Exception e) {
			Global.addError("661", e);
		}
	}
	/**
	 * Same as deleteImage1 for the customer-screen file, resetting screenGUID.
	 */
	private void deleteImage2() {
		try {
			String destPath = Environment.getExternalStorageDirectory() + ArbDbConst.defPath + "images//" + screenGUID;
			File fileFile = new File(destPath);
			if (fileFile.exists())
				fileFile.delete();
			screenGUID = "00000000-0000-0000-0000-000000000000";
		} catch (Exception e) {
			Global.addError("661", e);
		}
	}


	/**
	 * Empties the listed transaction tables and sets every Materials.Qty to 0; it does nothing
	 * when ArbDbSecurity.isDemo() is true, and it asks for no confirmation. BillItems, PosItems
	 * and EntryBondsItems are deleted before their header tables. Each statement runs on its own,
	 * so an exception stops the rest while the earlier deletes remain; it is logged under "662".
	 */
	public void clickDeleteAll(View v) {
		try {
			if(ArbDbSecurity.isDemo())
				return;
 			Global.con().execute("delete from BillItems");
			Global.con().execute("delete from Bills");
			Global.con().execute("delete from PosItems");
			Global.con().execute("delete from Pos");
			Global.con().execute("delete from EntryBondsItems");
			Global.con().execute("delete from EntryBonds");
			Global.con().execute("delete from Bonds");
            Global.con().execute("delete from PosBonds");
            Global.con().execute("delete from OrdersWeb");
            Global.con().execute("delete from OrdersItemsWeb");
            Global.con().execute("delete from PaymentsWeb");
			Global.con().execute("delete from MoveStores");
			Global.con().execute("delete from ManufactureOperation");
			Global.con().execute("delete from Permanences");
			Global.con().execute("delete from UserStatus");
			Global.con().execute("update Materials set Qty = 0");
		} catch (Exception e) {
			Global.addError("662", e);
		}
	}

	/**
	 * Undoes imports: deletes the bills with IsImport = 1 together with their entry bond items,
	 * entry bonds and bill items, then marks every Pos row as not exported, with an all-zero
	 * ExportGUID. The child tables go first because their subqueries select from Bills; deleting
	 * Bills first would leave those subqueries empty and the child rows behind. Errors are logged
	 * under "663".
	 */
	public void clickReintegration(View v) {
		try {
			Global.con().execute("delete from EntryBondsItems where ParentGUID in (select EntryGUID from Bills where IsImport = 1)");
			Global.con().execute("delete from EntryBonds where GUID in (select EntryGUID from Bills where IsImport = 1)");
			Global.con().execute("delete from BillItems where ParentGUID in (select GUID from Bills where IsImport = 1)");
			Global.con().execute("delete from Bills where IsImport = 1 ");
			Global.con().execute("update Pos set IsExport = 0" );
			Global.con().execute("update Pos set ExportGUID = '00000000-0000-0000-0000-000000000000' " );
		} catch (Exception e) {
			Global.addError("663", e);
		}
	}

	/**
	 * Starts the background save, which also closes this screen, and then prints one POS bill on
	 * the printer chosen in the bills-printer picker, even if that choice has not been saved yet.
	 * The bill is the GUID returned by getValueGuid for the condition Number < 10. Errors are
	 * logged under "403".
	 */
	public void clickPrintTest(View v) {
		try {
			writeSettingInBackground();
			String guidPos = Global.con().getValueGuid("Pos", "GUID", "Number < 10");
			Global.printerGlobal.printBillNew2(this, guidPos, ArbDbPrinterGlobal.TypeBillPrint.POS, false, editPrinterBillsDef.getGUID(), false);
		} catch (Exception e) {
            Global.addError("403", e);
        }
	}

	/**
	 * Starts a new thread that runs settingLayout2 and returns at once; callers get no signal of
	 * completion beyond what settingLayout2 posts.
	 */
	public static void settingLayout(final ArbDbStyleActivity activity, final int idLayout, final String key, final boolean isSave) {
		try {
			new Thread() {
				@Override
				public void run() {
					settingLayout2(activity, idLayout, key, isSave);
				}
			}.start();
		} catch (Exception e) {
			Global.addError("323", e);
		}
	}

	/**
	 * Looks up the layout by id, walks it with the recursive settingLayout, and then posts
	 * activity.setEndHistory to the UI thread. During a load, the widget updates are posted
	 * earlier from this same thread, so setEndHistory is queued behind them.
	 */
	public static void settingLayout2(final ArbDbStyleActivity activity, final int idLayout, final String key, final boolean isSave) {
		try {
			LinearLayout linearLayout = (LinearLayout)activity.findViewById(idLayout);
			settingLayout(activity, linearLayout, key, isSave);
			activity.runOnUiThread(new Runnable() {
				public void run() {
					try {
						activity.setEndHistory();
					} catch (Exception e) {
						Global.addError("458", e);
					}
				}
			});
		} catch (Exception e) {
            Global.addError("323", e);
        }
	}

	/**
	 * Saves or restores every tagged widget inside a layout. Each widget's key is key + "_" + its
	 * tag, so the key "report" with the tag "from" gives "report_from". With isSave true the
	 * current value is written. Otherwise the stored value is read with the current value as its
	 * default, so a key not in the store leaves the widget as it is, and the update is posted to
	 * the UI thread. Errors are logged under "458" and end the walk.
	 */
	public static void settingLayout(final ArbDbStyleActivity activity, LinearLayout layout, final String key, final boolean isSave) {
		try {
			int childCount = layout.getChildCount();
			// childCount is read once before the loop, so the walk covers the children present
			// when it starts.
			for(int i = 0; i < childCount; i++){
				View view = layout.getChildAt(i);
				// Only LinearLayout children are searched recursively; a widget inside any other
				// kind of container is treated as a leaf and, matching none of the handled types,
				// is skipped.
				if(view instanceof LinearLayout){
					settingLayout(activity, (LinearLayout)view, key, isSave);
				} else {
					// Untagged views are skipped. A tag that is not a String makes the cast throw,
					// which ends the whole walk through the outer catch.
					if(view.getTag() == null)
						continue;
					String keyComponent = key +"_" + (String)view.getTag();
					// Types are tested in this order and the first match wins, so a class matching
					// more than one check is handled by the earlier branch. Date, time, GUID and
					// text values are stored as strings, the spinner index as an int, and check
					// and radio states as booleans.
					if(view instanceof CalendarEdit) {
						final CalendarEdit calendarEdit = (CalendarEdit) view;
						// The save branch writes the value and moves to the next child at once, so
						// saving posts nothing to the UI thread.
						if(isSave){
							setStr(keyComponent, calendarEdit.getDateTime());
							continue;
						}
						final String value = getStr(keyComponent, calendarEdit.getDateTime());
						activity.runOnUiThread(new Runnable() {
							public void run() {
								try {
									calendarEdit.setDateTime(value);
								} catch (Exception e) {
									Global.addError("458", e);
								}
							}
						});
					} else if(view instanceof TimeEdit) {
						final TimeEdit timeEdit = (TimeEdit) view;
						if(isSave){
							setStr(keyComponent, timeEdit.getTime());
							continue;
						}
						final String value = getStr(keyComponent, timeEdit.getTime());
						activity.runOnUiThread(new Runnable() {
							public void run() {
								try {
									timeEdit.setTime(value);
								} catch (Exception e) {
									Global.addError("458", e);
								}
							}
						});
					} else if(view instanceof ArbDbSpinner) {
						final ArbDbSpinner spinner = (ArbDbSpinner) view;
						if(isSave){
							setInt(keyComponent, spinner.getIndex());
							continue;
						}
						final int value = getInt(keyComponent, spinner.getIndex());
						activity.runOnUiThread(new Runnable() {
							public void run() {
								try {
									spinner.setSelection(value);
								} catch (Exception e) {
									Global.addError("458", e);
								}
							}
						});
					} else if(view instanceof ArbDbSearchEdit) {
						final ArbDbSearchEdit edit = (ArbDbSearchEdit) view;
						if(isSave){
							setStr(keyComponent, edit.getGUID());
							continue;
						}
						final String value = getStr(keyComponent, edit.getGUID());
						activity.runOnUiThread(new Runnable() {
							public void run() {
								try {
									edit.setGUID(value);
								} catch (Exception e) {
									Global.addError("458", e);
								}
							}
						});
					} else if(view instanceof ArbDBEditText) {
						final ArbDBEditText edit = (ArbDBEditText) view;
						if(isSave){
							setStr(keyComponent, edit.getStr());
							continue;
						}
						final String value = getStr(keyComponent, edit.getStr());
						activity.runOnUiThread(new Runnable() {
							public void run() {
								try {
									edit.setText(value);
								} catch (Exception e) {
									Global.addError("458", e);
								}
							}
						});
					} else if(view instanceof CheckBox) {
						final CheckBox checkBox = (CheckBox) view;
						if(isSave){
							setBool(keyComponent, checkBox.isChecked());
							continue;
						}
						final boolean value = getBool(keyComponent, checkBox.isChecked());
						activity.runOnUiThread(new Runnable() {
							public void run() {
								try {
									checkBox.setChecked(value);
								} catch (Exception e) {
									Global.addError("458", e);
								}
							}
						});
					} else if(view instanceof RadioButton) {
						final RadioButton radioButton = (RadioButton) view;
						if(isSave){
							setBool(keyComponent, radioButton.isChecked());
							continue;
						}
						final boolean value = getBool(keyComponent, radioButton.isChecked());
						activity.runOnUiThread(new Runnable() {
							public void run() {
								try {
									radioButton.setChecked(value);
								} catch (Exception e) {
									Global.addError("458", e);
								}
							}
						});

					}
				}
			}
		} catch (Exception e) {
            Global.addError("458", e);
        }
	}

	/**
	 * Runs AppBackupAuto.backupAuto with all four flags true; errors are logged under "458".
	 */
	public void clickAutoBackup(View v) {
		try {
			AppBackupAuto.backupAuto(true,true,true,true);
		} catch (Exception e) {
            Global.addError("458", e);
        }
	}

	/**
	 * Replaces the normal close with a prompt that cannot be dismissed without a choice. OK saves
	 * in the background and closes afterwards, Cancel keeps the screen open, and No closes through
	 * quit without saving. The menu image also calls this method.
	 */
	@Override
	public void finish() {
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(ArbDbGlobal.getLang(R.string.meg_want_save_changes1));
			builder.setCancelable(false);
			builder.setPositiveButton(Global.getLang(R.string.acc_ok), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					writeSettingInBackground();
				}
			});
			builder.setNeutralButton(Global.getLang(R.string.cancel), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
				}
			});
			builder.setNegativeButton(Global.getLang(R.string.acc_no), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					quit();
				}
			});
			builder.create().show();
		} catch (Exception e) {
            Global.addError("458", e);
        }
	}

    /**
     * Closes through the superclass finish without the prompt and returns true.
     */
    @Override
	public boolean quit() {
		super.finish();
		return true;
	}

    private class menu_click implements android.view.View.OnClickListener {
        @Override
        public void onClick(View v) {
            finish();
        }
    }

	/**
	 * A long press on the title reveals the developer layout that holds checkDeveloper; returning
	 * true consumes the press.
	 */
	public class developer_click implements android.view.View.OnLongClickListener {
		@Override
		public boolean onLongClick(View v) {
			findViewById(R.id.layoutDeveloper).setVisibility(View.VISIBLE);
			return true;
		}
	}

	/**
	 * Renumbers the Pos rows that carry one pattern GUID: each is moved to another pattern GUID
	 * and given the next Number and NumberDay after the current maximums. Example: with maximums
	 * of 120 and 7 and three matching rows, the rows get Numbers 121 to 123 and NumberDay 8 to 10.
	 * The cursor is closed in finally even when an update fails, and errors are logged under
	 * "314".
	 */
	public void clickClearMes(View v) {
		try {
			// getValueMax with an empty condition takes the maximum over the whole Pos table.
			int number = Global.con().getValueMax("Pos", "Number", "");
			int numberDay = Global.con().getValueMax("Pos", "NumberDay", "");
			ArbDbCursor cursor = null;
			try {
				cursor = Global.con().rawQuery(" select GUID from Pos where PosPatternsGUID = '8DC9CE8C-1236-5CD9-B2DD-89FD4D713CF2'");
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					number++;
					numberDay++;
					String posGUID = cursor.getGuid("GUID");

					String strPos = "update Pos set PosPatternsGUID = '8DC7CE8C-1234-5CD9-B2DD-89FD4D713CF2', Number = "+Integer.toString(number)+", NumberDay = "+Integer.toString(numberDay)+" where GUID = '" + posGUID + "'";
					Global.con().execute(strPos);
					cursor.moveToNext();
				}
			} finally {
				if (cursor != null)
					cursor.close();
			}
		} catch (Exception e) {
			Global.addError("314", e);
		}
	}

	/**
	 * Web features count as enabled only when serverWeb is non-empty and the shopping part is on.
	 */
	public static boolean isEnableWeb(){
		return !Setting.serverWeb.equals("") && Setting.isPartShopping;
	}
}
