-- Company database tables (Microsoft SQL Server).
-- Run by ArbDbSQL.executeFile on a new database; every statement ends with ";" at the end of a line.
-- GUID columns hold text GUIDs (the zero GUID stands for "none"); dates are written as yyyy-MM-dd HH:mm:ss.

if object_id(N'Accounts', N'U') is null create table [Accounts] (
  [Number] int default 0,
  [GUID] uniqueidentifier default '00000000-0000-0000-0000-000000000000',
  [Code] nvarchar(250) default '',
  [Name] nvarchar(250) default '',
  [LatinName] nvarchar(250) default '',
  [Notes] nvarchar(max) default '',
  [IsView] bit default 1,
  [ModifiedDate] datetime,
  [UserGUID] uniqueidentifier default '00000000-0000-0000-0000-000000000000',
  [ParentGUID] uniqueidentifier default '00000000-0000-0000-0000-000000000000',
  [FinalGUID] uniqueidentifier default '00000000-0000-0000-0000-000000000000',
  [Type] int default 0,
  [TypeBalance] int default 0
);
if not exists (select * from sys.indexes where name = N'IX_Accounts_GUID') create index [IX_Accounts_GUID] on [Accounts] ([GUID]);
if not exists (select * from sys.indexes where name = N'IX_Accounts_ParentGUID') create index [IX_Accounts_ParentGUID] on [Accounts] ([ParentGUID]);

if object_id(N'Appointments', N'U') is null create table [Appointments] (
  [Number] int default 0,
  [GUID] uniqueidentifier default '00000000-0000-0000-0000-000000000000',
  [Code] nvarchar(250) default '',
  [Name] nvarchar(250) default '',
  [LatinName] nvarchar(250) default '',
  [Notes] nvarchar(max) default '',
  [IsView] bit default 1,
  [ModifiedDate] datetime,
  [UserGUID] uniqueidentifier default '00000000-0000-0000-0000-000000000000',
  [Date] datetime,
  [StartTime] datetime,
  [EndTime] datetime,
  [State] int default 0,
  [TypeGUID] uniqueidentifier default '00000000-0000-0000-0000-000000000000',
  [PatientGUID] uniqueidentifier default '00000000-0000-0000-0000-000000000000',
  [Price] float default 0
);
if not exists (select * from sys.indexes where name = N'IX_Appointments_GUID') create index [IX_Appointments_GUID] on [Appointments] ([GUID]);

if object_id(N'BillItems', N'U') is null create table [BillItems] (
  [Number] int default 0,
  [GUID] uniqueidentifier default '00000000-0000-0000-0000-000000000000',
  [MaterialGUID] uniqueidentifier default '00000000-0000-0000-0000-000000000000',
  [ModifiedDate] datetime,
  [Notes] nvarchar(max) default '',
  [ParentGUID] uniqueidentifier default '00000000-0000-0000-0000-000000000000',
  [Price] float default 0,
  [Printer] int default 0,
  [Qty] float default 0,
  [Unity] int default 0,
  [UserGUID] uniqueidentifier default '00000000-0000-0000-0000-000000000000',
  [VAT] float default 0
);
if not exists (select * from sys.indexes where name = N'IX_BillItems_GUID') create index [IX_BillItems_GUID] on [BillItems] ([GUID]);
if not exists (select * from sys.indexes where name = N'IX_BillItems_ParentGUID') create index [IX_BillItems_ParentGUID] on [BillItems] ([ParentGUID]);

if object_id(N'Bills', N'U') is null create table [Bills] (
  [Number] int default 0,
  [GUID] uniqueidentifier default '00000000-0000-0000-0000-000000000000',
  [BillsPatternsGUID] uniqueidentifier default '00000000-0000-0000-0000-000000000000',
  [Color] int default 0,
  [CurrencyGUID] uniqueidentifier default '00000000-0000-0000-0000-000000000000',
  [CurrencyVal] float default 0,
  [CustAccGUID] uniqueidentifier default '00000000-0000-0000-0000-000000000000',
  [CustGUID] uniqueidentifier default '00000000-0000-0000-0000-000000000000',
  [Date] datetime,
  [Disc] float default 0,
  [DiscCelsius] float default 0,
  [EntryGUID] uniqueidentifier default '00000000-0000-0000-0000-000000000000',
  [Extra] float default 0,
  [ExtraCelsius] float default 0,
  [IsImport] bit default 0,
  [IsPrinted] bit default 0,
  [ModifiedDate] datetime,
  [Notes] nvarchar(max) default '',
  [PayType] int default 0,
  [Payment] float default 0,
  [StoreGUID] uniqueidentifier default '00000000-0000-0000-0000-000000000000',
  [Tax] float default 0,
  [TaxCelsius] float default 0,
  [Total] float default 0,
  [TotalNet] float default 0,
  [UserGUID] uniqueidentifier default '00000000-0000-0000-0000-000000000000'
);
if not exists (select * from sys.indexes where name = N'IX_Bills_GUID') create index [IX_Bills_GUID] on [Bills] ([GUID]);

if object_id(N'BillsPatterns', N'U') is null create table [BillsPatterns] (
  [Number] int default 0,
  [GUID] uniqueidentifier default '00000000-0000-0000-0000-000000000000',
  [Code] nvarchar(250) default '',
  [Name] nvarchar(250) default '',
  [LatinName] nvarchar(250) default '',
  [Notes] nvarchar(max) default '',
  [IsView] bit default 1,
  [ModifiedDate] datetime,
  [UserGUID] uniqueidentifier default '00000000-0000-0000-0000-000000000000',
  [Ord] int default 0,
  [DefBillAccGUID] uniqueidentifier default '00000000-0000-0000-0000-000000000000',
  [DefCashAccGUID] uniqueidentifier default '00000000-0000-0000-0000-000000000000',
  [DefBankAccGUID] uniqueidentifier default '00000000-0000-0000-0000-000000000000',
  [DefDiscAccGUID] uniqueidentifier default '00000000-0000-0000-0000-000000000000',
  [DefExtraAccGUID] uniqueidentifier default '00000000-0000-0000-0000-000000000000',
  [DefTaxAccGUID] uniqueidentifier default '00000000-0000-0000-0000-000000000000',
  [DefStoreGUID] uniqueidentifier default '00000000-0000-0000-0000-000000000000',
  [DefGroupGUID] uniqueidentifier default '00000000-0000-0000-0000-000000000000',
  [BillType] int default 0,
  [DefPrice] int default 0,
  [IsAutoEntry] bit default 0,
  [IsAffectCustPrice] bit default 0,
  [IsAffectLastPrice] bit default 0,
  [IsAffectCostPrice] bit default 0,
  [IsUnity] bit default 0,
  [IsPrice] bit default 0,
  [IsVAT] bit default 0,
  [IsNotes] bit default 0,
  [IsInput] bit default 0,
  [Type] int default 0
);
if not exists (select * from sys.indexes where name = N'IX_BillsPatterns_GUID') create index [IX_BillsPatterns_GUID] on [BillsPatterns] ([GUID]);

