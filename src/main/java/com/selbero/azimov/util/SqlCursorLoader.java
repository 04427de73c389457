/*
 * Runs an SqlQuery on the schedule database in the background and keeps the latest cursor in
 * mCursor, redelivering it on restart and closing each cursor once replaced or reset.
 */
package com.selbero.azimov.util;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.AsyncTaskLoader;

import com.pritelor.core.model.Model;

/**
 * Loads the rows of a query on the schedule database off the main thread.
 */
public class SqlCursorLoader extends AsyncTaskLoader<Cursor> {

    private final SqlQuery mQuery;
    private Cursor mCursor;

    public SqlCursorLoader(Context context, SqlQuery query) {
        super(context);
        mQuery = query;
    }

    /**
     * A loader of no rows (with a "value" column).
     */
    public static SqlCursorLoader emptyLoader(Context context) {
        // WHERE 0 is false for every row, so the cursor has no rows but still one column named
        // value.
        return new SqlCursorLoader(context, new SqlQuery().sqlAppend("SELECT NULL AS value WHERE 0"));
    }

    @Override
    public Cursor loadInBackground() {
        Cursor cursor = Model.sharedInstance().getScheduleDb().query(mQuery.getSql(), mQuery.getArgs());
        // Counting forces the query to run here on the background thread instead of on first use
        // on the main thread.
        cursor.getCount();
        return cursor;
    }

    @Override
    public void deliverResult(Cursor cursor) {
        Cursor old = mCursor;
        mCursor = cursor;
        if (isStarted()) {
            super.deliverResult(cursor);
        }
        // The old cursor is closed only after the new one is delivered, and not when
        // onStartLoading redelivers the same cursor.
        if (old != null && old != cursor && !old.isClosed()) {
            old.close();
        }
    }

    @Override
    protected void onStartLoading() {
        if (mCursor != null) {
            deliverResult(mCursor);
        } else {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    protected void onReset() {
        onStopLoading();
        if (mCursor != null && !mCursor.isClosed()) {
            mCursor.close();
        }
        mCursor = null;
    }
}
