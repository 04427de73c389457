/*
 * Wraps one SQLCipher database handle behind alias-aware helpers for opening, querying, typed
 * cursor reads, transactions, schema probes, integrity checks, text dumps and attaching other
 * databases. open() sets mDb, and every statement method first checks that mDb exists and is open,
 * throwing SQLiteException("DB closed: alias") otherwise. The single-value getters run query(),
 * read column 0 of the first row through one of the static readers, log any SQLiteException and
 * return null rather than throw. Shared state is the handle, a per-table column cache filled by
 * columnExists and an alias-to-path map kept by attach and detach. Call open() before use; close()
 * sets mDb to null, so later calls throw until open() runs again.
 */
package com.pritelor.core.util;

import android.database.Cursor;
import android.database.sqlite.SQLiteException;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import net.sqlcipher.database.SQLiteDatabase;

public class SqliteDB
{
    private static final String    TAG = "eb.SqliteDB";

    /**
     * Besides being returned by uid(), this string object is the lock that open() synchronizes on.
     */
    private final String    mUid;
    private final String    mName;
    private final String    mAlias;
    private final String    mPath;
    private final String    mEncryptionKey;

    /**
     * Null until open() succeeds and again after close(); query, execute and the transaction
     * methods all test it before touching the database.
     */
    private                 SQLiteDatabase mDb;

    /**
     * Cache from a table name, as passed to columnExists, to the set of its lower-cased column
     * names, stored as both key and value.
     */
    Map<String, HashMap<String, String>>    mSchemaTables   = new HashMap<String, HashMap<String, String>>();
    /**
     * Attached alias to attached file path; attach skips aliases already here, and detach acts
     * only on aliases found here.
     */
    Map<String, String>                     mAttachedDbs    = new HashMap<String, String>();


    public SqliteDB(final String uid, final String name, final String alias, final String path, final String encryptionKey)
    {
        mUid = uid;
        mName = name;
        mAlias = alias;
        mPath = path;
        mEncryptionKey = encryptionKey;
    }

    public enum DbType { MASTER_RW, LOCAL_RW }

    /**
     * Where and under which alias open(OpenParams) opens a database.
     */
    public static class OpenParams
    {
        public String dbPath;
        public String dbAlias;
        public DbType dbType;
    }

    /**
     * Opens (creating it when missing) the read-write database of params; null when it fails.
     */
    public static SqliteDB open(OpenParams params)
    {
        // The alias fills uid, name and alias alike, and no encryption key is set, so the database
        // is opened without a key.
        SqliteDB db = new SqliteDB(params.dbAlias, params.dbAlias, params.dbAlias, params.dbPath, null);
        try
        {
            // This first open carries CREATE_IF_NECESSARY and is closed at once, so the file
            // exists before the instance open() below, which has no create flag and would fail on
            // a missing file.
            SQLiteDatabase.openDatabase(params.dbPath, null, null, SQLiteDatabase.OPEN_READWRITE | SQLiteDatabase.CREATE_IF_NECESSARY).close();
        }
        catch (SQLiteException e)
        {
            Log.e(TAG, "open " + params.dbType + " " + params.dbPath, e);
            return null;
        }
        // A failure inside open() is only logged, so the returned object can still lack a live
        // handle; goodConnection() reports that.
        db.open();
        return db;
    }

    public final String uid() { return mUid; }
    public final String name() { return mName; }
    public final String alias() { return mAlias; }
    public final String path() { return mPath; }
    public final String encryptionKey() { return mEncryptionKey; }
    public String version() { return null; }


    /**
     * Opens read-write with the stored key and without the create flag, so a missing file or a
     * wrong key ends in a logged SQLiteException and leaves mDb unchanged.
     */
    public void open()
    {
        synchronized (mUid)
        {
            try
            {
                mDb = SQLiteDatabase.openDatabase(mPath, mEncryptionKey, null, SQLiteDatabase.OPEN_READWRITE);
                Log.i(TAG, "opened " + mAlias);
            }
            catch (SQLiteException e)
            {
                Log.e(TAG, "open", e);
            }
        }
    }

