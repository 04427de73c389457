/*
 * Robolectric tests of the Model singleton. They cover the schedule database that is already open
 * at startup, its version and event-over checks, the master and local stores that open on a
 * background thread, the caching of listed objects, and the favorite and note tabs built from the
 * configuration JSON. Rows writes straight into the schedule database and the configuration. Each
 * test then reads the values back through Model, the data helpers and TabDefinition.
 */
package com.pritelor.core.model;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import static com.pritelor.core.model.Rows.config;
import static com.pritelor.core.model.Rows.sql;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ModelTest {

    @Test
    public void theScheduleDatabaseOpensAtStartFromTheSchemaAndKeepsItsRows() {
        Application app = RuntimeEnvironment.getApplication();
        // The database file must already exist before this test does any setup of its own.
        File file = app.getDatabasePath(Model.SCHEDULE_DB);
        assertTrue(file.exists());
        assertTrue(Rows.db().goodConnection());
        // The info table starts empty here, so no version is reported.
        assertNull(Model.sharedInstance().getScheduleDb().version());
        sql("INSERT INTO info (db_version) VALUES ('41'), ('42'), ('40')");
        // The three versions go in out of order, and Model.init then runs again over the filled
        // table. The version reported is "42", which is neither the first nor the last row
        // inserted, so it is picked by value.
        Model.init(app);
        assertEquals("42", Model.sharedInstance().getScheduleDb().version());
        // With no event rows the event is not over. Once a row's time_stop is an hour ago (now
        // minus 3,600,000 ms), isEventOver turns true.
        assertFalse(Model.sharedInstance().isEventOver());
        sql("INSERT INTO event (serial, time_stop) VALUES (1, ?)", Rows.hoursFromNow(-1));
        assertTrue(Model.sharedInstance().isEventOver());
        assertEquals("pag2015", Model.sharedInstance().selectedPid());
    }

    @Test
    public void storesOpenOffTheMainThreadUnderTheirAliases() throws Exception {
        Model model = Model.sharedInstance();
        // The two stores open off the main thread, so this polls every 20 ms for at most 5000 ms
        // until both have a db. If the deadline passes with one still null, the alias reads below
        // throw.
        for (long end = System.currentTimeMillis() + 5000; (model.getMasterStore().db() == null || model.getLocalStore().db() == null)
                && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
        }
        assertEquals("master_db", model.getMasterStore().db().alias());
        assertEquals("local_db", model.getLocalStore().db().alias());
        assertTrue(model.getLocalStore().db().goodConnection());
        // Each store gets its own SqliteDB instance.
        assertNotSame(model.getMasterStore().db(), model.getLocalStore().db());

        sql("INSERT INTO event (serial, name) VALUES (1, 'Final')");
        // Listing events through Schedule's helper leaves the object in the local store's cache
        // under uid "1" and type "e". assertSame proves the cache returns that very instance.
        DataObject[] listed = Schedule.helper().listForFilters(new FilterSet(), DataObjectLister.Sort.SORT_DEFAULT);
        assertSame(listed[0], model.getLocalStore().getCachedObject("1", "e"));
        assertTrue(Schedule.helper().createWithUid("1").canBeFavorited());

        sql("INSERT INTO venue (serial, name) VALUES (1, 'Stadium')");
        Venue.helper().listForFilters(new FilterSet(), DataObjectLister.Sort.SORT_DEFAULT);
        // This tag row goes in through the local store's connection rather than through sql(), yet
        // Tag's lister still returns it as a Tag.
        model.getLocalStore().db().execute("INSERT INTO tag (serial) VALUES (1)");
        DataObject[] tags = Tag.helper().listForFilters(new FilterSet(), DataObjectLister.Sort.SORT_DEFAULT);
        assertTrue(tags.length == 1 && tags[0] instanceof Tag);
        // Unlike Schedule objects, Index objects report that they cannot be favorited.
        assertFalse(Index.helper().canBeFavorited());
    }

    @Test
    public void tabDefinitionsComeFromTheConfiguration() throws Exception {
        TabDefinition[] favorites = TabDefinition.forFavorites(RuntimeEnvironment.getApplication());
        // The default configuration gives three tabs: events, venues with a maximum favorite
        // degree of 2, and a friend tab that has no data helper.
        assertEquals(3, favorites.length);
        assertEquals("My Events", favorites[0].getName());
        assertArrayEquals(new String[]{"event"}, favorites[0].getTypes());
        assertEquals("event", favorites[0].getDataHelper().getDbTableName());
        assertEquals("venue", favorites[1].getDataHelper().getDbTableName());
        assertEquals(2, favorites[1].getMaxFavoriteDegree());
        assertEquals(TabDefinition.Type.TAB_TYPE_FRIEND, favorites[2].getType());
        assertNull(favorites[2].getDataHelper());

        // The override holds four entries: a note tab with mixed-case types and max_degree 0, a
        // bare string, an attendee tab, and a friends entry. Only two tabs come back, so neither
        // the bare string nor the friends entry yields a tab under this configuration.
        config("CONFIG_fav_tabs", "[{\"tab_name\": \"Notes\", \"type\": [\"Note\", \"Event\"], \"style\": \"note\", \"sql_table\": \"event\","
                + " \"max_degree\": 0}, \"not a tab\", {\"tab_name\": \"People\", \"type\": \"attendee\", \"sql_table\": \"attendee\", \"max_degree\": 5},"
                + " {\"tab_name\": \"Friends\", \"type\": \"friends\"}]");
        config("CONFIG_share_my_schedule_enabled", true);
        favorites = TabDefinition.forFavorites(RuntimeEnvironment.getApplication());
        assertEquals(2, favorites.length);
        assertEquals(TabDefinition.Type.TAB_TYPE_NOTE, favorites[0].getType());
        // The types are lowercased. The note tab gets no data helper even though it names
        // sql_table "event", and its max_degree of 0 comes back as 2.
        assertArrayEquals(new String[]{"note", "event"}, favorites[0].getTypes());
        assertNull(favorites[0].getDataHelper());
        assertEquals(2, favorites[0].getMaxFavoriteDegree());
        assertEquals("attendee", favorites[1].getDataHelper().getDbTableName());
        assertEquals(5, favorites[1].getMaxFavoriteDegree());

        TabDefinition[] notes = TabDefinition.forNotes();
        assertEquals(1, notes.length);
        assertEquals(TabDefinition.Type.TAB_TYPE_NOTE, notes[0].getType());
        assertEquals("event", notes[0].getDataHelper().getDbTableName());
        // A tab prints as its name followed by its table in parentheses. With no event row 1 in
        // this test, the object created from the note tab prints "null ()".
        assertEquals("Event Notes (event)", notes[0].toString());
        assertEquals("null ()", notes[0].createWithUid("1").toString());
    }
}
