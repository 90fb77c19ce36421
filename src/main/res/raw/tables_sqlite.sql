-- Company database tables (SQLite).
-- Run by ArbDbSQL.executeFile on a new database; every statement ends with ";" at the end of a line.
-- GUID columns hold text GUIDs (the zero GUID stands for "none"); dates are written as yyyy-MM-dd HH:mm:ss.

create table if not exists [Accounts] (
  [Number] integer default 0,
  [GUID] varchar(38) default '00000000-0000-0000-0000-000000000000',
  [Code] varchar(250) default '',
  [Name] varchar(250) default '',
  [LatinName] varchar(250) default '',
  [Notes] text default '',
  [IsView] boolean default 1,
  [ModifiedDate] datetime,
  [UserGUID] varchar(38) default '00000000-0000-0000-0000-000000000000',
  [ParentGUID] varchar(38) default '00000000-0000-0000-0000-000000000000',
  [FinalGUID] varchar(38) default '00000000-0000-0000-0000-000000000000',
  [Type] integer default 0,
  [TypeBalance] integer default 0
);
create index if not exists [IX_Accounts_GUID] on [Accounts] ([GUID]);
create index if not exists [IX_Accounts_ParentGUID] on [Accounts] ([ParentGUID]);

create table if not exists [Appointments] (
  [Number] integer default 0,
  [GUID] varchar(38) default '00000000-0000-0000-0000-000000000000',
  [Code] varchar(250) default '',
  [Name] varchar(250) default '',
  [LatinName] varchar(250) default '',
  [Notes] text default '',
  [IsView] boolean default 1,
  [ModifiedDate] datetime,
  [UserGUID] varchar(38) default '00000000-0000-0000-0000-000000000000',
  [Date] datetime,
  [StartTime] datetime,
  [EndTime] datetime,
  [State] integer default 0,
  [TypeGUID] varchar(38) default '00000000-0000-0000-0000-000000000000',
  [PatientGUID] varchar(38) default '00000000-0000-0000-0000-000000000000',
  [Price] float default 0
);
create index if not exists [IX_Appointments_GUID] on [Appointments] ([GUID]);

create table if not exists [BillItems] (
  [Number] integer default 0,
  [GUID] varchar(38) default '00000000-0000-0000-0000-000000000000',
  [MaterialGUID] varchar(38) default '00000000-0000-0000-0000-000000000000',
  [ModifiedDate] datetime,
  [Notes] text default '',
  [ParentGUID] varchar(38) default '00000000-0000-0000-0000-000000000000',
  [Price] float default 0,
  [Printer] integer default 0,
  [Qty] float default 0,
  [Unity] integer default 0,
  [UserGUID] varchar(38) default '00000000-0000-0000-0000-000000000000',
  [VAT] float default 0
);
create index if not exists [IX_BillItems_GUID] on [BillItems] ([GUID]);
create index if not exists [IX_BillItems_ParentGUID] on [BillItems] ([ParentGUID]);

create table if not exists [Bills] (
  [Number] integer default 0,
  [GUID] varchar(38) default '00000000-0000-0000-0000-000000000000',
  [BillsPatternsGUID] varchar(38) default '00000000-0000-0000-0000-000000000000',
  [Color] integer default 0,
  [CurrencyGUID] varchar(38) default '00000000-0000-0000-0000-000000000000',
  [CurrencyVal] float default 0,
  [CustAccGUID] varchar(38) default '00000000-0000-0000-0000-000000000000',
  [CustGUID] varchar(38) default '00000000-0000-0000-0000-000000000000',
  [Date] datetime,
  [Disc] float default 0,
  [DiscCelsius] float default 0,
  [EntryGUID] varchar(38) default '00000000-0000-0000-0000-000000000000',
  [Extra] float default 0,
  [ExtraCelsius] float default 0,
  [IsImport] boolean default 0,
  [IsPrinted] boolean default 0,
  [ModifiedDate] datetime,
  [Notes] text default '',
  [PayType] integer default 0,
  [Payment] float default 0,
  [StoreGUID] varchar(38) default '00000000-0000-0000-0000-000000000000',
  [Tax] float default 0,
  [TaxCelsius] float default 0,
  [Total] float default 0,
  [TotalNet] float default 0,
  [UserGUID] varchar(38) default '00000000-0000-0000-0000-000000000000'
);
create index if not exists [IX_Bills_GUID] on [Bills] ([GUID]);

create table if not exists [BillsPatterns] (
  [Number] integer default 0,
  [GUID] varchar(38) default '00000000-0000-0000-0000-000000000000',
  [Code] varchar(250) default '',
  [Name] varchar(250) default '',
  [LatinName] varchar(250) default '',
  [Notes] text default '',
  [IsView] boolean default 1,
  [ModifiedDate] datetime,
  [UserGUID] varchar(38) default '00000000-0000-0000-0000-000000000000',
  [Ord] integer default 0,
  [DefBillAccGUID] varchar(38) default '00000000-0000-0000-0000-000000000000',
  [DefCashAccGUID] varchar(38) default '00000000-0000-0000-0000-000000000000',
  [DefBankAccGUID] varchar(38) default '00000000-0000-0000-0000-000000000000',
  [DefDiscAccGUID] varchar(38) default '00000000-0000-0000-0000-000000000000',
  [DefExtraAccGUID] varchar(38) default '00000000-0000-0000-0000-000000000000',
  [DefTaxAccGUID] varchar(38) default '00000000-0000-0000-0000-000000000000',
  [DefStoreGUID] varchar(38) default '00000000-0000-0000-0000-000000000000',
  [DefGroupGUID] varchar(38) default '00000000-0000-0000-0000-000000000000',
  [BillType] integer default 0,
  [DefPrice] integer default 0,
  [IsAutoEntry] boolean default 0,
  [IsAffectCustPrice] boolean default 0,
  [IsAffectLastPrice] boolean default 0,
  [IsAffectCostPrice] boolean default 0,
  [IsUnity] boolean default 0,
  [IsPrice] boolean default 0,
  [IsVAT] boolean default 0,
  [IsNotes] boolean default 0,
  [IsInput] boolean default 0,
  [Type] integer default 0
);
create index if not exists [IX_BillsPatterns_GUID] on [BillsPatterns] ([GUID]);

