/*
 * Models one row of the event table as a lazily loaded object: each getter calls hydrate() on
 * first use, which reads the row for mUid into fields, and later calls return those cached fields.
 * The database may lack some columns, so hydrate checks which ones exist and selects only those.
 * Other methods reach related data through filter sets, the Index helper and direct SQL on
 * getDb(): the venue, events in the same group_event, children, participants, the master type and
 * categories. Display helpers combine these with config flags to choose subtitles and to decide
 * whether favorites apply.
 */
package com.pritelor.core.model;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.pritelor.core.auth.Auth;
import com.pritelor.core.util.Log;
import com.pritelor.core.util.SqliteDB;
import com.pritelor.core.util.StringUtil;
import com.selbero.azimov.util.SqlCursorLoader;
import com.selbero.azimov.util.SqlQuery;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;

public class Schedule extends ScheduleDBObject {

    private static final String TAG = "eb.Schedule";
    private static final String TABLE_NAME = "event";

    /**
     * Decimal string of the event's venue serial; null when the stored venue id is 0.
     */
    private String mVenueUid;
    private Date mTimeStart;
    private Date mTimeStop;
    private String mSubtitle;
    private String mTimeDisplay;
    private String mDisplayStyle;
    private String mTicketsUrl;
    private String mPrice;
    private String mLeftImageUrl;
    private String mTopRightImageUrl;
    private String mTopRightImageBigUrl;
    private String mNameIndex;
    /**
     * Stays false when the is_tba column does not exist.
     */
    private boolean mIsTba;
    private boolean mIgnoreTimeStop;

    /**
     * Factory that helper instances and getFirstByTimeStart/getLastByTimeStart use to build events
     * from a serial string.
     */
    @NonNull
    public DataObject createWithUid(String uid) { return new Schedule(uid); }
    protected Schedule(String uid) { super(uid); }
    /**
     * Convenience constructor: serial 42 becomes uid "42".
     */
    public Schedule(int serial) { this(Integer.toString(serial)); }

    /**
     * Readers of the loader's cursor depend on this column order: index 0 is the event serial, 1
     * its name, 2 the venue serial, which is null when the LEFT JOIN finds no venue.
     */
    private static final SqlQuery.Projection PROJECTION_EVENTS = new SqlQuery.Projection("event.serial", "event.name", "venue.serial");

    /**
     * The columns of selfAndSiblingsCursorLoader's rows.
     */
    public static SqlQuery.Projection getProjectionEvents() {
        return PROJECTION_EVENTS;
    }

    /**
     * Loads this event and its siblings (its group_event), with their venues.
     */
    @NonNull
    public SqlCursorLoader selfAndSiblingsCursorLoader(Context context) {
        // mUid fills both placeholders: the first matches this event itself, the second finds
        // events sharing its group_event. When group_event is NULL the subquery yields NULL and
        // the equality never holds, so the cursor holds only this event's row. Rows are ordered by
        // start time.
        return new SqlCursorLoader(context, new SqlQuery().sqlAppend("SELECT " + PROJECTION_EVENTS + " FROM event"
                + " LEFT JOIN venue ON venue.serial = event.venue WHERE event.serial = ?"
                + " OR event.group_event = (SELECT group_event FROM event WHERE serial = ?) ORDER BY event.time_start", mUid, mUid));
    }

    @NonNull
    public static DataObject helper() {
        return helper(Schedule.class);
    }

    @Nullable
    public String getDbTableName() {
        return TABLE_NAME;
    }

    @Nullable
    public String getDbTypeName() {
        return "e";
    }

    @Nullable
    public String getName() {
        // An empty name counts as missing and falls back to the master type's name; the result is
        // null when there is no master type either.
        String retval = super.getName();
        if ((retval == null) || (retval.length() == 0)) {
            DataObject obj = getMasterType();
            retval = (obj == null) ? null : obj.getName();
        }
        return retval;
    }

