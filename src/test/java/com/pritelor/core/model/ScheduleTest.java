/*
 * Robolectric tests of Schedule (events) and ScheduleCategory as they are read from the schedule
 * database. They cover column fields with and without the optional columns, name and subtitle
 * fallbacks, and parents, children, siblings, related and ticketed events. They also cover
 * participants grouped by entity, grouped category names, and category nesting with event counts.
 * Each test fills tables through Rows, builds objects by uid with the helper's createWithUid, and
 * switches display rules by setting configuration keys.
 */
package com.pritelor.core.model;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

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
public class ScheduleTest {

    private static Schedule schedule(String uid) {
        return (Schedule) Schedule.helper().createWithUid(uid);
    }

    @Test
    public void eventFieldsWithAndWithoutTheOptionalColumns() {
        // This one row fills every optional column. The tickets_url is not a URL and the price is
        // the text 'Free'.
        sql("INSERT INTO event (serial, name, venue, time_start, time_stop, picture_url, tickets_url, price, ignore_time_stop,"
                + " top_right_image_url, name_index, is_tba) VALUES (1, 'Final', 4, '2015-07-20T18:00:00Z', '2015-07-20T20:00:00Z',"
                + " 'http://pics/final.png', 'not a url', 'Free', 1, 'medal', 'F', 1)");
        Schedule finale = schedule("1");
        assertEquals("Final", finale.getName());
        assertEquals("4", finale.getVenueUid());
        // The time_start text is read as UTC and turned into milliseconds.
        assertEquals(1437415200000L, finale.getTimeStart().getTime());
        assertEquals("http://pics/final.png", finale.getPictureUrl());
        // A tickets_url value that is not a URL reads back as null.
        assertNull(finale.getTicketsUrl());
        assertTrue(finale.getIgnoreTimeStop() && finale.isTba() && finale.isFree() && finale.isValid());
        // The row has no top_right_image_big_url, so the big-image getter returns the
        // top_right_image_url value, "medal".
        assertEquals("medal", finale.getTopRightImageBigUrl());
        assertEquals("F", finale.getNameIndex());
        assertEquals("e", finale.getDetailsDisplayType());

        // Drops the optional columns, then runs Model.init again before the next row is read.
        // Getters for the missing columns must then give null or false rather than fail.
        for (String column : new String[]{"left_image_url", "top_right_image_url", "top_right_image_big_url", "name_index", "is_tba"}) {
            sql("ALTER TABLE event DROP COLUMN " + column);
        }
        Model.init(RuntimeEnvironment.getApplication());
        sql("INSERT INTO event (serial, name, price) VALUES (2, 'Heat', '0.00')");
        Schedule heat = schedule("2");
        assertEquals("Heat", heat.getName());
        assertNull(heat.getTopRightImageBigUrl());
        // A price of '0.00' does not count as free, and without the is_tba column isTba is false.
        assertFalse(heat.isTba() || heat.isFree());
        // A uid that has no row gives an object that is not valid.
        assertFalse(schedule("99").isValid());
    }

    @Test
    public void nameSubtitleAndCellSubtitleFallBack() throws Exception {
        sql("INSERT INTO event_type (serial, name) VALUES (7, 'Swimming')");
        // The event's name is empty, so getName falls back to the name of its event_type,
        // "Swimming".
        sql("INSERT INTO event (serial, name, event_type, venue) VALUES (1, '', 7, 3)");
        sql("INSERT INTO venue (serial, name, parent_ref) VALUES (3, 'Pool', 2), (2, 'Aquatics Centre', NULL)");
        sql("INSERT INTO event_category (serial, name) VALUES (10, 'Water'), (11, 'Finals')");
        sql("INSERT INTO event_event_category_links (event, event_category) VALUES (1, 11), (1, 10)");
        assertEquals("Swimming", schedule("1").getName());
        // With no subtitle column value, the cell subtitle is the venue name followed by its
        // parent venue's name, joined by " - ".
        assertEquals("Pool - Aquatics Centre", schedule("1").getCellSubtitle());
        config("CONFIG_show_details_subtitle_categories", true);
        // Once the categories flag is on, the subtitle is the linked category names joined by ",
        // ".
        assertEquals("Finals, Water", schedule("1").getSubtitle());
        sql("UPDATE event SET subtitle = 'Heats' WHERE serial = 1");
        // A subtitle column value takes the place of the venue fallback in the cell subtitle.
        assertEquals("Heats", schedule("1").getCellSubtitle());
    }

