/*
 * Defines the attendee record type for DataObject's shared code. listForFilters reads uids from
 * the attendee table, looks each one up in the store under type name a, and builds any uncached
 * record through createWithUid.
 */
package com.pritelor.core.model;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * Attendee record, backed by the "attendee" table.
 */
public class Attendee extends ScheduleDBObject {

    @NonNull
    public DataObject createWithUid(String uid) { return new Attendee(uid); }
    protected Attendee(String uid) { super(uid); }

    @NonNull
    public static DataObject helper() {
        return helper(Attendee.class);
    }

    @Nullable
    public String getDbTableName() {
        return "attendee";
    }

    @Nullable
    public String getDbTypeName() {
        return "a";
    }
}
