/*
 * Venue is a model object read from the "venue" table of the schedule database. Most getters call
 * hydrate() once, which runs a single SELECT for this row, caches name, pictures, location and
 * subtitle, and sets the mHydrated and mValid flags. Later getters return the cached fields. List
 * methods build a FilterSet and hand it to listForFilters, either on this class or on the Schedule
 * and Index helpers. The map members wrap those getters and build cursor loaders for subvenues and
 * map places.
 */
package com.pritelor.core.model;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.location.Location;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pritelor.core.auth.Auth;
import com.pritelor.core.service.DeepMapsService;
import com.pritelor.core.util.LocationUtil;
import com.pritelor.core.util.Log;
import com.pritelor.core.util.SqliteDB;
import com.pritelor.core.util.StringUtil;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.selbero.azimov.util.SqlCursorLoader;
import com.selbero.azimov.util.SqlQuery;

import java.util.Date;

public class Venue extends ScheduleDBObject {
	
	private static final String TAG = "eb.Venue";
	
	private static final String TABLE_NAME = "venue";
	private String mSubtitle;
	private String mLeftImageUrl;
	/**
	 * Built from the gps_lat and gps_long columns by LocationUtil.fromStrings during hydrate, and
	 * stays null when no row is found.
	 */
	private Location mLocation;
	private String mPinPictureUrl;
		
	@NonNull
	public DataObject createWithUid(String uid) {
		return new Venue(uid);
	}
	protected Venue(String uid) {
		super(uid);
	}

	public Venue(long serial) {
		this(Long.toString(serial));
	}
	@NonNull
	public static DataObject helper() {
		return helper(Venue.class);
	}

	@Nullable
	@Override
	public String getDbTableName() {
		return TABLE_NAME;
	}
	
	@Nullable
	@Override
	public String getDbTypeName() {
		return "v";
	}
	
	@Nullable
	@Override
	public String[] getAccessScope() {
		return new String[] { "venue" };
	}

	@Nullable
	@Override
	public String getCellSubtitle() {
		String subtitle = getSubtitle();
		// An empty subtitle counts as missing, so a subtitle of "" falls back to the address_short
		// column.
		return (subtitle != null && subtitle.length() > 0) ? subtitle : getColumn("address_short");
	}
	
	@Override
	public boolean canBeFavorited() {
		// Favoriting is refused when no store is attached or the reference yields null; otherwise
		// the store decides for this venue.
		Store store = (mStore == null) ? null : mStore.get();
		return (store == null) ? false : store.canFavorite(this);
	}
	
	@Override
	public boolean canEditFavorite() {
		return Auth.sharedInstance().canEditFavorite(this);
	}
	
	@Override
	public boolean canFeedback() {
		return Auth.sharedInstance().canFeedback(this);
	}
	
	@Override
	public boolean getCellShowFavorite() {
		return canBeFavorited();
	}

	/**
	 * Each hydrated getter follows the same pattern: run hydrate() on first use, then return the
	 * field it cached.
	 */
	@Nullable
	public String getSubtitle() {
		if (!mHydrated) {
			hydrate();
		}
		return mSubtitle;
	}
	
	@Override
	@Nullable
	public String getPictureUrl() {
		if (!mHydrated) {
			hydrate();
		}
		return mPictureUrl;
	}

	@Nullable
	public String getLeftImageUrl() {
		if (!mHydrated) {
			hydrate();
		}
		return mLeftImageUrl;
	}

	@Nullable
	public Location getLocation() {
		if (!mHydrated) {
			hydrate();
		}
		return mLocation;
	}

	@Nullable
	public String getPinPictureUrl() {
		if (!mHydrated) {
			hydrate();
		}
		return mPinPictureUrl;
	}
	
	@Override
	@Nullable
	public String getDetailsDisplayType() {
		if (!mHydrated) {
			hydrate();
		}
		return mDetailsDisplayType;
	}
	
	@Nullable
	public String getDataExtensionsTableName() {
		return "v";
	}
	
