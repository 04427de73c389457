/*
 * Robolectric tests for the date parser, the version and debug-build helpers and the screenshot
 * helper, each run against the application from RuntimeEnvironment. Parsed dates are compared with
 * fixed GMT instants built by utc. The debug flag is set through LogTest before each check, and
 * the screenshot view is laid out at a fixed size so the written JPEG has known dimensions.
 */
package com.pritelor.core.util;

import android.app.Application;
import android.graphics.BitmapFactory;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {

    /**
     * Builds an instant on 28 June 2010 in GMT; clear() zeroes milliseconds and every unset field,
     * so the result can equal a parsed date that has no sub-second part.
     */
    private static Date utc(int hour, int minute, int second) {
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        c.clear();
        c.set(2010, Calendar.JUNE, 28, hour, minute, second);
        return c.getTime();
    }

    @Test
    public void dateFromRFC1123TakesOptionalWeekdayAndSecondsAndRejectsGarbage() {
        assertEquals(utc(14, 34, 18), DateUtil.dateFromRFC1123("Mon, 28 Jun 2010 14:34:18 GMT"));
        // A time without seconds is expected to parse as :00, so 14:34 matches utc(14, 34, 0),
        // with or without the weekday prefix.
        assertEquals(utc(14, 34, 0), DateUtil.dateFromRFC1123("28 Jun 2010 14:34 GMT"));
        assertEquals(utc(14, 34, 0), DateUtil.dateFromRFC1123("Mon, 28 Jun 2010 14:34 GMT"));
        assertNull(DateUtil.dateFromRFC1123("June 28th"));
        assertNull(DateUtil.dateFromRFC1123(""));
    }

    @Test
    public void versionAndDebugBuildComeFromThePackage() {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals("1.0.1", Util.version(app));
        // isDebugBuild is expected to follow the flag set through LogTest, whatever build the
        // tests run under.
        LogTest.setDebuggable(false);
        assertFalse(Util.isDebugBuild());
        LogTest.setDebuggable(true);
        assertTrue(Util.isDebugBuild());
    }

    @Test
    public void takeScreenshotWritesAJpegOfTheViewInTheCache() {
        Application app = RuntimeEnvironment.getApplication();
        View view = new View(app);
        view.setBackgroundColor(0xff336699);
        // Measuring and laying out at exactly 40 by 30 gives the view a nonzero size, and the
        // decoded file's width is then checked as 40.
        view.measure(View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(30, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 40, 30);
        File file = new File(Util.takeScreenshot(app, view));
        assertEquals(app.getCacheDir(), file.getParentFile());
        assertTrue(file.getName().endsWith(".jpg"));
        assertNotNull(BitmapFactory.decodeFile(file.getPath()));
        assertEquals(40, BitmapFactory.decodeFile(file.getPath()).getWidth());
        // A new view that was never measured has zero size, and takeScreenshot is expected to
        // return null for it.
        assertNull(Util.takeScreenshot(app, new View(app)));
    }
}
