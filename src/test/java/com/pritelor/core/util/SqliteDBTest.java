/*
 * Robolectric tests of the SqliteDB wrapper on files in the cache directory. They cover typed
 * getters and how each one treats NULL, no row and bad SQL, and they check that a transaction
 * commits only when marked successful and that a closed database refuses a transaction. They also
 * cover table and column checks, attaching another database under its alias, an integrity check
 * before and after bytes of the file are overwritten, and the text dump of schema and rows.
 */
package com.pritelor.core.util;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.Date;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SqliteDBTest {

    private static SqliteDB open(String name) {
        SqliteDB.OpenParams params = new SqliteDB.OpenParams();
        params.dbPath = new File(RuntimeEnvironment.getApplication().getCacheDir(), name).getPath();
        // The alias is the file name without ".db", so "tx.db" opens as "tx".
        params.dbAlias = name.replace(".db", "");
        params.dbType = SqliteDB.DbType.LOCAL_RW;
        return SqliteDB.open(params);
    }

    @Test
    public void typedGettersReadRowsAndNulls() {
        SqliteDB db = open("typed.db");
        db.execute("CREATE TABLE t (i INTEGER, s TEXT, d REAL, b BLOB, w TEXT)");
        Date when = new Date(1437415200000L);
        // The Date is bound as a parameter and stored as UTC ISO text, which getString reads back.
        db.execute("INSERT INTO t VALUES (?, ?, ?, ?, ?)", 42, "42", 2.5, null, when);
        db.execute("INSERT INTO t VALUES (NULL, '', NULL, NULL, NULL)");
        // getInteger turns the text "42" in column s into an Integer.
        assertEquals(Integer.valueOf(42), db.getInteger("SELECT s FROM t WHERE i = ?", 42));
        assertEquals(Long.valueOf(42), db.getLong("SELECT i FROM t LIMIT 1"));
        assertEquals(2.5, db.getDouble("SELECT d FROM t LIMIT 1"), 0);
        assertEquals(when, db.getDate("SELECT w FROM t LIMIT 1"));
        assertEquals("2015-07-20T18:00:00Z", db.getString("SELECT w FROM t LIMIT 1"));
        assertArrayEquals(new byte[]{1, 2}, db.getBlob("SELECT x'0102'"));
        // A NULL integer reads as 0, while the string, double, date and blob getters return null
        // for NULL.
        assertEquals(Integer.valueOf(0), db.getInteger("SELECT i FROM t WHERE i IS NULL"));
        assertNull(db.getString("SELECT s FROM t WHERE i IS NULL"));
        assertNull(db.getDouble("SELECT d FROM t WHERE i IS NULL"));
        assertNull(db.getDate("SELECT w FROM t WHERE i IS NULL"));
        assertNull(db.getBlob("SELECT b FROM t"));
        // A query that returns no row gives null, and so does invalid SQL, instead of throwing.
        assertNull(db.getInteger("SELECT i FROM t WHERE 0"));
        assertNull(db.getString("SELECT nothing FROM nowhere"));
        // getStrings gives one entry per row, with NULL as null.
        assertArrayEquals(new String[]{"42", null}, db.getStrings("SELECT i FROM t"));
    }

    @Test
    public void transactionsCommitOnlyWhenMarkedSuccessful() {
        SqliteDB db = open("tx.db");
        db.execute("CREATE TABLE t (i INTEGER)");
        db.beginTransaction();
        db.execute("INSERT INTO t VALUES (1)");
        // This transaction ends without setTransactionSuccessful, so its insert is rolled back and
        // only 2 remains.
        db.endTransaction();
        db.beginTransaction();
        db.execute("INSERT INTO t VALUES (2)");
        db.setTransactionSuccessful();
        db.endTransaction();
        assertArrayEquals(new String[]{"2"}, db.getStrings("SELECT i FROM t"));
        db.close();
        try {
            db.beginTransaction();
            throw new AssertionError("a closed database began a transaction");
        } catch (android.database.sqlite.SQLiteException expected) {
            // The exception message names the database by its alias.
            assertTrue(expected.getMessage().contains("DB closed: tx"));
        }
    }

    @Test
    public void tableAndColumnChecksAttachAndDetach() {
        SqliteDB db = open("main.db");
        SqliteDB other = open("other.db");
        db.execute("CREATE TABLE event (serial INTEGER, name TEXT)");
        other.execute("CREATE TABLE note (text TEXT)");
        other.execute("INSERT INTO note VALUES ('remember')");
        assertTrue(db.tableExists("event"));
        assertFalse(db.tableExists("venue"));
        assertTrue(db.columnExists("event", "name"));
        // The column check ignores case. A missing table gives false rather than an error.
        assertTrue(db.columnExists("event", "Name"));
        assertFalse(db.columnExists("event", "price"));
        assertFalse(db.columnExists("venue", "name"));

        // The other database is attached under its alias, so its tables are reached as other.note.
        assertTrue(db.attach(other));
        assertEquals("remember", db.getString("SELECT text FROM other.note"));
        assertTrue(db.detach(other));
        // After detaching, the query fails and the getter returns null. A second detach and an
        // attach of null both return false.
        assertNull(db.getString("SELECT text FROM other.note"));
        assertFalse(db.detach("other"));
        assertFalse(db.attach(null));
    }

    @Test
    public void integrityCheckIsNullWhenHealthyAndNamesTheDamage() throws Exception {
        SqliteDB db = open("damaged.db");
        db.execute("CREATE TABLE t (i INTEGER PRIMARY KEY, s TEXT)");
        db.execute("CREATE INDEX t_s ON t (s)");
        // Four hundred rows plus an index give the file content beyond its first 4096 bytes, which
        // is where the overwrite below lands.
        for (int i = 0; i < 400; i++) {
            db.execute("INSERT INTO t (s) VALUES (?)", "row number " + i);
        }
        assertNull(db.integrityCheckError());
        db.close();
        RandomAccessFile file = new RandomAccessFile(db.path(), "rw");
        byte[] garbage = new byte[4096];
        java.util.Arrays.fill(garbage, (byte) 0x55);
        // The database is closed first, then 4096 bytes of 0x55 are written from offset 4096, so
        // the first 4096 bytes are left as they were.
        file.seek(4096);
        file.write(garbage);
        file.close();
        // A new SqliteDB over the same path runs the check. The error it gives is neither null nor
        // "ok".
        String error = new SqliteDB("x", "x", "x", db.path(), null).integrityCheckError();
        assertNotNull(error);
        assertFalse("ok".equals(error));
    }

    @Test
    public void dumpWritesTheSchemaThenTheRows() throws Exception {
        SqliteDB db = open("dump.db");
        db.execute("CREATE TABLE t (i INTEGER, d REAL, s TEXT)");
        // The first row holds a doubled quote inside its text, and the second row is all NULL.
        db.execute("INSERT INTO t VALUES (1, 2.5, 'a''s'), (NULL, NULL, NULL)");
        db.execute("CREATE TRIGGER t_gone AFTER DELETE ON t BEGIN SELECT 1; END");
        File out = new File(RuntimeEnvironment.getApplication().getCacheDir(), "dump.sql");
        db.dump(out);
        String dump = new String(Files.readAllBytes(out.toPath()), "UTF-8");
        assertTrue(dump, dump.startsWith("BEGIN TRANSACTION;\n\n"));
        assertTrue(dump.contains("\n\nCREATE TABLE t (i INTEGER, d REAL, s TEXT);\n\nCREATE TRIGGER t_gone"));
        // After BEGIN TRANSACTION, each schema statement is followed by a blank line, with the
        // table before the trigger. Next come the row inserts written as "VALUES( " with the quote
        // still doubled and NULL spelled out, and the dump ends with COMMIT.
        assertTrue(dump.contains("\n\nINSERT INTO t VALUES( 1, 2.5, 'a''s');\nINSERT INTO t VALUES( NULL, NULL, NULL);\n"));
        assertTrue(dump.endsWith("\n\nCOMMIT;\n\n"));
    }
}