create table if not exists [Bonds] (
  [Number] integer default 0,
  [GUID] varchar(38) default '00000000-0000-0000-0000-000000000000',
  [AccountGUID] varchar(38) default '00000000-0000-0000-0000-000000000000',
  [BondsPatternsGUID] varchar(38) default '00000000-0000-0000-0000-000000000000',
  [CurrencyGUID] varchar(38) default '00000000-0000-0000-0000-000000000000',
  [CurrencyVal] float default 0,
  [Date] datetime,
  [EntryGUID] varchar(38) default '00000000-0000-0000-0000-000000000000',
  [ModifiedDate] datetime,
  [Notes] text default '',
  [UserGUID] varchar(38) default '00000000-0000-0000-0000-000000000000'
);
create index if not exists [IX_Bonds_GUID] on [Bonds] ([GUID]);

create table if not exists [BondsPatterns] (
  [Number] integer default 0,
  [GUID] varchar(38) default '00000000-0000-0000-0000-000000000000',
  [Code] varchar(250) default '',
  [Name] varchar(250) default '',
  [LatinName] varchar(250) default '',
  [Notes] text default '',
  [IsView] boolean default 1,
  [ModifiedDate] datetime,
  [UserGUID] varchar(38) default '00000000-0000-0000-0000-000000000000',
  [Ord] integer default 0,
  [DefAccGUID] varchar(38) default '00000000-0000-0000-0000-000000000000',
  [DefAccFaceGUID] varchar(38) default '00000000-0000-0000-0000-000000000000',
  [IsFieldAccount] boolean default 0,
  [IsFieldDebit] boolean default 0,
  [IsFieldCredit] boolean default 0,
  [IsFieldNotes] boolean default 0,
  [Type] integer default 0
);
create index if not exists [IX_BondsPatterns_GUID] on [BondsPatterns] ([GUID]);

create table if not exists [Currency] (
  [Number] integer default 0,
  [GUID] varchar(38) default '00000000-0000-0000-0000-000000000000',
  [Code] varchar(250) default '',
  [Name] varchar(250) default '',
  [LatinName] varchar(250) default '',
  [Notes] text default '',
  [IsView] boolean default 1,
  [ModifiedDate] datetime,
  [UserGUID] varchar(38) default '00000000-0000-0000-0000-000000000000',
  [PartName] varchar(250) default '',
  [PartLatinName] varchar(250) default '',
  [PartPrecision] float default 0,
  [CurrencyVal] float default 0,
  [IsDef] boolean default 0
);
create index if not exists [IX_Currency_GUID] on [Currency] ([GUID]);

create table if not exists [Customers] (
  [Number] integer default 0,
  [GUID] varchar(38) default '00000000-0000-0000-0000-000000000000',
  [Code] varchar(250) default '',
  [Name] varchar(250) default '',
  [LatinName] varchar(250) default '',
  [Notes] text default '',
  [IsView] boolean default 1,
  [ModifiedDate] datetime,
  [UserGUID] varchar(38) default '00000000-0000-0000-0000-000000000000',
  [Password] varchar(250) default '',
  [Phone] varchar(250) default '',
  [Mobile] varchar(250) default '',
  [Address] text default '',
  [Address2] text default '',
  [Latitude] varchar(250) default '',
  [Longitude] varchar(250) default '',
  [Fingerprint] varchar(250) default '',
  [Email] varchar(250) default '',
  [IsViewPos] boolean default 0,
  [IsWeb] boolean default 0,
  [AccountGUID] varchar(38) default '00000000-0000-0000-0000-000000000000'
);
create index if not exists [IX_Customers_GUID] on [Customers] ([GUID]);

create table if not exists [Employees] (
  [Number] integer default 0,
  [GUID] varchar(38) default '00000000-0000-0000-0000-000000000000',
  [Code] varchar(250) default '',
  [Name] varchar(250) default '',
  [LatinName] varchar(250) default '',
  [Notes] text default '',
  [IsView] boolean default 1,
  [ModifiedDate] datetime,
  [UserGUID] varchar(38) default '00000000-0000-0000-0000-000000000000',
  [Ord] integer default 0,
  [Color] integer default 0,
  [FatherName] varchar(250) default '',
  [MotherName] varchar(250) default '',
  [Phone] varchar(250) default '',
  [Mobile] varchar(250) default '',
  [Email] varchar(250) default '',
  [Address] text default '',
  [Birthday] datetime,
  [DateRegister] datetime,
  [DateStart] datetime,
  [DateEnd] datetime,
  [Gender] integer default 0,
  [FamilyStatus] integer default 0,
  [Driver] integer default 0,
  [BloodCode] varchar(250) default '',
  [Expertise] integer default 0,
  [Education] integer default 0,
  [Barcode] varchar(250) default '',
  [Salary] float default 0,
  [SalarySystemGUID] varchar(38) default '00000000-0000-0000-0000-000000000000',
  [AccountGUID] varchar(38) default '00000000-0000-0000-0000-000000000000'
);
create index if not exists [IX_Employees_GUID] on [Employees] ([GUID]);

create table if not exists [EntryBonds] (
  [Number] integer default 0,
  [GUID] varchar(38) default '00000000-0000-0000-0000-000000000000',
  [CurrencyGUID] varchar(38) default '00000000-0000-0000-0000-000000000000',
  [CurrencyVal] float default 0,
  [Date] datetime,
  [ModifiedDate] datetime,
  [Notes] text default '',
  [UserGUID] varchar(38) default '00000000-0000-0000-0000-000000000000'
);
create index if not exists [IX_EntryBonds_GUID] on [EntryBonds] ([GUID]);