    /**
     * Nulls mDb after closing so that the open checks in the other methods fail fast with "DB
     * closed" instead of using a closed handle.
     */
    public void close()
    {
        try
        {
            if (mDb != null)
            {
                mDb.close();
                android.util.Log.v(TAG, "closed" + mAlias);
                mDb = null;
            }
        }
        catch (SQLiteException e)
        {
            Log.e(TAG, "close", e);
        }
    }


    /**
     * True only when the handle is open and a query on sqlite_master runs without SQLiteException;
     * integrityCheckError uses it to decide whether it must open and close the database itself.
     */
    public boolean goodConnection()
    {
        boolean ok = false;
        if (mDb != null && mDb.isOpen())
        {
            boolean close = false;
            Cursor cta = null;
            try
            {
                cta = query("select name from sqlite_master where type='table'");
                ok = true;
                // The cursor is closed only when one was returned; an exception leaves ok false
                // and cta null.
                close = cta != null;
            }
            catch (SQLiteException e)
            {
                Log.d(TAG, e.getLocalizedMessage());
            }
            finally
            {
                if (close)
                {
                    try
                    {
                        cta.close();
                    }
                    catch (SQLiteException e)
                    {
                        Log.e(TAG, Log.currentMethodName() + " close", e);
                    }
                }
            }
        }
        return ok;
    }



    /**
     * Turns bind values into strings for rawQuery and execSQL: null stays null, a Date goes
     * through DateUtil.getDatetimeAsUtcIsoString, and anything else uses toString(). For example
     * {5, "x", null} becomes {"5", "x", null}; a null or empty array returns null rather than an
     * empty array.
     */
    private String[] marshalParams(Object[] params)
    {
        String[] sparams = null;
        final int len = params == null ? 0 : params.length;
        if (len > 0)
        {
            sparams = new String[len];
            for (int i = 0; i < len; ++i)
            {
                final Object v = params[i];
                if (v == null)
                    sparams[i] = null;
                else if (v instanceof Date)
                    sparams[i] = DateUtil.getDatetimeAsUtcIsoString((Date) v);
                else
                    sparams[i] = v.toString();
            }
        }
        return sparams;
    }


    /**
     * Returns the raw cursor, which the caller must close; the getters below do so in their
     * finally blocks.
     */
    public final Cursor query(final String sql, final Object... params) throws SQLiteException
    {
        Cursor c = null;
        if (mDb != null && mDb.isOpen())
        {
            String[] sparams = marshalParams(params);

            c = mDb.rawQuery(sql, sparams);
        }
        else
        {
            throw(new SQLiteException("DB closed: " + mAlias));
        }
        return c;
    }


    /**
     * For statements that return no rows; bind values go through marshalParams exactly as in
     * query().
     */
    public final void execute(final String sql, final Object... params) throws SQLiteException
    {
        if (mDb != null && mDb.isOpen())
        {
            String[] sparams = marshalParams(params);

            mDb.execSQL(sql, sparams);
        }
        else
        {
            throw(new SQLiteException("DB closed: " + mAlias));
        }
    }


    /**
     * Reads column i as text; both SQL NULL and "" yield dflt, so string(c, 0, "n/a") returns
     * "n/a" for either.
     */
    public static String string(Cursor c, int i, String dflt)
    {
        String v = c.getString(i);
        if (v == null || v.equals("")) // empty strings fall back to dflt as well
            v = dflt;
        return v;
    }

    /**
     * Returns 0 for a NULL cell. If getInt throws SQLiteException, the cell is read as text and
     * parsed, so "42" gives 42, while text that does not parse, such as "4x", leaves 0.
     */
    public static int integer(Cursor c, int i)
    {
        int n = 0;
        if (!c.isNull(i))
        {
            try
            {
                n = c.getInt(i);
            }
            catch (SQLiteException e)
            {
                try
                {
                    String s = c.getString(i);
                    if (s != null) n = Integer.parseInt(s);
                }
                catch (NumberFormatException e1)
                {
                    // do nothing
                }
            }
        }
        return n;
    }

    /**
     * Same scheme as integer() with long values: NULL gives 0, and text that fails Long.parseLong
     * also gives 0.
     */
    public static long lng(Cursor c, int i)
    {
        long n = 0;
        if (!c.isNull(i))
        {
            try
            {
                n = c.getLong(i);
            }
            catch (SQLiteException e)
            {
                try
                {
                    String s = c.getString(i);
                    if (s != null) n = Long.parseLong(s);
                }
                catch (NumberFormatException e1)
                {
                    // do nothing
                }
            }
        }
        return n;
    }

