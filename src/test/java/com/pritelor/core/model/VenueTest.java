/*
 * Robolectric tests of Venue objects read from the schedule database. They cover plain fields with
 * the deep-maps preference off and on, which events a venue lists depending on time and
 * configuration, current-event lookup with an upcoming fallback, and relations to parent, child
 * and floorplan venues, index items, map regions and categories. Events are placed with Rows.event
 * at hour offsets from now, so results depend on the clock at the moment the test runs.
 */
package com.pritelor.core.model;

import android.preference.PreferenceManager;

import com.pritelor.core.service.DeepMapsService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.pritelor.core.model.Rows.config;
import static com.pritelor.core.model.Rows.event;
import static com.pritelor.core.model.Rows.names;
import static com.pritelor.core.model.Rows.sql;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class VenueTest {

    private static Venue venue(String uid) {
        return (Venue) Venue.helper().createWithUid(uid);
    }

    @Test
    public void venueFieldsWithTheDeepMapsSwitchOnAndOff() {
        sql("INSERT INTO venue (serial, original_serial, name, pin_picture_url, gps_lat, gps_long, left_image_url, address_short)"
                + " VALUES (1, 'L1', 'Stadium', 'pin_blue', '43.64', '-79.38', 'http://pics/left.png', '1 Bremner Blvd')");
        // Maps the venue's original_serial 'L1' to a geo id, which the deep-maps lookup can use
        // once the preference is on.
        sql("INSERT INTO geo_mapping (legacy_id, geo_id) VALUES ('L1', 'G9')");
        Venue stadium = venue("1");
        assertEquals("Stadium", stadium.getName());
        assertEquals("pin_blue", stadium.getPinPictureUrl());
        // The gps_long text is read as a double.
        assertEquals(-79.38, stadium.getLocation().getLongitude(), 1e-9);
        assertEquals("http://pics/left.png", stadium.getLeftImageUrl());
        // The venue's cell subtitle is its address_short value.
        assertEquals("1 Bremner Blvd", stadium.getCellSubtitle());
        assertTrue(stadium.isValid());

        // commit() writes the preference at once, so the lookups that follow see deep maps
        // switched on.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean(DeepMapsService.PREF_ENABLED, true).commit();
        assertEquals("Stadium", venue("1").getName());
        Venue missing = venue("7");
        // A uid with no row is named "Venue" and is not valid.
        assertEquals("Venue", missing.getName());
        assertFalse(missing.isValid());
    }

    @Test
    public void scheduleItemsAreTheFutureOnesOrAllWhenNoneAreToCome() throws Exception {
        sql("INSERT INTO venue (serial, name) VALUES (1, 'Pool')");
        // Venue 1 gets a past event, a future event and one running now. "Elsewhere" belongs to
        // venue 2 and must never appear.
        event(1, "Yesterday", 1, -24, -23);
        event(2, "Tomorrow", 1, 24, 25);
        event(3, "Now", 1, -1, 1);
        event(4, "Elsewhere", 2, 30, 31);
        // By default only events that have not started yet are listed.
        assertArrayEquals(new String[]{"Tomorrow"}, names(venue("1").getScheduleItems()));
        assertArrayEquals(new String[]{"Tomorrow"}, names(venue("1").getScheduleItemsSortedByTime()));
        // getCurrentEvent(0) finds the event that is running now.
        assertEquals("Now", venue("1").getCurrentEvent(0).getName());
        config("CONFIG_venue_filter_show_whatson", true);
        // The what's-on flag adds events that are running now.
        assertArrayEquals(new String[]{"Now", "Tomorrow"}, names(venue("1").getScheduleItems()));
        config("CONFIG_venue_show_all_events", true);
        // The show-all flag lists the past event too, in start order.
        assertArrayEquals(new String[]{"Yesterday", "Now", "Tomorrow"}, names(venue("1").getScheduleItemsSortedByTime()));

        sql("DELETE FROM event WHERE serial IN (2, 3, 4)");
        config("CONFIG_venue_show_all_events", false);
        // Once no future or running event is left, the past event is listed instead of an empty
        // result.
        assertArrayEquals(new String[]{"Yesterday"}, names(venue("1").getScheduleItems()));
        assertArrayEquals(new String[]{"Yesterday"}, names(venue("1").getScheduleItemsSortedByTime()));
    }

    @Test
    public void currentEventFallsBackToTheNextOneOnlyWhenConfigured() throws Exception {
        sql("INSERT INTO venue (serial, name) VALUES (1, 'Pool')");
        event(1, "Later", 1, 5, 6);
        event(2, "Soon", 1, 2, 3);
        // Nothing is running, so getEvent is null.
        assertNull(venue("1").getEvent());
        // A look-ahead of 7260 seconds reaches "Soon", which starts 7200 seconds from now, so the
        // argument is in seconds.
        assertEquals("Soon", venue("1").getCurrentEvent(7200 + 60).getName());
        config("CONFIG_beacon_current_event_upcoming", true);
        // With the upcoming flag on, getEvent falls back to the next event to start: "Soon" at +2
        // h rather than "Later" at +5 h.
        assertEquals("Soon", venue("1").getEvent().getName());
    }

    @Test
    public void relativesOfAVenue() {
        sql("INSERT INTO venue (serial, name, parent_ref, is_floorplan, venue_main_ref, related_venues) VALUES"
                + " (1, 'Park', NULL, 0, 1, '3'), (2, 'Field B', 1, 1, 1, NULL), (3, 'Field A', 1, 1, 0, NULL)");
        sql("INSERT INTO event_type (serial, name, venue_ref) VALUES (5, 'Park', 1), (6, 'Club', 1)");
        sql("INSERT INTO map_region (serial, name, venue_ref) VALUES (8, 'Park map', 1)");
        Venue park = venue("1");
        // getChildren keeps Field B (serial 2) first, while getFloorplans puts Field A first.
        assertArrayEquals(new String[]{"Field B", "Field A"}, names(park.getChildren()));
        assertArrayEquals(new String[]{"Field A", "Field B"}, names(park.getFloorplans()));
        // Both event types point at the Park through venue_ref. Club comes first although its
        // serial is higher.
        assertArrayEquals(new String[]{"Club", "Park"}, names(park.getIndexItems()));
        assertArrayEquals(new String[]{"Field A"}, names(park.getRelated()));
        assertEquals("Park", park.getMasterIndex().getName());
        // The Park's venue_main_ref points at itself, yet it has no main parent. Field B, whose
        // parent is 1 and whose main ref is 1, reports the Park.
        assertNull(park.getMainParentVenue());
        assertEquals("Park", venue("2").getMainParentVenue().getName());
        assertEquals("Park map", park.getMapRegion().getName());
        // Only the venue named by a map region's venue_ref gets that region.
        assertNull(venue("2").getMapRegion());

        assertFalse(park.hasCategories());
        sql("UPDATE venue SET venue_category_ref = '4' WHERE serial = 2");
        // The Park's hasCategories turns true when only its child Field B gets a category, so the
        // check covers child venues.
        assertTrue(park.hasCategories());
    }
}
