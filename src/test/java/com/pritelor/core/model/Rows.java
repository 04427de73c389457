/*
 * Static helpers shared by the model tests. sql and event both go through db(), which asks
 * Model.sharedInstance() for the schedule database on every call instead of keeping it, so they
 * always use whatever database Model holds at that moment. config writes into ConfigReader's
 * static object, and names turns result arrays into something the array asserts can compare.
 */
package com.pritelor.core.model;

import com.pritelor.core.util.DateUtil;
import com.pritelor.core.util.SqliteDB;

import org.json.JSONException;

import java.util.Date;

/**
 * Puts rows in the app's schedule database and values in its configuration, for the tests.
 */
public class Rows {

    public static SqliteDB db() {
        return Model.sharedInstance().getScheduleDb();
    }

    public static void sql(String sql, Object... values) {
        db().execute(sql, values);
    }

    /** UTC ISO text of now plus hours. */
    public static String hoursFromNow(double hours) {
        // Hours are scaled to milliseconds and cast to long, so -1 gives now minus 3,600,000 ms
        // and 0.2 gives now plus 720,000 ms. Any fraction of a millisecond is cut off.
        return DateUtil.getDatetimeAsUtcIsoString(new Date(System.currentTimeMillis() + (long) (hours * 3600000)));
    }

    /**
     * venue may be null. Start and stop are offsets in hours from the current time.
     */
    public static void event(int serial, String name, Integer venue, double startHours, double stopHours) {
        sql("INSERT INTO event (serial, name, venue, time_start, time_stop) VALUES (?, ?, ?, ?, ?)",
                serial, name, venue, hoursFromNow(startHours), hoursFromNow(stopHours));
    }

    public static void config(String key, Object value) throws JSONException {
        // The write goes straight into ConfigReader.sConfig, and any JSONException from put is
        // passed on to the caller.
        ConfigReader.sConfig.put(key, value);
    }

    public static String[] names(DataObject[] objects) {
        // The result has one name per object, in the same order as the input.
        String[] names = new String[objects.length];
        for (int i = 0; i < objects.length; i++) {
            names[i] = objects[i].getName();
        }
        return names;
    }
}