if object_id(N'Bonds', N'U') is null create table [Bonds] (
  [Number] int default 0,
  [GUID] uniqueidentifier default '00000000-0000-0000-0000-000000000000',
  [AccountGUID] uniqueidentifier default '00000000-0000-0000-0000-000000000000',
  [BondsPatternsGUID] uniqueidentifier default '00000000-0000-0000-0000-000000000000',
  [CurrencyGUID] uniqueidentifier default '00000000-0000-0000-0000-000000000000',
  [CurrencyVal] float default 0,
  [Date] datetime,
  [EntryGUID] uniqueidentifier default '00000000-0000-0000-0000-000000000000',
  [ModifiedDate] datetime,
  [Notes] nvarchar(max) default '',
  [UserGUID] uniqueidentifier default '00000000-0000-0000-0000-000000000000'
);
if not exists (select * from sys.indexes where name = N'IX_Bonds_GUID') create index [IX_Bonds_GUID] on [Bonds] ([GUID]);

if object_id(N'BondsPatterns', N'U') is null create table [BondsPatterns] (
  [Number] int default 0,
  [GUID] uniqueidentifier default '00000000-0000-0000-0000-000000000000',
  [Code] nvarchar(250) default '',
  [Name] nvarchar(250) default '',
  [LatinName] nvarchar(250) default '',
  [Notes] nvarchar(max) default '',
  [IsView] bit default 1,
  [ModifiedDate] datetime,
  [UserGUID] uniqueidentifier default '00000000-0000-0000-0000-000000000000',
  [Ord] int default 0,
  [DefAccGUID] uniqueidentifier default '00000000-0000-0000-0000-000000000000',
  [DefAccFaceGUID] uniqueidentifier default '00000000-0000-0000-0000-000000000000',
  [IsFieldAccount] bit default 0,
  [IsFieldDebit] bit default 0,
  [IsFieldCredit] bit default 0,
  [IsFieldNotes] bit default 0,
  [Type] int default 0
);
if not exists (select * from sys.indexes where name = N'IX_BondsPatterns_GUID') create index [IX_BondsPatterns_GUID] on [BondsPatterns] ([GUID]);

if object_id(N'Currency', N'U') is null create table [Currency] (
  [Number] int default 0,
  [GUID] uniqueidentifier default '00000000-0000-0000-0000-000000000000',
  [Code] nvarchar(250) default '',
  [Name] nvarchar(250) default '',
  [LatinName] nvarchar(250) default '',
  [Notes] nvarchar(max) default '',
  [IsView] bit default 1,
  [ModifiedDate] datetime,
  [UserGUID] uniqueidentifier default '00000000-0000-0000-0000-000000000000',
  [PartName] nvarchar(250) default '',
  [PartLatinName] nvarchar(250) default '',
  [PartPrecision] float default 0,
  [CurrencyVal] float default 0,
  [IsDef] bit default 0
);
if not exists (select * from sys.indexes where name = N'IX_Currency_GUID') create index [IX_Currency_GUID] on [Currency] ([GUID]);

if object_id(N'Customers', N'U') is null create table [Customers] (
  [Number] int default 0,
  [GUID] uniqueidentifier default '00000000-0000-0000-0000-000000000000',
  [Code] nvarchar(250) default '',
  [Name] nvarchar(250) default '',
  [LatinName] nvarchar(250) default '',
  [Notes] nvarchar(max) default '',
  [IsView] bit default 1,
  [ModifiedDate] datetime,
  [UserGUID] uniqueidentifier default '00000000-0000-0000-0000-000000000000',
  [Password] nvarchar(250) default '',
  [Phone] nvarchar(250) default '',
  [Mobile] nvarchar(250) default '',
  [Address] nvarchar(max) default '',
  [Address2] nvarchar(max) default '',
  [Latitude] nvarchar(250) default '',
  [Longitude] nvarchar(250) default '',
  [Fingerprint] nvarchar(250) default '',
  [Email] nvarchar(250) default '',
  [IsViewPos] bit default 0,
  [IsWeb] bit default 0,
  [AccountGUID] uniqueidentifier default '00000000-0000-0000-0000-000000000000'
);
if not exists (select * from sys.indexes where name = N'IX_Customers_GUID') create index [IX_Customers_GUID] on [Customers] ([GUID]);

if object_id(N'Employees', N'U') is null create table [Employees] (
  [Number] int default 0,
  [GUID] uniqueidentifier default '00000000-0000-0000-0000-000000000000',
  [Code] nvarchar(250) default '',
  [Name] nvarchar(250) default '',
  [LatinName] nvarchar(250) default '',
  [Notes] nvarchar(max) default '',
  [IsView] bit default 1,
  [ModifiedDate] datetime,
  [UserGUID] uniqueidentifier default '00000000-0000-0000-0000-000000000000',
  [Ord] int default 0,
  [Color] int default 0,
  [FatherName] nvarchar(250) default '',
  [MotherName] nvarchar(250) default '',
  [Phone] nvarchar(250) default '',
  [Mobile] nvarchar(250) default '',
  [Email] nvarchar(250) default '',
  [Address] nvarchar(max) default '',
  [Birthday] datetime,
  [DateRegister] datetime,
  [DateStart] datetime,
  [DateEnd] datetime,
  [Gender] int default 0,
  [FamilyStatus] int default 0,
  [Driver] int default 0,
  [BloodCode] nvarchar(250) default '',
  [Expertise] int default 0,
  [Education] int default 0,
  [Barcode] nvarchar(250) default '',
  [Salary] float default 0,
  [SalarySystemGUID] uniqueidentifier default '00000000-0000-0000-0000-000000000000',
  [AccountGUID] uniqueidentifier default '00000000-0000-0000-0000-000000000000'
);
if not exists (select * from sys.indexes where name = N'IX_Employees_GUID') create index [IX_Employees_GUID] on [Employees] ([GUID]);

