#!/bin/bash
# Starts MariaDB on 127.0.0.1:3306 (if it is not up yet) with a user for the MySQL
# connection type's tests: user acc, password acc, all rights on databases named acc_*.
set -euo pipefail
if ! mysqladmin -uroot status >/dev/null 2>&1; then
  mkdir -p /run/mysqld && chown mysql:mysql /run/mysqld 2>/dev/null || true
  [ -d /var/lib/mysql/mysql ] || mariadb-install-db --user=mysql --datadir=/var/lib/mysql >/dev/null
  (mariadbd --user=mysql --bind-address=127.0.0.1 --port=3306 >/tmp/mariadb.log 2>&1 &)
  for _ in $(seq 1 60); do
    mysqladmin -uroot status >/dev/null 2>&1 && break
    sleep 1
  done
fi
mysql -uroot <<'SQL'
CREATE USER IF NOT EXISTS 'acc'@'127.0.0.1' IDENTIFIED BY 'acc';
CREATE USER IF NOT EXISTS 'acc'@'localhost' IDENTIFIED BY 'acc';
GRANT ALL PRIVILEGES ON `acc\_%`.* TO 'acc'@'127.0.0.1';
GRANT ALL PRIVILEGES ON `acc\_%`.* TO 'acc'@'localhost';
FLUSH PRIVILEGES;
SQL
