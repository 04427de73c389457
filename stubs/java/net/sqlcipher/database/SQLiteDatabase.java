/*
 * Stand-in for SQLCipher's net.sqlcipher.database.SQLiteDatabase, whose Android-native libraries
 * cannot load here: it hands every call on to android.database.sqlite.SQLiteDatabase and applies
 * no encryption key (the key is ignored; databases are plain SQLite files).
 */
package net.sqlcipher.database;

import android.database.Cursor;

public class SQLiteDatabase {

    public static final int OPEN_READWRITE = android.database.sqlite.SQLiteDatabase.OPEN_READWRITE;
    public static final int CREATE_IF_NECESSARY = android.database.sqlite.SQLiteDatabase.CREATE_IF_NECESSARY;

    private final android.database.sqlite.SQLiteDatabase mDb;

    private SQLiteDatabase(android.database.sqlite.SQLiteDatabase db) {
        mDb = db;
    }

    public static SQLiteDatabase openDatabase(String path, String password, Object factory, int flags) {
        // The factory is ignored as well as the password.
        return new SQLiteDatabase(android.database.sqlite.SQLiteDatabase.openDatabase(path, null, flags));
    }

    public boolean isOpen() {
        return mDb.isOpen();
    }

    public void close() {
        mDb.close();
    }

    public Cursor rawQuery(String sql, String[] args) {
        return mDb.rawQuery(sql, args);
    }

    public void execSQL(String sql, Object[] args) {
        if (args == null) {
            mDb.execSQL(sql);
        } else {
            mDb.execSQL(sql, args);
        }
    }

    public void beginTransaction() {
        mDb.beginTransaction();
    }

    public void setTransactionSuccessful() {
        mDb.setTransactionSuccessful();
    }

    public void endTransaction() {
        mDb.endTransaction();
    }
}
