/*
 * Holds the app's constants: numeric codes for bill, price, payment, printer, bond and POS types,
 * string keys for screens and reports, SQL where-fragments for the Accounts table, and arrays of
 * string resource IDs for pickers. A numeric code and its label array are linked only by position,
 * so code N in a group is shown with entry N of the matching array. The class extends ArbDbConst,
 * so inherited members such as defPath, which CustomerPrint uses, are reachable through Const. The
 * arrays are final references, but their elements can still be changed at run time.
 */
package com.taldavik.accapp;

import com.dalvevex.arbdatabase.ArbDbConst;

public class Const extends ArbDbConst {

    /**
     * Filter fragment with leading and trailing spaces so it can be concatenated into a where
     * clause. It keeps rows with IsView = 1 and Type = 1, and CustomerAccountStatementReport
     * passes it to its account picker.
     */
    public static final String whereAccountType1 =  " (IsView = 1) and (Type = 1) ";
    /**
     * Same filter plus a correlated subquery that counts accounts whose ParentGuid equals the
     * current row's Guid, so only accounts with no child accounts pass. The bare name Accounts
     * inside the subquery refers to the outer query's table, so the fragment only fits a query
     * over a table named Accounts.
     */
    public static final String whereAccount =  " (IsView = 1) and (Type = 1) and ((select count(*) from Accounts As ac where ac.ParentGuid = Accounts.Guid) = 0) ";

    /**
     * Screen codes 1 to 3 match positions in itemsScreen, whose index 0 is the none entry; for
     * example sunmiT1mini = 3 is labelled R.string.sunmi_t1mini.
     */
    public static final int secondaryScreen1 = 1;
    public static final int secondaryScreen2 = 2;
    public static final int sunmiT1mini = 3;

