/*
 * Opens the events database from a file name.
 */
package com.pritelor.core.model;

import com.pritelor.core.util.SqliteDB;

public class ScheduleDB extends SqliteDB {

    public ScheduleDB(String fileName) {
        super("pid", "pid_db", "Events", fileName, null);
    }

    public String version() {
        // Highest db_version recorded in the info table.
        return getString("SELECT info.db_version FROM info ORDER BY db_version DESC LIMIT 1");
    }

}