if object_id(N'EntryBonds', N'U') is null create table [EntryBonds] (
  [Number] int default 0,
  [GUID] uniqueidentifier default '00000000-0000-0000-0000-000000000000',
  [CurrencyGUID] uniqueidentifier default '00000000-0000-0000-0000-000000000000',
  [CurrencyVal] float default 0,
  [Date] datetime,
  [ModifiedDate] datetime,
  [Notes] nvarchar(max) default '',
  [UserGUID] uniqueidentifier default '00000000-0000-0000-0000-000000000000'
);
if not exists (select * from sys.indexes where name = N'IX_EntryBonds_GUID') create index [IX_EntryBonds_GUID] on [EntryBonds] ([GUID]);

if object_id(N'EntryBondsItems', N'U') is null create table [EntryBondsItems] (
  [Number] int default 0,
  [GUID] uniqueidentifier default '00000000-0000-0000-0000-000000000000',
  [AccountGUID] uniqueidentifier default '00000000-0000-0000-0000-000000000000',
  [ContraAccGUID] uniqueidentifier default '00000000-0000-0000-0000-000000000000',
  [Credit] float default 0,
  [Debit] float default 0,
  [ModifiedDate] datetime,
  [Notes] nvarchar(max) default '',
  [ParentGUID] uniqueidentifier default '00000000-0000-0000-0000-000000000000',
  [UserGUID] uniqueidentifier default '00000000-0000-0000-0000-000000000000'
);
if not exists (select * from sys.indexes where name = N'IX_EntryBondsItems_GUID') create index [IX_EntryBondsItems_GUID] on [EntryBondsItems] ([GUID]);
if not exists (select * from sys.indexes where name = N'IX_EntryBondsItems_ParentGUID') create index [IX_EntryBondsItems_ParentGUID] on [EntryBondsItems] ([ParentGUID]);

if object_id(N'Gallery', N'U') is null create table [Gallery] (
  [Number] int default 0,
  [GUID] uniqueidentifier default '00000000-0000-0000-0000-000000000000',
  [Code] nvarchar(250) default '',
  [Name] nvarchar(250) default '',
  [LatinName] nvarchar(250) default '',
  [Notes] nvarchar(max) default '',
  [IsView] bit default 1,
  [ModifiedDate] datetime,
  [UserGUID] uniqueidentifier default '00000000-0000-0000-0000-000000000000',
  [Ord] int default 0,
  [MaterialGUID] uniqueidentifier default '00000000-0000-0000-0000-000000000000'
);
if not exists (select * from sys.indexes where name = N'IX_Gallery_GUID') create index [IX_Gallery_GUID] on [Gallery] ([GUID]);

if object_id(N'Groups', N'U') is null create table [Groups] (
  [Number] int default 0,
  [GUID] uniqueidentifier default '00000000-0000-0000-0000-000000000000',
  [Code] nvarchar(250) default '',
  [Name] nvarchar(250) default '',
  [LatinName] nvarchar(250) default '',
  [Notes] nvarchar(max) default '',
  [IsView] bit default 1,
  [ModifiedDate] datetime,
  [UserGUID] uniqueidentifier default '00000000-0000-0000-0000-000000000000',
  [Ord] int default 0,
  [Color] int default 0,
  [ParentGUID] uniqueidentifier default '00000000-0000-0000-0000-000000000000',
  [IsWeb] bit default 0,
  [IsViewPos] bit default 0,
  [IsViewWaiters] bit default 0
);
if not exists (select * from sys.indexes where name = N'IX_Groups_GUID') create index [IX_Groups_GUID] on [Groups] ([GUID]);
if not exists (select * from sys.indexes where name = N'IX_Groups_ParentGUID') create index [IX_Groups_ParentGUID] on [Groups] ([ParentGUID]);

if object_id(N'Hosts', N'U') is null create table [Hosts] (
  [Number] int default 0,
  [GUID] uniqueidentifier default '00000000-0000-0000-0000-000000000000',
  [Code] nvarchar(250) default '',
  [Name] nvarchar(250) default '',
  [LatinName] nvarchar(250) default '',
  [Notes] nvarchar(max) default '',
  [IsView] bit default 1,
  [ModifiedDate] datetime,
  [UserGUID] uniqueidentifier default '00000000-0000-0000-0000-000000000000',
  [Password] nvarchar(250) default '',
  [UserBillGUID] uniqueidentifier default '00000000-0000-0000-0000-000000000000',
  [PosPatternsGUID] uniqueidentifier default '00000000-0000-0000-0000-000000000000',
  [IsClose] bit default 0,
  [IsPrint] bit default 0,
  [IsEdit] bit default 0,
  [IsSetting] bit default 0
);
if not exists (select * from sys.indexes where name = N'IX_Hosts_GUID') create index [IX_Hosts_GUID] on [Hosts] ([GUID]);

if object_id(N'ManufactureForm', N'U') is null create table [ManufactureForm] (
  [Number] int default 0,
  [GUID] uniqueidentifier default '00000000-0000-0000-0000-000000000000',
  [IsView] bit default 1,
  [MaterialGUID] uniqueidentifier default '00000000-0000-0000-0000-000000000000',
  [ModifiedDate] datetime,
  [StoreFromGUID] uniqueidentifier default '00000000-0000-0000-0000-000000000000',
  [StoreToGUID] uniqueidentifier default '00000000-0000-0000-0000-000000000000',
  [UserGUID] uniqueidentifier default '00000000-0000-0000-0000-000000000000'
);
if not exists (select * from sys.indexes where name = N'IX_ManufactureForm_GUID') create index [IX_ManufactureForm_GUID] on [ManufactureForm] ([GUID]);

if object_id(N'ManufactureFormItems', N'U') is null create table [ManufactureFormItems] (
  [Number] int default 0,
  [GUID] uniqueidentifier default '00000000-0000-0000-0000-000000000000',
  [MaterialGUID] uniqueidentifier default '00000000-0000-0000-0000-000000000000',
  [ModifiedDate] datetime,
  [Notes] nvarchar(max) default '',
  [ParentGUID] uniqueidentifier default '00000000-0000-0000-0000-000000000000',
  [Price] float default 0,
  [Printer] int default 0,
  [Qty] float default 0,
  [Unity] int default 0,
  [UserGUID] uniqueidentifier default '00000000-0000-0000-0000-000000000000',
  [VAT] float default 0
);
if not exists (select * from sys.indexes where name = N'IX_ManufactureFormItems_GUID') create index [IX_ManufactureFormItems_GUID] on [ManufactureFormItems] ([GUID]);
if not exists (select * from sys.indexes where name = N'IX_ManufactureFormItems_ParentGUID') create index [IX_ManufactureFormItems_ParentGUID] on [ManufactureFormItems] ([ParentGUID]);