    @Nullable
    public String getSubtitle() {
        String retval = null;
        if (! mHydrated) {
            hydrate();
        }
        // An empty subtitle counts as missing. Comma-joined category names are used only when the
        // product check is false and the config flag is on; otherwise null is returned.
        if ((mSubtitle != null) && (mSubtitle.length() > 0)) {
            retval = mSubtitle;
        } else if ((! Product.getInstance().isGartner())
                   && KV.CONFIG_show_details_subtitle_categories()) {
            retval = getCategoriesNames();
        }
        return retval;
    }

    @Nullable
    public String getVenueUid() {
        // Like the getters below, this loads the row on first use. If loading failed, the field
        // keeps its default of null or false.
        if (! mHydrated) {
            hydrate();
        }
        return mVenueUid;
    }

    @Nullable
    public Date getTimeStart() {
        if (! mHydrated) {
            hydrate();
        }
        return mTimeStart;
    }

    @Nullable
    public Date getTimeStop() {
        if (! mHydrated) {
            hydrate();
        }
        return mTimeStop;
    }

    @Nullable
    public String getTimeDisplay() {
        if (! mHydrated) {
            hydrate();
        }
        return mTimeDisplay;
    }

    @Nullable
    public String getDisplayStyle() {
        if (! mHydrated) {
            hydrate();
        }
        return mDisplayStyle;
    }

    // Ticket Click URL
    @Nullable
    public String getTicketsUrl() {
        if (! mHydrated) {
            hydrate();
        }
        return mTicketsUrl;
    }

    // Price
    @Nullable
    public String getPrice() {
        if (! mHydrated) {
            hydrate();
        }
        return mPrice;
    }

    // Whether the stop time is ignored
    public boolean getIgnoreTimeStop() {
        if (! mHydrated) {
            hydrate();
        }
        return mIgnoreTimeStop;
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
        return mTopRightImageBigUrl;
    }

    @Nullable
    public String getNameIndex() {
        if (! mHydrated) {
            hydrate();
        }
        return mNameIndex;
    }

    public boolean isTba() {
        if (! mHydrated) {
            hydrate();
        }
        return mIsTba;
    }


    // ------------------------------------------------------------
    // Database overrides.
    // ------------------------------------------------------------

