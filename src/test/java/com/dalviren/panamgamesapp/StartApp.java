package com.dalviren.panamgamesapp;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pritelor.core.model.Model;
import com.selbero.azimov.Controller;
import com.selbero.azimov.activities.MainActivity;
import com.selbero.azimov.pojo.Nav;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import stubserver.StubServer;

/**
 * The app's start (README): boots the app from its manifest, with the stand-in server serving
 * -Dserve (default src/test/data/server) on the configuration's port, runs the SQL statements of
 * -Ddata (default src/test/data/sample.sql) on the schedule database, standing in for the schedule
 * service's delivery, opens -Dpath and prints the screen's views with their texts. Not a test: run
 * it with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        StubServer server = new StubServer(8765, new File(System.getProperty("serve", "src/test/data/server")));
        try {
            Controller app = (Controller) RuntimeEnvironment.getApplication();
            String data = new String(Files.readAllBytes(Paths.get(System.getProperty("data", "src/test/data/sample.sql"))), "UTF-8");
            for (String statement : data.split(";\\s*\n")) {
                if (statement.trim().length() > 0) {
                    Model.sharedInstance().getScheduleDb().execute(statement);
                }
            }
            String path = System.getProperty("path", "");
            Intent intent = new Intent(app, MainActivity.class);
            if (path.length() > 0) {
                app.handleNav(new Nav(path));
                intent = Shadows.shadowOf(app).getNextStartedActivity();
            }
            if (intent == null) {
                System.out.println("No screen opens " + path);
                return;
            }
            Activity activity = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            ShadowLooper.idleMainLooper();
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
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
