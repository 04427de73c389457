/*
 * Defines the map region record type over the map_region table. DataObject.getMapOverlays lists
 * these through helper, filtering on venue_ref, and hydrate loads only the name and sets validity
 * from the row's existence.
 */
package com.pritelor.core.model;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * Map region record (a venue's map overlay), backed by the "map_region" table.
 */
public class MapOverlay extends ScheduleDBObject {

    @NonNull
    public DataObject createWithUid(String uid) { return new MapOverlay(uid); }
    protected MapOverlay(String uid) { super(uid); }

    @NonNull
    public static DataObject helper() {
        return helper(MapOverlay.class);
    }

    @Nullable
    public String getDbTableName() {
        return "map_region";
    }

    @Nullable
    public String getDbTypeName() {
        return "mr";
    }

    @Override
    protected void hydrate() {
        mName = getColumn("name");
        mValid = existsInDb(mUid);
        mHydrated = true;
    }
}
