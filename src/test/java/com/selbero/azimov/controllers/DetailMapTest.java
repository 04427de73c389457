/*
 * Robolectric tests for the full venue map screen and the map sections of venue and event details,
 * plus the open, waitFor and marker helpers that other test classes import. A class-wide stub
 * server on port 8765 serves two KML placemark files, a pin PNG, a zip holding one tile, a text
 * file with a torch position and an empty KML. rows() seeds venues, a category, a map region,
 * events and data extensions that point at those files. Each test opens a screen by routing a nav
 * path through the application. It then polls with waitFor until markers, the tile overlay or the
 * camera state have arrived.
 */
package com.selbero.azimov.controllers;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.pritelor.core.model.Rows;
import com.selbero.azimov.Controller;
import com.selbero.azimov.R;
import com.selbero.azimov.activities.MainActivity;
import com.selbero.azimov.fragments.DetailMapFragment;
import com.selbero.azimov.pojo.Nav;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import stubserver.StubServer;

import static com.pritelor.core.model.Rows.sql;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DetailMapTest {

    /**
     * Must match the port that serve() starts the stub server on.
     */
    private static final String SERVER = "http://localhost:8765/";
    private static File sServed;
    private static StubServer sServer;

    /**
     * Builds a KML document with one point placemark; KML coordinates are longitude first, so
     * -79.30,43.70 is placed at latitude 43.70 and longitude -79.30.
     */
    private static String kml(String name, String coordinates) {
        return "<kml><Document><Folder><Placemark><name>" + name + "</name><Point><coordinates>" + coordinates
                + "</coordinates></Point></Placemark></Folder></Document></kml>";
    }

    @BeforeClass
    public static void serve() throws Exception {
        sServed = Files.createTempDirectory("maps").toFile();
        Files.write(new File(sServed, "venue.kml").toPath(), kml("Entrance", "-79.30,43.70").getBytes("UTF-8"));
        Files.write(new File(sServed, "event.kml").toPath(), kml("Podium", "-79.50,43.50").getBytes("UTF-8"));
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(80, 80, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        Files.write(new File(sServed, "pin.png").toPath(), png.toByteArray());
        ZipOutputStream zip = new ZipOutputStream(Files.newOutputStream(new File(sServed, "tiles.zip").toPath()));
        // The entry path is zoom/x/y, matching getTile(9155, 11949, 15) in the first test.
        zip.putNextEntry(new ZipEntry("15/9155/11949.png"));
        zip.write(png.toByteArray());
        zip.close();
        // Latitude comes first here, unlike in the KML: the torch marker is asserted at 43.65,
        // -79.38.
        Files.write(new File(sServed, "torch.txt").toPath(), "43.65,-79.38".getBytes("UTF-8"));
        Files.write(new File(sServed, "empty.kml").toPath(), "<kml><Document/></kml>".getBytes("UTF-8"));
        sServer = new StubServer(8765, sServed);
    }

    @AfterClass
    public static void stop() {
        sServer.stop();
    }

    private static void rows() throws Exception {
        // Each venue covers a pin case: Stadium has a served pin, Field a category but no pin,
        // Gate and Annex no position, serial 5 no name, and Locked has is_pin_locked set.
        sql("INSERT INTO venue (serial, name, gps_lat, gps_long, pin_picture_url, venue_main_ref, parent_ref, venue_category_ref, is_pin_locked) VALUES"
                + " (1, 'Stadium', '43.64', '-79.39', ?, 0, NULL, NULL, 0), (2, 'Field', '43.66', '-79.37', NULL, 1, 1, 3, 0),"
                + " (4, 'Gate', NULL, NULL, NULL, 1, 1, NULL, 0), (5, NULL, '43.6', '-79.3', NULL, 1, 1, NULL, 0),"
                + " (6, 'Annex', NULL, NULL, NULL, 1, NULL, NULL, 0), (7, 'Locked', '43.61', '-79.31', NULL, 1, 1, NULL, 1)", SERVER + "pin.png");
        sql("INSERT INTO venue_category (serial, name) VALUES (3, 'Fields')");
        sql("INSERT INTO map_region (serial, name, venue_ref, overlay_url, center_lat, center_lng, zoom) VALUES (1, 'Park', 1, ?, 43.6, -79.4, 15)", SERVER + "tiles.zip");
        sql("INSERT INTO event (serial, name, venue, group_event) VALUES (9, 'Final', 1, 'g'), (10, 'Semi', 1, 'g')");
        sql("INSERT INTO data_extensions (type, serial, key, value) VALUES ('v', '1', 'kml_url', ?), ('e', '9', 'kml_url', ?)",
                SERVER + "venue.kml", SERVER + "event.kml");
        // A zoom offset of 1 turns the region's zoom of 15 into the camera zoom of 16 that later
        // tests wait for.
        Rows.config("CONFIG_map_zoom_offset", 1);
        // A one-second poll lets a rewrite of torch.txt move the marker well within waitFor's
        // ten-second limit.
        Rows.config("CONFIG_torch_gps_poll_seconds", 1);
    }

    /**
     * Routes the path through the application's Controller and builds MainActivity from the intent
     * it started, so the path must lead to a started activity.
     */
    public static FragmentActivity open(String path) {
        Application app = RuntimeEnvironment.getApplication();
        ((Controller) app).handleNav(new Nav(path));
        return Robolectric.buildActivity(MainActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
    }

    /**
     * Polls every 20 ms for up to 10 s, idling the main looper before each check so posted
     * callbacks run, and throws AssertionError on timeout so the calling test fails.
     */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            ShadowLooper.idleMainLooper();
            if (condition.call()) {
                return;
            }
        }
        throw new AssertionError("timed out");
    }

    /**
     * Returns the last marker with that title, or null when none has it, so callers can also test
     * that a marker is absent.
     */
    public static Marker marker(GoogleMap map, String title) {
        Marker found = null;
        for (Marker marker : map.getMarkers()) {
            if (title.equals(marker.getTitle())) {
                found = marker;
            }
        }
        return found;
    }

    @Test
    public void theVenueMapShowsPinsKmlsTilesAndTheTorch() throws Exception {
        rows();
        FragmentActivity activity = open("/internal_map_detail?serial=1&event_serial=9");
        final GoogleMap map = ((DetailMapFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content)).getMap();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return marker(map, "Entrance") != null && marker(map, "Podium") != null && !map.getTileOverlays().isEmpty()
                        && marker(map, "Torch") != null && marker(map, "Stadium") != null && marker(map, "Stadium").getIcon().getBitmap() != null;
            }
        });
        // Field has no pin URL, so its icon is expected to carry neither a resource id nor a
        // bitmap.
        assertEquals(0, marker(map, "Field").getIcon().getResourceId());
        assertNull(marker(map, "Field").getIcon().getBitmap());
        assertNull(marker(map, "Gate"));
        assertEquals("VENUE-2- ", marker(map, "Field").getSnippet());
        // The camera target is the region centre 43.6, -79.4, while the bounds must still include
        // both placemarks: the venue's at 43.70, -79.30 and the event's at 43.50, -79.50.
        assertEquals(new LatLng(43.6, -79.4), map.getCameraPosition().target);
        assertTrue(map.getCameraPosition().bounds.contains(new LatLng(43.70, -79.30)));
        assertTrue(map.getCameraPosition().bounds.contains(new LatLng(43.50, -79.50)));
        // The zipped tile for zoom 15 is expected to come back 256 pixels wide even though the
        // stored PNG is 80 by 80.
        assertEquals(256, map.getTileOverlays().get(0).getTileProvider().getTile(9155, 11949, 15).width);
        assertEquals(new LatLng(43.65, -79.38), marker(map, "Torch").getPosition());

        // Rewriting the served file moves the torch on a later poll; the original position is
        // written back so later tests in the class start from the setup value.
        Files.write(new File(sServed, "torch.txt").toPath(), "43.70,-79.40".getBytes("UTF-8"));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return marker(map, "Torch").getPosition().equals(new LatLng(43.70, -79.40));
            }
        });
        Files.write(new File(sServed, "torch.txt").toPath(), "43.65,-79.38".getBytes("UTF-8"));

        // The info window of Locked is expected to start no activity, while Field's opens its
        // details path.
        map.performInfoWindowClick(marker(map, "Locked"));
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        map.performInfoWindowClick(marker(map, "Field"));
        assertEquals("/details?table=venue&serial=2", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
    }

    @Test
    public void aVenueWithoutPositionIsCentredOnItsRegionAtItsZoom() throws Exception {
        rows();
        // Points the venue KML at the empty file and moves it to serial 6, which has no position,
        // and moves the region centre so the camera target can be told apart.
        sql("UPDATE data_extensions SET serial = '6', value = ? WHERE type = 'v'", SERVER + "empty.kml");
        sql("UPDATE map_region SET center_lat = 43.62, center_lng = -79.41");
        FragmentActivity activity = open("/internal_map_detail?serial=6");
        final DetailMapFragment screen = (DetailMapFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
        final GoogleMap map = screen.getMap();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return map.getCameraPosition().zoom == 16f && ReflectionHelpers.getField(screen, "mLatLngBoundsBuilder") != null;
            }
        });
        assertEquals(new LatLng(43.62, -79.41), map.getCameraPosition().target);
    }

    private static void installPlayStore() {
        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(store);
    }

    /**
     * Depth-first search that returns the first MapView in the tree, or null when there is none.
     */
    private static MapView mapView(View view) {
        if (view instanceof MapView) {
            return (MapView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                MapView found = mapView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void theMapSectionOfVenueDetails() throws Exception {
        rows();
        View details = open("/details?table=venue&serial=1").findViewById(android.R.id.content);
        // Without the store package installed, the first section is expected to show the text No
        // map instead of a map.
        assertEquals("No map", ((TextView) ((ViewGroup) ((ViewGroup) ((ViewGroup) details).getChildAt(0)).getChildAt(0)).getChildAt(1)).getText().toString());

        installPlayStore();
        sql("UPDATE data_extensions SET value = ? WHERE type = 'v'", SERVER + "empty.kml");
        FragmentActivity activity = open("/details?table=venue&serial=1");
        final MapView map = mapView(activity.findViewById(android.R.id.content));
        // The first entry of the fragment's mSections list is taken as the map section whose
        // bounds builder is polled.
        final Object section = ReflectionHelpers.<List<?>>getField(activity.getSupportFragmentManager().findFragmentById(android.R.id.content), "mSections").get(0);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return marker(map.getMap(), "Stadium") != null && map.getMap().getCameraPosition().zoom == 16f
                        && ReflectionHelpers.getField(section, "mLatLngBoundsBuilder") != null;
            }
        });
        // A click anywhere on the small map is expected to open the full map screen for the venue.
        map.getMap().performMapClick(new LatLng(0, 0));
        assertEquals("/internal_map_detail?serial=1", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
        // Annex, serial 6, has no position, and its details are expected to show no map.
        assertNull(mapView(open("/details?table=venue&serial=6").findViewById(android.R.id.content)));
    }

    @Test
    public void theMapSectionOfEventDetailsNeedsOneVenueForAllSiblings() throws Exception {
        rows();
        installPlayStore();
        // Events 9 and 10 share venue 1, so the details are expected to show a Stadium venue row
        // above the map.
        View details = open("/details?table=event&serial=9").findViewById(android.R.id.content);
        MapView map = mapView(details);
        assertNotNull(map);
        View venueRow = ((ViewGroup) map.getParent().getParent()).getChildAt(0);
        assertEquals("Stadium", ((TextView) venueRow.findViewById(R.id.title)).getText().toString());
        venueRow.performClick();
        assertEquals("/details?table=venue&serial=1", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
        map.getMap().performMapClick(new LatLng(0, 0));
        // From event details, the full map path also carries the event serial.
        assertEquals("/internal_map_detail?serial=1&event_serial=9", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());

        // Once a sibling event in the same group is at another venue, the map is expected to
        // disappear.
        sql("UPDATE event SET venue = 2 WHERE serial = 10");
        assertNull(mapView(open("/details?table=event&serial=9").findViewById(android.R.id.content)));
        // An event with no venue and no group gets no map, but its details must still show other
        // content.
        sql("INSERT INTO event (serial, name) VALUES (30, 'Parade')");
        details = open("/details?table=event&serial=30").findViewById(android.R.id.content);
        assertNull(mapView(details));
        assertTrue(((ViewGroup) details).getChildCount() > 0);
    }
}
