package com.pritelor.core.model;

import com.pritelor.core.util.StringUtil;

import java.util.Date;
import java.util.List;

/**
 * The conditions of a listing; each field that is set narrows it.
 */
public class FilterSet {

    /** Records whose parent_ref is this record. */
    public DataObject parentObj;
    /** Records that are this record's parent. */
    public DataObject childObj;
    /** Events of this group_event. */
    public String siblingId;
    /** Records with these serials. */
    public String[] uids;
    /** Events linked to this category. */
    public DataObject category;
    /** Index entries linked to this event. */
    public DataObject schedule;
    /** Records at this venue (events by venue, others by venue_ref). */
    public DataObject venue;
    /** Records that this record lists in its related_TABLEs column. */
    public DataObject related;
    /** Venues that are floorplans. */
    public boolean isFloorplan;
    /** With timeStart, events that are on (not stopped yet) count too, not only those to come. */
    public boolean showWhatson;
    /** Events starting from this time. */
    public Date timeStart;
    /** Events stopping by this time. */
    public Date timeStop;
    /** Events on at this time. */
    private Date onNow;
    /** Events starting after this time. */
    private Date onNext;

    public void setFutureDates() {
        // From now; with showWhatson, events still on count too.
        timeStart = new Date();
    }

    public void setOnNowDates(int beginDeltaSeconds) {
        // 1000L makes the product long, so large deltas do not overflow an int; -600 means ten
        // minutes ago. Clears onNext, as only one of them applies.
        onNow = new Date(System.currentTimeMillis() + beginDeltaSeconds * 1000L);
        onNext = null;
    }

    public void setOnNextDates(int beginDeltaSeconds) {
        // Clears onNow, as only one of them applies.
        onNext = new Date(System.currentTimeMillis() + beginDeltaSeconds * 1000L);
        onNow = null;
    }

    /**
     * The WHERE clause for obj's table, its values added to args.
     */
    String toSql(DataObject obj, List<Object> args) {
        String table = obj.getDbTableName();
        // Stays empty when no filter is set, so the listing has no WHERE.
        StringBuilder sql = new StringBuilder();
        if (parentObj != null) {
            // Each condition adds its values to args right away, so args keep the order of the ?
            // marks; keep them together.
            and(sql, "parent_ref = ?", args, parentObj.getUid());
        }
        if (childObj != null) {
            // Looks the child up in the same table as the listing.
            and(sql, "serial IN (SELECT parent_ref FROM " + table + " WHERE serial = ?)", args, childObj.getUid());
        }
        if (siblingId != null) {
            and(sql, "group_event = ?", args, siblingId);
        }
        if (uids != null) {
            in(sql, args, uids);
        }
        if (category != null) {
            and(sql, "serial IN (SELECT event FROM event_event_category_links WHERE event_category = ?)", args, category.getUid());
        }
        if (schedule != null) {
            and(sql, "serial IN (SELECT event_type FROM event_event_type_links WHERE event = ?)", args, schedule.getUid());
        }
        if (venue != null) {
            // Events hold their venue in venue, other tables in venue_ref.
            and(sql, ("event".equals(table) ? "venue" : "venue_ref") + " = ?", args, venue.getUid());
        }
        if (related != null) {
            // Column is related_ plus the table plus s, e.g. related_events for table event;
            // related must be a ScheduleDBObject.
            in(sql, args, StringUtil.arrayValue(((ScheduleDBObject) related).getColumn("related_" + table + "s")));
        }
        if (isFloorplan) {
            and(sql, "is_floorplan = 1", args);
        }
        if (timeStart != null) {
            and(sql, (showWhatson ? "time_stop" : "time_start") + " >= ?", args, timeStart);
        }
        if (timeStop != null) {
            and(sql, "time_stop <= ?", args, timeStop);
        }
        if (onNow != null) {
            // Started by onNow and not stopped by the current time.
            and(sql, "time_start <= ? AND time_stop >= ?", args, onNow, new Date());
        }
        if (onNext != null) {
            and(sql, "time_start > ?", args, onNext);
        }
        return sql.toString();
    }

    private static void in(StringBuilder sql, List<Object> args, String[] values) {
        StringBuilder marks = new StringBuilder();
        for (int i = 0; i < values.length; i++) {
            // Three values give "?, ?, ?".
            marks.append(i == 0 ? "?" : ", ?");
        }
        // The cast passes the values as separate arguments, one per mark, not as one array value.
        and(sql, "serial IN (" + marks + ")", args, (Object[]) values);
    }

    private static void and(StringBuilder sql, String condition, List<Object> args, Object... values) {
        // The first condition opens the WHERE clause; later ones join with AND.
        sql.append(sql.length() == 0 ? " WHERE " : " AND ").append(condition);
        for (Object value : values) {
            args.add(value);
        }
    }
}
