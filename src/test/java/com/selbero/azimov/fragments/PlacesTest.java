/*
 * Robolectric tests of the places map fragment. Before the tests run, a stub server is started
 * that serves tile zips, KML and text files from a temporary directory. openPlaces seeds map
 * regions, venues and categories into the database, opens the places screen and waits until the
 * asynchronous overlay and markers are drawn. The tests then check region switching, download and
 * install progress in the header, refreshes posted on the bus, and the venue category filter.
 * Every expected title, count and tile payload comes from the seeded rows and served files, so
 * changing either means changing the assertions.
 */
package com.selbero.azimov.fragments;

import android.app.AlertDialog;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.model.TileOverlay;
import com.pritelor.core.model.Model;
import com.pritelor.core.model.Prefs;
import com.pritelor.core.model.Rows;
import com.selbero.azimov.Controller;
import com.selbero.azimov.R;
import com.selbero.azimov.activities.MainActivity;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.services.MapTileDownloader;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import stubserver.StubServer;

import static com.pritelor.core.model.Rows.sql;
import static com.selbero.azimov.controllers.DetailMapTest.marker;
import static com.selbero.azimov.controllers.DetailMapTest.open;
import static com.selbero.azimov.controllers.DetailMapTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlacesTest {

    /**
     * Must match the port handed to StubServer in serve, because every seeded URL is built from
     * this base.
     */
    private static final String SERVER = "http://localhost:8765/";
    private static StubServer sServer;

    @BeforeClass
    public static void serve() throws Exception {
        // This temporary directory is the server root, so each file name written here becomes a
        // path under SERVER.
        File served = Files.createTempDirectory("places").toFile();
        // Each zip holds one tile entry at zoom 15, x 1, y 2, and its bytes are the zip's own
        // name. Decoding getTile(1, 2, 15) later therefore shows which region's tiles the overlay
        // is serving.
        for (String name : new String[]{"park.zip", "lake.zip"}) {
            ZipOutputStream zip = new ZipOutputStream(Files.newOutputStream(new File(served, name).toPath()));
            zip.putNextEntry(new ZipEntry("15/1/2.png"));
            zip.write(name.getBytes("UTF-8"));
            zip.close();
        }
        // Park's KML holds one placemark titled Stage. openPlaces waits for that marker as the
        // sign that the KML has loaded.
        Files.write(new File(served, "park.kml").toPath(), ("<kml><Document><Folder><Placemark><name>Stage</name>"
                + "<Point><coordinates>-79.3,43.7</coordinates></Point></Placemark></Folder></Document></kml>").getBytes("UTF-8"));
        // Served as a plain-text latitude,longitude pair.
        Files.write(new File(served, "torch.txt").toPath(), "43.65,-79.38".getBytes("UTF-8"));
        // A KML document with no placemarks, used at the end of the first test to check that the
        // loaded flag is still set when nothing is drawn.
        Files.write(new File(served, "empty.kml").toPath(), "<kml><Document/></kml>".getBytes("UTF-8"));
        // One server is shared by all tests in the class and is stopped only in stop.
        sServer = new StubServer(8765, served);
    }

    @AfterClass
    public static void stop() {
        sServer.stop();
    }

    private static Places_F openPlaces() throws Exception {
        // Park (venue 1) has both tiles and KML, while Lake (venue 5) has tiles but a NULL
        // kml_url.
        sql("INSERT INTO map_region (serial, name, venue_ref, overlay_url, kml_url) VALUES (1, 'Park', 1, ?, ?), (2, 'Lake', 5, ?, NULL)",
                SERVER + "park.zip", SERVER + "park.kml", SERVER + "lake.zip");
        // venue_main_ref ties each venue to a main venue: 1 for Park and 5 for Lake. Shed has NULL
        // coordinates and is expected to get no pin. Dock belongs to Lake, so it is absent while
        // Park is shown.
        sql("INSERT INTO venue (serial, name, gps_lat, gps_long, venue_main_ref, venue_category_ref) VALUES (1, 'Park', '43.6', '-79.4', 0, NULL),"
                + " (2, 'Stadium', '43.61', '-79.41', 1, 10), (3, 'Cafe', '43.62', '-79.42', 1, 20), (4, 'Shed', NULL, NULL, 1, 20),"
                + " (5, 'Lake', '44.0', '-79.0', 0, NULL), (6, 'Dock', '44.1', '-79.1', 5, 20)");
        // Sports is the parent of Track (10) and Field (11), and Food (20) is top-level. The
        // venues above use categories 10 and 20, and the filter test relies on this tree.
        sql("INSERT INTO venue_category (serial, name, parent_ref, color) VALUES (1, 'Sports', NULL, '#ff0000'), (10, 'Track', 1, NULL),"
                + " (11, 'Field', 1, NULL), (20, 'Food', NULL, 'zz')");
        FragmentActivity activity = open("/places");
        // The places fragment is expected to be the one hosted in android.R.id.content.
        final Places_F places = (Places_F) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
        // Loading happens asynchronously. Waiting for an overlay plus the Stage, Torch and Cafe
        // markers makes every test start from a fully drawn Park region.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !places.mMap.getTileOverlays().isEmpty() && marker(places.mMap, "Stage") != null && marker(places.mMap, "Torch") != null
                        && marker(places.mMap, "Cafe") != null;
            }
        });
        return places;
    }

    /**
     * Reads the header title, which tests compare as a whole, including any progress suffix.
     */
    private static String header(Places_F places) {
        return ((TextView) places.getView().findViewById(R.id.map_header_title)).getText().toString();
    }

    @Test
    public void thePlacesMapShowsTheCurrentRegionAndSwitchesRegions() throws Exception {
        Places_F places = openPlaces();
        assertEquals("Park", header(places));
        assertNotNull(marker(places.mMap, "Stadium"));
        // Shed has no coordinates, so it has no pin.
        assertNull(marker(places.mMap, "Shed"));
        assertNull(marker(places.mMap, "Dock"));
        // Park's overlay serves the zip's single tile, whose bytes spell "park.zip".
        assertEquals("park.zip", new String(places.mMap.getTileOverlays().get(0).getTileProvider().getTile(1, 2, 15).data, "UTF-8"));

        View change = places.getView().findViewById(R.id.map_header_change);
        // The change control is visible while two regions exist; the same control is expected to
        // be GONE after Lake is deleted below.
        assertEquals(View.VISIBLE, change.getVisibility());
        change.performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Picking position 1 of the region chooser switches to Lake, as the wait and header check
        // below expect.
        dialog.getListView().performItemClick(null, 1, 1);
        // Runs the main-looper work posted by the click before the wait starts polling.
        ShadowLooper.idleMainLooper();
        final Places_F lake = places;
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return marker(lake.mMap, "Dock") != null && !lake.mMap.getTileOverlays().isEmpty()
                        && "lake.zip".equals(new String(lake.mMap.getTileOverlays().get(0).getTileProvider().getTile(1, 2, 15).data, "UTF-8"));
            }
        });
        assertEquals("Lake", header(places));
        // Cafe belongs to Park, so its pin disappears after the switch.
        assertNull(marker(places.mMap, "Cafe"));

        // With only Park left, the change control hides. Pointing every kml_url at empty.kml
        // checks that mIsKmlLoaded still becomes true for a KML with no placemarks.
        sql("DELETE FROM map_region WHERE serial = 2");
        sql("UPDATE map_region SET kml_url = ?", SERVER + "empty.kml");
        // A fresh open creates a new fragment, whose flag is read through ReflectionHelpers.
        final Fragment park = open("/places").getSupportFragmentManager().findFragmentById(android.R.id.content);
        assertEquals(View.GONE, park.getView().findViewById(R.id.map_header_change).getVisibility());
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ReflectionHelpers.getField(park, "mIsKmlLoaded");
            }
        });
    }

    @Test
    public void theHeaderShowsInstallingAndProgressAndARefreshReloadsOnlyTheCurrentTiles() throws Exception {
        // the park's tiles were downloaded before, so no download of this start reports progress
        File tiles = new File(RuntimeEnvironment.getApplication().getFilesDir(), "tiles/" + Integer.toHexString((SERVER + "park.zip").hashCode()) + "/15/1");
        tiles.mkdirs();
        Files.write(new File(tiles, "2.png").toPath(), "park.zip".getBytes("UTF-8"));
        final Places_F places = openPlaces();
        // Listener callbacks are invoked directly, and idling the main looper applies the header
        // update. Progress 40 renders as "Park - Downloading (40%)".
        places.mTileDownloadListener.onDownloadProgress(SERVER + "park.zip", 40);
        ShadowLooper.idleMainLooper();
        assertEquals("Park - Downloading (40%)", header(places));
        places.mTileDownloadListener.onUnzipProgress(SERVER + "park.zip", 50);
        ShadowLooper.idleMainLooper();
        assertEquals("Park - Installing (50%)", header(places));
        // onUpdate(0, 0) drops the progress suffix and leaves the bare region name.
        places.mTileDownloadListener.onUpdate(0, 0);
        ShadowLooper.idleMainLooper();
        assertEquals("Park", header(places));

        final TileOverlay before = places.mMap.getTileOverlays().get(0);
        // A refresh for a URL that is not the current region's overlay must leave the same
        // TileOverlay instance in place.
        BusProvider.post(new Places_F.OnMapRefresh(SERVER + "lake.zip"));
        ShadowLooper.idleMainLooper();
        assertSame(before, places.mMap.getTileOverlays().get(0));
        // A refresh for Park's own URL swaps in a new overlay. A list size of 1 shows the old
        // overlay was removed rather than stacked.
        BusProvider.post(new Places_F.OnMapRefresh(SERVER + "park.zip"));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return places.mMap.getTileOverlays().size() == 1 && places.mMap.getTileOverlays().get(0) != before;
            }
        });
        // The refresh must not redraw KML markers a second time, so Stage appears exactly once.
        assertEquals(1, countMarkers(places, "Stage"));

        // Points Park at a zip the server does not hold and sets the copying preference. The first
        // refreshMap starts a download, the wait lets it finish, and the second refreshMap shows
        // the plain "Installing..." suffix.
        sql("UPDATE map_region SET overlay_url = ? WHERE serial = 1", SERVER + "pag2015.zip");
        Prefs.sharedInstance().set(Model.PREF_OVERLAY_FILES_COPYING, true);
        places.refreshMap();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !MapTileDownloader.isOverlayBeingDownloaded(SERVER + "pag2015.zip");
            }
        });
        places.refreshMap();
        assertEquals("Park - Installing...", header(places));
    }

    /**
     * Counts markers whose title equals the given one, so a duplicated KML pin gives a count above
     * 1.
     */
    private static int countMarkers(Places_F places, String title) {
        int count = 0;
        for (com.google.android.gms.maps.model.Marker marker : places.mMap.getMarkers()) {
            count += title.equals(marker.getTitle()) ? 1 : 0;
        }
        return count;
    }

    /**
     * Builds a fresh view for every adapter position with no convertView, giving a snapshot of the
     * current state. It is called again after each click so the rows show that click's effect.
     */
    private static List<View> rows(ListView list) {
        List<View> rows = new ArrayList<View>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(list.getAdapter().getView(i, null, list));
        }
        return rows;
    }

    @Test
    public void theVenueFilterShowsCategoriesAndReFiltersThePins() throws Exception {
        Places_F places = openPlaces();
        // Pre-selects only Track (id "10") in the default shared preferences before the filter
        // screen is opened.
        android.preference.PreferenceManager.getDefaultSharedPreferences(places.getActivity()).edit()
                .putStringSet("venue_filter_categories", new java.util.HashSet<String>(java.util.Arrays.asList("10"))).commit();
        ((Controller) places.getActivity().getApplication()).handleNav(new Nav("/venue_filter"));
        // handleNav only records a started activity. Building MainActivity from that intent brings
        // up the filter list.
        ActivityController<MainActivity> top = Robolectric.buildActivity(MainActivity.class, shadowOf(places.getActivity().getApplication()).getNextStartedActivity()).setup();
        ListView list = (ListView) top.get().getSupportFragmentManager().findFragmentById(android.R.id.content).getView();
        List<View> rows = rows(list);
        // Rows are expected in name order: Food first, then Sports.
        View food = rows.get(0);
        View sports = rows.get(1);
        assertEquals("Food", ((TextView) food.findViewById(R.id.title)).getText().toString());
        // Food has no child categories, so it shows a checkmark and no thumbnail. Sports has
        // children, so it shows a thumbnail and a count of selected children, here "1" for Track.
        assertEquals(View.GONE, food.findViewById(R.id.thumbnail).getVisibility());
        assertEquals(View.VISIBLE, food.findViewById(R.id.checkmark).getVisibility());
        assertEquals("Not selected", food.findViewById(R.id.checkmark).getContentDescription());
        assertEquals(View.VISIBLE, sports.findViewById(R.id.thumbnail).getVisibility());
        assertEquals(View.GONE, sports.findViewById(R.id.checkmark).getVisibility());
        assertEquals("1", ((TextView) sports.findViewById(R.id.selection)).getText().toString());

        // Selecting Food refilters the pins at once: Cafe (Food) and Stadium (Track) stay, while
        // the Park venue, which has a NULL category, loses its pin.
        food.performClick();
        assertEquals("Selected", ((ImageButton) rows(list).get(0).findViewById(R.id.checkmark)).getContentDescription());
        assertNotNull(marker(places.mMap, "Cafe"));
        assertNotNull(marker(places.mMap, "Stadium"));
        assertNull(marker(places.mMap, "Park"));

        // The top list is paused while the Sports child list is open at parent=1, and resumed
        // after the first child row is clicked. Sports should then read "All".
        top.pause();
        rows(list).get(1).performClick();
        ListView children = (ListView) open("/venue_filter?parent=1").getSupportFragmentManager().findFragmentById(android.R.id.content).getView();
        rows(children).get(0).performClick();
        top.resume();
        assertEquals("All", ((TextView) rows(list).get(1).findViewById(R.id.selection)).getText().toString());
        // Clicking Food again deselects it, leaving exactly Track and Field as the stored
        // selection.
        rows(list).get(0).performClick();
        assertEquals(new java.util.HashSet<Long>(java.util.Arrays.asList(10L, 11L)), VenueFilter_F.getSelectedCategories(places.getActivity()));
    }
}