    /**
     * Unlike integer() and lng(), a NULL cell yields null here, not zero.
     */
    public static Double doubl(Cursor c, int i)
    {
        Double n = null;
        if (!c.isNull(i))
        {
            n = c.getDouble(i);
        }
        return n;
    }

    /**
     * A NULL cell gives null; otherwise the text is handed to DateUtil.datetime_from_utc, the
     * reading side of the UTC ISO strings that marshalParams writes for Date bind values.
     */
    public static Date date(Cursor c, int i)
    {
        Date date = null;
        if (!c.isNull(i))
        {
            date = DateUtil.datetime_from_utc(c.getString(i));
        }

        return date;
    }

    /**
     * A NULL cell returns dflt directly; otherwise the text and dflt go to
     * StringUtil.booleanValue.
     */
    public static boolean bool(Cursor c, int i, boolean dflt)
    {
        return c.isNull(i) ? dflt : StringUtil.booleanValue(c.getString(i), dflt);
    }

    public static byte[] blob(Cursor c, int i)
    {
        byte[] bytes = null;
        if (!c.isNull(i))
        {
            bytes = c.getBlob(i);
        }
        return bytes;
    }

    /**
     * beginTransaction, setTransactionSuccessful and endTransaction pass straight to the handle
     * and use its commit rules: call them in that order, with endTransaction usually in a finally
     * block, and the work commits only if setTransactionSuccessful ran first.
     */
    public final void beginTransaction() throws SQLiteException
    {
        if (mDb != null && mDb.isOpen())
        {
            mDb.beginTransaction();
        }
        else
        {
            throw(new SQLiteException("DB closed: " + mAlias));
        }
    }

    public final void setTransactionSuccessful() throws SQLiteException
    {
        if (mDb != null && mDb.isOpen())
        {
            mDb.setTransactionSuccessful();
        }
        else
        {
            throw(new SQLiteException("DB closed: " + mAlias));
        }
    }

    public final void endTransaction() throws SQLiteException
    {
        if (mDb != null && mDb.isOpen())
        {
            mDb.endTransaction();
        }
        else
        {
            throw(new SQLiteException("DB closed: " + mAlias));
        }
    }


    /**
     * Text of column 0 of the first row; null when there are no rows, the cell is NULL or empty,
     * or the query fails, since string() is called with a null default.
     */
    public final String getString(final String sql, final Object... params)
    {
        String v = null;
        Cursor c = null;
        try
        {
            c = query(sql, params);
            if (c.moveToNext())
            {
                v = SqliteDB.string(c, 0, null);
            }
        }
        catch (SQLiteException e)
        {
            Log.e(TAG, Log.currentMethodName() + " " + sql, e);
        }
        finally
        {
            if (c != null)
            {
                try
                {
                    c.close();
                }
                catch (SQLiteException e)
                {
                    Log.e(TAG, Log.currentMethodName() + " close " + sql, e);
                }
            }
        }

        return v;
    }

    /**
     * Returns null when there is no row or the query fails, but 0 when the first cell is NULL,
     * because integer() maps NULL to 0.
     */
    public final Integer getInteger(final String sql, final Object... params)
    {
        Integer v = null;
        Cursor c = null;
        try
        {
            c = query(sql, params);
            if (c.moveToNext())
            {
                v = SqliteDB.integer(c, 0);
            }
        }
        catch (SQLiteException e)
        {
            Log.e(TAG, Log.currentMethodName() + " " + sql, e);
        }
        finally
        {
            if (c != null)
            {
                try
                {
                    c.close();
                }
                catch (SQLiteException e)
                {
                    Log.e(TAG, Log.currentMethodName() + " close " + sql, e);
                }
            }
        }

        return v;
    }


    /**
     * Same null-versus-zero rule as getInteger: no row gives null, while a NULL cell gives 0
     * through lng().
     */
    public final Long getLong(final String sql, final Object... params)
    {
        Long v = null;
        Cursor c = null;
        try
        {
            c = query(sql, params);
            if (c.moveToNext())
            {
                v = SqliteDB.lng(c, 0);
            }
        }
        catch (SQLiteException e)
        {
            Log.e(TAG, Log.currentMethodName() + " " + sql, e);
        }
        finally
        {
            if (c != null)
            {
                try
                {
                    c.close();
                }
                catch (SQLiteException e)
                {
                    Log.e(TAG, Log.currentMethodName() + " close " + sql, e);
                }
            }
        }

        return v;
    }

