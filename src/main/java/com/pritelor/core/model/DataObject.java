package com.pritelor.core.model;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pritelor.core.util.Log;
import com.pritelor.core.util.SqliteDB;
import com.pritelor.core.util.StringUtil;
import com.selbero.azimov.Controller;
import com.selbero.azimov.util.SqlCursorLoader;
import com.selbero.azimov.util.SqlQuery;
import com.selbero.azimov.Settings;

import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

/**
 * The base record: a row of its table, known by its uid, kept by its store and loaded on first use
 * (hydrate). A helper is an instance without a uid that lists and creates the records of its type.
 */
public abstract class DataObject {

    private static final String TAG = "eb.DataObject";

    public static final DataObject[] EMPTY_ARRAY = new DataObject[0];

    protected final String mUid;
    /**
     * Weak, so a record does not keep its store alive; getDb returns null once the store is gone.
     */
    protected final WeakReference<Store> mStore;
    protected boolean mHydrated;
    protected boolean mValid;

    protected DataObject(String uid, Store store) {
        mUid = uid;
        mStore = store == null ? null : new WeakReference<Store>(store);
    }

    /**
     * True when the schedule database's table has no rows (or cannot be read).
     */
    public static boolean isTableEmpty(Context context, String table) {
        // table goes into the SQL text, not as a bound value, so it must be a table name. A null
        // count counts as empty.
        Integer rows = Model.sharedInstance().getScheduleDb().getInteger("SELECT COUNT(*) FROM " + table);
        return rows == null || rows == 0;
    }

    /**
     * The helper of a record type: an instance with no uid.
     */
    @NonNull
    protected static DataObject helper(Class<? extends DataObject> type) {
        try {
            // Every record type needs a constructor taking just a String uid; setAccessible
            // reaches protected ones.
            Constructor<? extends DataObject> constructor = type.getDeclaredConstructor(String.class);
            constructor.setAccessible(true);
            return constructor.newInstance((String) null);
        } catch (Exception e) {
            // Any reflection failure becomes an unchecked IllegalStateException.
            throw new IllegalStateException("helper " + type, e);
        }
    }

    @NonNull
    public abstract DataObject createWithUid(String uid);

    public String getUid() {
        return mUid;
    }

    /**
     * The uid as a number, 0 when it is none.
     */
    public long serial() {
        return StringUtil.intValue(mUid, 0);
    }

    @Nullable
    public String getDbTableName() {
        return null;
    }

    @Nullable
    public String getDbTypeName() {
        return null;
    }

    @Nullable
    protected SqliteDB getDb() {
        Store store = mStore == null ? null : mStore.get();
        return store == null ? null : store.db();
    }

    /**
     * The base only marks the record loaded and leaves mValid false; record types override it to
     * read their columns and set mValid.
     */
    protected void hydrate() {
        mHydrated = true;
    }

    /**
     * True once loaded when the record's row exists.
     */
    public boolean isValid() {
        // Loads once, on the first call.
        if (!mHydrated) {
            hydrate();
        }
        return mValid;
    }

    @Nullable
    public String getName() {
        return null;
    }

    @Nullable
    public String getCellSubtitle() {
        return null;
    }

    @Nullable
    public String getPrice() {
        return null;
    }

    @Nullable
    public String getTicketsUrl() {
        return null;
    }

    @Nullable
    public DataObject getVenue() {
        return null;
    }

    @Nullable
    public DataObject getParentObj() {
        return null;
    }

    @Nullable
    public String[] getAccessScope() {
        return null;
    }

    public boolean canBeFavorited() {
        return false;
    }

    public boolean canEditFavorite() {
        return false;
    }

    public boolean canFeedback() {
        return false;
    }

    public boolean getCellShowFavorite() {
        return false;
    }

    /**
     * The configured title of a details section style (SEMANTICS_details_title_STYLE), or null.
     */
    @Nullable
    public String getDetailsDisplayTitleForStyle(String style) {
        // For style "header" the key is SEMANTICS_details_title_header.
        return Settings.getString("SEMANTICS_details_title_" + style);
    }

    @Nullable
    public SqliteDB getDataExtensionsDb() {
        return getDb();
    }

    public String getDataExtensionsTableName() {
        return getDbTypeName();
    }

    /**
     * The values stored for key in the data_extensions table for this record.
     */
    @NonNull
    public String[] getDataExtensionForKey(String key) {
        SqliteDB db = getDataExtensionsDb();
        // Empty when there is no database. The type column holds the type name, e.g. "et" for
        // Index, and serial the uid.
        return db == null ? new String[0] : db.getStrings("SELECT value FROM data_extensions WHERE type = ? AND serial = ? AND key = ?",
                getDataExtensionsTableName(), mUid, key);
    }

    /**
     * Loads the values ("value" column) stored for key in the data_extensions table for this record.
     */
    @NonNull
    public SqlCursorLoader getDataExtensionsByKeyCursorLoader(String key) {
        // Built on the controller's context and run whether or not the record has a database.
        return new SqlCursorLoader(Controller.getContext(), new SqlQuery().sqlAppend(
                "SELECT value FROM data_extensions WHERE type = ? AND serial = ? AND key = ?", getDataExtensionsTableName(), mUid, key));
    }

    /**
     * The map regions of this record's venue.
     */
    @NonNull
    public DataObject[] getMapOverlays() {
        // For the map_region table the venue filter matches venue_ref, so these are regions whose
        // venue_ref is this uid, by serial.
        FilterSet filters = new FilterSet();
        filters.venue = this;
        return MapOverlay.helper().listForFilters(filters, DataObjectLister.Sort.SORT_DEFAULT);
    }

    /**
     * The records of this type that pass filters, in sort order; records the store has cached
     * are reused.
     */
    @NonNull
    public DataObject[] listForFilters(FilterSet filters, DataObjectLister.Sort sort) {
        SqliteDB db = getDb();
        // Without a database (no store, or the store is gone) the result is logged and empty.
        if (db == null) {
            Log.e(TAG, "listForFilters no db " + getDbTableName());
            return EMPTY_ARRAY;
        }
        List<Object> args = new ArrayList<Object>();
        // Filter values go into args as bound values, in the order of their ? marks.
        String where = filters.toSql(this, args);
        String[] uids = db.getStrings("SELECT serial FROM " + getDbTableName() + where + sort.orderBy(), args.toArray());
        Store store = mStore == null ? null : mStore.get();
        DataObject[] objects = new DataObject[uids.length];
        for (int i = 0; i < uids.length; i++) {
            // Reuses the store's instance for this uid and type name, so records listed twice are
            // the same object.
            objects[i] = store == null ? null : store.getCachedObject(uids[i], getDbTypeName());
            if (objects[i] == null) {
                // Without a store each record is created fresh and not cached.
                objects[i] = createWithUid(uids[i]);
                if (store != null) {
                    store.cacheObject(objects[i]);
                }
            }
        }
        return objects;
    }
}