	@Override
	protected void hydrate() {
		if (mHydrated) {
			return;
		}

		// Cleared first so that every exit without a matching row leaves the venue invalid: no
		// database, no row, or an SQL error. exist() reports this flag.
		mValid = false;
		
		SqliteDB db = getDb();
		if (db == null) {
			Log.e(TAG, "hydrate no db");
			// Marked hydrated even without a database, so getters do not retry the query on every
			// call.
			mHydrated = true;
			return;
		}
		String tableName = getDbTableName();
		String sql = "SELECT v.name, v.picture_url, v.pin_picture_url, v.details_display_type,"
				+ " v.gps_lat, v.gps_long,"
				+ " v.subtitle";
		Log.xpire(this, "2016-04-01", "Should have left_image_url by now");
		// The left_image_url column is selected only when the table has it. Otherwise the query
		// has no index 7 and mLeftImageUrl stays null.
		boolean haveLeftImageUrl = db.columnExists(tableName, "left_image_url");
		if (haveLeftImageUrl) {
			sql += ", v.left_image_url";
		}
		boolean useDeepMap = DeepMapsService.sharedInstance().getEnabled();
		// With deep maps enabled, geo_id is appended after the optional left_image_url, so its
		// index is 7 or 8. The LEFT JOIN keeps the venue row even when geo_mapping has no match.
		if (useDeepMap) {
			sql += ", gm.geo_id";
		}
		sql += " FROM " + tableName + " AS v";
		if (useDeepMap) {
			sql += " LEFT JOIN geo_mapping AS gm ON v.original_serial IS NOT NULL AND gm.legacy_id = v.original_serial";
		}
		sql += " WHERE v.serial=?";
		Cursor cursor = null;
		try {
			// mUid is bound to the single serial placeholder, and only the first matching row is
			// read.
			cursor = db.query(sql, mUid);
			if (cursor.moveToNext()) {
				mName = SqliteDB.string(cursor, 0, null);
				mPictureUrl = StringUtil.validHttpUrlOrKey(cursor.getString(1));
				mPinPictureUrl = StringUtil.validHttpUrlOrKey(cursor.getString(2));
				mDetailsDisplayType = SqliteDB.string(cursor, 3, null);
				mLocation = LocationUtil.fromStrings(SqliteDB.string(cursor, 4, null), SqliteDB.string(cursor, 5, null));
				mSubtitle = SqliteDB.string(cursor, 6, null);
				mLeftImageUrl = (!haveLeftImageUrl) ? null : StringUtil.validHttpUrlOrKey(cursor.getString(7));
				mValid = true;
			} else {
				// Without a row the name becomes the configured fallback label, but mValid stays
				// false.
				mName = KV.SEMANTICS_venue_name_fallback();
			}
		} catch (SQLiteException e) {
			// SQL errors are logged with the full query. The object still ends hydrated, with
			// mValid false and the fields set before the error kept.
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
		// Set after the cursor is closed, so later getter calls skip the query whatever the
		// outcome was.
		mHydrated = true;
	}
	
	/**
	 * Checks the whole database, not this venue. It returns true if any category link row exists,
	 * or if any venue has a non-empty venue_category_ref. The second count runs only when the
	 * first is zero.
	 */
	public boolean hasCategories() {
		SqliteDB db = getDb();
		if(db == null) {
			return false;
		}
		if(0 < db.getInteger("SELECT COUNT(*) FROM venue_venue_category_links")
			|| 0 < db.getInteger("SELECT COUNT(*) FROM venue WHERE venue_category_ref IS NOT NULL AND venue_category_ref != ''")
		) {
			return true;
		} else {
			return false;
		}
	}
	
	@NonNull
	public DataObject[] getFloorplans() {
		FilterSet floorplanFilter = new FilterSet();
		floorplanFilter.isFloorplan = true;
		return listForFilters(floorplanFilter, DataObjectLister.Sort.SORT_NAME);
	}
	
	@NonNull
	public DataObject[] getChildren() {
		FilterSet childrenFilter = new FilterSet();
		childrenFilter.parentObj = this;
		return listForFilters(childrenFilter, DataObjectLister.Sort.SORT_DEFAULT);
	}
	
	public boolean isFloorplan() {
		return getColumn("is_floorplan", false);
	}
	
	@Nullable
	public DataObject getVenue() {
		return this;
	}
	
	private int getVenueMainRef() {
		return getColumn("venue_main_ref", 0);
	}
	
	@Nullable
	public DataObject getMainParentVenue() {
		int mainRef = getVenueMainRef();
		// Returns null when the main ref is zero or negative, or when it equals this venue's own
		// serial. For example, uid "12" with ref 12 gives null, while ref 5 gives a new Venue "5".
		// A non-numeric uid parses to 0, so any positive ref yields a venue.
		return (0 < mainRef && mainRef != StringUtil.intValue(mUid, 0)) ? createWithUid(Integer.toString(mainRef)) : null;
	}

	@NonNull
	public DataObject[] getIndexItems() {
		FilterSet venueFilter = new FilterSet();
		venueFilter.venue = this;
		return Index.helper().listForFilters(venueFilter, DataObjectLister.Sort.SORT_NAME);
	}

	@NonNull
	public DataObject[] getParticipants() {
		return getIndexItems();
	}

	@NonNull
	public DataObject[] getRelated() {
		FilterSet venueFilter = new FilterSet();
		venueFilter.related = this;
		return listForFilters(venueFilter, DataObjectLister.Sort.SORT_NAME);
	}

	@NonNull
	public DataObject[] getScheduleItems() {
		FilterSet venueFilter = new FilterSet();
		venueFilter.venue = this;
		venueFilter.showWhatson = KV.CONFIG_venue_filter_show_whatson();
		// Unless all events are shown by config or because the event is over, only future items
		// are asked for. If none are found, timeStart is cleared and the query runs again, so a
		// venue with only past items still lists them.
		boolean showAll = KV.CONFIG_venue_show_all_events() || Model.sharedInstance().isEventOver();
		if (!showAll) {
			venueFilter.setFutureDates();
		}
		DataObject[] scheduleItems = Schedule.helper().listForFilters(venueFilter, DataObjectLister.Sort.SORT_DATE);
		if (scheduleItems.length == 0 && !showAll) {
			venueFilter.timeStart = null;
			scheduleItems = Schedule.helper().listForFilters(venueFilter, DataObjectLister.Sort.SORT_DATE);
		}
		return scheduleItems;
	}

	@NonNull
	public DataObject[] getScheduleItemsSortedByTime() {
		FilterSet venueFilter = new FilterSet();
		venueFilter.venue = this;
		venueFilter.showWhatson = KV.CONFIG_venue_filter_show_whatson();
		boolean showAll = KV.CONFIG_venue_show_all_events() || Model.sharedInstance().isEventOver();
		if (!showAll) {
			venueFilter.setFutureDates();
		}
		DataObject[] scheduleItems = Schedule.helper().listForFilters(venueFilter, DataObjectLister.Sort.SORT_DATE);
		if (scheduleItems.length == 0 && !showAll) {
			venueFilter.timeStart = null;
			scheduleItems = Schedule.helper().listForFilters(venueFilter, DataObjectLister.Sort.SORT_DATE);
		}
		return scheduleItems;
	}

	@Nullable
	public DataObject getMasterIndex() {
		SqliteDB db = getDb();
		if (db == null) {
			return null;
		}
		// Finds an event_type tied to this venue whose name equals the venue's name. A null or
		// empty serial means there is no master index.
		String indexSerial = db.getString("SELECT et.serial FROM event_type AS et"
				+ " LEFT JOIN venue AS v on v.serial = et.venue_ref"
				+ " WHERE v.serial = ? AND v.name = et.name", mUid);
		if (indexSerial == null || indexSerial.length() <= 0) {
			return null;
		}
		return Index.helper().createWithUid(indexSerial);
	}

	@Nullable
	public DataObject getEvent() {
		return getCurrentEvent(0);
	}

	public int getMaxZoomLevel() {
		return getColumn("max_zoom", 0);
	}

	public int getMinZoomLevel() {
		return getColumn("min_zoom", 0);
	}

	@Nullable
	public DataObject getMapRegion() {
		DataObject regions[] = getMapOverlays();
		// Only the first overlay is used as the region, and null is returned when there are none.
		return regions.length == 0 ? null : regions[0];
	}

	@Nullable 
	public DataObject getCurrentEvent(int beginDeltaSeconds) {
		FilterSet eventFilter = new FilterSet();
		eventFilter.venue = this;
		
		// First looks for items on now, offset by beginDeltaSeconds. If none are found and the
		// beacon config allows it, the next upcoming item is taken instead. getEvent passes an
		// offset of 0.
		eventFilter.setOnNowDates(beginDeltaSeconds);
		DataObject[] events = Schedule.helper().listForFilters(eventFilter, DataObjectLister.Sort.SORT_DATE);
		DataObject event = events.length == 0 ? null : events[0];
		
		if (event == null && KV.CONFIG_beacon_current_event_upcoming()) {
			eventFilter.setOnNextDates(beginDeltaSeconds);
			events = Schedule.helper().listForFilters(eventFilter, DataObjectLister.Sort.SORT_DATE);
			event = events.length == 0 ? null : events[0];
		}
		
		return event;
	}


	// ------------------------------------------------------------
	// Map members.
	// ------------------------------------------------------------

	public boolean exist() {
		// True only after a hydrate that found this venue's row.
		return isValid();
	}

	@Nullable
	public String name() {
		return getName();
	}

	@Nullable
	public String subtitle() {
		return getSubtitle();
	}

	@Nullable
	public String picture_url() {
		return getPictureUrl();
	}

	@Nullable
	public String pinPictureUrl() {
		return getPinPictureUrl();
	}

	/**
	 * The venue's position, or null when it has none.
	 */
	@Nullable
	public LatLng latLng() {
		Location location = getLocation();
		// The LatLng is built from the cached Location, so it triggers hydrate like the other
		// getters.
		return location == null ? null : new LatLng(location.getLatitude(), location.getLongitude());
	}

	public long venueCategoryRef() {
		// A missing or non-numeric category ref reads as 0.
		return StringUtil.intValue(getColumn("venue_category_ref"), 0);
	}

	public boolean isPinLocked() {
		return getColumn("is_pin_locked", false);
	}

	/**
	 * Loads the serials of the venues inside this one.
	 */
	@NonNull
	public SqlCursorLoader subvenuesCursorLoader(Context context) {
		// Matches rows whose parent_ref equals this venue's uid, ordered by serial so the result
		// order is stable.
		return new SqlCursorLoader(context, new SqlQuery().sqlAppend("SELECT serial FROM venue WHERE parent_ref = ? ORDER BY serial", mUid));
	}

	/**
	 * Loads the venues with a name and a position in a map region (those of its venue and of the
	 * venues it is the main venue of): serial, name, gps_lat, gps_long, venue_category_ref.
	 */
	@NonNull
	public static SqlCursorLoader placesCursorLoader(Context context, LatLngBounds bounds, long mapRegionSerial, float zoom, String search) {
		// The IN clause joins a venue either through its own serial or through its venue_main_ref.
		// A region on venue 3 therefore lists venue 3 and every venue whose main ref is 3.
		// mapRegionSerial is bound to the only placeholder.
		return new SqlCursorLoader(context, new SqlQuery().sqlAppend("SELECT v.serial, v.name, v.gps_lat, v.gps_long, v.venue_category_ref"
				+ " FROM venue AS v JOIN map_region AS mr ON mr.venue_ref IN (v.serial, v.venue_main_ref)"
				+ " WHERE mr.serial = ? AND v.name IS NOT NULL AND v.gps_lat IS NOT NULL AND v.gps_long IS NOT NULL ORDER BY v.serial", mapRegionSerial));
	}
}
