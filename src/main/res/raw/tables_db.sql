-- Local list of company databases (SQLite file "Database", opened by ArbDbGlobal.openConnectionDB1).
-- db: one row per company database shown in the database list; Type 0 SQLite, 1 MySQL, 2 MSSQL, 3 Web.
-- Options: key/Name pairs of this list (the Version row).

create table if not exists db (
  Number integer default 0,
  GUID varchar(38) default '00000000-0000-0000-0000-000000000000',
  Text varchar(250) default '',
  Server varchar(250) default '',
  [Database] varchar(250) default '',
  Username varchar(250) default '',
  Password varchar(250) default '',
  Date datetime,
  Type integer default 0,
  IsView boolean default 1
);

create table if not exists Options (
  key varchar(250),
  Name text default ''
);