create table if not exists [EntryBondsItems] (
  [Number] integer default 0,
  [GUID] varchar(38) default '00000000-0000-0000-0000-000000000000',
  [AccountGUID] varchar(38) default '00000000-0000-0000-0000-000000000000',
  [ContraAccGUID] varchar(38) default '00000000-0000-0000-0000-000000000000',
  [Credit] float default 0,
  [Debit] float default 0,
  [ModifiedDate] datetime,
  [Notes] text default '',
  [ParentGUID] varchar(38) default '00000000-0000-0000-0000-000000000000',
  [UserGUID] varchar(38) default '00000000-0000-0000-0000-000000000000'
);
create index if not exists [IX_EntryBondsItems_GUID] on [EntryBondsItems] ([GUID]);
create index if not exists [IX_EntryBondsItems_ParentGUID] on [EntryBondsItems] ([ParentGUID]);

create table if not exists [Gallery] (
  [Number] integer default 0,
  [GUID] varchar(38) default '00000000-0000-0000-0000-000000000000',
  [Code] varchar(250) default '',
  [Name] varchar(250) default '',
  [LatinName] varchar(250) default '',
  [Notes] text default '',
  [IsView] boolean default 1,
  [ModifiedDate] datetime,
  [UserGUID] varchar(38) default '00000000-0000-0000-0000-000000000000',
  [Ord] integer default 0,
  [MaterialGUID] varchar(38) default '00000000-0000-0000-0000-000000000000'
);
create index if not exists [IX_Gallery_GUID] on [Gallery] ([GUID]);

create table if not exists [Groups] (
  [Number] integer default 0,
  [GUID] varchar(38) default '00000000-0000-0000-0000-000000000000',
  [Code] varchar(250) default '',
  [Name] varchar(250) default '',
  [LatinName] varchar(250) default '',
  [Notes] text default '',
  [IsView] boolean default 1,
  [ModifiedDate] datetime,
  [UserGUID] varchar(38) default '00000000-0000-0000-0000-000000000000',
  [Ord] integer default 0,
  [Color] integer default 0,
  [ParentGUID] varchar(38) default '00000000-0000-0000-0000-000000000000',
  [IsWeb] boolean default 0,
  [IsViewPos] boolean default 0,
  [IsViewWaiters] boolean default 0
);
create index if not exists [IX_Groups_GUID] on [Groups] ([GUID]);
create index if not exists [IX_Groups_ParentGUID] on [Groups] ([ParentGUID]);

create table if not exists [Hosts] (
  [Number] integer default 0,
  [GUID] varchar(38) default '00000000-0000-0000-0000-000000000000',
  [Code] varchar(250) default '',
  [Name] varchar(250) default '',
  [LatinName] varchar(250) default '',
  [Notes] text default '',
  [IsView] boolean default 1,
  [ModifiedDate] datetime,
  [UserGUID] varchar(38) default '00000000-0000-0000-0000-000000000000',
  [Password] varchar(250) default '',
  [UserBillGUID] varchar(38) default '00000000-0000-0000-0000-000000000000',
  [PosPatternsGUID] varchar(38) default '00000000-0000-0000-0000-000000000000',
  [IsClose] boolean default 0,
  [IsPrint] boolean default 0,
  [IsEdit] boolean default 0,
  [IsSetting] boolean default 0
);
create index if not exists [IX_Hosts_GUID] on [Hosts] ([GUID]);

create table if not exists [ManufactureForm] (
  [Number] integer default 0,
  [GUID] varchar(38) default '00000000-0000-0000-0000-000000000000',
  [IsView] boolean default 1,
  [MaterialGUID] varchar(38) default '00000000-0000-0000-0000-000000000000',
  [ModifiedDate] datetime,
  [StoreFromGUID] varchar(38) default '00000000-0000-0000-0000-000000000000',
  [StoreToGUID] varchar(38) default '00000000-0000-0000-0000-000000000000',
  [UserGUID] varchar(38) default '00000000-0000-0000-0000-000000000000'
);
create index if not exists [IX_ManufactureForm_GUID] on [ManufactureForm] ([GUID]);

create table if not exists [ManufactureFormItems] (
  [Number] integer default 0,
  [GUID] varchar(38) default '00000000-0000-0000-0000-000000000000',
  [MaterialGUID] varchar(38) default '00000000-0000-0000-0000-000000000000',
  [ModifiedDate] datetime,
  [Notes] text default '',
  [ParentGUID] varchar(38) default '00000000-0000-0000-0000-000000000000',
  [Price] float default 0,
  [Printer] integer default 0,
  [Qty] float default 0,
  [Unity] integer default 0,
  [UserGUID] varchar(38) default '00000000-0000-0000-0000-000000000000',
  [VAT] float default 0
);
create index if not exists [IX_ManufactureFormItems_GUID] on [ManufactureFormItems] ([GUID]);
create index if not exists [IX_ManufactureFormItems_ParentGUID] on [ManufactureFormItems] ([ParentGUID]);

create table if not exists [ManufactureOperation] (
  [Number] integer default 0,
  [GUID] varchar(38) default '00000000-0000-0000-0000-000000000000',
  [AccountInGUID] varchar(38) default '00000000-0000-0000-0000-000000000000',
  [AccountOutGUID] varchar(38) default '00000000-0000-0000-0000-000000000000',
  [BillInGUID] varchar(38) default '00000000-0000-0000-0000-000000000000',
  [BillOutGUID] varchar(38) default '00000000-0000-0000-0000-000000000000',
  [Date] datetime,
  [ModifiedDate] datetime,
  [Notes] text default '',
  [UserGUID] varchar(38) default '00000000-0000-0000-0000-000000000000'
);
create index if not exists [IX_ManufactureOperation_GUID] on [ManufactureOperation] ([GUID]);