    protected void hydrate() {
        // Runs at most once per object: mHydrated is set on every exit, including a missing db, a
        // missing row or an error, so getters never retry the query.
        if (mHydrated) return;

        // mValid becomes true only when a matching row is found and read without an exception.
        mValid = false;
        SqliteDB db = getDb();
        boolean haveLeftImageUrl = false;
        boolean haveTopRightImageUrl = false;
        boolean haveTopRightImageBigUrl = false;
        boolean haveNameIndex = false;
        boolean haveIsTba = false;
        if (db == null) {
            Log.e(TAG, "hydrate no db");
            mHydrated = true;
            return; // bail, don't set valid
        }
        String tableName = getDbTableName();
        // The base columns take cursor indexes 0 to 11 in exactly this order, and the reads below
        // depend on it.
        String sql = "SELECT"
                + " name, venue, time_start, time_stop, picture_url, subtitle,"
                + " time_display, display_style, tickets_url, price, ignore_time_stop,"
                + " details_display_type";

        Log.xpire(TAG, "2015-06-01", "Should have left_image_url by now");
        // Optional columns are appended in the same order they are read later, and i advances only
        // for columns that are present. Example: with no left_image_url column but with
        // top_right_image_url, the latter sits at index 12.
        haveLeftImageUrl = db.columnExists(tableName, "left_image_url");
        if (haveLeftImageUrl) {
            sql += ", left_image_url";
        }

        Log.xpire(TAG, "2015-06-01", "Should have top_right_image_url by now");
        haveTopRightImageUrl = db.columnExists(tableName, "top_right_image_url");
        if (haveTopRightImageUrl) {
            sql += ", top_right_image_url";
        }

        haveTopRightImageBigUrl = db.columnExists(tableName, "top_right_image_big_url");
        if (haveTopRightImageBigUrl) {
            sql += ", top_right_image_big_url";
        }

        Log.xpire(TAG, "2015-08-01", "Should have name_index by now");
        haveNameIndex = db.columnExists(tableName, "name_index");
        if (haveNameIndex) {
            sql += ", name_index";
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
            // Only the first row is used; when there is no row, mValid stays false.
            if (cursor.moveToNext()) {
                int i = 0;
                mName = SqliteDB.string(cursor, i++, null);

                int venueId = SqliteDB.integer(cursor, i++);
                // A venue id of 0 becomes a null venue uid, which getVenue treats as no venue.
                mVenueUid = venueId == 0 ? null : Integer.toString(venueId);

                mTimeStart = SqliteDB.date(cursor, i++);
                mTimeStop = SqliteDB.date(cursor, i++);
                // Image columns pass through validHttpUrlOrKey and tickets_url through
                // validHttpUrl, so the field holds whatever those helpers return rather than the
                // raw column.
                mPictureUrl = StringUtil.validHttpUrlOrKey(cursor.getString(i++));
                mSubtitle = SqliteDB.string(cursor, i++, null);
                mTimeDisplay = SqliteDB.string(cursor, i++, null);
                mDisplayStyle = SqliteDB.string(cursor, i++, null);
                mTicketsUrl = StringUtil.validHttpUrl(SqliteDB.string(cursor, i++, null));
                mPrice = SqliteDB.string(cursor, i++, null);
                mIgnoreTimeStop = SqliteDB.bool(cursor, i++, false);
                mDetailsDisplayType = SqliteDB.string(cursor, i++, null);
                mLeftImageUrl = haveLeftImageUrl
                        ? StringUtil.validHttpUrlOrKey(cursor.getString(i++))
                        : null;
                mTopRightImageUrl = haveTopRightImageUrl
                        ? StringUtil.validHttpUrlOrKey(cursor.getString(i++))
                        : null;
                mTopRightImageBigUrl = haveTopRightImageBigUrl
                        ? StringUtil.validHttpUrlOrKey(cursor.getString(i++))
                        : null;
                if (mTopRightImageBigUrl == null) {
                    // Use smaller graphic when there isn't a larger graphic available
                    mTopRightImageBigUrl = mTopRightImageUrl;
                }

                mNameIndex = haveNameIndex ? SqliteDB.string(cursor, i++, null) : null;
                // Without an is_tba column the event is never TBA.
                mIsTba = haveIsTba ? SqliteDB.bool(cursor, i++, false) : false;

                mValid = true;
            }
        } catch (SQLiteException e) {
            // Errors are logged together with the SQL. Fields assigned before the exception keep
            // their values, while mValid stays false.
            Log.e(TAG, Log.currentMethodName() + " " + sql, e);
        } finally {
            if (cursor != null) {
                // Close errors are caught separately so they cannot escape the finally block.
                try {
                    cursor.close();
                } catch (SQLiteException e) {
                    Log.e(TAG, Log.currentMethodName() + " close " + sql, e);
                }
            }
        }

        mHydrated = true;
    }

    protected void doResetTable() {
        // mStore may yield no store; in that case the poll reset is skipped.
        Store store = mStore==null ? null : mStore.get();
        if (store != null)
            store.resetPolls(this);
    }

    public String[] getAccessScope() {
        // Returns a new array on each call.
        return new String[] {"event"};
    }

    @Nullable
    public String getRegistrationRequirement() {
        // Reads the raw column through getColumn, not through the hydrated fields.
        return getColumn("registration_requirement");
    }


    // ------------------------------------------------------------
    // Cell and details overrides.
    // ------------------------------------------------------------

    @Nullable
    public String getCellSubtitle() {
        // Prefers the subtitle, which may already be the category names. Otherwise it uses the
        // venue name, joined to the parent's name as in "Hall B - Main Building" when the venue
        // has a parent.
        String retval = getSubtitle();
        if ((retval == null) || (retval.length() == 0)) {
            DataObject venue = getVenue();
            if (venue != null) {
                retval = venue.getParentObj() != null
                        ? venue.getName() + " - " + venue.getParentObj().getName()
                        : venue.getName();
            }
        }
        return retval;
    }

    public boolean canBeFavorited() {
        // Without a store the event can't be favorited.
        Store store = mStore==null ? null : mStore.get();
        return store == null ? false : store.canFavorite(this);
    }

