-- Default chart of accounts and the cash customer, loaded by startAccountDef on a new database.
-- Fixed GUIDs are the ones the code expects (Setting defaults, reports, smart bonds, salaries).

insert into Accounts (Number, GUID, Code, Name, LatinName, Notes, IsView, ModifiedDate, UserGUID, ParentGUID, FinalGUID, Type, TypeBalance)
  values (1, '9059ECD3-25F7-52D3-93EC-15D713A88D2B', '01', 'Balance Sheet', 'Balance Sheet', '', 1, '2024-01-01 00:00:00', '8DC7CE8C-0271-4CD9-B2DD-89FD4D713CF2', '00000000-0000-0000-0000-000000000000', '00000000-0000-0000-0000-000000000000', 2, 0);
insert into Accounts (Number, GUID, Code, Name, LatinName, Notes, IsView, ModifiedDate, UserGUID, ParentGUID, FinalGUID, Type, TypeBalance)
  values (2, '57CD48F6-B213-4717-A425-90068E56EFCD', '02', 'Profit and Loss', 'Profit and Loss', '', 1, '2024-01-01 00:00:00', '8DC7CE8C-0271-4CD9-B2DD-89FD4D713CF2', '00000000-0000-0000-0000-000000000000', '00000000-0000-0000-0000-000000000000', 2, 0);
insert into Accounts (Number, GUID, Code, Name, LatinName, Notes, IsView, ModifiedDate, UserGUID, ParentGUID, FinalGUID, Type, TypeBalance)
  values (3, 'CF15ECF9-8824-5D16-85DC-7E5B9BFB3F74', '1', 'Assets', 'Assets', '', 1, '2024-01-01 00:00:00', '8DC7CE8C-0271-4CD9-B2DD-89FD4D713CF2', '00000000-0000-0000-0000-000000000000', '9059ECD3-25F7-52D3-93EC-15D713A88D2B', 1, 0);
insert into Accounts (Number, GUID, Code, Name, LatinName, Notes, IsView, ModifiedDate, UserGUID, ParentGUID, FinalGUID, Type, TypeBalance)
  values (4, 'E6A29055-00C0-4095-BB6E-F2EAD2DA1C6C', '11', 'Cash Box', 'Cash', '', 1, '2024-01-01 00:00:00', '8DC7CE8C-0271-4CD9-B2DD-89FD4D713CF2', 'CF15ECF9-8824-5D16-85DC-7E5B9BFB3F74', '9059ECD3-25F7-52D3-93EC-15D713A88D2B', 1, 0);
insert into Accounts (Number, GUID, Code, Name, LatinName, Notes, IsView, ModifiedDate, UserGUID, ParentGUID, FinalGUID, Type, TypeBalance)
  values (5, '35FEBB40-3C8C-4128-B25F-57DA55DB125A', '12', 'Bank', 'Bank Account', '', 1, '2024-01-01 00:00:00', '8DC7CE8C-0271-4CD9-B2DD-89FD4D713CF2', 'CF15ECF9-8824-5D16-85DC-7E5B9BFB3F74', '9059ECD3-25F7-52D3-93EC-15D713A88D2B', 1, 0);
insert into Accounts (Number, GUID, Code, Name, LatinName, Notes, IsView, ModifiedDate, UserGUID, ParentGUID, FinalGUID, Type, TypeBalance)
  values (6, 'EFBA0AFC-7FAC-43DA-8AEC-3A2FD1419C38', '13', 'Customers', 'Clients', '', 1, '2024-01-01 00:00:00', '8DC7CE8C-0271-4CD9-B2DD-89FD4D713CF2', 'CF15ECF9-8824-5D16-85DC-7E5B9BFB3F74', '9059ECD3-25F7-52D3-93EC-15D713A88D2B', 1, 1);
insert into Accounts (Number, GUID, Code, Name, LatinName, Notes, IsView, ModifiedDate, UserGUID, ParentGUID, FinalGUID, Type, TypeBalance)
  values (7, '280C65EE-D462-45F1-A169-5F4AD3ED9210', '14', 'Closing Inventory', 'Stock at End of Period', '', 1, '2024-01-01 00:00:00', '8DC7CE8C-0271-4CD9-B2DD-89FD4D713CF2', 'CF15ECF9-8824-5D16-85DC-7E5B9BFB3F74', '9059ECD3-25F7-52D3-93EC-15D713A88D2B', 1, 0);