create table if not exists [Materials] (
  [Number] integer default 0,
  [GUID] varchar(38) default '00000000-0000-0000-0000-000000000000',
  [Code] varchar(250) default '',
  [Name] varchar(250) default '',
  [LatinName] varchar(250) default '',
  [Notes] text default '',
  [IsView] boolean default 1,
  [ModifiedDate] datetime,
  [UserGUID] varchar(38) default '00000000-0000-0000-0000-000000000000',
  [Ord] integer default 0,
  [Color] integer default 0,
  [Unity] varchar(250) default '',
  [Unit2] varchar(250) default '',
  [Unit3] varchar(250) default '',
  [Unit4] varchar(250) default '',
  [Unit5] varchar(250) default '',
  [DefUnit] integer default 0,
  [Unit2Fact] float default 0,
  [Unit3Fact] float default 0,
  [Unit4Fact] float default 0,
  [Unit5Fact] float default 0,
  [Wholesale] float default 0,
  [Wholesale2] float default 0,
  [Wholesale3] float default 0,
  [Wholesale4] float default 0,
  [Wholesale5] float default 0,
  [WholesaleHalf] float default 0,
  [WholesaleHalf2] float default 0,
  [WholesaleHalf3] float default 0,
  [WholesaleHalf4] float default 0,
  [WholesaleHalf5] float default 0,
  [Distributor] float default 0,
  [Distributor2] float default 0,
  [Distributor3] float default 0,
  [Distributor4] float default 0,
  [Distributor5] float default 0,
  [Export] float default 0,
  [Export2] float default 0,
  [Export3] float default 0,
  [Export4] float default 0,
  [Export5] float default 0,
  [Mafraq] float default 0,
  [Mafraq2] float default 0,
  [Mafraq3] float default 0,
  [Mafraq4] float default 0,
  [Mafraq5] float default 0,
  [Consumer] float default 0,
  [Consumer2] float default 0,
  [Consumer3] float default 0,
  [Consumer4] float default 0,
  [Consumer5] float default 0,
  [Last] float default 0,
  [Last2] float default 0,
  [Last3] float default 0,
  [Last4] float default 0,
  [Last5] float default 0,
  [Offer] float default 0,
  [Offer2] float default 0,
  [Offer3] float default 0,
  [Offer4] float default 0,
  [Offer5] float default 0,
  [Qty] float default 0,
  [TaxGUID] varchar(38) default '00000000-0000-0000-0000-000000000000',
  [Barcode] varchar(250) default '',
  [Barcode2] varchar(250) default '',
  [Barcode3] varchar(250) default '',
  [Barcode4] varchar(250) default '',
  [Barcode5] varchar(250) default '',
  [Factory] varchar(250) default '',
  [Weigh] float default 0,
  [Size] varchar(250) default '',
  [Form] varchar(250) default '',
  [PartGUID] varchar(38) default '00000000-0000-0000-0000-000000000000',
  [GroupGUID] varchar(38) default '00000000-0000-0000-0000-000000000000',
  [PriceGUID] varchar(38) default '00000000-0000-0000-0000-000000000000',
  [Type] integer default 0,
  [IsExpire] boolean default 0,
  [IsSerial] boolean default 0,
  [IsWeb] boolean default 0,
  [IsViewPos] boolean default 0
);
create index if not exists [IX_Materials_GUID] on [Materials] ([GUID]);

create table if not exists [MoveStores] (
  [Number] integer default 0,
  [GUID] varchar(38) default '00000000-0000-0000-0000-000000000000',
  [BillFromGUID] varchar(38) default '00000000-0000-0000-0000-000000000000',
  [BillToGUID] varchar(38) default '00000000-0000-0000-0000-000000000000',
  [Date] datetime,
  [ModifiedDate] datetime,
  [Notes] text default '',
  [StoreFromGUID] varchar(38) default '00000000-0000-0000-0000-000000000000',
  [StoreToGUID] varchar(38) default '00000000-0000-0000-0000-000000000000',
  [UserGUID] varchar(38) default '00000000-0000-0000-0000-000000000000'
);
create index if not exists [IX_MoveStores_GUID] on [MoveStores] ([GUID]);

create table if not exists [Network] (
  [GUID] varchar(38) default '00000000-0000-0000-0000-000000000000',
  [Type] varchar(250) default '',
  [ParentGUID] varchar(38) default '00000000-0000-0000-0000-000000000000',
  [PrinterGUID] varchar(38) default '00000000-0000-0000-0000-000000000000',
  [UserGUID] varchar(38) default '00000000-0000-0000-0000-000000000000',
  [Date] datetime,
  [IsDone] boolean default 0
);
create index if not exists [IX_Network_GUID] on [Network] ([GUID]);
create index if not exists [IX_Network_ParentGUID] on [Network] ([ParentGUID]);

create table if not exists [Notes] (
  [Number] integer default 0,
  [GUID] varchar(38) default '00000000-0000-0000-0000-000000000000',
  [Code] varchar(250) default '',
  [Name] varchar(250) default '',
  [LatinName] varchar(250) default '',
  [Notes] text default '',
  [IsView] boolean default 1,
  [ModifiedDate] datetime,
  [UserGUID] varchar(38) default '00000000-0000-0000-0000-000000000000',
  [Ord] integer default 0,
  [Color] integer default 0,
  [Price] float default 0
);
create index if not exists [IX_Notes_GUID] on [Notes] ([GUID]);

create table if not exists [Options] (
  [GUID] varchar(38) default '00000000-0000-0000-0000-000000000000',
  [Name] text default '',
  [Date] datetime,
  [KeyName] varchar(250) default '',
  [UserGUID] varchar(38) default '00000000-0000-0000-0000-000000000000'
);
create index if not exists [IX_Options_GUID] on [Options] ([GUID]);

