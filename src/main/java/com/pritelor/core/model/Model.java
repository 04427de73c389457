/*
 * Builds the app-wide data holder through init. The constructor creates the schedule database from
 * the bundled schema when its file is absent and then opens it. It opens the attendee database
 * only if that file already exists, and it starts background threads that open the master and
 * local stores and copy the bundled map overlays. The static instance stays null until init runs,
 * and a later init replaces it. The getters hand out the shared databases and stores, and
 * isEventOver queries the schedule directly.
 */
package com.pritelor.core.model;

import android.content.Context;

import com.pritelor.core.util.Log;
import com.pritelor.core.util.SqliteDB;
import com.selbero.azimov.R;
import com.selbero.azimov.util.MapUtil;

import java.io.File;
import java.io.InputStream;
import java.util.Date;
import java.util.Scanner;

/**
 * The shared data: the schedule database and the master and local stores, opened at the app's
 * start, when the map overlays that the app ships are copied too.
 */
public class Model {

    private static final String TAG = "eb.Model";

    public static final String SCHEDULE_DB = "schedule.db";
    static final String ATTENDEE_DB = "attendee.db";
    private static final String SCHEMA_ASSET = "schema.sql";

    /**
     * True while the map overlays that the app ships are copied to the offline folder.
     */
    public static final String PREF_OVERLAY_FILES_COPYING = "com.selbero.azimov.model.Model.PREF_OVERLAY_FILES_COPYING";

    private static Model sInstance;

    private final Context mContext;
    private final ScheduleDB mScheduleDb;
    private SqliteDB mAttendeeDb;
    private final Store mMasterStore;
    private final Store mLocalStore;

    private Model(Context context) {
        mContext = context;
        File file = context.getDatabasePath(SCHEDULE_DB);
        // The file's existence is checked before the ScheduleDB object is built or opened, so
        // create reflects the file as it was found at start.
        boolean create = !file.exists();
        file.getParentFile().mkdirs();
        mScheduleDb = new ScheduleDB(file.getPath());
        // The schema statements run on a separate connection, which is closed before the shared
        // connection opens below.
        if (create) {
            createFromSchema(file);
        }
        mScheduleDb.open();
        File attendee = context.getDatabasePath(ATTENDEE_DB);
        if (attendee.exists()) {
            mAttendeeDb = new SqliteDB("attendee", "attendee_db", "Attendee", attendee.getPath(), null) {
                @Override
                public String version() {
                    // Reports the highest db_version in the info table as the version.
                    return getString("SELECT db_version FROM info ORDER BY db_version DESC LIMIT 1");
                }
            };
            mAttendeeDb.open();
        }
        mMasterStore = new Store(context.getDatabasePath(Store.Type.MASTER.getUid() + ".db").getPath(), true);
        mLocalStore = new Store(context.getDatabasePath(Store.Type.LOCAL.getUid() + ".db").getPath(), false);
        // Each store opens on its own thread, so the constructor returns without waiting, and a
        // store may still be opening when it is first fetched.
        new Thread(new Store.AsyncOpener(mMasterStore)).start();
        new Thread(new Store.AsyncOpener(mLocalStore)).start();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The preference is set around the copy so that other code can tell when overlay
                // files are being written.
                Prefs.sharedInstance().set(PREF_OVERLAY_FILES_COPYING, true);
                MapUtil.initMapOverlay(mContext);
                Prefs.sharedInstance().set(PREF_OVERLAY_FILES_COPYING, false);
            }
        }, "overlay-copy").start();
    }

    /**
     * Opens the data of the app that context belongs to.
     */
    public static synchronized void init(Context context) {
        // The application context is stored rather than the caller's context, so the model holds
        // no Activity.
        sInstance = new Model(context.getApplicationContext());
    }

    public static Model sharedInstance() {
        return sInstance;
    }

    private void createFromSchema(File file) {
        SqliteDB.OpenParams params = new SqliteDB.OpenParams();
        params.dbPath = file.getPath();
        params.dbAlias = "schema";
        params.dbType = SqliteDB.DbType.MASTER_RW;
        SqliteDB db = SqliteDB.open(params);
        try {
            InputStream in = mContext.getAssets().open(SCHEMA_ASSET);
            String schema = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
            in.close();
            // Splitting on semicolons leaves a fragment after the last statement; blank fragments
            // are skipped rather than executed.
            for (String statement : schema.split(";")) {
                if (statement.trim().length() > 0) {
                    db.execute(statement);
                }
            }
            Log.i(TAG, "created " + file + " from " + SCHEMA_ASSET);
        } catch (Exception e) {
            Log.e(TAG, "createFromSchema", e);
        } finally {
            db.close();
        }
    }

    public ScheduleDB getScheduleDb() {
        return mScheduleDb;
    }

    public ScheduleDB scheduleDb() {
        return mScheduleDb;
    }

    /**
     * The attendee database, when the attendee service has handed the app one; else null.
     */
    public SqliteDB attendeeDb() {
        return mAttendeeDb;
    }

    public Store getMasterStore() {
        return mMasterStore;
    }

    public Store getLocalStore() {
        return mLocalStore;
    }

    /**
     * True when the last event has stopped.
     */
    public boolean isEventOver() {
        // Compares the latest stop time with the current time, so the answer can turn true while
        // the app runs with no change to the data; a null date counts as not over.
        Date last = mScheduleDb.getDate("SELECT MAX(time_stop) FROM event");
        return last != null && last.before(new Date());
    }

    public String selectedPid() {
        return mContext.getString(R.string.pid);
    }
}
