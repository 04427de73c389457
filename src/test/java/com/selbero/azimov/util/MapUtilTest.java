/*
 * Robolectric tests of MapUtil. KML files are served over HTTP by a StubServer on port 8766 from a
 * temporary folder and parsed into marker and polyline options. The other tests cover scaling a
 * bitmap for a marker, copying the overlay asset to external storage only when its size differs,
 * and storing pins in a local SQLite table. The server is started once before all tests and
 * stopped after them. load turns the asynchronous loadKML callback into a list the tests can
 * check.
 */
package com.selbero.azimov.util;

import android.app.Application;
import android.graphics.Bitmap;
import android.os.Environment;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.pritelor.core.model.Rows;
import com.selbero.azimov.R;
import com.selbero.azimov.interfaces.OnFinishResultListener;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MapUtilTest {

    /**
     * KML coordinates are longitude,latitude[,altitude], so Gate A's -79.38,43.64 must become
     * LatLng(43.64, -79.38). Gate B and the last line add a leading space, a missing altitude, a
     * newline between tuples, an empty Style and a one-point line, and the test still expects two
     * markers and two lines from them.
     */
    private static final String KML = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
            + "<kml xmlns=\"http://www.opengis.net/kml/2.2\"><Document><name>Venues</name>\n"
            + " <Folder><name>Pins</name>\n"
            + "  <Placemark><name>Gate A</name><Style><IconStyle><Icon><href>ic_mail_unread.png</href></Icon></IconStyle></Style>\n"
            + "   <Point><coordinates>-79.38,43.64,0</coordinates></Point></Placemark>\n"
            + "  <Placemark><name>Gate B</name><Style/><Point><coordinates> -79.39,43.65</coordinates></Point></Placemark>\n"
            + " </Folder>\n"
            + " <Folder><name>Routes</name><Placemark><name>Shuttle</name>\n"
            + "  <Style><LineStyle><color>ff0080ff</color><width>4</width></LineStyle></Style>\n"
            + "  <LineString><coordinates>-79.38,43.64,0 -79.40,43.66,0\n -79.41,43.67,0</coordinates></LineString>\n"
            + " </Placemark><Placemark><Style/><LineString><coordinates>-79.4,43.6</coordinates></LineString></Placemark></Folder>\n"
            + "</Document></kml>\n";

    private static StubServer sServer;

    @BeforeClass
    public static void serve() throws Exception {
        File folder = Files.createTempDirectory("kml").toFile();
        Files.write(new File(folder, "venues.kml").toPath(), KML.getBytes("UTF-8"));
        // The KML runs well past 300 characters, so this copy stops partway through the second
        // pin, before any closing tags.
        Files.write(new File(folder, "broken.kml").toPath(), KML.substring(0, 300).getBytes("UTF-8"));
        // The port must match the one in the URL built by load.
        sServer = new StubServer(8766, folder);
    }

    @AfterClass
    public static void stop() {
        sServer.stop();
    }

    /**
     * The latch opens on the first callback, within 10 seconds at most. The extra 100 ms sleep
     * gives a second, unwanted callback time to reach calls, which callers catch by asserting that
     * calls holds exactly two entries.
     */
    private static List<Object> load(String name) throws Exception {
        final List<Object> calls = new ArrayList<Object>();
        final CountDownLatch done = new CountDownLatch(1);
        MapUtil.loadKML("http://localhost:8766/" + name, new OnFinishResultListener<MapUtil.KmlResult>() {
            @Override
            public void onFinish(Boolean success, MapUtil.KmlResult result) {
                calls.add(success);
                calls.add(result);
                done.countDown();
            }
        });
        assertTrue(done.await(10, TimeUnit.SECONDS));
        Thread.sleep(100);
        return calls;
    }

    @Test
    public void loadKmlGivesMarkersAndLinesWithTheirStyles() throws Exception {
        List<Object> calls = load("venues.kml");
        assertEquals(2, calls.size());
        assertEquals(true, calls.get(0));
        MapUtil.KmlResult result = (MapUtil.KmlResult) calls.get(1);
        assertEquals(2, result.markerOptionsList.size());
        MarkerOptions gateA = result.markerOptionsList.get(0);
        assertEquals("Gate A", gateA.getTitle());
        assertEquals(new LatLng(43.64, -79.38), gateA.getPosition());
        // The icon href ic_mail_unread.png is expected to resolve to the drawable resource of the
        // same name.
        assertEquals(R.drawable.ic_mail_unread, gateA.getIcon().getResourceId());
        assertNull(result.markerOptionsList.get(1).getIcon());
        PolylineOptions shuttle = result.polylineOptionsList.get(0);
        assertEquals(3, shuttle.getPoints().size());
        assertEquals(new LatLng(43.67, -79.41), shuttle.getPoints().get(2));
        assertEquals(4f, shuttle.getWidth(), 0);
        // KML colours are aabbggrr, so ff0080ff (alpha ff, blue 00, green 80, red ff) becomes the
        // Android ARGB value 0xffff8000.
        assertEquals(0xffff8000, shuttle.getColor());
        assertEquals(2, result.polylineOptionsList.size());
    }

    @Test
    public void aMissingOrBrokenKmlFailsOnce() throws Exception {
        // No missing.kml was written to the served folder, so this request has nothing to fetch.
        List<Object> calls = load("missing.kml");
        assertEquals(false, calls.get(0));
        assertEquals(2, calls.size());
        calls = load("broken.kml");
        assertEquals(false, calls.get(0));
        assertEquals(2, calls.size());
    }

    @Test
    public void prepareDrawableMapMarkerScalesTheLongerSideTo40() {
        // The longer side, 200, goes to 40, a factor of 0.2, so the height becomes 100 * 0.2 = 20.
        Bitmap marker = MapUtil.prepareDrawableMapMarker(RuntimeEnvironment.getApplication(), Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888));
        assertEquals(40, marker.getWidth());
        assertEquals(20, marker.getHeight());
    }

    @Test
    public void initMapOverlayCopiesAChangedOverlayAndLeavesAnEqualOne() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Joining any running overlay-copy thread keeps an earlier copy from writing the zip while
        // this test deletes and measures it.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if ("overlay-copy".equals(thread.getName())) {
                thread.join();
            }
        }
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertEquals("pag2015", MapUtil.getOverlayFileName());
        assertTrue(MapUtil.getOsmdroidFileName().endsWith("/osmdroid/pag2015.zip"));
        File zip = new File(MapUtil.getOsmdroidFileName());
        zip.delete();
        // The asset's length is the size the copied zip is checked against.
        long assetSize = app.getAssets().openFd("pag2015.mp3").getLength();
        assertTrue(MapUtil.isFileSizeDifferent(zip, assetSize));

        MapUtil.initMapOverlay(app);
        assertEquals(assetSize, zip.length());
        assertFalse(MapUtil.isFileSizeDifferent(zip, assetSize));
        assertTrue(MapUtil.isMapOverlayReady());
        long copied = zip.lastModified();
        // Moving the timestamp back a minute shows whether the second call rewrites the file; with
        // equal sizes it must stay untouched.
        zip.setLastModified(copied - 60000);
        MapUtil.initMapOverlay(app);
        assertEquals(copied - 60000, zip.lastModified());

        // Emptying the file makes its size differ from the asset's, so the overlay no longer
        // counts as ready.
        Files.write(zip.toPath(), new byte[0]);
        assertFalse(MapUtil.isMapOverlayReady());
        Rows.config("overlay_file_name", "other");
        assertEquals("other", MapUtil.getOverlayFileName());
    }

    @Test
    public void savedPinsAreStoredAndErased() {
        Application app = RuntimeEnvironment.getApplication();
        long first = MapUtil.saveMyPin(app, "My seat", new LatLng(43.64, -79.38), "pin");
        long second = MapUtil.saveMyPin(app, "Car", new LatLng(43.6, -79.4), "pin");
        assertTrue(first > 0 && second > first);
        MapUtil.eraseMyPin(app, first);
        // The table is read straight from persistent.db. Only the second pin should remain after
        // erasing the first.
        android.database.Cursor rows = app.openOrCreateDatabase("persistent.db", 0, null)
                .rawQuery("SELECT name, latitude FROM user_locations", null);
        assertTrue(rows.moveToFirst());
        assertEquals("Car", rows.getString(0));
        assertEquals("43.6", rows.getString(1));
        assertFalse(rows.moveToNext());
        rows.close();
    }
}
