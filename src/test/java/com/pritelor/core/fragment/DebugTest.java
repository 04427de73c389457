/*
 * Robolectric tests of the /debug screen, which is opened through handleNav like any route. The
 * helpers walk the content view tree depth first and return the first TextView or subclass whose
 * text starts with a prefix, so the tests find controls by their labels. The tests cover the info
 * text with its configuration and database versions, the switches backed by Prefs, the date and
 * time pickers for a debug date, and the bug-report send intent.
 */
package com.pritelor.core.fragment;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Switch;
import android.widget.TextView;

import com.pritelor.core.model.Model;
import com.pritelor.core.model.Prefs;
import com.pritelor.core.model.Rows;
import com.pritelor.core.util.SqliteDB;
import com.selbero.azimov.Controller;
import com.selbero.azimov.activities.MainActivity;
import com.selbero.azimov.pojo.Nav;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DebugTest {

    /**
     * handleNav only records the started intent; the intent is taken from the shadow and used to
     * build MainActivity, and setup runs the activity to its resumed, visible state.
     */
    private static ActivityController<MainActivity> screen() {
        Application app = RuntimeEnvironment.getApplication();
        ((Controller) app).handleNav(new Nav("/debug"));
        return Robolectric.buildActivity(MainActivity.class, shadowOf(app).getNextStartedActivity()).setup();
    }

    /**
     * Each call builds a new activity, so a second call shows state read back from storage, not
     * left in old views.
     */
    private static FragmentActivity open() {
        return screen().get();
    }

    /**
     * A pre-order walk puts a parent before its children, so find matches the outermost matching
     * view first.
     */
    private static List<View> views(View view, List<View> all) {
        all.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                views(((ViewGroup) view).getChildAt(i), all);
            }
        }
        return all;
    }

    /**
     * Throws instead of returning null, so a missing control fails the test with its label in the
     * message.
     */
    private static <T extends TextView> T find(FragmentActivity activity, Class<T> type, String text) {
        for (View view : views(activity.findViewById(android.R.id.content), new ArrayList<View>())) {
            // With TextView.class, buttons and switches match too, since they extend TextView.
            if (type.isInstance(view) && ((TextView) view).getText().toString().startsWith(text)) {
                return type.cast(view);
            }
        }
        throw new AssertionError("no " + text);
    }

    @Test
    public void theScreenShowsTheConfigurationAndDatabaseVersions() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String config = find(open(), TextView.class, "Device: ").getText().toString();
        // The token value follows the last label, so the check stops at that label.
        assertTrue(config, config.contains("PID: pag2015\nEventbase Product Version: 1.0\nApp Version: 1.0.1\nUA Device Token: "));
        assertFalse(config.contains("Branch") || config.contains("DB Version"));

        // Sets the schedule database version, branch and domain; the attendee database is built by
        // hand with one info row holding 7.
        Rows.sql("INSERT INTO info (db_version) VALUES ('42')");
        Rows.config("branch", "release-2.1");
        Rows.config("schedule_db_domain", "staging.example");
        SqliteDB.OpenParams params = new SqliteDB.OpenParams();
        params.dbPath = app.getDatabasePath("attendee.db").getPath();
        params.dbAlias = "attendee";
        SqliteDB.open(params).execute("CREATE TABLE info (db_version TEXT)");
        SqliteDB.open(params).execute("INSERT INTO info VALUES ('7')");
        // Model.init runs after both databases have their rows, and only then is the screen
        // reopened.
        Model.init(app);
        config = find(open(), TextView.class, "Device: ").getText().toString();
        // The expected order is app version, then branch, then the schedule version and the
        // attendee version.
        assertTrue(config, config.contains("App Version: 1.0.1\nBranch: release-2.1\nSchedule DB Version: S 42\nAttendee DB Version: S 7\n"));
    }

    @Test
    public void switchesShowAndStoreTheirPreferences() {
        // Stored before opening, so the switch must start checked from the saved value.
        Prefs.sharedInstance().setDebugDisableSslPinning(true);
        FragmentActivity activity = open();
        assertTrue(find(activity, Switch.class, "Disable SSL Pinning").isChecked());
        assertFalse(find(activity, Switch.class, "Debug Mode").isChecked());
        find(activity, Switch.class, "Debug Mode").performClick();
        find(activity, Switch.class, "Show Coming Soon PIDs").performClick();
        // The three clicks turn two switches on and SSL pinning off; the reopened screen must show
        // all three changes.
        find(activity, Switch.class, "Disable SSL Pinning").performClick();
        activity = open();
        assertTrue(find(activity, Switch.class, "Debug Mode").isChecked());
        assertTrue(find(activity, Switch.class, "Show Coming Soon PIDs").isChecked());
        assertFalse(find(activity, Switch.class, "Disable SSL Pinning").isChecked());
    }

    @Test
    public void pickingADateOrATimeKeepsTheOtherPartAndClearUnsetsBoth() {
        ActivityController<MainActivity> screen = screen();
        // The first button labelled Not set is the date button; idling the main looper lets the
        // picker fragment be added.
        find(screen.get(), Button.class, "Not set").performClick();
        ShadowLooper.idleMainLooper();
        // the device turns while the picker is open
        FragmentActivity activity = screen.recreate().get();
        // The date button is found again in the rebuilt activity, because the old views are gone.
        Button date = find(activity, Button.class, "Not set");
        ((Debug_Fragment.DatePickerFragment) activity.getSupportFragmentManager().findFragmentByTag("datePicker")).onDateSet(null, 2015, Calendar.JULY, 10);
        Calendar set = Calendar.getInstance();
        set.setTime(Prefs.sharedInstance().debugDateTime());
        assertEquals(2015, set.get(Calendar.YEAR));
        assertEquals(10, set.get(Calendar.DAY_OF_MONTH));
        // With only a date picked, the stored time is 12:00: hour 12, minute 0.
        assertEquals(12, set.get(Calendar.HOUR_OF_DAY));
        assertEquals(0, set.get(Calendar.MINUTE));
        assertFalse(date.getText().toString().equals("Not set"));

        // The time button is the second child of the date button's parent.
        Button time = (Button) ((ViewGroup) date.getParent()).getChildAt(1);
        time.performClick();
        ShadowLooper.idleMainLooper();
        ((Debug_Fragment.TimePickerFragment) activity.getSupportFragmentManager().findFragmentByTag("timePicker")).onTimeSet(null, 18, 30);
        set.setTime(Prefs.sharedInstance().debugDateTime());
        assertEquals(10, set.get(Calendar.DAY_OF_MONTH));
        assertEquals(18, set.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, set.get(Calendar.MINUTE));

        find(activity, Button.class, "Clear").performClick();
        assertEquals("Not set", date.getText().toString());
        assertEquals("Not set", time.getText().toString());
    }

    @Test
    public void reportBugSendsTheLogDumpAndAScreenshot() throws Exception {
        FragmentActivity activity = open();
        find(activity, Button.class, "Report Bug").performClick();
        Intent send = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        ArrayList<Uri> files = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, files.size());
        // The dump starts with the same Device: header as the info text, and both files are read
        // through their Uri paths as local files.
        assertTrue(new String(Files.readAllBytes(new File(files.get(0).getPath()).toPath()), "UTF-8").startsWith("Device: "));
        assertTrue(files.get(1).getPath().endsWith(".jpg") && new File(files.get(1).getPath()).length() > 0);
    }
}