if object_id(N'ManufactureOperation', N'U') is null create table [ManufactureOperation] (
  [Number] int default 0,
  [GUID] uniqueidentifier default '00000000-0000-0000-0000-000000000000',
  [AccountInGUID] uniqueidentifier default '00000000-0000-0000-0000-000000000000',
  [AccountOutGUID] uniqueidentifier default '00000000-0000-0000-0000-000000000000',
  [BillInGUID] uniqueidentifier default '00000000-0000-0000-0000-000000000000',
  [BillOutGUID] uniqueidentifier default '00000000-0000-0000-0000-000000000000',
  [Date] datetime,
  [ModifiedDate] datetime,
  [Notes] nvarchar(max) default '',
  [UserGUID] uniqueidentifier default '00000000-0000-0000-0000-000000000000'
);
if not exists (select * from sys.indexes where name = N'IX_ManufactureOperation_GUID') create index [IX_ManufactureOperation_GUID] on [ManufactureOperation] ([GUID]);

if object_id(N'Materials', N'U') is null create table [Materials] (
  [Number] int default 0,
  [GUID] uniqueidentifier default '00000000-0000-0000-0000-000000000000',
  [Code] nvarchar(250) default '',
  [Name] nvarchar(250) default '',
  [LatinName] nvarchar(250) default '',
  [Notes] nvarchar(max) default '',
  [IsView] bit default 1,
  [ModifiedDate] datetime,
  [UserGUID] uniqueidentifier default '00000000-0000-0000-0000-000000000000',
  [Ord] int default 0,
  [Color] int default 0,
  [Unity] nvarchar(250) default '',
  [Unit2] nvarchar(250) default '',
  [Unit3] nvarchar(250) default '',
  [Unit4] nvarchar(250) default '',
  [Unit5] nvarchar(250) default '',
  [DefUnit] int default 0,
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
  [TaxGUID] uniqueidentifier default '00000000-0000-0000-0000-000000000000',
  [Barcode] nvarchar(250) default '',
  [Barcode2] nvarchar(250) default '',
  [Barcode3] nvarchar(250) default '',
  [Barcode4] nvarchar(250) default '',
  [Barcode5] nvarchar(250) default '',
  [Factory] nvarchar(250) default '',
  [Weigh] float default 0,
  [Size] nvarchar(250) default '',
  [Form] nvarchar(250) default '',
  [PartGUID] uniqueidentifier default '00000000-0000-0000-0000-000000000000',
  [GroupGUID] uniqueidentifier default '00000000-0000-0000-0000-000000000000',
  [PriceGUID] uniqueidentifier default '00000000-0000-0000-0000-000000000000',
  [Type] int default 0,
  [IsExpire] bit default 0,
  [IsSerial] bit default 0,
  [IsWeb] bit default 0,
  [IsViewPos] bit default 0
);
if not exists (select * from sys.indexes where name = N'IX_Materials_GUID') create index [IX_Materials_GUID] on [Materials] ([GUID]);

if object_id(N'MoveStores', N'U') is null create table [MoveStores] (
  [Number] int default 0,
  [GUID] uniqueidentifier default '00000000-0000-0000-0000-000000000000',
  [BillFromGUID] uniqueidentifier default '00000000-0000-0000-0000-000000000000',
  [BillToGUID] uniqueidentifier default '00000000-0000-0000-0000-000000000000',
  [Date] datetime,
  [ModifiedDate] datetime,
  [Notes] nvarchar(max) default '',
  [StoreFromGUID] uniqueidentifier default '00000000-0000-0000-0000-000000000000',
  [StoreToGUID] uniqueidentifier default '00000000-0000-0000-0000-000000000000',
  [UserGUID] uniqueidentifier default '00000000-0000-0000-0000-000000000000'
);
if not exists (select * from sys.indexes where name = N'IX_MoveStores_GUID') create index [IX_MoveStores_GUID] on [MoveStores] ([GUID]);

if object_id(N'Network', N'U') is null create table [Network] (
  [GUID] uniqueidentifier default '00000000-0000-0000-0000-000000000000',
  [Type] nvarchar(250) default '',
  [ParentGUID] uniqueidentifier default '00000000-0000-0000-0000-000000000000',
  [PrinterGUID] uniqueidentifier default '00000000-0000-0000-0000-000000000000',
  [UserGUID] uniqueidentifier default '00000000-0000-0000-0000-000000000000',
  [Date] datetime,
  [IsDone] bit default 0
);
if not exists (select * from sys.indexes where name = N'IX_Network_GUID') create index [IX_Network_GUID] on [Network] ([GUID]);
if not exists (select * from sys.indexes where name = N'IX_Network_ParentGUID') create index [IX_Network_ParentGUID] on [Network] ([ParentGUID]);

if object_id(N'Notes', N'U') is null create table [Notes] (
  [Number] int default 0,
  [GUID] uniqueidentifier default '00000000-0000-0000-0000-000000000000',
  [Code] nvarchar(250) default '',
  [Name] nvarchar(250) default '',
  [LatinName] nvarchar(250) default '',
  [Notes] nvarchar(max) default '',
  [IsView] bit default 1,
  [ModifiedDate] datetime,
  [UserGUID] uniqueidentifier default '00000000-0000-0000-0000-000000000000',
  [Ord] int default 0,
  [Color] int default 0,
  [Price] float default 0
);
if not exists (select * from sys.indexes where name = N'IX_Notes_GUID') create index [IX_Notes_GUID] on [Notes] ([GUID]);

if object_id(N'Options', N'U') is null create table [Options] (
  [GUID] uniqueidentifier default '00000000-0000-0000-0000-000000000000',
  [Name] nvarchar(max) default '',
  [Date] datetime,
  [KeyName] nvarchar(250) default '',
  [UserGUID] uniqueidentifier default '00000000-0000-0000-0000-000000000000'
);
if not exists (select * from sys.indexes where name = N'IX_Options_GUID') create index [IX_Options_GUID] on [Options] ([GUID]);

if object_id(N'OrdersItemsWeb', N'U') is null create table [OrdersItemsWeb] (
  [Number] int default 0,
  [GUID] uniqueidentifier default '00000000-0000-0000-0000-000000000000',
  [MaterialGUID] uniqueidentifier default '00000000-0000-0000-0000-000000000000',
  [ModifiedDate] datetime,
  [Notes] nvarchar(max) default '',
  [ParentGUID] uniqueidentifier default '00000000-0000-0000-0000-000000000000',
  [Price] float default 0,
  [Printer] int default 0,
  [Qty] float default 0,
  [Unity] int default 0,
  [UserGUID] uniqueidentifier default '00000000-0000-0000-0000-000000000000',
  [VAT] float default 0
);
if not exists (select * from sys.indexes where name = N'IX_OrdersItemsWeb_GUID') create index [IX_OrdersItemsWeb_GUID] on [OrdersItemsWeb] ([GUID]);
if not exists (select * from sys.indexes where name = N'IX_OrdersItemsWeb_ParentGUID') create index [IX_OrdersItemsWeb_ParentGUID] on [OrdersItemsWeb] ([ParentGUID]);

