-- Stand-in: the server's outline table and its dbms_outln procedures, as far as the service calls them,
-- for MariaDB. Loaded by stubs/mariadb.sh; it can be loaded again.
CREATE TABLE IF NOT EXISTS mysql.outline (
  Id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  Schema_name VARCHAR(64),
  Digest VARCHAR(64),
  Digest_text LONGTEXT,
  Type VARCHAR(32),
  Scope VARCHAR(64),
  State VARCHAR(8) NOT NULL DEFAULT 'Y',
  Position BIGINT NOT NULL DEFAULT 0,
  Hint TEXT
);
CREATE DATABASE IF NOT EXISTS dbms_outln;
CREATE OR REPLACE PROCEDURE dbms_outln.del_outline(outline_id BIGINT)
  DELETE FROM mysql.outline WHERE Id = outline_id;
-- the real server reloads its outline cache here; the stand-in has none
CREATE OR REPLACE PROCEDURE dbms_outln.flush_outline() BEGIN END;
CREATE OR REPLACE PROCEDURE dbms_outln.preview_outline(outline_schema VARCHAR(64), outline_query LONGTEXT)
  SELECT Schema_name AS `SCHEMA`, Digest AS DIGEST, Type AS BLOCK_TYPE, Scope AS BLOCK_NAME,
         Position AS BLOCK, Hint AS HINT
  FROM mysql.outline WHERE Schema_name = outline_schema AND Digest_text = outline_query;