insert into Accounts (Number, GUID, Code, Name, LatinName, Notes, IsView, ModifiedDate, UserGUID, ParentGUID, FinalGUID, Type, TypeBalance)
  values (8, '6D6FC716-9B5D-578F-A5F5-5A066ECDEBF4', '2', 'Liabilities', 'Liabilities', '', 1, '2024-01-01 00:00:00', '8DC7CE8C-0271-4CD9-B2DD-89FD4D713CF2', '00000000-0000-0000-0000-000000000000', '9059ECD3-25F7-52D3-93EC-15D713A88D2B', 1, 0);
insert into Accounts (Number, GUID, Code, Name, LatinName, Notes, IsView, ModifiedDate, UserGUID, ParentGUID, FinalGUID, Type, TypeBalance)
  values (9, '1A1C59D1-7CED-409A-87F6-FA7580CADADB', '21', 'Suppliers', 'Vendors', '', 1, '2024-01-01 00:00:00', '8DC7CE8C-0271-4CD9-B2DD-89FD4D713CF2', '6D6FC716-9B5D-578F-A5F5-5A066ECDEBF4', '9059ECD3-25F7-52D3-93EC-15D713A88D2B', 1, 2);
insert into Accounts (Number, GUID, Code, Name, LatinName, Notes, IsView, ModifiedDate, UserGUID, ParentGUID, FinalGUID, Type, TypeBalance)
  values (10, 'EFBA7AFC-7FAC-47DA-8AEC-4A2FD5489C48', '22', 'Employees', 'Staff', '', 1, '2024-01-01 00:00:00', '8DC7CE8C-0271-4CD9-B2DD-89FD4D713CF2', '6D6FC716-9B5D-578F-A5F5-5A066ECDEBF4', '9059ECD3-25F7-52D3-93EC-15D713A88D2B', 1, 0);
insert into Accounts (Number, GUID, Code, Name, LatinName, Notes, IsView, ModifiedDate, UserGUID, ParentGUID, FinalGUID, Type, TypeBalance)
  values (11, 'BE67E5AA-F88D-5DA0-89D1-B69194687D8C', '23', 'Sales Tax', 'VAT', '', 1, '2024-01-01 00:00:00', '8DC7CE8C-0271-4CD9-B2DD-89FD4D713CF2', '6D6FC716-9B5D-578F-A5F5-5A066ECDEBF4', '9059ECD3-25F7-52D3-93EC-15D713A88D2B', 1, 0);
insert into Accounts (Number, GUID, Code, Name, LatinName, Notes, IsView, ModifiedDate, UserGUID, ParentGUID, FinalGUID, Type, TypeBalance)
  values (12, 'E8CD173D-437E-52AA-89C1-0F5151B6B197', '3', 'Equity', 'Equity', '', 1, '2024-01-01 00:00:00', '8DC7CE8C-0271-4CD9-B2DD-89FD4D713CF2', '00000000-0000-0000-0000-000000000000', '9059ECD3-25F7-52D3-93EC-15D713A88D2B', 1, 0);
insert into Accounts (Number, GUID, Code, Name, LatinName, Notes, IsView, ModifiedDate, UserGUID, ParentGUID, FinalGUID, Type, TypeBalance)
  values (13, '6D69BC45-5760-5A9C-8589-7D33F4AB27E2', '31', 'Capital', 'Capital', '', 1, '2024-01-01 00:00:00', '8DC7CE8C-0271-4CD9-B2DD-89FD4D713CF2', 'E8CD173D-437E-52AA-89C1-0F5151B6B197', '9059ECD3-25F7-52D3-93EC-15D713A88D2B', 1, 0);
