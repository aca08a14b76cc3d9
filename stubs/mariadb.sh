#!/usr/bin/env bash
# Stand-in: the MySQL-compatible server with the outline feature can't be had here. This script installs
# MariaDB where it is missing, starts a server of its own on loopback (port 3316, data in $OUTLINE_DB_DIR),
# creates the login outline/outline and the database test, loads stubs/outline.sql (mysql.outline and
# dbms_outln), and starts stubs/ExplainFront.java in front of it on 127.0.0.1:3307, which callers name as host.
set -eu
cd "$(dirname "$0")"
dir=${OUTLINE_DB_DIR:-/tmp/outline-mariadb}
sock="$dir/mariadb.sock"
if ! command -v mariadbd >/dev/null; then
  apt-get update && DEBIAN_FRONTEND=noninteractive apt-get install -y mariadb-server mariadb-client
fi
if ! mariadb-admin --socket="$sock" -uroot ping >/dev/null 2>&1; then
  if [ ! -d "$dir/mysql" ]; then
    mariadb-install-db --no-defaults --user="$(id -un)" --datadir="$dir" >/dev/null
  fi
  mariadbd --no-defaults --user="$(id -un)" --datadir="$dir" --socket="$sock" --pid-file="$dir/mariadb.pid" \
    --port=3316 --bind-address=127.0.0.1 --log-error="$dir/error.log" > "$dir/mariadbd.out" 2>&1 &
  for _ in $(seq 60); do mariadb-admin --socket="$sock" -uroot ping >/dev/null 2>&1 && break; sleep 1; done
fi
mariadb --socket="$sock" -uroot <<'SQL'
DELETE FROM mysql.global_priv WHERE User = '';
FLUSH PRIVILEGES;
CREATE USER IF NOT EXISTS 'outline'@'%' IDENTIFIED BY 'outline';
GRANT ALL ON *.* TO 'outline'@'%';
CREATE DATABASE IF NOT EXISTS test;
SQL
mariadb --socket="$sock" -uroot < outline.sql
if ! (exec 3<>/dev/tcp/127.0.0.1/3307) 2>/dev/null; then
  java ExplainFront.java 3307 127.0.0.1:3316 > "$dir/front.log" 2>&1 &
  for _ in $(seq 60); do (exec 3<>/dev/tcp/127.0.0.1/3307) 2>/dev/null && break; sleep 1; done
fi
