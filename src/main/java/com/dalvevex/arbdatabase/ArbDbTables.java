/*
 * Holds the database table names as string constants, and in tablesAll a list of all of them for
 * code that must act on every table at once. Each value is its field name with the first letter in
 * upper case, for example billItems holds "BillItems" and pos holds "Pos".
 */
package com.dalvevex.arbdatabase;

public class ArbDbTables {
	
	/**
	 * A table declared here is not part of tablesAll until it is also listed there. At present all
	 * 51 constants appear in tablesAll exactly once, in the same order as they are declared.
	 */
	public final static String accounts ="Accounts";
	public final static String customers ="Customers";
	public final static String hosts ="Hosts";
	/**
	 * This constant holds a table whose name is "Tables"; it is separate from the tablesAll array,
	 * which lists every name.
	 */
	public final static String tables ="Tables";
	public final static String showrooms ="Showrooms";
	public final static String printers ="Printers";
	
	public final static String prices ="Prices";
	public final static String parts ="Parts";
	public final static String groups ="Groups";
	public final static String materials ="Materials";
	public final static String stores ="Stores";

	public final static String notes ="Notes";
	public final static String gallery ="Gallery";
	public final static String taxes ="Taxes";
	public final static String serial ="Serial";

	public final static String billsPatterns ="BillsPatterns";
	public final static String bondsPatterns ="BondsPatterns";
	public final static String posPatterns ="PosPatterns";
	public final static String posBondsPatterns ="PosBondsPatterns";

	public final static String entryBonds ="EntryBonds";
	/**
	 * Item table that follows its header entryBonds. The same header-then-items pairing holds for
	 * bills and billItems, pos and posItems, manufactureForm and manufactureFormItems, orders and
	 * orderItems, and ordersWeb and ordersItemsWeb.
	 */
	public final static String entryBondsItems ="EntryBondsItems";
	
	public final static String bills ="Bills";
	public final static String billItems ="BillItems";
	public final static String pos ="Pos";
	public final static String posItems ="PosItems";
	public final static String posBonds ="PosBonds";
	public final static String bonds ="Bonds";
	public final static String moveStores ="MoveStores";
	
	public final static String manufactureOperation ="ManufactureOperation";
	public final static String manufactureForm ="ManufactureForm";
	public final static String manufactureFormItems ="ManufactureFormItems";

	public final static String users ="Users";
	public final static String userOptions ="UserOptions";
	
	public final static String orders ="Orders";
	public final static String orderItems ="OrderItems";
	
	public final static String patients ="Patients";
	public final static String appointments ="Appointments";
	public final static String typeApp ="TypeApp";
	
	public final static String reviews ="Reviews";

    //hr
    public final static String employees ="Employees";
    public final static String salarySystem ="SalarySystem";
    public final static String permanences ="Permanences";

    //types software
    public final static String ordersWeb ="OrdersWeb";
    /**
     * Its value is "OrdersItemsWeb", with an s on Orders, while orderItems holds "OrderItems"; the
     * two spellings are distinct table names.
     */
    public final static String ordersItemsWeb ="OrdersItemsWeb";
    public final static String paymentsWeb ="PaymentsWeb";

    //opt system
    public final static String currency ="Currency";

    //sync
    public final static String userStatus ="UserStatus";
    public final static String options ="Options";

    public final static String userAcc ="UserAcc";
    /**
     * tablesAll ends with storesInventory followed by a trailing comma, which Java accepts in an
     * array initializer without adding an element.
     */
    public final static String network ="Network";

    //stores
    public final static String storesInventory ="StoresInventory";

	//define tables
	public static final String[] tablesAll = {
			ArbDbTables.accounts,
			ArbDbTables.customers,
			ArbDbTables.hosts,
			ArbDbTables.tables,
			ArbDbTables.showrooms,
			ArbDbTables.printers,

			ArbDbTables.prices,
			ArbDbTables.parts,
			ArbDbTables.groups,
			ArbDbTables.materials,
			ArbDbTables.stores,

			ArbDbTables.notes,
			ArbDbTables.gallery,
			ArbDbTables.taxes,
			ArbDbTables.serial,

			ArbDbTables.billsPatterns,
			ArbDbTables.bondsPatterns,
			ArbDbTables.posPatterns,
			ArbDbTables.posBondsPatterns,

			ArbDbTables.entryBonds,
			ArbDbTables.entryBondsItems,

			ArbDbTables.bills,
			ArbDbTables.billItems,

			ArbDbTables.pos,
			ArbDbTables.posItems,
			ArbDbTables.posBonds,

			ArbDbTables.bonds,
			ArbDbTables.moveStores,

			ArbDbTables.manufactureOperation,
			ArbDbTables.manufactureForm,
			ArbDbTables.manufactureFormItems,

			ArbDbTables.users,
			ArbDbTables.userOptions,

			ArbDbTables.orders,
			ArbDbTables.orderItems,

			ArbDbTables.patients,
			ArbDbTables.appointments,
			ArbDbTables.typeApp,

			ArbDbTables.reviews,
			ArbDbTables.employees,
            ArbDbTables.salarySystem,
            ArbDbTables.permanences,

            ArbDbTables.ordersWeb,
            ArbDbTables.ordersItemsWeb,
            ArbDbTables.paymentsWeb,

            ArbDbTables.currency,
            ArbDbTables.userStatus,
            ArbDbTables.options,
            ArbDbTables.userAcc,
            ArbDbTables.network,

            ArbDbTables.storesInventory,

	};
	
}
