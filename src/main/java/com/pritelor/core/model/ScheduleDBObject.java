/*
 * Base class for schedule records kept in a SQLite table whose serial column holds each object's
 * uid. Most values are read on demand: each getter queries the schedule database for one column of
 * the row matching the uid. Name, picture URL and details display type are instead read from
 * fields that hydrate() fills on first access. Column reads first confirm the column exists, so
 * tables lacking a column yield null.
 */
package com.pritelor.core.model;

import android.support.annotation.Nullable;

import com.pritelor.core.util.SqliteDB;
import com.pritelor.core.util.StringUtil;

abstract public class ScheduleDBObject extends DataObject
{
	private static final String ORIGINAL_SERIAL = "original_serial";

	protected String mName;
	protected String mPictureUrl;
	protected String mDetailsDisplayType;

	protected ScheduleDBObject(String uid)
	{
		super(uid, Model.sharedInstance().getLocalStore());
	}

	/**
	 * Looks in the in-memory store cache first, then queries the table; a null uid or missing
	 * database gives false.
	 */
	public boolean existsInDb(@Nullable String uid)
	{
		if (uid != null) {
			Store store = mStore == null ? null : mStore.get();

			if (store != null && store.getCachedObject(uid, getDbTypeName()) != null)
				return true;

			SqliteDB db = getDb();

			if (db != null) {
				String serial = db.getString("SELECT serial FROM " + getDbTableName() + " WHERE serial = ?", uid);

				return serial != null;
			}
		}

		return false;
	}

	@Nullable
	protected String getUidForOriginalSerial(@Nullable String originalSerial)
	{
		String uid = null;
		SqliteDB db = getDb();

		// The column check lets tables without original_serial return null rather than query a
		// missing column.
		if (db != null && originalSerial != null && originalSerial.length() > 0
				&& db.columnExists(getDbTableName(), ORIGINAL_SERIAL))
		{
			uid = db.getString("SELECT serial FROM " + getDbTableName() + " WHERE original_serial = ?", originalSerial);
		}

		return uid;
	}

	@Nullable
	public String getOriginalSerial()
	{
		return getColumn(ORIGINAL_SERIAL);
	}

	@Nullable
	public String getName()
	{
		if (!mHydrated)
			hydrate();

		return mName;
	}

	@Nullable
	public String getPictureUrl()
	{
		if (!mHydrated)
			hydrate();

		return mPictureUrl;
	}

	@Nullable
	public String getPictureBigUrl()
	{
		return getColumn("picture_big_url");
	}

	@Nullable
	public String getDetailsDisplayType()
	{
		if (!mHydrated)
			hydrate();

		return mDetailsDisplayType;
	}

	@Nullable
	public String getDesc()
	{
		return getColumn("description");
	}

	@Nullable
	public String getAccessRestriction()
	{
		return getColumn("access_restriction");
	}

	@Nullable
	public String getAccessEffect()
	{
		return getColumn("access_effect");
	}

	@Nullable
	protected String getColumn(@Nullable String column)
	{
		String value = null;
		SqliteDB db = getDb();

		// column is concatenated into the SQL, so it must be a real column name; blank names, a
		// null uid or an absent column give null.
		if (db != null && mUid != null && column != null && column.length() > 0 && db.columnExists(getDbTableName(), column))
		{
			value = db.getString("SELECT " + column + " FROM " + getDbTableName() + " WHERE serial = ?", mUid);
		}

		return value;
	}

	/**
	 * Converts the string from getColumn with StringUtil, passing def along as the fallback.
	 */
	protected boolean getColumn(@Nullable String column, boolean def)
	{
		return StringUtil.booleanValue(getColumn(column), def);
	}

	protected int getColumn(@Nullable String column, int def)
	{
		return StringUtil.intValue(getColumn(column), def);
	}

	@Nullable
	public DataObject getParentObj()
	{
		// parent_ref holds the parent's uid, from which createWithUid builds the object.
		String parent = getColumn("parent_ref");
		return parent == null ? null : createWithUid(parent);
	}

	@Nullable
	protected SqliteDB getDb()
	{
		return Model.sharedInstance().getScheduleDb();
	}

	/**
	 * Data extensions are read from the same schedule database.
	 */
	@Nullable
	public SqliteDB getDataExtensionsDb()
	{
		return getDb();
	}
}