    public boolean canEditFavorite() {
        return Auth.sharedInstance().canEditFavorite(this);
    }

    public boolean canFeedback() {
        return Auth.sharedInstance().canFeedback(this);
    }

    public boolean getCellShowFavorite() {
        return canBeFavorited();
    }

    public String getDataExtensionsTableName() {
        return "e";
    }

    public String getDetailsDisplayType() {
        if (! mHydrated) {
            hydrate();
        }
        // A missing or empty details_display_type falls back to "e".
        return ((mDetailsDisplayType == null) || (mDetailsDisplayType.length() == 0))
                ? "e"
                : mDetailsDisplayType;
    }
    
    @NonNull
    public DataObject[] getEventsWithTickets() {
        // Keeps siblings that have a non-empty price or a valid tickets URL; an ungrouped event is
        // its own only sibling. A sibling with price "" and no valid URL is dropped.
        DataObject[] siblings = getSiblings();
        final int count = siblings.length;
        ArrayList<DataObject> events = new ArrayList<>(count);

        for (int i = 0; i < count; i += 1) {
            DataObject sibling = siblings[i];
            if (TextUtils.isEmpty(sibling.getPrice())
                && (! StringUtil.isValidUrl(sibling.getTicketsUrl()))) {
                continue;
            }

            events.add(sibling);
        }

        return events.toArray(new DataObject[events.size()]);
    }

    public boolean isFree() {
        final String price = getPrice();
        // Only an exact "0", or "free" in any case, counts as free; "0.00" and "Free entry" do
        // not.
        return (price != null) && ("0".equals(price) || "free".equalsIgnoreCase(price));
    }

    @Nullable
    public String getHashtag() {
        return getColumn("hashtag");
    }

    public int getTicketsAvailable() {
        // TODO: Track this somehow...
        return 0;
    }

    @Nullable
    public DataObject getVenue() {
        // Builds a new Venue object from the uid on each call; returns null when the event has no
        // venue.
        return getVenueUid()==null ? null : Venue.helper().createWithUid(getVenueUid());
    }

    @NonNull
    public String[] getKmlUrls() {
        // StringUtil.arrayValue turns the kml_url data extension into an array of URLs.
        return StringUtil.arrayValue(getDataExtensionForKey("kml_url"));
    }

    @NonNull
    public DataObject[] getParticipants() {
        // Flattens every entity group into one array. Group order follows HashMap iteration, so it
        // is not defined.
        HashMap<String,DataObject[]> byEntity = getParticipantsByEntity();
        ArrayList<DataObject> objs = new ArrayList<>(byEntity.size());
        for (DataObject[] values : byEntity.values()) {
            objs.addAll(Arrays.asList(values));
        }
        return objs.toArray(new DataObject[objs.size()]);
    }

    @NonNull
    public HashMap<String,DataObject[]> getParticipantsByEntity() {
        String eventType = getColumn("event_type");
        // The default of 0 sends a missing or unparsable event_type to the participant lookup.
        int eventTypeInt = StringUtil.intValue(eventType, 0);
        HashMap<String, DataObject[]> participantsByEntity;
        if (eventTypeInt < 1) {
            participantsByEntity = Index.getParticipantsForEvent(this);
        } else {
            // With a positive event_type the map has a single entry holding the Index whose uid is
            // that type. Its key is the style's participants title, or the semantic header when
            // that title is empty.
            DataObject index = Index.helper().createWithUid(eventType);
            String key = getDetailsDisplayTitleForStyle("participants");
            if ((key == null) || (key.length() == 0)) {
                key = KV.SEMANTICS_search_index_header_M();
            }
            participantsByEntity = new HashMap<>();
            participantsByEntity.put(key, new DataObject[]{index});
        }
        return participantsByEntity;
    }

    /**
     * The names of the event's categories, joined by commas; null when it has none.
     */
    @Nullable
    public String getCategoriesNames() {
        SqliteDB db = getDb();
        // Without a db the names array is empty, so the method returns null.
        String[] names = db == null ? new String[0] : db.getStrings("SELECT ec.name FROM event_category AS ec"
                + " JOIN event_event_category_links AS l ON l.event_category = ec.serial WHERE l.event = ? ORDER BY ec.name", mUid);
        return names.length == 0 ? null : TextUtils.join(", ", names);
    }