    //**********************************************
    public static final int typeEntryGeneral = 0;
    public static final int typeEntryStart = 1;
    //**********************************************
    public static final String partsReportID = "bills_report";
    //**********************************************
    public static final int typeBillInternal = 0;
    /**
     * Bill types 0 to 3 follow itemsTypeBill by position. itemsTypeBillNone puts none first, so
     * there a type sits at index type + 1; for example typeBillDelivery = 3 is at index 4.
     */
    public static final int typeBillExternal = 1;
    public static final int typeBillHospitality = 2;
    public static final int typeBillDelivery = 3;
    //**********************************************
    public static final int priceCost = 0;
    /**
     * Price codes index itemsPriceField and itemsPrice directly: priceWholesale = 1 gives
     * "Wholesale" and priceConsumer = 6 gives "Consumer". itemsPriceCost labels index 0 as cost
     * and stops at index 6, so it has no label for priceLastPurchase = 7.
     */
    public static final int priceWholesale = 1;
    public static final int priceWholesaleHalf = 2;
    public static final int priceDistributor = 3;
    public static final int priceExport = 4;
    public static final int priceMafraq = 5;
    public static final int priceConsumer = 6;
    public static final int priceLastPurchase = 7;
    //**********************************************
    public static final int priceCostMaximum = 0;
    /**
     * Cost policy codes 0 to 5 follow itemsPricePolicy by position; for example
     * priceCostAveragePurchase = 5 is labelled R.string.average_purchase.
     */
    public static final int priceCostMiddle = 1;
    public static final int priceCostLastPurchase = 2;
    public static final int priceCostLastDeductionsAdditions = 3;
    public static final int priceCostDefault1 = 4;
    public static final int priceCostAveragePurchase = 5;
    //**********************************************
    public static final int taxIncludeID = 0;
    public static final int taxNotIncludeID = 1;
    //**********************************************
    public static final int printerGeneralID = 0;
    /**
     * Printer kinds 0 to 2 line up with itemsCompanyPrinter: code 0 with the A4 label, code 1 with
     * the thermal label and code 2 with the Epson label.
     */
    public static final int printerGoldenID = 1;
    public static final int printerEpsonID = 2;
    //**********************************************
    public static final int printerSize58A = 0;
    /**
     * Seven size codes, 0 to 6. Unlike most groups here, no label array in this class follows
     * them.
     */
    public static final int printerSize58B = 1;
    public static final int printerSize80A = 2;
    public static final int printerSize80B = 3;
    public static final int printerSize80C = 4;
    public static final int printerSize80D = 5;
    public static final int printerSize80E = 6;
    //**********************************************
    public static final String trialBalanceID = "trial_balance";
    /**
     * Report keys are compared as plain strings, so two screens given the same string could not be
     * told apart. accountStatementID is the value CustomerAccountStatementReport assigns to
     * optionSaveGUID.
     */
    public static final String accountStatementID = "account_statement";
    public static final String salesPosReportID = "sales_report";
    public static final String materialsReportID = "materials_report";
    public static final String salesBillReportID = "sales_bill_report";
    public static final String materialsInventoryReportID = "materials_inventory_report";
    public static final String dailyMovementReportID = "daily_movement_report";
    public static final String reportLedgerID = "report_ledger";
    public static final String articleMovementReportID = "article_movement_report";
    public static final String materialsProfitsReportID = "materials_profits_report";
    public static final String permanenceReportID = "permanence_report";
    /**
     * The name says reviews but the value says revisions. Code sees only the value, so renaming
     * the field does not change the key.
     */
    public static final String reviewsReportID = "revisions_report";
    //**********************************************
    public static final String moveStoresID = "move_stores";
    //**********************************************
    public static final String chartMaterialsID = "chart_materials";
    public static final String chartAccountsID = "chart_accounts";
    public static final String rebuildID = "rebuild";
    public static final String rotateYearID = "rotate_year";
    public static final String syncID = "sync";
    public static final String syncWebID = "sync_web";
    public static final String customerScreenID = "customer_screen";
    public static final String recordUsageStatusID = "record_usage_status";
    //**********************************************
    public static final String cardGroupsID = "card_groups";
    public static final String cardUsersID = "card_users";
    public static final String cardMaterialsID = "card_materials";
    public static final String cardCurrencyID = "card_currencies";
    public static final String cardCustomersID = "card_customers";
    public static final String cardSalarySystemID = "card_salary_system";
    public static final String cardTaxesID = "card_taxes";
    public static final String cardEmployeesID = "card_employees";
    public static final String cardAccountsID = "card_accounts";
    public static final String cardShowroomsID = "card_showrooms";
    public static final String cardStoresID = "card_stores";
    public static final String cardTablesID = "card_tables";
    public static final String cardPricesID = "card_prices";
    public static final String cardPartsID = "card_parts";
    public static final String cardNotesID = "card_notes";
    public static final String cardPrintersID = "card_printers";
    public static final String cardGalleryID = "card_gallery";
    //**********************************************
    public static final String employeePermanenceID = "employee_permanence";
    //**********************************************
    public static final String settingID = "setting";
    //**********************************************
    public static final String entryBondsID = "entry_bonds";
    public static final String manufactureFormID = "manufacture_form";
    public static final String manufactureOperationID = "manufacture_operation";
    //**********************************************
    public static final String finalAccountsID = "final_accounts";
    public static final String entryOpenBondID = "entry_open_bond";
    //**********************************************
    public static final String registerPaymentID = "register_payment";
    public static final String bondReportID = "bond_report";
    //**********************************************
    public static final String registerCustomersID = "register_customers";
    //**********************************************
    public static final String reportGraphID = "report_graph";
    //**********************************************
    public static final String cardPatientsID = "card_patients";
    public static final String cardTypeAppointmentsID = "card_type_appointments";
    public static final String cardAppointmentsID = "card_appointments";
    public static final String appointmentsID = "appointments";
    public static final String reviewsID = "reviews";
    public static final String stateTableID = "state_table";
    //**********************************************
    public static final String mergerBillingID = "merger_and_send_billing";
    public static final String mergerBillingUserID = "merger_and_send_user_billing";
    //**********************************************
    public static final String barcodePrinterID = "barcode_printer";
    //**********************************************
    public static final String billsPatternsID = "bills_patterns";
    /**
     * Value 0 is the position of R.string.buy in itemsBillsPatterns, the first of its six labels.
     */
    public static final int billsPatternsBuyID = 0;
    //**********************************************
    public final static int paymentCashID = 0;
    /**
     * Payment codes 0 to 2 follow itemsPayment by position: cash, futures, bank.
     */
    public final static int paymentFuturesID = 1;
    public final static int paymentBankID = 2;
    //**********************************************
    public static final String smartMaterialsID = "smart_materials";
    //**********************************************
    public static final String cardWaitersID = "card_waiters";
    //**********************************************
    public static final String showAllAccount1ID = "show_all_acc";
    //**********************************************
    public static final String registerOrderID = "register_order";
    //**********************************************
    public static final String allowPriceChangeID = "allow_price_change";
    //**********************************************
    public static final String listMaterialsID = "list_materials";
    //**********************************************
    public static final String fieldConsumer = "Consumer";
    /**
     * Not final, so it can be reassigned at run time. It starts as fieldConsumer, the same text as
     * itemsPriceField[priceConsumer].
     */
    public static String priceConsumerDef = fieldConsumer;

    /**
     * These reuse the values 1 and 2, which typeBillExternal and typeBillHospitality also hold, so
     * a stored number alone does not tell which group it belongs to.
     */
    public static final int typeBillGeneral = 1;
    public static final int typeBillStander = 2;

    public static final int typeMovementEmployee  = 5;

    /**
     * Bond types 0 to 4. No label array in this class follows them.
     */
    public static final int typeBondSmart = 0;
    public static final int typeBondGeneral = 1;
    public static final int typeBondMovement = 2;
    public static final int typeBondEmployee = 3;
    public static final int typeBondPos = 4;

