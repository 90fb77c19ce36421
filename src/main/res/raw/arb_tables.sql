-- Language settings store (SQLite, opened by ArbLangGlobal.openConnection): key/Name pairs.

create table if not exists options (
  key varchar(250),
  Name text default ''
);