    /**
     * Bytes of column 0 of the first row; null for no row, a NULL cell or a query error.
     */
    public final byte[] getBlob(final String sql, final Object... params)
    {
        byte[] v = null;
        Cursor c = null;
        try
        {
            c = query(sql, params);
            if (c.moveToNext())
            {
                v = SqliteDB.blob(c, 0);
            }
        }
        catch (SQLiteException e)
        {
            Log.e(TAG, Log.currentMethodName() + " " + sql, e);
        }
        finally
        {
            if (c != null)
            {
                try
                {
                    c.close();
                }
                catch (SQLiteException e)
                {
                    Log.e(TAG, Log.currentMethodName() + " close " + sql, e);
                }
            }
        }

        return v;
    }


    /**
     * Null for no row, a NULL cell or an error, since doubl() keeps NULL as null.
     */
    public final Double getDouble(final String sql, final Object... params)
    {
        Double v = null;
        Cursor c = null;
        try
        {
            c = query(sql, params);
            if (c.moveToNext())
            {
                v = SqliteDB.doubl(c, 0);
            }
        }
        catch (SQLiteException e)
        {
            Log.e(TAG, Log.currentMethodName() + " " + sql, e);
        }
        finally
        {
            if (c != null)
            {
                try
                {
                    c.close();
                }
                catch (SQLiteException e)
                {
                    Log.e(TAG, Log.currentMethodName() + " close " + sql, e);
                }
            }
        }

        return v;
    }


    /**
     * Null for no row, a NULL cell or an error; otherwise the value parsed by date().
     */
    public final Date getDate(final String sql, final Object... params)
    {
        Date v = null;
        Cursor c = null;
        try
        {
            c = query(sql, params);
            if (c.moveToNext())
            {
                v = SqliteDB.date(c, 0);
            }
        }
        catch (SQLiteException e)
        {
            Log.e(TAG, Log.currentMethodName() + " " + sql, e);
        }
        finally
        {
            if (c != null)
            {
                try
                {
                    c.close();
                }
                catch (SQLiteException e)
                {
                    Log.e(TAG, Log.currentMethodName() + " close " + sql, e);
                }
            }
        }

        return v;
    }

    /**
     * The first column of every row; empty on an error.
     */
    public final String[] getStrings(final String sql, final Object... params)
    {
        Vector<String> v = new Vector<String>();
        Cursor c = null;
        try
        {
            c = query(sql, params);
            while (c.moveToNext())
            {
                // Unlike getString, empty strings are kept and NULL cells are added as null
                // entries, so the array has one element per row.
                v.add(c.getString(0));
            }
        }
        catch (SQLiteException e)
        {
            Log.e(TAG, Log.currentMethodName() + " " + sql, e);
        }
        finally
        {
            if (c != null)
            {
                c.close();
            }
        }
        return v.toArray(new String[v.size()]);
    }

    public final boolean tableExists(String table)
    {
        // Both the SQL name=? match and equals() are case-sensitive, so "Users" is not found when
        // the table was created as "users".
        String found = getString("SELECT name FROM sqlite_master WHERE type='table' AND name=?", table);
        return table.equals(found);
    }

    public final boolean columnExists(String table, String column)
    {
        HashMap<String, String> columns = mSchemaTables.get(table);
        if (columns == null)
        {
            Cursor cursor = null;
            try
            {
                cursor = query("PRAGMA table_info(" + table + ")");
                int col = cursor.getColumnIndex("name");
                columns = new HashMap<String, String>();
                while (cursor.moveToNext())
                {
                    String name = cursor.getString(col);
                    if (name != null)
                    {
                        // Names are stored in lower case, and the lookup below lower-cases the
                        // given column string too.
                        name = name.toLowerCase();
                        columns.put(name, name);
                    }
                }
                // Stored only after every row has been read; on a SQLiteException nothing is
                // cached and the method returns false, so the next call queries again.
                mSchemaTables.put(table, columns);
            }
            catch (SQLiteException e)
            {
                Log.e(TAG, Log.currentMethodName() + " " + table + " " + column, e);
            }
            finally
            {
                if (cursor != null)
                {
                    try
                    {
                        cursor.close();
                    }
                    catch (SQLiteException e)
                    {
                        Log.e(TAG, Log.currentMethodName() + " close  " + table + " " + column, e);
                    }
                }
            }
        }

        return columns != null && columns.containsKey(column.toLowerCase());
    }