create table if not exists [OrdersItemsWeb] (
  [Number] integer default 0,
  [GUID] varchar(38) default '00000000-0000-0000-0000-000000000000',
  [MaterialGUID] varchar(38) default '00000000-0000-0000-0000-000000000000',
  [ModifiedDate] datetime,
  [Notes] text default '',
  [ParentGUID] varchar(38) default '00000000-0000-0000-0000-000000000000',
  [Price] float default 0,
  [Printer] integer default 0,
  [Qty] float default 0,
  [Unity] integer default 0,
  [UserGUID] varchar(38) default '00000000-0000-0000-0000-000000000000',
  [VAT] float default 0
);
create index if not exists [IX_OrdersItemsWeb_GUID] on [OrdersItemsWeb] ([GUID]);
create index if not exists [IX_OrdersItemsWeb_ParentGUID] on [OrdersItemsWeb] ([ParentGUID]);

create table if not exists [OrdersWeb] (
  [Number] integer default 0,
  [GUID] varchar(38) default '00000000-0000-0000-0000-000000000000',
  [BillGUID] varchar(38) default '00000000-0000-0000-0000-000000000000',
  [CustomerGUID] varchar(38) default '00000000-0000-0000-0000-000000000000',
  [Date] datetime,
  [DateTime] datetime,
  [ModifiedDate] datetime,
  [Notes] text default '',
  [PayType] integer default 0,
  [UserGUID] varchar(38) default '00000000-0000-0000-0000-000000000000',
  [WebID] varchar(250) default ''
);
create index if not exists [IX_OrdersWeb_GUID] on [OrdersWeb] ([GUID]);

create table if not exists [Parts] (
  [Number] integer default 0,
  [GUID] varchar(38) default '00000000-0000-0000-0000-000000000000',
  [Code] varchar(250) default '',
  [Name] varchar(250) default '',
  [LatinName] varchar(250) default '',
  [Notes] text default '',
  [IsView] boolean default 1,
  [ModifiedDate] datetime,
  [UserGUID] varchar(38) default '00000000-0000-0000-0000-000000000000',
  [ParentGUID] varchar(38) default '00000000-0000-0000-0000-000000000000',
  [ClientIP] varchar(250) default '',
  [PrinterGUID] varchar(38) default '00000000-0000-0000-0000-000000000000',
  [HostGUID] varchar(38) default '00000000-0000-0000-0000-000000000000'
);
create index if not exists [IX_Parts_GUID] on [Parts] ([GUID]);
create index if not exists [IX_Parts_ParentGUID] on [Parts] ([ParentGUID]);

create table if not exists [Patients] (
  [Number] integer default 0,
  [GUID] varchar(38) default '00000000-0000-0000-0000-000000000000',
  [Code] varchar(250) default '',
  [Name] varchar(250) default '',
  [LatinName] varchar(250) default '',
  [Notes] text default '',
  [IsView] boolean default 1,
  [ModifiedDate] datetime,
  [UserGUID] varchar(38) default '00000000-0000-0000-0000-000000000000',
  [Ord] integer default 0,
  [Color] integer default 0,
  [Phone] varchar(250) default '',
  [Mobile] varchar(250) default '',
  [Address] text default '',
  [Birthday] varchar(250) default '',
  [Gender] varchar(250) default '',
  [BloodCode] varchar(250) default ''
);
create index if not exists [IX_Patients_GUID] on [Patients] ([GUID]);

create table if not exists [PaymentsWeb] (
  [Number] integer default 0,
  [GUID] varchar(38) default '00000000-0000-0000-0000-000000000000',
  [Amount] float default 0,
  [BillGUID] varchar(38) default '00000000-0000-0000-0000-000000000000',
  [CustomerGUID] varchar(38) default '00000000-0000-0000-0000-000000000000',
  [ModifiedDate] datetime,
  [Notes] text default '',
  [Reference] varchar(250) default '',
  [UserGUID] varchar(38) default '00000000-0000-0000-0000-000000000000'
);
create index if not exists [IX_PaymentsWeb_GUID] on [PaymentsWeb] ([GUID]);

create table if not exists [Permanences] (
  [Number] integer default 0,
  [GUID] varchar(38) default '00000000-0000-0000-0000-000000000000',
  [Code] varchar(250) default '',
  [Name] varchar(250) default '',
  [LatinName] varchar(250) default '',
  [Notes] text default '',
  [IsView] boolean default 1,
  [ModifiedDate] datetime,
  [UserGUID] varchar(38) default '00000000-0000-0000-0000-000000000000',
  [EmployeeGUID] varchar(38) default '00000000-0000-0000-0000-000000000000',
  [Date] datetime,
  [DateTime] datetime
);
create index if not exists [IX_Permanences_GUID] on [Permanences] ([GUID]);

create table if not exists [Pos] (
  [Number] integer default 0,
  [CloseType] integer default 0,
  [CustomerGUID] varchar(38) default '00000000-0000-0000-0000-000000000000',
  [Date] datetime,
  [DateTime] datetime,
  [DeliveryDate] datetime,
  [Disc] float default 0,
  [DiscCelsius] float default 0,
  [ExportGUID] varchar(38) default '00000000-0000-0000-0000-000000000000',
  [Extra] float default 0,
  [ExtraCelsius] float default 0,
  [GUID] varchar(38) default '00000000-0000-0000-0000-000000000000',
  [HostGUID] varchar(38) default '00000000-0000-0000-0000-000000000000',
  [IsExport] boolean default 0,
  [ModifiedDate] datetime,
  [Notes] text default '',
  [NumberDay] integer default 0,
  [PayType] integer default 0,
  [Payment] float default 0,
  [PosPatternsGUID] varchar(38) default '00000000-0000-0000-0000-000000000000',
  [Printer] integer default 0,
  [StateBill] integer default 0,
  [TableGUID] varchar(38) default '00000000-0000-0000-0000-000000000000',
  [Tax] float default 0,
  [TaxCelsius] float default 0,
  [Total] float default 0,
  [TotalNet] float default 0,
  [TypeBill] integer default 0,
  [UserGUID] varchar(38) default '00000000-0000-0000-0000-000000000000',
  [WebGUID] varchar(38) default '00000000-0000-0000-0000-000000000000'
);
create index if not exists [IX_Pos_GUID] on [Pos] ([GUID]);

