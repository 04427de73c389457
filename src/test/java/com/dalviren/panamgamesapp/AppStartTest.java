/*
 * Robolectric tests of app start and navigation, with a StubServer on port 8765 serving a
 * temporary folder. The class setup writes lightshow/intro.txt there before any test runs, so the
 * app's start can fetch it; the banner test later adds banner.png to the same folder. The tests
 * check the application class, the route registry, and that the start-up light-show fetch leaves
 * existing files alone. They also check how handleNav treats an unknown path and a fragment route,
 * and drive the launcher's banner, screen list and menu.
 */
package com.dalviren.panamgamesapp;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageSwitcher;
import android.widget.ListView;

import com.selbero.azimov.Controller;
import com.selbero.azimov.activities.MainActivity;
import com.selbero.azimov.pojo.Nav;
import com.sellelor.lib.WhamController;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import stubserver.StubServer;

import static com.pritelor.core.model.Rows.sql;
import static com.selbero.azimov.controllers.DetailMapTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    private static StubServer sServer;
    private static File sFolder;

    @BeforeClass
    public static void serveLightShow() throws Exception {
        // A fresh temporary folder on each run, so nothing served comes from an earlier run.
        File folder = sFolder = Files.createTempDirectory("served").toFile();
        new File(folder, "lightshow").mkdir();
        Files.write(new File(folder, "lightshow/intro.txt").toPath(), "cue 1".getBytes("UTF-8"));
        // the port of CONFIG_lightshow_url in the configuration asset
        sServer = new StubServer(8765, folder);
    }

    @AfterClass
    public static void stopServer() {
        sServer.stop();
    }

    @Test
    public void startRegistersTheLightShowAndFetchesOnlyWhatIsNew() throws Exception {
        Controller app = (Controller) RuntimeEnvironment.getApplication();
        // Robolectric builds the application named in the manifest, so this checks which class
        // that is.
        assertTrue(app instanceof PAGController);
        assertSame(app, Controller.getInstance());
        // The /whamcity route must already be registered when a test starts.
        assertEquals("com.sellelor.lib.activity.WhamActivity", new Nav("/whamcity").getClassName());

        File fetched = new File(app.getFilesDir(), "lightshow/intro.txt");
        // Polls every 50 ms for up to 10 s, since the fetch runs on its own thread.
        for (long end = System.currentTimeMillis() + 10000; !fetched.exists() && System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
        }
        // exists() can turn true once the file is created, before its bytes are written, so the
        // extra 200 ms lets the write finish.
        Thread.sleep(200);
        assertEquals("cue 1", new String(Files.readAllBytes(fetched.toPath()), "UTF-8"));

        // Overwrites the fetched file and checks again: a name already present must not be
        // downloaded, so the local text has to survive.
        Files.write(fetched.toPath(), "kept".getBytes("UTF-8"));
        // join waits for the returned thread, so the assertion below sees a finished pass.
        WhamController.getInstance(app).checkForLightshowUpdates().join();
        assertEquals("kept", new String(Files.readAllBytes(fetched.toPath()), "UTF-8"));
    }

    @Test
    public void handleNavShowsAFragmentRouteInTheLauncherAndSkipsAnUnknownPath() {
        Controller app = (Controller) RuntimeEnvironment.getApplication();
        app.handleNav(new Nav("/nowhere"));
        // An unknown path must start no activity.
        assertNull(shadowOf(app).getNextStartedActivity());

        // Registers /plain to the plain Fragment class; the query string in the next Nav is not
        // part of the route.
        Nav.regCustom("/plain", Fragment.class.getName());
        app.handleNav(new Nav("/plain?serial=12"));
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        FragmentActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        Fragment shown = activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
        // The fragment gets the whole path, query included, as a Uri under the navigation
        // argument.
        assertEquals(Uri.parse("/plain?serial=12"), shown.getArguments().getParcelable("navigation"));
    }

    @Test
    public void theLauncherListsTheScreensShowsTheBannersAndTheAurasmaItem() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 600 by 100 PNG written into the served folder for the banner row inserted next.
        Bitmap.createBitmap(600, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        Files.write(new File(sFolder, "banner.png").toPath(), png.toByteArray());
        sql("INSERT INTO advertising_banners (serial, ad_type, text, url_link, picture_phone_portrait)"
                + " VALUES (1, 'banner', 'Water', 'http://water', 'http://localhost:8765/banner.png')");
        FragmentActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final ImageSwitcher banner = activity.findViewById(com.selbero.azimov.R.id.home_banner);
        // waitFor polls until the banner is visible with a height above zero, which needs the
        // picture to have arrived.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return banner.getVisibility() == View.VISIBLE && banner.getLayoutParams().height > 0;
            }
        });
        banner.performClick();
        assertEquals("http://water", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());

        ListView screens = activity.findViewById(android.R.id.list);
        // Item 4 of the list is the light-show entry, and clicking it must start the /whamcity
        // route.
        assertEquals("Light show", screens.getAdapter().getItem(4));
        screens.performItemClick(null, 4, 4);
        assertEquals("/whamcity", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());

        shadowOf(activity).clickMenuItem(com.selbero.azimov.R.id.action_aurasma);
        assertEquals("market://details?id=com.aurasma.aurasma", shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
