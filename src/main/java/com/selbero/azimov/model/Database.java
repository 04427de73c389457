package com.selbero.azimov.model;

import android.content.Context;

import com.pritelor.core.model.Model;
import com.pritelor.core.model.ScheduleDB;
import com.pritelor.core.util.SqliteDB;
import com.pritelor.core.util.StringUtil;

/**
 * The schedule database that Model holds.
 */
public class Database {

    /**
     * The schedule database.
     */
    public static SqliteDB getDB(Context context) {
        return Model.sharedInstance().getScheduleDb();
    }

    /**
     * The version of the schedule database file, read from the file itself; 0 when it has none.
     */
    public static int getDatabaseVersion(Context context) {
        // A connection of its own to the file, separate from Model's, closed straight after.
        ScheduleDB db = new ScheduleDB(context.getDatabasePath(Model.SCHEDULE_DB).getPath());
        db.open();
        // A file that does not open well gives no version, so 0.
        String version = db.goodConnection() ? db.version() : null;
        db.close();
        return StringUtil.intValue(version, 0);
    }
}