    /**
     * Returns null for a healthy database, the first non-"ok" line from quick_check otherwise, or
     * a fixed message when no connection can be made.
     */
    public final String integrityCheckError()
    {
        String error = null;
        // When the database was not usable on entry it is opened here and closed again below, so
        // the caller's open or closed state is kept.
        boolean openclose = !goodConnection();
        if (openclose) this.open();
        if (goodConnection())
        {
            Cursor c = null;
            try
            {
                // quick_check(1) returns at most one row. A healthy file gives the single row
                // "ok", which is no error.
                c = query("PRAGMA quick_check(1)");
                while (c.moveToNext())
                {
                    String s = c.getString(0);
                    if ("ok".equals(s)) continue;
                    if (error == null)
                    {
                        error = s;
                    }
                    Log.e(TAG, mAlias + ": " + s);
                }
            }
            catch (SQLiteException e)
            {
                Log.e(TAG, Log.currentMethodName(), e);
            }
            finally
            {
                if (c != null)
                {
                    try
                    {
                        c.close();
                    }
                    catch (SQLiteException e)
                    {
                        Log.e(TAG, Log.currentMethodName() + " close " , e);
                    }
                }
            }
        }
        else
        {
            // Reached when even a fresh open() yields no working connection, for example a missing
            // file or a key that does not decrypt it.
            error = "DB could not be opened, likely corrupt";
        }
        if (openclose) this.close();
        return error;
    }

    /**
     * Writes an SQL script to fout: BEGIN TRANSACTION, each schema object's CREATE statement,
     * INSERT statements for every row of each table, then COMMIT. Any SQLiteException or
     * IOException propagates to the caller after the writer and cursor are closed, so a failure
     * leaves a partial file without the closing COMMIT.
     */
    public void dump(File fout) throws Exception
    {
        BufferedWriter w = null;
        Cursor c = null;
        try
        {
            w = new BufferedWriter(new FileWriter(fout));
            w.write("BEGIN TRANSACTION;");

            Vector<String> tables = new Vector<String>();
            // Rows are ordered by tbl_name and then with the "table" row first, so it comes before
            // the "index" and "trigger" rows of the same table. Each CREATE statement is
            // then written ahead of the objects that depend on it. Internal sqlite_ objects are
            // skipped.
            c = query("SELECT type, name, sql FROM (SELECT * FROM sqlite_master UNION ALL SELECT * FROM sqlite_temp_master) WHERE type != 'meta' AND name NOT LIKE 'sqlite_%' ORDER BY tbl_name, type != 'table', name");
            while (c.moveToNext())
            {
                final String type = c.getString(0);
                final String name = c.getString(1);
                final String sql = c.getString(2);

                w.write("\n\n");
                w.write(sql + ";");

                if ("table".equals(type))
                {
                    tables.add(name);
                }
            }
            c.close();
            c = null;

            final String insert_sep = ", ";
            final String insert_end = ");\n";
            final String insert_null = "NULL";
            
            for (final String table : tables)
            {
                // Tables are read only after the schema cursor is closed, with one cursor per
                // table held in c so the finally block can close it if a write fails.
                c = query("SELECT * FROM " + table);

                final int ncols = c.getColumnCount();

                final String insert_start = "INSERT INTO %@ VALUES( ".replace("%@", table);

                w.write("\n\n");
                while (c.moveToNext())
                {
                    w.write(insert_start);

                    for (int j = 0; j < ncols; ++j)
                    {
                        if (j > 0) w.write(insert_sep);

                        String val = null;
                        if (!c.isNull(j))
                        {
                            // Integers and floats are written as bare literals; a cell whose type
                            // matches none of these cases keeps val null and is written as NULL
                            // below.
                            switch(c.getType(j))
                            {
                                case Cursor.FIELD_TYPE_INTEGER:
                                    val = Long.toString(c.getLong(j));
                                    break;

                                case Cursor.FIELD_TYPE_FLOAT:
                                    val = Double.toString(c.getDouble(j));
                                    break;

                                case Cursor.FIELD_TYPE_STRING:
                                    // Single quotes are doubled for SQL text literals, so O'Brien
                                    // is written as 'O''Brien'.
                                    val = "'" + c.getString(j).replace("'", "''") + "'";
                                    break;
                            }
                        }
                        if (val == null) val = insert_null;
                        
                        w.write(val);
                    }

                    w.write(insert_end);
                }
                c.close();
                c = null;
            }
            w.write("\n\nCOMMIT;\n\n");
        }
        finally
        {
            if (w != null)
            {
                try
                {
                    w.close();
                }
                catch (IOException e)
                {
                    Log.e(TAG, Log.currentMethodName() + " fout close ", e);
                }
            }
            if (c != null)
            {
                try
                {
                    c.close();
                }
                catch (SQLiteException e)
                {
                    Log.e(TAG, Log.currentMethodName() + " close ", e);
                }
            }
        }
    }