    /**
     * POS kinds follow itemsPosPatterns by position, so typePosSales = 1 is labelled
     * R.string.barcode_sales and typePosTouch2 = 2 is labelled R.string.touch_sales.
     */
    public static final int typePosQuick = 0;
    public static final int typePosSales = 1;
    public static final int typePosTouch2 = 2;

    /**
     * Holds resource IDs, not texts, so callers must resolve them; itemsAppointments does this
     * through Global.lang.getLang. itemsStateNone below is this list with none in front, so a
     * state at index i here is at index i + 1 there.
     */
    public final static int[] itemsState = {
            R.string.open,
            R.string.hold,
            R.string.close,
            R.string.delete};

    public final static int[] itemsStateNone = {
            R.string.none,
            R.string.open,
            R.string.hold,
            R.string.close,
            R.string.delete};

    public final static int[] itemsPayment = {
            R.string.cash,
            R.string.futures,
            R.string.bank};

    public final static int[] itemsTypeBill = {
            R.string.internal,
            R.string.external,
            R.string.hospitality,
            R.string.delivery};

    public final static int[] itemsTypeBillNone = {
            R.string.none,
            R.string.internal,
            R.string.external,
            R.string.hospitality,
            R.string.delivery};

    public final static int[] itemsCompanyPrinter = {
            R.string.a4_printer,
            R.string.thermal_printer,
            R.string.epson};

    public final static int[] itemsContactPrinter = {
            R.string.bluetooth,
            R.string.network_suitable,
            R.string.usb};

    /**
     * Fifteen language labels. Any code that picks a language by index depends on this exact
     * order.
     */
    public final static int[] itemsLanguage = {
            R.string.acc_english,
            R.string.acc_arabic,
            R.string.acc_french,
            R.string.acc_turkish,
            R.string.acc_russian,
            R.string.acc_german,
            R.string.acc_spanish,
            R.string.acc_italian,
            R.string.acc_chinese,
            R.string.acc_portuguese,
            R.string.acc_indonesian,
            R.string.acc_japanese,
            R.string.acc_dutch,
            R.string.acc_hindi,
            R.string.acc_kurdish};

    /**
     * Unlike the other arrays, this one holds resolved text. getLang runs once, when Const is
     * first initialized, so Global.lang must be usable by then. The texts then keep the language
     * of that moment even if the language changes later.
     */
    public final static String[] itemsAppointments = {
            Global.lang.getLang(R.string.new1),
            Global.lang.getLang(R.string.active),
            Global.lang.getLang(R.string.present),
            Global.lang.getLang(R.string.canceled),
            Global.lang.getLang(R.string.delayed)};

    public final static int[] itemsPrice = {
            R.string.none,
            R.string.wholesale,
            R.string.wholesale_half,
            R.string.distributor,
            R.string.export,
            R.string.mafraq,
            R.string.consumer,
            R.string.the_last};

    public final static int[] itemsPriceCost = {
            R.string.cost,
            R.string.wholesale,
            R.string.wholesale_half,
            R.string.distributor,
            R.string.export,
            R.string.mafraq,
            R.string.consumer};

    /**
     * Column-name parts indexed by price code, parallel to itemsPrice. Both arrays have eight
     * entries, indexes 0 to 7.
     */
    public final static String[] itemsPriceField = {
            "",
            "Wholesale",
            "WholesaleHalf",
            "Distributor",
            "Export",
            "Mafraq",
            "Consumer",
            "Last"};

    public final static int[] itemsPricePolicy = {
            R.string.maximum,
            R.string.middle,
            R.string.last_purchase,
            R.string.last_deductions_additions,
            R.string.default1,
            R.string.average_purchase};

    /**
     * Six pattern labels. Only the buy entry has a named code here, billsPatternsBuyID.
     */
    public final static int[] itemsBillsPatterns = {
            R.string.buy,
            R.string.sale,
            R.string.returned_buy,
            R.string.returned_sale,
            R.string.input,
            R.string.output};

    public final static int[] itemsPosPatterns = {
            R.string.quick_sales,
            R.string.barcode_sales,
            R.string.touch_sales};

    public static final int[] itemsScreen = {
            R.string.none,
            R.string.secondary_screen_1,
            R.string.secondary_screen_2,
            R.string.sunmi_t1mini};

    public static final int[] itemsUnits = {
            R.string.default_unit,
            R.string.first_unit,
            R.string.second_unit,
            R.string.third_unit,
            R.string.fourth_unit,
            R.string.five_unit};

    /**
     * None sits at index 0, followed by add, modified, delete and print at indexes 1 to 4.
     */
    public static final int[] itemsOperation = {
            R.string.none,
            R.string.add,
            R.string.modified,
            R.string.delete,
            R.string.print};

    public static final int[] itemsTypeAccount = {
            R.string.normal_account,
            R.string.final_account};

    public static final int[] itemsTypeMaterial = {
            R.string.warehouse,
            R.string.service};
}