if object_id(N'OrdersWeb', N'U') is null create table [OrdersWeb] (
  [Number] int default 0,
  [GUID] uniqueidentifier default '00000000-0000-0000-0000-000000000000',
  [BillGUID] uniqueidentifier default '00000000-0000-0000-0000-000000000000',
  [CustomerGUID] uniqueidentifier default '00000000-0000-0000-0000-000000000000',
  [Date] datetime,
  [DateTime] datetime,
  [ModifiedDate] datetime,
  [Notes] nvarchar(max) default '',
  [PayType] int default 0,
  [UserGUID] uniqueidentifier default '00000000-0000-0000-0000-000000000000',
  [WebID] nvarchar(250) default ''
);
if not exists (select * from sys.indexes where name = N'IX_OrdersWeb_GUID') create index [IX_OrdersWeb_GUID] on [OrdersWeb] ([GUID]);

if object_id(N'Parts', N'U') is null create table [Parts] (
  [Number] int default 0,
  [GUID] uniqueidentifier default '00000000-0000-0000-0000-000000000000',
  [Code] nvarchar(250) default '',
  [Name] nvarchar(250) default '',
  [LatinName] nvarchar(250) default '',
  [Notes] nvarchar(max) default '',
  [IsView] bit default 1,
  [ModifiedDate] datetime,
  [UserGUID] uniqueidentifier default '00000000-0000-0000-0000-000000000000',
  [ParentGUID] uniqueidentifier default '00000000-0000-0000-0000-000000000000',
  [ClientIP] nvarchar(250) default '',
  [PrinterGUID] uniqueidentifier default '00000000-0000-0000-0000-000000000000',
  [HostGUID] uniqueidentifier default '00000000-0000-0000-0000-000000000000'
);
if not exists (select * from sys.indexes where name = N'IX_Parts_GUID') create index [IX_Parts_GUID] on [Parts] ([GUID]);
if not exists (select * from sys.indexes where name = N'IX_Parts_ParentGUID') create index [IX_Parts_ParentGUID] on [Parts] ([ParentGUID]);

if object_id(N'Patients', N'U') is null create table [Patients] (
  [Number] int default 0,
  [GUID] uniqueidentifier default '00000000-0000-0000-0000-000000000000',
  [Code] nvarchar(250) default '',
  [Name] nvarchar(250) default '',
  [LatinName] nvarchar(250) default '',
  [Notes] nvarchar(max) default '',
  [IsView] bit default 1,
  [ModifiedDate] datetime,
  [UserGUID] uniqueidentifier default '00000000-0000-0000-0000-000000000000',
  [Ord] int default 0,
  [Color] int default 0,
  [Phone] nvarchar(250) default '',
  [Mobile] nvarchar(250) default '',
  [Address] nvarchar(max) default '',
  [Birthday] nvarchar(250) default '',
  [Gender] nvarchar(250) default '',
  [BloodCode] nvarchar(250) default ''
);
if not exists (select * from sys.indexes where name = N'IX_Patients_GUID') create index [IX_Patients_GUID] on [Patients] ([GUID]);

if object_id(N'PaymentsWeb', N'U') is null create table [PaymentsWeb] (
  [Number] int default 0,
  [GUID] uniqueidentifier default '00000000-0000-0000-0000-000000000000',
  [Amount] float default 0,
  [BillGUID] uniqueidentifier default '00000000-0000-0000-0000-000000000000',
  [CustomerGUID] uniqueidentifier default '00000000-0000-0000-0000-000000000000',
  [ModifiedDate] datetime,
  [Notes] nvarchar(max) default '',
  [Reference] nvarchar(250) default '',
  [UserGUID] uniqueidentifier default '00000000-0000-0000-0000-000000000000'
);
if not exists (select * from sys.indexes where name = N'IX_PaymentsWeb_GUID') create index [IX_PaymentsWeb_GUID] on [PaymentsWeb] ([GUID]);

if object_id(N'Permanences', N'U') is null create table [Permanences] (
  [Number] int default 0,
  [GUID] uniqueidentifier default '00000000-0000-0000-0000-000000000000',
  [Code] nvarchar(250) default '',
  [Name] nvarchar(250) default '',
  [LatinName] nvarchar(250) default '',
  [Notes] nvarchar(max) default '',
  [IsView] bit default 1,
  [ModifiedDate] datetime,
  [UserGUID] uniqueidentifier default '00000000-0000-0000-0000-000000000000',
  [EmployeeGUID] uniqueidentifier default '00000000-0000-0000-0000-000000000000',
  [Date] datetime,
  [DateTime] datetime
);
if not exists (select * from sys.indexes where name = N'IX_Permanences_GUID') create index [IX_Permanences_GUID] on [Permanences] ([GUID]);

if object_id(N'Pos', N'U') is null create table [Pos] (
  [Number] int default 0,
  [CloseType] int default 0,
  [CustomerGUID] uniqueidentifier default '00000000-0000-0000-0000-000000000000',
  [Date] datetime,
  [DateTime] datetime,
  [DeliveryDate] datetime,
  [Disc] float default 0,
  [DiscCelsius] float default 0,
  [ExportGUID] uniqueidentifier default '00000000-0000-0000-0000-000000000000',
  [Extra] float default 0,
  [ExtraCelsius] float default 0,
  [GUID] uniqueidentifier default '00000000-0000-0000-0000-000000000000',
  [HostGUID] uniqueidentifier default '00000000-0000-0000-0000-000000000000',
  [IsExport] bit default 0,
  [ModifiedDate] datetime,
  [Notes] nvarchar(max) default '',
  [NumberDay] int default 0,
  [PayType] int default 0,
  [Payment] float default 0,
  [PosPatternsGUID] uniqueidentifier default '00000000-0000-0000-0000-000000000000',
  [Printer] int default 0,
  [StateBill] int default 0,
  [TableGUID] uniqueidentifier default '00000000-0000-0000-0000-000000000000',
  [Tax] float default 0,
  [TaxCelsius] float default 0,
  [Total] float default 0,
  [TotalNet] float default 0,
  [TypeBill] int default 0,
  [UserGUID] uniqueidentifier default '00000000-0000-0000-0000-000000000000',
  [WebGUID] uniqueidentifier default '00000000-0000-0000-0000-000000000000'
);
if not exists (select * from sys.indexes where name = N'IX_Pos_GUID') create index [IX_Pos_GUID] on [Pos] ([GUID]);

