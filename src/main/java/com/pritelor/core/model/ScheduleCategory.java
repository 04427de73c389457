/*
 * Models one event category row, loading its name and image fields on the first getter call
 * through hydrate() and selecting optional columns only when the table has them. Cell overrides
 * hide the images and subtitle and show the name with a count of the events in the category. That
 * count, and whether any category nests three levels deep, are computed once per object and cached
 * in nullable fields. Children come from a parent filter, and the category's events come from
 * Schedule's helper.
 */
package com.pritelor.core.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pritelor.core.util.Log;
import com.pritelor.core.util.SqliteDB;
import com.pritelor.core.util.StringUtil;

public class ScheduleCategory extends ScheduleDBObject {

    private static final String TAG = "eb.ScheduleCategory";
    private static final String TABLE_NAME = "event_category";

    /**
     * Null until getCategorizedCount first runs; after that this class never refreshes it.
     */
    private Integer mCategorizedCount;
    /**
     * Null means not yet computed.
     */
    private Boolean mSupportsGrandchildren;
    private String mLeftImageUrl;
    private String mTopRightImageUrl;
    /**
     * Holds the raw background_color value, which is not checked as a URL.
     */
    private String mBackgroundColorUrl;

    @NonNull
    public DataObject createWithUid(String uid) { return new ScheduleCategory(uid); }
    protected ScheduleCategory(String uid) { super(uid); }

    @NonNull
    public static DataObject helper() {
        return helper(ScheduleCategory.class);
    }

    @Nullable
    public String getDbTableName() {
        return TABLE_NAME;
    }

    @Nullable
    public String getDbTypeName() {
        return "ec";
    }

    protected void hydrate() {
        // Same once-only pattern as Schedule.hydrate: mHydrated is set on every path, and mValid
        // only when a row is read.
        if (mHydrated) return;

        mValid = false;
        SqliteDB db = getDb();
        boolean haveLeftImageUrl = false;
        boolean haveTopRightImageUrl = false;
        boolean haveBackgroundColor = false;
        boolean haveIsTba = false;
        if (db == null) {
            Log.e(TAG, "hydrate no db");
            mHydrated = true;
            return; // bail, don't set valid
        }
        String tableName = getDbTableName();
        // name and picture_url take indexes 0 and 1; optional columns follow from index 2 in the
        // order they are appended.
        String sql = "SELECT"
                + " name, picture_url";

        Log.xpire(TAG, "2015-11-01", "Does not have left_image_url on 2015-05-01 in ignite2015, check again in 6 months");
        haveLeftImageUrl = db.columnExists(tableName, "left_image_url");
        if (haveLeftImageUrl) {
            sql += ", left_image_url";
        }

        Log.xpire(TAG, "2015-11-01", "Does not have top_right_image_url on 2015-05-01 in ignite2015, check again in 6 months");
        haveTopRightImageUrl = db.columnExists(tableName, "top_right_image_url");
        if (haveTopRightImageUrl) {
            sql += ", top_right_image_url";
        }

        Log.xpire(TAG, "2015-12-01", "Should have background_color by now");
        haveBackgroundColor = db.columnExists(tableName, "background_color");
        if (haveBackgroundColor) {
            sql += ", background_color";
        }

        Log.xpire(TAG, "2016-02-16", "Should have is_tba by now");
        haveIsTba = db.columnExists(tableName, "is_tba");
        if (haveIsTba) {
            sql += ", is_tba";
        }

        sql += " FROM " + tableName + " WHERE serial = ?";
        Cursor cursor = null;
        try {
            cursor = db.query(sql, mUid);
            if (cursor.moveToNext()) {
                int i = 0;
                mName = SqliteDB.string(cursor, i++, null);
                mPictureUrl = StringUtil.validHttpUrlOrKey(cursor.getString(i++));

                mLeftImageUrl = haveLeftImageUrl
                        ? StringUtil.validHttpUrlOrKey(cursor.getString(i++))
                        : null;
                mTopRightImageUrl = haveTopRightImageUrl
                        ? StringUtil.validHttpUrlOrKey(cursor.getString(i++))
                        : null;

                // Read as-is, with no URL check.
                mBackgroundColorUrl = haveBackgroundColor ? cursor.getString(i++) : null;

                mValid = true;
            }

        } catch (SQLiteException e) {
            Log.e(TAG, Log.currentMethodName() + " " + sql, e);
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (SQLiteException e) {
                    Log.e(TAG, Log.currentMethodName() + " close " + sql, e);
                }
            }
        }