    /**
     * Returns false for a null db; otherwise attaches by that database's path, alias and key.
     */
    final public boolean attach(SqliteDB db)
    {
        return (db == null ? false : this.attach(db.path(), db.alias(), db.encryptionKey()));
    }

    final public boolean attach(String attachpath, String attachalias, String encryptionKey)
    {
        boolean success = true;
        // An alias already in mAttachedDbs returns true without running ATTACH again.
        if (!mAttachedDbs.containsKey(attachalias))
        {
            try
            {

                if (encryptionKey == null)
                {
                    execute("ATTACH DATABASE '" + attachpath + "' AS " + attachalias);
                }
                else
                {
                    // The key is passed as a bound parameter of the KEY clause, while the path and
                    // alias are placed into the SQL text.
                    execute("ATTACH DATABASE '" + attachpath + "' AS " + attachalias + " KEY ?", encryptionKey);
                }
                mAttachedDbs.put(attachalias, attachpath);
                Log.d(TAG, this.attachedDbs());
            }
            catch (SQLiteException e)
            {
                Log.e(TAG, Log.currentMethodName() + " " + attachpath + " " + attachalias, e);
                success = false;
            }
        }

        return success;
    }


    /**
     * Returns false for a null db; otherwise detaches by its alias.
     */
    final public boolean detach(SqliteDB db)
    {
        return (db == null ? false : this.detach(db.alias()));
    }

    /**
     * Returns false when the alias was not attached through attach(), and also when DETACH fails,
     * in which case the alias stays in mAttachedDbs.
     */
    final public boolean detach(String attachalias)
    {
        boolean success = false;
        if (mAttachedDbs.containsKey(attachalias))
        {
            try
            {
                execute("DETACH DATABASE " + attachalias);
                mAttachedDbs.remove(attachalias);
                success = true;

                Log.d(TAG, this.attachedDbs());
            }
            catch (SQLiteException e)
            {
                Log.e(TAG, Log.currentMethodName() + " " + attachalias, e);
            }
        }
        return success;
    }

    private String attachedDbs()
    {
        StringBuilder list = new StringBuilder();
        Cursor c = null;
        try
        {
            c = query("PRAGMA database_list");
            while (c.moveToNext())
            {
                String name = c.getString(1);
                if (name != null && name.length() > 0)
                {
                    if (list.length() > 0) list.append(", ");
                    list.append(name); 
                }
            }
        }
        catch (SQLiteException e)
        {
            Log.e(TAG, Log.currentMethodName(), e);
        }
        finally
        {
            if (c != null)
            {
                try
                {
                    c.close();
                }
                catch (SQLiteException e)
                {
                    Log.e(TAG, Log.currentMethodName() + " close ", e);
                }
            }
        }
        return list.toString();
    }


    /**
     * Inner class holding its own SqliteDB reference; run() calls that database's attachedDbs()
     * and does not use the returned list.
     */
    class SqliteDBRunnable implements Runnable
    {
        SqliteDBRunnable(SqliteDB db)
        {
            this.db = db;
        }

        @Override
        public void run()
        {
            db.attachedDbs();
        }

        final SqliteDB db;
    }
}
