/*
 * Wraps a private SQLite file holding two tables, push messages and pins the user saved. open must
 * be called before any other method, and close when done, because every method uses the one mDb
 * handle. Push messages are keyed by a unique message_id and carry a read state stored as the
 * enum's ordinal; pins are plain rows addressed by their generated _id.
 */
package com.selbero.azimov.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's local data: the simple push messages and the user's saved pins.
 */
public class PersistentStorage {

    /**
     * Stored by ordinal, so UNREAD is 0, which matches the column default, and READ is 1;
     * reordering the constants would change what saved rows mean.
     */
    public enum PushMessageState { UNREAD, READ }

    private static final String DB_NAME = "persistent.db";
    private static final String PUSH_MESSAGES = "push_messages";
    private static final String USER_LOCATIONS = "user_locations";

    private SQLiteDatabase mDb;

    private static class Helper extends SQLiteOpenHelper {
        Helper(Context context) {
            // Schema version 1; onCreate runs only when the file does not exist yet.
            super(context, DB_NAME, null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // The UNIQUE message_id is what lets addPushMessage drop a repeated message.
            db.execSQL("CREATE TABLE " + PUSH_MESSAGES + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + " message_id TEXT UNIQUE, text TEXT, url TEXT, state INTEGER DEFAULT 0)");
            db.execSQL("CREATE TABLE " + USER_LOCATIONS + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + " name TEXT, latitude TEXT, longitude TEXT, icon TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    public void open(Context context) {
        // Takes the application context, so the helper holds no activity.
        mDb = new Helper(context.getApplicationContext()).getWritableDatabase();
    }

    public void close() {
        mDb.close();
    }

    /**
     * Saves a pin; returns its id.
     */
    public long addUserLocation(String name, String latitude, String longitude, String icon) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("latitude", latitude);
        values.put("longitude", longitude);
        values.put("icon", icon);
        // insert returns -1 when the row could not be written.
        return mDb.insert(USER_LOCATIONS, null, values);
    }

    public void removeUserLocation(long id) {
        // An id with no row deletes nothing.
        mDb.delete(USER_LOCATIONS, "_id = ?", new String[]{Long.toString(id)});
    }

    public void addPushMessage(String messageId, String text, String url) {
        ContentValues values = new ContentValues();
        values.put("message_id", messageId);
        values.put("text", text);
        values.put("url", url);
        // With CONFLICT_IGNORE, a second message with the same message_id is dropped and the first
        // row keeps its state; a new row starts at the default state 0, UNREAD.
        mDb.insertWithOnConflict(PUSH_MESSAGES, null, values, SQLiteDatabase.CONFLICT_IGNORE);
    }

    /**
     * The messages (_id, message_id, text, url, state), newest first or oldest first.
     */
    public Cursor pushMessagesCursor(boolean newestFirst) {
        // _id grows with each insert, so ordering by it gives arrival order; the caller must close
        // the returned cursor.
        return mDb.rawQuery("SELECT _id, message_id, text, url, state FROM " + PUSH_MESSAGES
                + " ORDER BY _id " + (newestFirst ? "DESC" : "ASC"), null);
    }

    public void setPushMessageState(String messageId, PushMessageState state) {
        ContentValues values = new ContentValues();
        values.put("state", state.ordinal());
        // An unknown message_id updates no row.
        mDb.update(PUSH_MESSAGES, values, "message_id = ?", new String[]{messageId});
    }

    public String getMessageExtraUrl(String messageId) {
        Cursor c = mDb.rawQuery("SELECT url FROM " + PUSH_MESSAGES + " WHERE message_id = ?", new String[]{messageId});
        try {
            // Returns null when no row matches or when the stored url is null.
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }
}