        mHydrated = true;
    }


    // ------------------------------------------------------------
    // Cell display overrides.
    // ------------------------------------------------------------

    @Nullable
    public String getCellTitle() {
        // For a category named Jazz with 12 events this gives "Jazz (12)" unless the config hides
        // the count. Computing the count lists every event in the category the first time.
        return KV.CONFIG_sub_category_event_records_amt_in_cell_hide()
                ? getName()
                : getName() + " (" + getCategorizedCount() + ")";
    }

    @Nullable
    public String getCellSubtitle() {
        return null;
    }

    public boolean getCellShowImage() {
        return false;
    }

    public boolean getCellShowLeftImage() {
        return false;
    }

    public boolean getCellShowTopRightImage() {
        return false;
    }

    public int getCellTitleLines() {
        return 1;
    }

    public int getCellSubtitleLines() {
        return 1;
    }

    @Nullable
    public String getPictureUrl() {
        if (! mHydrated) {
            hydrate();
        }
        return mPictureUrl;
    }

    @Nullable
    public String getLeftImageUrl() {
        if (! mHydrated) {
            hydrate();
        }
        return mLeftImageUrl;
    }

    @Nullable
    public String getTopRightImageUrl() {
        if (! mHydrated) {
            hydrate();
        }
        return mTopRightImageUrl;
    }

    @Nullable
    public String getTopRightImageBigUrl() {
        if (! mHydrated) {
            hydrate();
        }
        return mTopRightImageUrl;
    }

    @Nullable
    public String getBackgroundColorUrl() {
        if (! mHydrated) {
            hydrate();
        }
        return mBackgroundColorUrl;
    }

    public boolean supportsGrandchildren() {
        boolean retval = false;
        // Computed once per object; later calls return the cached value.
        if (mSupportsGrandchildren == null) {
            boolean value = false;
            if (KV.CONFIG_force_multi_level_event_categories()) {
                value = true;
            } else {
                SqliteDB db = getDb();
                // Without a db this returns false without caching, so a later call tries again.
                if (db == null) return retval;
                // The check covers the whole table: if any category's parent has a parent, every
                // instance reports true.
                String sql = ""
                           + "SELECT ec.serial "
                           + "FROM event_category ec "
                           + "LEFT JOIN event_category ec_parent ON ec_parent.serial = ec.parent_ref "
                           + "LEFT JOIN event_category ec_grandparent ON ec_grandparent.serial = ec_parent.parent_ref "
                           + "WHERE ec_grandparent.serial IS NOT NULL "
                           + "LIMIT 1";
                String uid = db.getString(sql);
                value = uid != null;
            }
            mSupportsGrandchildren = value;
        }
        retval = mSupportsGrandchildren;
        return retval;
    }

    @NonNull
    public DataObject[] getChildren() {
        FilterSet filters = new FilterSet();
        filters.parentObj = this;
        return listForFilters(filters, DataObjectLister.Sort.SORT_DEFAULT);
    }

    public int getCategorizedCount() {
        if (mCategorizedCount == null) {
            // Caches the length of the full list, so later changes to the category's events don't
            // show.
            mCategorizedCount = getCategorized().length;
        }
        return mCategorizedCount;
    }

    @NonNull
    public DataObject[] getCategorized() {
        FilterSet filters = new FilterSet();
        filters.category = this;
        // Lists events, not categories, through Schedule's helper filtered by this category.
        return Schedule.helper().listForFilters(filters, DataObjectLister.Sort.SORT_DEFAULT);
    }

}
