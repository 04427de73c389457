/*
 * Defines the index record type over the event_type table and, for a given event, builds the
 * linked index entries grouped by their entity column.
 */
package com.pritelor.core.model;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Index record (participants, teams), backed by the "event_type" table.
 */
public class Index extends ScheduleDBObject {

    private static final String TABLE_NAME = "event_type";

    @NonNull
    public DataObject createWithUid(String uid) { return new Index(uid); }
    protected Index(String uid) { super(uid); }

    @NonNull
    public static DataObject helper() {
        return helper(Index.class);
    }

    @Nullable
    public String getDbTableName() {
        return TABLE_NAME;
    }

    @Nullable
    public String getDbTypeName() {
        return "et";
    }

    @Override
    protected void hydrate() {
        // Fills the name and picture URL, and mValid takes existsInDb's answer for this uid.
        // mHydrated is set last, so later isValid calls skip reloading.
        mName = getColumn("name");
        mPictureUrl = getColumn("picture_url");
        mValid = existsInDb(mUid);
        mHydrated = true;
    }

    /**
     * The index entries linked to event, by their entity (the index header when none).
     */
    @NonNull
    public static HashMap<String, DataObject[]> getParticipantsForEvent(Schedule event) {
        FilterSet filters = new FilterSet();
        filters.schedule = event;
        Map<String, List<DataObject>> lists = new HashMap<String, List<DataObject>>();
        // The schedule filter selects the entries linked to the event through
        // event_event_type_links, sorted by name, so each group keeps name order.
        for (DataObject index : helper().listForFilters(filters, DataObjectLister.Sort.SORT_NAME)) {
            String entity = ((Index) index).getColumn("entity");
            // Entries with no entity share the configured index header as their key. For example,
            // Ann and Cat with entity Team and Bob with none give Team mapped to [Ann, Cat] and
            // the header mapped to [Bob].
            String key = entity == null ? KV.SEMANTICS_search_index_header_M() : entity;
            if (!lists.containsKey(key)) {
                lists.put(key, new ArrayList<DataObject>());
            }
            lists.get(key).add(index);
        }
        HashMap<String, DataObject[]> byEntity = new HashMap<String, DataObject[]>();
        for (Map.Entry<String, List<DataObject>> entry : lists.entrySet()) {
            byEntity.put(entry.getKey(), entry.getValue().toArray(new DataObject[entry.getValue().size()]));
        }
        return byEntity;
    }
}