create table if not exists [PosBonds] (
  [Number] integer default 0,
  [GUID] varchar(38) default '00000000-0000-0000-0000-000000000000',
  [AccountGUID] varchar(38) default '00000000-0000-0000-0000-000000000000',
  [BondsPatternsGUID] varchar(38) default '00000000-0000-0000-0000-000000000000',
  [ContraAccGUID] varchar(38) default '00000000-0000-0000-0000-000000000000',
  [Credit] float default 0,
  [Date] datetime,
  [Debit] float default 0,
  [ExportGUID] varchar(38) default '00000000-0000-0000-0000-000000000000',
  [IsExport] boolean default 0,
  [ModifiedDate] datetime,
  [Notes] text default '',
  [UserGUID] varchar(38) default '00000000-0000-0000-0000-000000000000'
);
create index if not exists [IX_PosBonds_GUID] on [PosBonds] ([GUID]);

create table if not exists [PosBondsPatterns] (
  [Number] integer default 0,
  [GUID] varchar(38) default '00000000-0000-0000-0000-000000000000',
  [Code] varchar(250) default '',
  [Name] varchar(250) default '',
  [LatinName] varchar(250) default '',
  [Notes] text default '',
  [IsView] boolean default 1,
  [ModifiedDate] datetime,
  [UserGUID] varchar(38) default '00000000-0000-0000-0000-000000000000',
  [Ord] integer default 0,
  [DefAccGUID] varchar(38) default '00000000-0000-0000-0000-000000000000',
  [DefAccFaceGUID] varchar(38) default '00000000-0000-0000-0000-000000000000',
  [IsFieldAccount] boolean default 0,
  [IsFieldDebit] boolean default 0,
  [IsFieldCredit] boolean default 0,
  [IsFieldNotes] boolean default 0,
  [Type] integer default 0
);
create index if not exists [IX_PosBondsPatterns_GUID] on [PosBondsPatterns] ([GUID]);

create table if not exists [PosItems] (
  [Number] integer default 0,
  [GUID] varchar(38) default '00000000-0000-0000-0000-000000000000',
  [MaterialGUID] varchar(38) default '00000000-0000-0000-0000-000000000000',
  [ModifiedDate] datetime,
  [Notes] text default '',
  [NumberOrder] integer default 0,
  [ParentGUID] varchar(38) default '00000000-0000-0000-0000-000000000000',
  [Price] float default 0,
  [Printer] integer default 0,
  [Qty] float default 0,
  [Unity] integer default 0,
  [UserGUID] varchar(38) default '00000000-0000-0000-0000-000000000000',
  [VAT] float default 0
);
create index if not exists [IX_PosItems_GUID] on [PosItems] ([GUID]);
create index if not exists [IX_PosItems_ParentGUID] on [PosItems] ([ParentGUID]);

create table if not exists [PosPatterns] (
  [Number] integer default 0,
  [GUID] varchar(38) default '00000000-0000-0000-0000-000000000000',
  [Code] varchar(250) default '',
  [Name] varchar(250) default '',
  [LatinName] varchar(250) default '',
  [Notes] text default '',
  [IsView] boolean default 1,
  [ModifiedDate] datetime,
  [UserGUID] varchar(38) default '00000000-0000-0000-0000-000000000000',
  [Ord] integer default 0,
  [DefCustGUID] varchar(38) default '00000000-0000-0000-0000-000000000000',
  [BillsPatternsGUID] varchar(38) default '00000000-0000-0000-0000-000000000000',
  [Type] integer default 0,
  [DefPayType] integer default 0,
  [DefPayCust] integer default 0,
  [DefTypeBill] integer default 0,
  [DefTypeBillHost] integer default 0,
  [DefStateBill] integer default 0,
  [DefPrice0] integer default 0,
  [DefPrice1] integer default 0,
  [DefPrice2] integer default 0,
  [DefPrice3] integer default 0,
  [IsTableUsed] boolean default 0,
  [IsUseQuickPrice] boolean default 0,
  [IsShowUserOnlyBills] boolean default 0,
  [IsShowHoldBills] boolean default 0,
  [IsShowCloseBills] boolean default 0,
  [IsShowDeleteBills] boolean default 0,
  [IsCloseAfterPrint] boolean default 0,
  [IsShowPrint] boolean default 0,
  [IsTable] boolean default 0,
  [IsShowTable] boolean default 0,
  [IsShowHost] boolean default 0,
  [IsShowType] boolean default 0,
  [IsShowDelivery] boolean default 0,
  [IsShowSearch] boolean default 0,
  [IsShowBarcode] boolean default 0,
  [IsShowOrder] boolean default 0,
  [IsShowDate] boolean default 0,
  [IsShowLocation] boolean default 0,
  [IsShowState] boolean default 0,
  [IsShowGift] boolean default 0,
  [IsAllowCancel] boolean default 0,
  [IsDeleteFinal] boolean default 0,
  [IsButDelivery] boolean default 0,
  [IsNewAfterOrder] boolean default 0,
  [IsShowMerge] boolean default 0,
  [IsUnity] boolean default 0,
  [IsVAT] boolean default 0,
  [IsChangePrice] boolean default 0,
  [IsBarcode] boolean default 0,
  [IsAddress] boolean default 0,
  [IsNotes] boolean default 0
);
create index if not exists [IX_PosPatterns_GUID] on [PosPatterns] ([GUID]);

