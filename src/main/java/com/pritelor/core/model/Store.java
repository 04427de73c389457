/*
 * Keeps one SQLite database, for either the master or the local side, together with an in-memory
 * map of records keyed by type name and uid. The database stays null until asyncOpen runs;
 * AsyncOpener wraps that call as a Runnable so it can be handed to another thread. resetPolls
 * checks for a null or incomplete database before touching it, and canFavorite reads the favorites
 * tab configuration rather than the database. The nested enums supply SQL table names and the
 * alias of each store kind.
 */
package com.pritelor.core.model;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.pritelor.core.util.SqliteDB;
import com.pritelor.core.util.StringUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class Store {
    /**
     * File path handed to SqliteDB.open as the database location.
     */
    private final String mPath;
    private final boolean mIsMaster;
    /**
     * Taken from the Type enum, so it is "master_db" for a master store and "local_db" otherwise.
     */
    private final String mAlias;
    /**
     * Null until asyncOpen assigns it, and still null if SqliteDB.open returns null.
     */
    private SqliteDB mDb;
    /**
     * Keys have the form "typeName:uid", so type "t" with uid "42" becomes "t:42"; only the
     * synchronized methods below read or write it.
     */
    private final Map<String, DataObject> mCache = new HashMap<String, DataObject>();

    /**
     * Only records the settings; the database is opened later by asyncOpen.
     */
    Store(String path, boolean master) {
        mPath = path;
        mAlias = (master ? Type.MASTER : Type.LOCAL).getAlias();
        mIsMaster = master;
    }

    public SqliteDB db() {
        return mDb;
    }

    /**
     * The record of this type and uid that the store keeps, or null.
     */
    public synchronized DataObject getCachedObject(String uid, String typeName) {
        // Builds the key in the same order as cacheObject, so a lookup succeeds only with the same
        // type name and uid that were cached.
        return mCache.get(typeName + ":" + uid);
    }

    synchronized void cacheObject(DataObject obj) {
        // A later record with the same type name and uid replaces the earlier one.
        mCache.put(obj.getDbTypeName() + ":" + obj.getUid(), obj);
    }

    /**
     * A record can be favorited when a favorites tab of the configuration lists its table.
     */
    public boolean canFavorite(DataObject obj) {
        // forFavorites parses the configuration again on every call, so the answer follows the
        // current configuration; note and friend tabs are passed over by the type check below.
        for (TabDefinition tab : TabDefinition.forFavorites(null)) {
            DataObject helper = tab.getDataHelper();
            // Tabs match on table name, not on type name, and a tab without a helper can never
            // match.
            if (tab.getType() == TabDefinition.Type.TAB_TYPE_FAVORITE && helper != null
                    && helper.getDbTableName().equals(obj.getDbTableName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Deletes the poll answers kept for the records of obj's table.
     */
    public void resetPolls(DataObject obj) {
        // Does nothing when the database is not open yet or has no poll table, so a new database
        // needs no special case.
        if (mDb != null && mDb.tableExists(TableType.POLL.toString())) {
            // Rows are matched on their type column against obj's type name, which is bound as a
            // parameter rather than concatenated.
            mDb.execute("DELETE FROM " + TableType.POLL + " WHERE type = ?", obj.getDbTypeName());
        }
    }

    /**
     * Keeps a strong reference to its store until run() has opened it.
     */
    static class AsyncOpener implements Runnable {
        final Store store;

        AsyncOpener(Store store) {
            this.store = store;
        }

        public void run() {
            store.asyncOpen();
        }
    }

    // Opens the database backing this store.
    void asyncOpen() {
        SqliteDB.OpenParams params = new SqliteDB.OpenParams();
        params.dbPath = mPath;
        params.dbAlias = mAlias;
        // A master store opens as MASTER_RW and a local one as LOCAL_RW.
        params.dbType = mIsMaster ? SqliteDB.DbType.MASTER_RW : SqliteDB.DbType.LOCAL_RW;
        mDb = SqliteDB.open(params);
        // Only an opened local store gets the tag table, which Tag records use; IF NOT EXISTS
        // keeps reopening harmless.
        if (!mIsMaster && mDb != null) {
            // the local records' tables
            mDb.execute("CREATE TABLE IF NOT EXISTS tag (serial INTEGER PRIMARY KEY)");
        }
    }

    private static class FeedbackEntry {
        @NonNull
        private final String mKey;
        @Nullable
        private final String[] mValue;
        @Nullable
        private final Date mTimestamp;
        @Nullable
        private final String mEntityUid;
        @Nullable
        private final String mSetUid;

        public FeedbackEntry(@NonNull String key, @Nullable String[] value, @Nullable Date timestamp, @Nullable String entityUid, @Nullable String setUid) {
            mKey = key;
            mValue = value;
            mTimestamp = timestamp;
            mEntityUid = entityUid;
            mSetUid = setUid;
        }

        @Override
        public String toString() {
            // With key "k", value {"a","b"} and set uid "s1" this gives "FeedbackEntry:k:a,b:s1";
            // with a null value both the value and the set uid are left out, giving
            // "FeedbackEntry:k:".
            return new StringBuilder().append(getClass().getSimpleName()).append(":").append(mKey).append(":").append(mValue == null ? "" : TextUtils.join(",", mValue) + ":" + mSetUid).toString();
        }

        @Override
        public boolean equals(Object o) {
            // Equality uses the key, value and set uid only; timestamp and entity uid do not
            // count.
            return o instanceof FeedbackEntry && mKey.equals(((FeedbackEntry) o).mKey) && StringUtil.nullOrEmptyEquals(mValue, ((FeedbackEntry) o).mValue) && StringUtil.nullOrEmptyEquals(mSetUid, ((FeedbackEntry) o).mSetUid);
        }
    }

    private static class FaveCacheEntry {
        private final Date mTimestamp;
        private final int mDegree;
        private final int mRegistrationStatus;
        private final String mReason;
        /**
         * Not final, unlike the other fields.
         */
        private String mCalendarEventIdentifier;

        public FaveCacheEntry(Date timestamp, int degree, int registrationStatus, String reason, String calendarEventIdentifier) {
            mTimestamp = timestamp;
            mDegree = degree;
            mRegistrationStatus = registrationStatus;
            mReason = reason;
            mCalendarEventIdentifier = calendarEventIdentifier;
        }
    }


    /**
     * toString gives the SQL table name, so concatenating a constant into SQL, as resetPolls does,
     * yields names such as "user_poll".
     */
    public enum TableType {
        BEACON_FOOTFALL("beacon_footfall"),
        BEACON_TRIGGER("beacon_trigger"),
        BEACON_UA_TAG("beacon_ua_tag"),
        DEEPMAPS_BEACON_CONFIG("beacon_deepmaps_config"),
        FAVORITE("favorite"),
        FEEDBACK("user_feedback"),
        FILTER("user_filter"),
        LEAD("lead"),
        LEAD_DATA_EXTENSIONS("lead_data_extensions"),
        MATCHES("matches"),
        MESSAGE("message"),
        POLL("user_poll"),
        QUIZ("quiz"),
        REMOTE_ANNOTATIONS("remote_annotations"),
        SESSION_LIVE("session_live"),
        TICKETS("event_tickets"),
        USER_NOTE("user_note"),
        USER_PERMISSIONS("user_permissions"),
        USER_RATING("user_rating");

        private String mName;

        TableType(String name) {
            mName = name;
        }

        @Override
        public String toString() {
            return mName;
        }
    }

    /**
     * Each kind carries a uid, a display name and the database alias that the Store constructor
     * copies.
     */
    public enum Type {
        MASTER("master", "Master", "master_db"),
        LOCAL("local", "Local", "local_db");

        private String mUid;
        private String mName;
        private String mAlias;

        Type(String uid, String name, String dbAlias) {
            mUid = uid;
            mName = name;
            mAlias = dbAlias;
        }

        public String getUid() {
            return mUid;
        }

        public String getName() {
            return mName;
        }

        public String getAlias() {
            return mAlias;
        }
    }
}