insert into Accounts (Number, GUID, Code, Name, LatinName, Notes, IsView, ModifiedDate, UserGUID, ParentGUID, FinalGUID, Type, TypeBalance)
  values (14, 'DC001509-FFD1-41BA-B9CF-8491B711FD3F', '4', 'Revenues', 'Income', '', 1, '2024-01-01 00:00:00', '8DC7CE8C-0271-4CD9-B2DD-89FD4D713CF2', '00000000-0000-0000-0000-000000000000', '57CD48F6-B213-4717-A425-90068E56EFCD', 1, 0);
insert into Accounts (Number, GUID, Code, Name, LatinName, Notes, IsView, ModifiedDate, UserGUID, ParentGUID, FinalGUID, Type, TypeBalance)
  values (15, '70F5638B-6AB3-5409-AB47-1B00C548E151', '41', 'Sales', 'Sales', '', 1, '2024-01-01 00:00:00', '8DC7CE8C-0271-4CD9-B2DD-89FD4D713CF2', 'DC001509-FFD1-41BA-B9CF-8491B711FD3F', '57CD48F6-B213-4717-A425-90068E56EFCD', 1, 0);
insert into Accounts (Number, GUID, Code, Name, LatinName, Notes, IsView, ModifiedDate, UserGUID, ParentGUID, FinalGUID, Type, TypeBalance)
  values (16, '176F20BD-695A-577C-833C-BEB2B8985762', '42', 'Sales Returns', 'Returns Inward', '', 1, '2024-01-01 00:00:00', '8DC7CE8C-0271-4CD9-B2DD-89FD4D713CF2', 'DC001509-FFD1-41BA-B9CF-8491B711FD3F', '57CD48F6-B213-4717-A425-90068E56EFCD', 1, 0);
insert into Accounts (Number, GUID, Code, Name, LatinName, Notes, IsView, ModifiedDate, UserGUID, ParentGUID, FinalGUID, Type, TypeBalance)
  values (17, 'E4F9B190-3874-56C8-A22E-80072161E903', '43', 'Additions Earned', 'Extras', '', 1, '2024-01-01 00:00:00', '8DC7CE8C-0271-4CD9-B2DD-89FD4D713CF2', 'DC001509-FFD1-41BA-B9CF-8491B711FD3F', '57CD48F6-B213-4717-A425-90068E56EFCD', 1, 0);
insert into Accounts (Number, GUID, Code, Name, LatinName, Notes, IsView, ModifiedDate, UserGUID, ParentGUID, FinalGUID, Type, TypeBalance)
  values (18, 'D93C5082-2BC0-59A9-A94B-F9E48B4D10F7', '44', 'Other Revenues', 'Other Income', '', 1, '2024-01-01 00:00:00', '8DC7CE8C-0271-4CD9-B2DD-89FD4D713CF2', 'DC001509-FFD1-41BA-B9CF-8491B711FD3F', '57CD48F6-B213-4717-A425-90068E56EFCD', 1, 0);
insert into Accounts (Number, GUID, Code, Name, LatinName, Notes, IsView, ModifiedDate, UserGUID, ParentGUID, FinalGUID, Type, TypeBalance)
  values (19, '3D3E72A3-3C83-4A33-8F53-4AD92E2D97C3', '5', 'Expenses', 'Costs', '', 1, '2024-01-01 00:00:00', '8DC7CE8C-0271-4CD9-B2DD-89FD4D713CF2', '00000000-0000-0000-0000-000000000000', '57CD48F6-B213-4717-A425-90068E56EFCD', 1, 0);
insert into Accounts (Number, GUID, Code, Name, LatinName, Notes, IsView, ModifiedDate, UserGUID, ParentGUID, FinalGUID, Type, TypeBalance)
  values (20, '35E89D40-7AE7-5FA1-91A4-B6AB800D234A', '51', 'Purchases', 'Purchases', '', 1, '2024-01-01 00:00:00', '8DC7CE8C-0271-4CD9-B2DD-89FD4D713CF2', '3D3E72A3-3C83-4A33-8F53-4AD92E2D97C3', '57CD48F6-B213-4717-A425-90068E56EFCD', 1, 0);