create table if not exists [Prices] (
  [Number] integer default 0,
  [GUID] varchar(38) default '00000000-0000-0000-0000-000000000000',
  [Code] varchar(250) default '',
  [Name] varchar(250) default '',
  [LatinName] varchar(250) default '',
  [Notes] text default '',
  [IsView] boolean default 1,
  [ModifiedDate] datetime,
  [UserGUID] varchar(38) default '00000000-0000-0000-0000-000000000000',
  [Price0] float default 0,
  [Price1] float default 0,
  [Price2] float default 0,
  [Price3] float default 0,
  [Price4] float default 0,
  [Price5] float default 0,
  [Price6] float default 0,
  [Price7] float default 0,
  [Price8] float default 0,
  [Price9] float default 0,
  [Price10] float default 0,
  [Price11] float default 0
);
create index if not exists [IX_Prices_GUID] on [Prices] ([GUID]);

create table if not exists [Printers] (
  [Number] integer default 0,
  [GUID] varchar(38) default '00000000-0000-0000-0000-000000000000',
  [Code] varchar(250) default '',
  [Name] varchar(250) default '',
  [LatinName] varchar(250) default '',
  [Notes] text default '',
  [IsView] boolean default 1,
  [ModifiedDate] datetime,
  [UserGUID] varchar(38) default '00000000-0000-0000-0000-000000000000',
  [Ord] integer default 0,
  [Company] integer default 0,
  [Model] integer default 0,
  [Server] varchar(250) default '',
  [Footer] integer default 0,
  [Contact] integer default 0,
  [IsPrintImage] boolean default 0,
  [IsBuzzer] boolean default 0,
  [Size] integer default 0,
  [IsOpenDrawer] boolean default 0
);
create index if not exists [IX_Printers_GUID] on [Printers] ([GUID]);

create table if not exists [Reviews] (
  [Number] integer default 0,
  [GUID] varchar(38) default '00000000-0000-0000-0000-000000000000',
  [Code] varchar(250) default '',
  [Name] varchar(250) default '',
  [LatinName] varchar(250) default '',
  [Notes] text default '',
  [IsView] boolean default 1,
  [ModifiedDate] datetime,
  [UserGUID] varchar(38) default '00000000-0000-0000-0000-000000000000',
  [Malady] varchar(250) default '',
  [Treatment] varchar(250) default '',
  [Drug] varchar(250) default '',
  [Price] float default 0,
  [Date] datetime,
  [PatientGUID] varchar(38) default '00000000-0000-0000-0000-000000000000'
);
create index if not exists [IX_Reviews_GUID] on [Reviews] ([GUID]);

create table if not exists [SalarySystem] (
  [Number] integer default 0,
  [GUID] varchar(38) default '00000000-0000-0000-0000-000000000000',
  [Code] varchar(250) default '',
  [Name] varchar(250) default '',
  [LatinName] varchar(250) default '',
  [Notes] text default '',
  [IsView] boolean default 1,
  [ModifiedDate] datetime,
  [UserGUID] varchar(38) default '00000000-0000-0000-0000-000000000000',
  [Ord] integer default 0,
  [Salary] float default 0,
  [HoursDay] varchar(250) default '',
  [HoursMonth] varchar(250) default '',
  [UnityProductivityEquivalent] varchar(250) default '',
  [StartTime] datetime,
  [EndTime] datetime,
  [IsPersonnelSystem] boolean default 0,
  [IsWorkHoursSystem] boolean default 0,
  [IsSaturday] boolean default 0,
  [IsSunday] boolean default 0,
  [IsMonday] boolean default 0,
  [IsTuesday] boolean default 0,
  [IsWednesday] boolean default 0,
  [IsThursday] boolean default 0,
  [IsFriday] boolean default 0,
  [IsOvertimeHoursSystem] boolean default 0,
  [IsSystemHour] boolean default 0,
  [IsWorkDelaySystem] boolean default 0,
  [IsRecordSystemDelayed] boolean default 0,
  [UseAdditionalSystem] boolean default 0,
  [IsWorkingHolidaySystem] boolean default 0,
  [IsInYear] boolean default 0,
  [IsWorkUpgradeSystem] boolean default 0,
  [IsWorkIncentivesSystem] boolean default 0,
  [IsMonthly] boolean default 0,
  [IsCashAllowance] boolean default 0,
  [IsSystem24Hours] boolean default 0,
  [DayOfficialWorking] varchar(250) default '',
  [DayHoliday] varchar(250) default '',
  [DelaySystemFrom1] varchar(250) default '',
  [DelaySystemTo1] varchar(250) default '',
  [DelaySystemDiscount1] varchar(250) default '',
  [DelaySystemFrom2] varchar(250) default '',
  [DelaySystemTo2] varchar(250) default '',
  [DelaySystemDiscount2] varchar(250) default '',
  [DelaySystemFrom3] varchar(250) default '',
  [DelaySystemTo3] varchar(250) default '',
  [DelaySystemDiscount3] varchar(250) default '',
  [DelaySystemFrom4] varchar(250) default '',
  [DelaySystemTo4] varchar(250) default '',
  [DelaySystemDiscount4] varchar(250) default '',
  [DelaySystemFrom5] varchar(250) default '',
  [DelaySystemTo5] varchar(250) default '',
  [DelaySystemDiscount5] varchar(250) default '',
  [CashAllowance] varchar(250) default '',
  [MoreThan] varchar(250) default '',
  [NumberMonths] varchar(250) default '',
  [Ratio1] varchar(250) default '',
  [Ratio2] varchar(250) default '',
  [Condition1] varchar(250) default '',
  [Condition2] varchar(250) default '',
  [Qty1] float default 0,
  [Qty2] float default 0,
  [Meets1] varchar(250) default '',
  [Meets2] varchar(250) default '',
  [TransportationAllowance] varchar(250) default ''
);
create index if not exists [IX_SalarySystem_GUID] on [SalarySystem] ([GUID]);