    @Test
    public void relativesOfAnEvent() {
        // Start offsets are +1 h for Relay, +0.5 h for heat 2, +0.2 h for heat 1 and +3 h for
        // Medals. Events 2, 3 and 4 share group_event 'g', and only the heats have a price.
        event(1, "Relay", null, 1, 2);
        event(2, "Relay heat 2", null, 0.5, 1);
        event(3, "Relay heat 1", null, 0.2, 1);
        event(4, "Medals", null, 3, 4);
        sql("UPDATE event SET parent_ref = 1 WHERE serial IN (2, 3)");
        sql("UPDATE event SET group_event = 'g', price = '20' WHERE serial IN (2, 3)");
        sql("UPDATE event SET related_events = '4,3', tickets_url = 'http://tickets' WHERE serial = 1");
        sql("UPDATE event SET group_event = 'g' WHERE serial = 4");
        // The children come back with serial 3 before serial 2, so they are not in serial order.
        assertArrayEquals(new String[]{"Relay heat 1", "Relay heat 2"}, names(schedule("1").getChildren()));
        // The siblings are every event in group 'g', including event 2 itself, ordered heat 1,
        // heat 2, Medals, which matches their start offsets of 0.2, 0.5 and 3 hours.
        assertArrayEquals(new String[]{"Relay heat 1", "Relay heat 2", "Medals"}, names(schedule("2").getSiblings()));
        // Only the group members with a price count as having tickets, so Medals is left out.
        // Event 1 has a tickets_url but is not in the group.
        assertArrayEquals(new String[]{"Relay heat 1", "Relay heat 2"}, names(schedule("2").getEventsWithTickets()));
        // Event 1 has no group_event, so its only sibling is itself.
        assertArrayEquals(new String[]{"Relay"}, names(schedule("1").getSiblings()));
        // related_events lists '4,3', but the result puts heat 1 before Medals, so the text's
        // order is not kept.
        assertArrayEquals(new String[]{"Relay heat 1", "Medals"}, names(schedule("1").getRelated()));
        // An event with no related_events gives an empty array, not null.
        assertEquals(0, schedule("2").getRelated().length);
        assertArrayEquals(new String[]{"Relay"}, names(schedule("3").getParentObjs()));
        // From Medals, the first event by start is heat 1 at +0.2 h. From Relay, the last is
        // Medals at +3 h, the latest of the four events.
        assertEquals("Relay heat 1", schedule("4").getFirstByTimeStart().getName());
        assertEquals("Medals", schedule("1").getLastByTimeStart().getName());
    }

    @Test
    public void participantsMasterTypeAndGroupedCategories() {
        event(1, "Match", null, 1, 2);
        event(2, "Solo", null, 1, 2);
        sql("INSERT INTO event_type (serial, name, entity) VALUES (5, 'Canada', 'Teams'), (6, 'Brazil', 'Teams'), (7, 'Referee', NULL), (8, 'Ana', NULL)");
        sql("INSERT INTO event_event_type_links (event, event_type) VALUES (1, 5), (1, 6), (1, 7)");
        sql("UPDATE event SET event_type = 8 WHERE serial = 2");
        HashMap<String, DataObject[]> byEntity = schedule("1").getParticipantsByEntity();
        // Event types with an entity are grouped under that entity, and Brazil comes before Canada
        // even though its serial is higher. An event type with a NULL entity lands under
        // "Participants".
        assertArrayEquals(new String[]{"Brazil", "Canada"}, names(byEntity.get("Teams")));
        assertArrayEquals(new String[]{"Referee"}, names(byEntity.get("Participants")));
        assertEquals(3, schedule("1").getParticipants().length);
        // The master type is Canada, serial 5, out of the three linked types. An event with links
        // does not show its master type.
        assertEquals("Canada", schedule("1").getMasterType().getName());
        assertFalse(schedule("1").shouldShowMasterType());
        // Event 2 has no link rows, so its participant comes from the event_type column, and it
        // does show its master type.
        assertArrayEquals(new String[]{"Ana"}, names(schedule("2").getParticipantsByEntity().get("Participants")));
        assertTrue(schedule("2").shouldShowMasterType());

        // An event with no category links gives "Events".
        assertEquals("Events", schedule("1").getGroupedCategoryNames());
        sql("INSERT INTO event_event_category_links (event, event_category, group_name) VALUES (1, 10, 'Sport'), (1, 11, 'Day 3'), (1, 12, 'Sport'), (1, 13, 'X')");
        // 'Sport' appears once and 'X' does not appear at all. The names keep the order in which
        // they were first met.
        assertEquals("Sport, Day 3", schedule("1").getGroupedCategoryNames());
    }

    @Test
    public void categoryFieldsTitlesNestingAndEvents() throws Exception {
        // The categories form a three-level chain through parent_ref: Sports, then Aquatics, then
        // Diving.
        sql("INSERT INTO event_category (serial, name, background_color, parent_ref) VALUES (1, 'Sports', '#ff0000', NULL), (2, 'Aquatics', NULL, 1), (3, 'Diving', NULL, 2)");
        event(10, "Dive final", null, 1, 2);
        event(11, "Dive semi", null, 0, 1);
        sql("INSERT INTO event_event_category_links (event, event_category) VALUES (10, 3), (11, 3)");
        ScheduleCategory sports = (ScheduleCategory) ScheduleCategory.helper().createWithUid("1");
        ScheduleCategory diving = (ScheduleCategory) ScheduleCategory.helper().createWithUid("3");
        assertTrue(sports.isValid());
        assertFalse(ScheduleCategory.helper().createWithUid("9").isValid());
        assertEquals("#ff0000", sports.getBackgroundColorUrl());
        assertArrayEquals(new String[]{"Aquatics"}, names(sports.getChildren()));
        assertArrayEquals(new String[]{"Dive final", "Dive semi"}, names(diving.getCategorized()));
        // The cell title adds the number of categorized events, 2 here. The hide flag below drops
        // that count.
        assertEquals("Diving (2)", diving.getCellTitle());
        config("CONFIG_sub_category_event_records_amt_in_cell_hide", true);
        assertEquals("Diving", diving.getCellTitle());
        // Sports supports grandchildren while Diving exists under Aquatics. Once Diving is
        // deleted, a freshly created Sports object does not.
        assertTrue(sports.supportsGrandchildren());
        sql("DELETE FROM event_category WHERE serial = 3");
        assertFalse(((ScheduleCategory) ScheduleCategory.helper().createWithUid("1")).supportsGrandchildren());
    }
}