insert into Accounts (Number, GUID, Code, Name, LatinName, Notes, IsView, ModifiedDate, UserGUID, ParentGUID, FinalGUID, Type, TypeBalance)
  values (21, 'EBDA6F2A-ABFB-5E84-AD57-093691847423', '52', 'Purchase Returns', 'Returns Outward', '', 1, '2024-01-01 00:00:00', '8DC7CE8C-0271-4CD9-B2DD-89FD4D713CF2', '3D3E72A3-3C83-4A33-8F53-4AD92E2D97C3', '57CD48F6-B213-4717-A425-90068E56EFCD', 1, 0);
insert into Accounts (Number, GUID, Code, Name, LatinName, Notes, IsView, ModifiedDate, UserGUID, ParentGUID, FinalGUID, Type, TypeBalance)
  values (22, 'C5FC8F65-4017-485F-844F-7EF1517702D7', '53', 'Salaries', 'Wages', '', 1, '2024-01-01 00:00:00', '8DC7CE8C-0271-4CD9-B2DD-89FD4D713CF2', '3D3E72A3-3C83-4A33-8F53-4AD92E2D97C3', '57CD48F6-B213-4717-A425-90068E56EFCD', 1, 0);
insert into Accounts (Number, GUID, Code, Name, LatinName, Notes, IsView, ModifiedDate, UserGUID, ParentGUID, FinalGUID, Type, TypeBalance)
  values (23, '5BE8C633-DFD9-59E3-9749-00EF98006046', '54', 'Discounts Granted', 'Discounts', '', 1, '2024-01-01 00:00:00', '8DC7CE8C-0271-4CD9-B2DD-89FD4D713CF2', '3D3E72A3-3C83-4A33-8F53-4AD92E2D97C3', '57CD48F6-B213-4717-A425-90068E56EFCD', 1, 0);
insert into Accounts (Number, GUID, Code, Name, LatinName, Notes, IsView, ModifiedDate, UserGUID, ParentGUID, FinalGUID, Type, TypeBalance)
  values (24, 'EF75DE25-4CAF-5021-A668-0CAE1B92A247', '55', 'General Expenses', 'Overheads', '', 1, '2024-01-01 00:00:00', '8DC7CE8C-0271-4CD9-B2DD-89FD4D713CF2', '3D3E72A3-3C83-4A33-8F53-4AD92E2D97C3', '57CD48F6-B213-4717-A425-90068E56EFCD', 1, 0);
insert into Accounts (Number, GUID, Code, Name, LatinName, Notes, IsView, ModifiedDate, UserGUID, ParentGUID, FinalGUID, Type, TypeBalance)
  values (25, '95124C29-8EF8-462B-8A56-5540646CA31F', '56', 'Opening Inventory', 'Stock at Start of Period', '', 1, '2024-01-01 00:00:00', '8DC7CE8C-0271-4CD9-B2DD-89FD4D713CF2', '3D3E72A3-3C83-4A33-8F53-4AD92E2D97C3', '57CD48F6-B213-4717-A425-90068E56EFCD', 1, 0);
insert into Accounts (Number, GUID, Code, Name, LatinName, Notes, IsView, ModifiedDate, UserGUID, ParentGUID, FinalGUID, Type, TypeBalance)
  values (26, '73E23575-C743-5D14-92D0-A0B51E37A756', '131', 'Cash Customer', 'Walk-in Customer', '', 1, '2024-01-01 00:00:00', '8DC7CE8C-0271-4CD9-B2DD-89FD4D713CF2', 'EFBA0AFC-7FAC-43DA-8AEC-3A2FD1419C38', '9059ECD3-25F7-52D3-93EC-15D713A88D2B', 1, 1);
insert into Customers (Number, GUID, Code, Name, LatinName, Notes, IsView, ModifiedDate, UserGUID, AccountGUID, IsViewPos, IsWeb)
  values (1, 'E7F21F09-86BA-4784-BE31-7E13BB6A9492', '1', 'Cash Customer', 'Walk-in Customer', '', 1, '2024-01-01 00:00:00', '8DC7CE8C-0271-4CD9-B2DD-89FD4D713CF2', '73E23575-C743-5D14-92D0-A0B51E37A756', 1, 0);
