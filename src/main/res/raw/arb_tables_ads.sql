-- Store of the "more apps" list (SQLite, opened by ArbMoreOnline): options key/Name pairs and the ads rows.

create table if not exists options (
  key varchar(250),
  Name text default ''
);

create table if not exists ads (
  ID integer primary key autoincrement,
  Package varchar(250) default '',
  Name varchar(250) default '',
  Images varchar(250) default ''
);
