package com.dalviren.panamgamesapp;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.Marker;
import com.pritelor.core.model.Model;
import com.selbero.azimov.Controller;
import com.selbero.azimov.activities.MainActivity;
import com.selbero.azimov.pojo.Nav;
import com.sellelor.lib.WhamController;
import com.sellelor.lib.activity.WhamTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

/**
 * The app's start (README): boots the app from its manifest, with the stand-in server serving
 * -Dserve (default src/test/data/server) on the configuration's port, runs the SQL statements of
 * -Ddata (default src/test/data/sample.sql) on the schedule database, standing in for the schedule
 * service's delivery, lets the light-show check finish, opens -Dpath on a device with the Play
 * Store and two cameras (WhamTest's), lets it work for -Dwait ms (default 3000) and prints the
 * screen's views with their texts, and a map's pins, lines and tile overlays. Not a test: run it
 * with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WhamTest.PhotoCamera.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Port 8765 is the port the configuration's URLs point at.
        StubServer server = new StubServer(8765, new File(System.getProperty("serve", "src/test/data/server")));
        try {
            Controller app = (Controller) RuntimeEnvironment.getApplication();
            // Installs the store package so store links have something to open.
            PackageInfo store = new PackageInfo();
            store.packageName = "com.android.vending";
            Shadows.shadowOf(app.getPackageManager()).installPackage(store);
            // Gives the device WhamTest's front and back cameras for the light-show screen.
            WhamTest.cameras();
            String data = new String(Files.readAllBytes(Paths.get(System.getProperty("data", "src/test/data/sample.sql"))), "UTF-8");
            // A statement ends with ";" at the end of a line. "A;\nB;\n" gives A, B and an empty
            // tail, which is skipped.
            for (String statement : data.split(";\\s*\n")) {
                if (statement.trim().length() > 0) {
                    Model.sharedInstance().getScheduleDb().execute(statement);
                }
            }
            // Waits for the light-show files, so they are in place before any screen opens.
            WhamController.getInstance(app).checkForLightshowUpdates().join();
            String path = System.getProperty("path", "");
            Intent intent = new Intent(app, MainActivity.class);
            if (path.length() > 0) {
                // The path goes through the app's own routing, and the intent it started is taken.
                // A null intent means the path opens nothing.
                app.handleNav(new Nav(path));
                intent = Shadows.shadowOf(app).getNextStartedActivity();
            }
            if (intent == null) {
                System.out.println("No screen opens " + path);
                return;
            }
            Activity activity = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            // Runs the main looper 50 ms at a time for the wait, so posted work and delayed cues
            // run, as on a device.
            for (long end = System.currentTimeMillis() + Long.getLong("wait", 3000); System.currentTimeMillis() < end; Thread.sleep(50)) {
                ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            }
            System.out.println("Screen: " + activity.getClass().getName() + " " + intent.getData());
            print(activity.getWindow().getDecorView(), "");
        } finally {
            server.stop();
        }
    }

    private static void print(View view, String indent) {
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + text
                + (view.getVisibility() == View.VISIBLE ? "" : " (hidden)"));
        // The map may not be ready yet; then only the view itself is printed.
        if (view instanceof MapView && ((MapView) view).getMap() != null) {
            GoogleMap map = ((MapView) view).getMap();
            for (Marker marker : map.getMarkers()) {
                System.out.println(indent + "  pin \"" + marker.getTitle() + "\" " + marker.getPosition());
            }
            System.out.println(indent + "  " + map.getPolylines().size() + " lines, " + map.getTileOverlays().size() + " tile overlays");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