if object_id(N'PosBonds', N'U') is null create table [PosBonds] (
  [Number] int default 0,
  [GUID] uniqueidentifier default '00000000-0000-0000-0000-000000000000',
  [AccountGUID] uniqueidentifier default '00000000-0000-0000-0000-000000000000',
  [BondsPatternsGUID] uniqueidentifier default '00000000-0000-0000-0000-000000000000',
  [ContraAccGUID] uniqueidentifier default '00000000-0000-0000-0000-000000000000',
  [Credit] float default 0,
  [Date] datetime,
  [Debit] float default 0,
  [ExportGUID] uniqueidentifier default '00000000-0000-0000-0000-000000000000',
  [IsExport] bit default 0,
  [ModifiedDate] datetime,
  [Notes] nvarchar(max) default '',
  [UserGUID] uniqueidentifier default '00000000-0000-0000-0000-000000000000'
);
if not exists (select * from sys.indexes where name = N'IX_PosBonds_GUID') create index [IX_PosBonds_GUID] on [PosBonds] ([GUID]);

if object_id(N'PosBondsPatterns', N'U') is null create table [PosBondsPatterns] (
  [Number] int default 0,
  [GUID] uniqueidentifier default '00000000-0000-0000-0000-000000000000',
  [Code] nvarchar(250) default '',
  [Name] nvarchar(250) default '',
  [LatinName] nvarchar(250) default '',
  [Notes] nvarchar(max) default '',
  [IsView] bit default 1,
  [ModifiedDate] datetime,
  [UserGUID] uniqueidentifier default '00000000-0000-0000-0000-000000000000',
  [Ord] int default 0,
  [DefAccGUID] uniqueidentifier default '00000000-0000-0000-0000-000000000000',
  [DefAccFaceGUID] uniqueidentifier default '00000000-0000-0000-0000-000000000000',
  [IsFieldAccount] bit default 0,
  [IsFieldDebit] bit default 0,
  [IsFieldCredit] bit default 0,
  [IsFieldNotes] bit default 0,
  [Type] int default 0
);
if not exists (select * from sys.indexes where name = N'IX_PosBondsPatterns_GUID') create index [IX_PosBondsPatterns_GUID] on [PosBondsPatterns] ([GUID]);

if object_id(N'PosItems', N'U') is null create table [PosItems] (
  [Number] int default 0,
  [GUID] uniqueidentifier default '00000000-0000-0000-0000-000000000000',
  [MaterialGUID] uniqueidentifier default '00000000-0000-0000-0000-000000000000',
  [ModifiedDate] datetime,
  [Notes] nvarchar(max) default '',
  [NumberOrder] int default 0,
  [ParentGUID] uniqueidentifier default '00000000-0000-0000-0000-000000000000',
  [Price] float default 0,
  [Printer] int default 0,
  [Qty] float default 0,
  [Unity] int default 0,
  [UserGUID] uniqueidentifier default '00000000-0000-0000-0000-000000000000',
  [VAT] float default 0
);
if not exists (select * from sys.indexes where name = N'IX_PosItems_GUID') create index [IX_PosItems_GUID] on [PosItems] ([GUID]);
if not exists (select * from sys.indexes where name = N'IX_PosItems_ParentGUID') create index [IX_PosItems_ParentGUID] on [PosItems] ([ParentGUID]);

if object_id(N'PosPatterns', N'U') is null create table [PosPatterns] (
  [Number] int default 0,
  [GUID] uniqueidentifier default '00000000-0000-0000-0000-000000000000',
  [Code] nvarchar(250) default '',
  [Name] nvarchar(250) default '',
  [LatinName] nvarchar(250) default '',
  [Notes] nvarchar(max) default '',
  [IsView] bit default 1,
  [ModifiedDate] datetime,
  [UserGUID] uniqueidentifier default '00000000-0000-0000-0000-000000000000',
  [Ord] int default 0,
  [DefCustGUID] uniqueidentifier default '00000000-0000-0000-0000-000000000000',
  [BillsPatternsGUID] uniqueidentifier default '00000000-0000-0000-0000-000000000000',
  [Type] int default 0,
  [DefPayType] int default 0,
  [DefPayCust] int default 0,
  [DefTypeBill] int default 0,
  [DefTypeBillHost] int default 0,
  [DefStateBill] int default 0,
  [DefPrice0] int default 0,
  [DefPrice1] int default 0,
  [DefPrice2] int default 0,
  [DefPrice3] int default 0,
  [IsTableUsed] bit default 0,
  [IsUseQuickPrice] bit default 0,
  [IsShowUserOnlyBills] bit default 0,
  [IsShowHoldBills] bit default 0,
  [IsShowCloseBills] bit default 0,
  [IsShowDeleteBills] bit default 0,
  [IsCloseAfterPrint] bit default 0,
  [IsShowPrint] bit default 0,
  [IsTable] bit default 0,
  [IsShowTable] bit default 0,
  [IsShowHost] bit default 0,
  [IsShowType] bit default 0,
  [IsShowDelivery] bit default 0,
  [IsShowSearch] bit default 0,
  [IsShowBarcode] bit default 0,
  [IsShowOrder] bit default 0,
  [IsShowDate] bit default 0,
  [IsShowLocation] bit default 0,
  [IsShowState] bit default 0,
  [IsShowGift] bit default 0,
  [IsAllowCancel] bit default 0,
  [IsDeleteFinal] bit default 0,
  [IsButDelivery] bit default 0,
  [IsNewAfterOrder] bit default 0,
  [IsShowMerge] bit default 0,
  [IsUnity] bit default 0,
  [IsVAT] bit default 0,
  [IsChangePrice] bit default 0,
  [IsBarcode] bit default 0,
  [IsAddress] bit default 0,
  [IsNotes] bit default 0
);
if not exists (select * from sys.indexes where name = N'IX_PosPatterns_GUID') create index [IX_PosPatterns_GUID] on [PosPatterns] ([GUID]);