create table if not exists [Showrooms] (
  [Number] integer default 0,
  [GUID] varchar(38) default '00000000-0000-0000-0000-000000000000',
  [Code] varchar(250) default '',
  [Name] varchar(250) default '',
  [LatinName] varchar(250) default '',
  [Notes] text default '',
  [IsView] boolean default 1,
  [ModifiedDate] datetime,
  [UserGUID] varchar(38) default '00000000-0000-0000-0000-000000000000',
  [Ord] integer default 0,
  [Color] integer default 0
);
create index if not exists [IX_Showrooms_GUID] on [Showrooms] ([GUID]);

create table if not exists [Stores] (
  [Number] integer default 0,
  [GUID] varchar(38) default '00000000-0000-0000-0000-000000000000',
  [Code] varchar(250) default '',
  [Name] varchar(250) default '',
  [LatinName] varchar(250) default '',
  [Notes] text default '',
  [IsView] boolean default 1,
  [ModifiedDate] datetime,
  [UserGUID] varchar(38) default '00000000-0000-0000-0000-000000000000',
  [Ord] integer default 0,
  [ParentGUID] varchar(38) default '00000000-0000-0000-0000-000000000000'
);
create index if not exists [IX_Stores_GUID] on [Stores] ([GUID]);
create index if not exists [IX_Stores_ParentGUID] on [Stores] ([ParentGUID]);

create table if not exists [StoresInventory] (
  [MaterialGUID] varchar(38) default '00000000-0000-0000-0000-000000000000',
  [Qty] float default 0,
  [StoreGUID] varchar(38) default '00000000-0000-0000-0000-000000000000'
);

create table if not exists [Tables] (
  [Number] integer default 0,
  [GUID] varchar(38) default '00000000-0000-0000-0000-000000000000',
  [Code] varchar(250) default '',
  [Name] varchar(250) default '',
  [LatinName] varchar(250) default '',
  [Notes] text default '',
  [IsView] boolean default 1,
  [ModifiedDate] datetime,
  [UserGUID] varchar(38) default '00000000-0000-0000-0000-000000000000',
  [Ord] integer default 0,
  [HostGUID] varchar(38) default '00000000-0000-0000-0000-000000000000',
  [ShowroomGUID] varchar(38) default '00000000-0000-0000-0000-000000000000',
  [Persons] integer default 0
);
create index if not exists [IX_Tables_GUID] on [Tables] ([GUID]);

create table if not exists [Taxes] (
  [Number] integer default 0,
  [GUID] varchar(38) default '00000000-0000-0000-0000-000000000000',
  [Code] varchar(250) default '',
  [Name] varchar(250) default '',
  [LatinName] varchar(250) default '',
  [Notes] text default '',
  [IsView] boolean default 1,
  [ModifiedDate] datetime,
  [UserGUID] varchar(38) default '00000000-0000-0000-0000-000000000000',
  [Ord] integer default 0,
  [Price] float default 0,
  [Type] integer default 0
);
create index if not exists [IX_Taxes_GUID] on [Taxes] ([GUID]);

create table if not exists [TypeApp] (
  [Number] integer default 0,
  [GUID] varchar(38) default '00000000-0000-0000-0000-000000000000',
  [Code] varchar(250) default '',
  [Name] varchar(250) default '',
  [LatinName] varchar(250) default '',
  [Notes] text default '',
  [IsView] boolean default 1,
  [ModifiedDate] datetime,
  [UserGUID] varchar(38) default '00000000-0000-0000-0000-000000000000',
  [Ord] integer default 0,
  [Color] integer default 0
);
create index if not exists [IX_TypeApp_GUID] on [TypeApp] ([GUID]);

create table if not exists [UserAcc] (
  [GUID] varchar(38) default '00000000-0000-0000-0000-000000000000',
  [AccountGUID] varchar(38) default '00000000-0000-0000-0000-000000000000',
  [UserGUID] varchar(38) default '00000000-0000-0000-0000-000000000000'
);
create index if not exists [IX_UserAcc_GUID] on [UserAcc] ([GUID]);

create table if not exists [UserOptions] (
  [Number] integer default 0,
  [GUID] varchar(38) default '00000000-0000-0000-0000-000000000000',
  [IsAdd] boolean default 0,
  [IsDelete] boolean default 0,
  [IsModified] boolean default 0,
  [IsView] boolean default 1,
  [KeyName] varchar(250) default '',
  [ParentGUID] varchar(38) default '00000000-0000-0000-0000-000000000000',
  [UserGUID] varchar(38) default '00000000-0000-0000-0000-000000000000'
);
create index if not exists [IX_UserOptions_GUID] on [UserOptions] ([GUID]);
create index if not exists [IX_UserOptions_ParentGUID] on [UserOptions] ([ParentGUID]);

create table if not exists [UserStatus] (
  [Number] integer default 0,
  [GUID] varchar(38) default '00000000-0000-0000-0000-000000000000',
  [CardGUID] varchar(38) default '00000000-0000-0000-0000-000000000000',
  [ModifiedDate] datetime,
  [Notes] text default '',
  [State] integer default 0,
  [TableID] integer default 0,
  [UserGUID] varchar(38) default '00000000-0000-0000-0000-000000000000'
);
create index if not exists [IX_UserStatus_GUID] on [UserStatus] ([GUID]);

create table if not exists [Users] (
  [Number] integer default 0,
  [GUID] varchar(38) default '00000000-0000-0000-0000-000000000000',
  [Code] varchar(250) default '',
  [Name] varchar(250) default '',
  [LatinName] varchar(250) default '',
  [Notes] text default '',
  [IsView] boolean default 1,
  [ModifiedDate] datetime,
  [UserGUID] varchar(38) default '00000000-0000-0000-0000-000000000000',
  [Address] text default '',
  [Password] varchar(250) default '',
  [PrinterGUID] varchar(38) default '00000000-0000-0000-0000-000000000000',
  [StoreGUID] varchar(38) default '00000000-0000-0000-0000-000000000000',
  [Mac] varchar(250) default '',
  [IsAdmin] boolean default 0,
  [IsDistribution] boolean default 0
);
create index if not exists [IX_Users_GUID] on [Users] ([GUID]);