    @NonNull
    public String getGroupedCategoryNames() {
        SqliteDB db = getDb();
        if (db != null) {
            // Keeps only distinct group names longer than one character. When there are none, or
            // no db, the semantic event header is returned instead.
            String[] strings = getDb().getStrings("SELECT DISTINCT group_name FROM event_event_category_links WHERE event = ? AND LENGTH(group_name) > 1",
                    new Object[]{mUid});
            if (strings.length > 0) {
                return TextUtils.join(", ", strings);
            }
        }
        return KV.SEMANTICS_search_event_header_M();
    }

    @NonNull
    public DataObject[] getChildren() {
        FilterSet filters = new FilterSet();
        filters.parentObj = this;
        // Children are sorted by date.
        return listForFilters(filters, DataObjectLister.Sort.SORT_DATE);
    }

    @NonNull
    public DataObject[] getSiblings() {
        FilterSet filters = new FilterSet();
        // group_event links events into a sibling set; when it is null the event is its own only
        // sibling.
        filters.siblingId = getColumn("group_event");
        return (filters.siblingId == null)
                ? new DataObject[] { this }
                : listForFilters(filters, DataObjectLister.Sort.SORT_DATE);
    }

    @NonNull
    public DataObject[] getRelated() {
        FilterSet filters = new FilterSet();
        // arrayValue splits related_events into uids; an empty list skips the query entirely.
        filters.uids = StringUtil.arrayValue(getColumn("related_events"));
        return (filters.uids.length == 0)
                ? EMPTY_ARRAY
                : listForFilters(filters, DataObjectLister.Sort.SORT_DATE);
    }

    @NonNull
    public DataObject[] getParentObjs() {
        FilterSet filters = new FilterSet();
        filters.childObj = this;
        return listForFilters(filters, DataObjectLister.Sort.SORT_DEFAULT);
    }

    @Nullable
    public DataObject getMasterType() {
        DataObject retval = null;
        // Same event_type rule as getParticipantsByEntity: a positive value names the Index
        // directly.
        String eventTypeId = getColumn("event_type");
        int eventTypeInt = StringUtil.intValue(eventTypeId, 0);
        if (eventTypeInt > 0) {
            retval = Index.helper().createWithUid(eventTypeId);
        } else {
            // No event type column set: look up the first index linked to this event.
            FilterSet filters = new FilterSet();
            filters.schedule = this;
            // With SORT_NONE, the "first" index is whichever one the lister happens to return
            // first.
            DataObject[] indexes
                    = Index.helper().listForFilters(filters, DataObjectLister.Sort.SORT_NONE);
            if (indexes.length > 0) {
                retval = indexes[0];
            }
        }
        return retval;
    }

    public boolean shouldShowMasterType() {
        boolean retval = false;
        DataObject eventType = getMasterType();
        if ((eventType != null) && eventType.isValid()) {
            // With a positive event_type, getParticipants returns exactly one object. So
            // event_type "7" with a valid Index shows the master type unless the config forces the
            // detail view.
            int masterPops = getParticipants().length;
            retval = (masterPops == 1) && ! KV.CONFIG_force_detail_event_view();
        }
        return retval;
    }

    @Nullable
    public DataObject getFirstByTimeStart() {
        String uid = null;
        SqliteDB db = getDb();
        if (db != null) {
            // Queries the whole event table, not this event's group; this instance only serves as
            // a factory for the result.
            uid = db.getString("SELECT serial FROM event ORDER BY time_start LIMIT 1");
        }
        return (uid == null) ? null : createWithUid(uid);
    }

    @Nullable
    public DataObject getLastByTimeStart() {
        String uid = null;
        SqliteDB db = getDb();
        if (db != null) {
            // Same as getFirstByTimeStart, but picks the latest time_start.
            uid = db.getString("SELECT serial FROM event ORDER BY time_start DESC LIMIT 1");
        }
        return (uid == null) ? null : createWithUid(uid);
    }

}