if object_id(N'Prices', N'U') is null create table [Prices] (
  [Number] int default 0,
  [GUID] uniqueidentifier default '00000000-0000-0000-0000-000000000000',
  [Code] nvarchar(250) default '',
  [Name] nvarchar(250) default '',
  [LatinName] nvarchar(250) default '',
  [Notes] nvarchar(max) default '',
  [IsView] bit default 1,
  [ModifiedDate] datetime,
  [UserGUID] uniqueidentifier default '00000000-0000-0000-0000-000000000000',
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
if not exists (select * from sys.indexes where name = N'IX_Prices_GUID') create index [IX_Prices_GUID] on [Prices] ([GUID]);

if object_id(N'Printers', N'U') is null create table [Printers] (
  [Number] int default 0,
  [GUID] uniqueidentifier default '00000000-0000-0000-0000-000000000000',
  [Code] nvarchar(250) default '',
  [Name] nvarchar(250) default '',
  [LatinName] nvarchar(250) default '',
  [Notes] nvarchar(max) default '',
  [IsView] bit default 1,
  [ModifiedDate] datetime,
  [UserGUID] uniqueidentifier default '00000000-0000-0000-0000-000000000000',
  [Ord] int default 0,
  [Company] int default 0,
  [Model] int default 0,
  [Server] nvarchar(250) default '',
  [Footer] int default 0,
  [Contact] int default 0,
  [IsPrintImage] bit default 0,
  [IsBuzzer] bit default 0,
  [Size] int default 0,
  [IsOpenDrawer] bit default 0
);
if not exists (select * from sys.indexes where name = N'IX_Printers_GUID') create index [IX_Printers_GUID] on [Printers] ([GUID]);

if object_id(N'Reviews', N'U') is null create table [Reviews] (
  [Number] int default 0,
  [GUID] uniqueidentifier default '00000000-0000-0000-0000-000000000000',
  [Code] nvarchar(250) default '',
  [Name] nvarchar(250) default '',
  [LatinName] nvarchar(250) default '',
  [Notes] nvarchar(max) default '',
  [IsView] bit default 1,
  [ModifiedDate] datetime,
  [UserGUID] uniqueidentifier default '00000000-0000-0000-0000-000000000000',
  [Malady] nvarchar(250) default '',
  [Treatment] nvarchar(250) default '',
  [Drug] nvarchar(250) default '',
  [Price] float default 0,
  [Date] datetime,
  [PatientGUID] uniqueidentifier default '00000000-0000-0000-0000-000000000000'
);
if not exists (select * from sys.indexes where name = N'IX_Reviews_GUID') create index [IX_Reviews_GUID] on [Reviews] ([GUID]);

if object_id(N'SalarySystem', N'U') is null create table [SalarySystem] (
  [Number] int default 0,
  [GUID] uniqueidentifier default '00000000-0000-0000-0000-000000000000',
  [Code] nvarchar(250) default '',
  [Name] nvarchar(250) default '',
  [LatinName] nvarchar(250) default '',
  [Notes] nvarchar(max) default '',
  [IsView] bit default 1,
  [ModifiedDate] datetime,
  [UserGUID] uniqueidentifier default '00000000-0000-0000-0000-000000000000',
  [Ord] int default 0,
  [Salary] float default 0,
  [HoursDay] nvarchar(250) default '',
  [HoursMonth] nvarchar(250) default '',
  [UnityProductivityEquivalent] nvarchar(250) default '',
  [StartTime] datetime,
  [EndTime] datetime,
  [IsPersonnelSystem] bit default 0,
  [IsWorkHoursSystem] bit default 0,
  [IsSaturday] bit default 0,
  [IsSunday] bit default 0,
  [IsMonday] bit default 0,
  [IsTuesday] bit default 0,
  [IsWednesday] bit default 0,
  [IsThursday] bit default 0,
  [IsFriday] bit default 0,
  [IsOvertimeHoursSystem] bit default 0,
  [IsSystemHour] bit default 0,
  [IsWorkDelaySystem] bit default 0,
  [IsRecordSystemDelayed] bit default 0,
  [UseAdditionalSystem] bit default 0,
  [IsWorkingHolidaySystem] bit default 0,
  [IsInYear] bit default 0,
  [IsWorkUpgradeSystem] bit default 0,
  [IsWorkIncentivesSystem] bit default 0,
  [IsMonthly] bit default 0,
  [IsCashAllowance] bit default 0,
  [IsSystem24Hours] bit default 0,
  [DayOfficialWorking] nvarchar(250) default '',
  [DayHoliday] nvarchar(250) default '',
  [DelaySystemFrom1] nvarchar(250) default '',
  [DelaySystemTo1] nvarchar(250) default '',
  [DelaySystemDiscount1] nvarchar(250) default '',
  [DelaySystemFrom2] nvarchar(250) default '',
  [DelaySystemTo2] nvarchar(250) default '',
  [DelaySystemDiscount2] nvarchar(250) default '',
  [DelaySystemFrom3] nvarchar(250) default '',
  [DelaySystemTo3] nvarchar(250) default '',
  [DelaySystemDiscount3] nvarchar(250) default '',
  [DelaySystemFrom4] nvarchar(250) default '',
  [DelaySystemTo4] nvarchar(250) default '',
  [DelaySystemDiscount4] nvarchar(250) default '',
  [DelaySystemFrom5] nvarchar(250) default '',
  [DelaySystemTo5] nvarchar(250) default '',
  [DelaySystemDiscount5] nvarchar(250) default '',
  [CashAllowance] nvarchar(250) default '',
  [MoreThan] nvarchar(250) default '',
  [NumberMonths] nvarchar(250) default '',
  [Ratio1] nvarchar(250) default '',
  [Ratio2] nvarchar(250) default '',
  [Condition1] nvarchar(250) default '',
  [Condition2] nvarchar(250) default '',
  [Qty1] float default 0,
  [Qty2] float default 0,
  [Meets1] nvarchar(250) default '',
  [Meets2] nvarchar(250) default '',
  [TransportationAllowance] nvarchar(250) default ''
);
if not exists (select * from sys.indexes where name = N'IX_SalarySystem_GUID') create index [IX_SalarySystem_GUID] on [SalarySystem] ([GUID]);

if object_id(N'Showrooms', N'U') is null create table [Showrooms] (
  [Number] int default 0,
  [GUID] uniqueidentifier default '00000000-0000-0000-0000-000000000000',
  [Code] nvarchar(250) default '',
  [Name] nvarchar(250) default '',
  [LatinName] nvarchar(250) default '',
  [Notes] nvarchar(max) default '',
  [IsView] bit default 1,
  [ModifiedDate] datetime,
  [UserGUID] uniqueidentifier default '00000000-0000-0000-0000-000000000000',
  [Ord] int default 0,
  [Color] int default 0
);
if not exists (select * from sys.indexes where name = N'IX_Showrooms_GUID') create index [IX_Showrooms_GUID] on [Showrooms] ([GUID]);

if object_id(N'Stores', N'U') is null create table [Stores] (
  [Number] int default 0,
  [GUID] uniqueidentifier default '00000000-0000-0000-0000-000000000000',
  [Code] nvarchar(250) default '',
  [Name] nvarchar(250) default '',
  [LatinName] nvarchar(250) default '',
  [Notes] nvarchar(max) default '',
  [IsView] bit default 1,
  [ModifiedDate] datetime,
  [UserGUID] uniqueidentifier default '00000000-0000-0000-0000-000000000000',
  [Ord] int default 0,
  [ParentGUID] uniqueidentifier default '00000000-0000-0000-0000-000000000000'
);
if not exists (select * from sys.indexes where name = N'IX_Stores_GUID') create index [IX_Stores_GUID] on [Stores] ([GUID]);
if not exists (select * from sys.indexes where name = N'IX_Stores_ParentGUID') create index [IX_Stores_ParentGUID] on [Stores] ([ParentGUID]);

if object_id(N'StoresInventory', N'U') is null create table [StoresInventory] (
  [MaterialGUID] uniqueidentifier default '00000000-0000-0000-0000-000000000000',
  [Qty] float default 0,
  [StoreGUID] uniqueidentifier default '00000000-0000-0000-0000-000000000000'
);

if object_id(N'Tables', N'U') is null create table [Tables] (
  [Number] int default 0,
  [GUID] uniqueidentifier default '00000000-0000-0000-0000-000000000000',
  [Code] nvarchar(250) default '',
  [Name] nvarchar(250) default '',
  [LatinName] nvarchar(250) default '',
  [Notes] nvarchar(max) default '',
  [IsView] bit default 1,
  [ModifiedDate] datetime,
  [UserGUID] uniqueidentifier default '00000000-0000-0000-0000-000000000000',
  [Ord] int default 0,
  [HostGUID] uniqueidentifier default '00000000-0000-0000-0000-000000000000',
  [ShowroomGUID] uniqueidentifier default '00000000-0000-0000-0000-000000000000',
  [Persons] int default 0
);
if not exists (select * from sys.indexes where name = N'IX_Tables_GUID') create index [IX_Tables_GUID] on [Tables] ([GUID]);

if object_id(N'Taxes', N'U') is null create table [Taxes] (
  [Number] int default 0,
  [GUID] uniqueidentifier default '00000000-0000-0000-0000-000000000000',
  [Code] nvarchar(250) default '',
  [Name] nvarchar(250) default '',
  [LatinName] nvarchar(250) default '',
  [Notes] nvarchar(max) default '',
  [IsView] bit default 1,
  [ModifiedDate] datetime,
  [UserGUID] uniqueidentifier default '00000000-0000-0000-0000-000000000000',
  [Ord] int default 0,
  [Price] float default 0,
  [Type] int default 0
);
if not exists (select * from sys.indexes where name = N'IX_Taxes_GUID') create index [IX_Taxes_GUID] on [Taxes] ([GUID]);

if object_id(N'TypeApp', N'U') is null create table [TypeApp] (
  [Number] int default 0,
  [GUID] uniqueidentifier default '00000000-0000-0000-0000-000000000000',
  [Code] nvarchar(250) default '',
  [Name] nvarchar(250) default '',
  [LatinName] nvarchar(250) default '',
  [Notes] nvarchar(max) default '',
  [IsView] bit default 1,
  [ModifiedDate] datetime,
  [UserGUID] uniqueidentifier default '00000000-0000-0000-0000-000000000000',
  [Ord] int default 0,
  [Color] int default 0
);
if not exists (select * from sys.indexes where name = N'IX_TypeApp_GUID') create index [IX_TypeApp_GUID] on [TypeApp] ([GUID]);

if object_id(N'UserAcc', N'U') is null create table [UserAcc] (
  [GUID] uniqueidentifier default '00000000-0000-0000-0000-000000000000',
  [AccountGUID] uniqueidentifier default '00000000-0000-0000-0000-000000000000',
  [UserGUID] uniqueidentifier default '00000000-0000-0000-0000-000000000000'
);
if not exists (select * from sys.indexes where name = N'IX_UserAcc_GUID') create index [IX_UserAcc_GUID] on [UserAcc] ([GUID]);

if object_id(N'UserOptions', N'U') is null create table [UserOptions] (
  [Number] int default 0,
  [GUID] uniqueidentifier default '00000000-0000-0000-0000-000000000000',
  [IsAdd] bit default 0,
  [IsDelete] bit default 0,
  [IsModified] bit default 0,
  [IsView] bit default 1,
  [KeyName] nvarchar(250) default '',
  [ParentGUID] uniqueidentifier default '00000000-0000-0000-0000-000000000000',
  [UserGUID] uniqueidentifier default '00000000-0000-0000-0000-000000000000'
);
if not exists (select * from sys.indexes where name = N'IX_UserOptions_GUID') create index [IX_UserOptions_GUID] on [UserOptions] ([GUID]);
if not exists (select * from sys.indexes where name = N'IX_UserOptions_ParentGUID') create index [IX_UserOptions_ParentGUID] on [UserOptions] ([ParentGUID]);

if object_id(N'UserStatus', N'U') is null create table [UserStatus] (
  [Number] int default 0,
  [GUID] uniqueidentifier default '00000000-0000-0000-0000-000000000000',
  [CardGUID] uniqueidentifier default '00000000-0000-0000-0000-000000000000',
  [ModifiedDate] datetime,
  [Notes] nvarchar(max) default '',
  [State] int default 0,
  [TableID] int default 0,
  [UserGUID] uniqueidentifier default '00000000-0000-0000-0000-000000000000'
);
if not exists (select * from sys.indexes where name = N'IX_UserStatus_GUID') create index [IX_UserStatus_GUID] on [UserStatus] ([GUID]);

if object_id(N'Users', N'U') is null create table [Users] (
  [Number] int default 0,
  [GUID] uniqueidentifier default '00000000-0000-0000-0000-000000000000',
  [Code] nvarchar(250) default '',
  [Name] nvarchar(250) default '',
  [LatinName] nvarchar(250) default '',
  [Notes] nvarchar(max) default '',
  [IsView] bit default 1,
  [ModifiedDate] datetime,
  [UserGUID] uniqueidentifier default '00000000-0000-0000-0000-000000000000',
  [Address] nvarchar(max) default '',
  [Password] nvarchar(250) default '',
  [PrinterGUID] uniqueidentifier default '00000000-0000-0000-0000-000000000000',
  [StoreGUID] uniqueidentifier default '00000000-0000-0000-0000-000000000000',
  [Mac] nvarchar(250) default '',
  [IsAdmin] bit default 0,
  [IsDistribution] bit default 0
);
if not exists (select * from sys.indexes where name = N'IX_Users_GUID') create index [IX_Users_GUID] on [Users] ([GUID]);
