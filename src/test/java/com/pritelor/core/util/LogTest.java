/*
 * Robolectric tests of the Log wrapper. Messages at each level are checked in Robolectric's
 * captured log and in the crash manager's log cache, and debug output is checked against the app's
 * debuggable flag. The tests also cover logging switched off by a boolean resource, date-gated
 * xpire messages, reporting the caller's method name, chaining of the uncaught-exception handler,
 * and the dump file. Two helpers read the captured log and flip the debuggable flag. A test that
 * replaces Log's context or the default handler puts the original back in a finally block.
 */
package com.pritelor.core.util;

import android.app.Application;
import android.content.ContextWrapper;
import android.content.pm.ApplicationInfo;
import android.content.res.Resources;

import net.hockeyapp.android.CrashManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LogTest {

    /**
     * Each captured entry becomes "priority/tag: msg", using Android's numeric priorities (6
     * error, 5 warn, 4 info, 3 debug).
     */
    static String logcat() {
        StringBuilder all = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            all.append(item.type).append('/').append(item.tag).append(": ").append(item.msg).append('\n');
        }
        return all.toString();
    }

    public static void setDebuggable(boolean debuggable) {
        Application app = RuntimeEnvironment.getApplication();
        // Changes the flags on the shadow package manager's own record, so later checks of the
        // flag see the change.
        ApplicationInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo;
        // OR sets the debuggable bit, and AND with its complement clears it. Other flags are left
        // alone.
        info.flags = debuggable ? info.flags | ApplicationInfo.FLAG_DEBUGGABLE : info.flags & ~ApplicationInfo.FLAG_DEBUGGABLE;
    }

    @Test
    public void eachLevelLogsAndFillsTheCrashCacheAndDebugReachesLogcatOnlyInADebugBuild() {
        setDebuggable(false);
        Log.e("T", "err");
        Log.w("T", null);
        Log.i(null, "info");
        Log.d("T", "debug");
        Log.dev("T", "dev");
        String logcat = logcat();
        // A null message is logged as "NULL", and a null tag as "NO_TAG".
        for (String line : new String[]{"6/T: err\n", "5/T: NULL\n", "4/NO_TAG: info\n"}) {
            assertTrue(logcat, logcat.contains(line));
        }
        // In a non-debuggable app, debug and dev messages never reach the log, yet the debug
        // message still enters the crash cache as "Message: debug".
        assertFalse(logcat.contains("debug"));
        assertFalse(logcat.contains("dev"));
        List<String> cache = CrashManager.getLogCache();
        assertTrue(cache.containsAll(java.util.Arrays.asList("Message: err", "Message: NULL", "Tag: NO_TAG", "Message: debug")));

        setDebuggable(true);
        Log.d("T", "debug");
        Log.dev("T", "dev");
        assertTrue(logcat().contains("3/T: debug\n"));
        assertTrue(logcat().contains("3/T: dev\n"));
    }

    @Test
    public void nothingIsLoggedWhenLogsAreDisabled() {
        Application app = RuntimeEnvironment.getApplication();
        final Resources real = app.getResources();
        // Every getBoolean on these resources answers false, so any boolean resource
        // Log.initialize reads switches logging off.
        Log.initialize(new ContextWrapper(app) {
            @Override
            public Resources getResources() {
                return new Resources(real.getAssets(), real.getDisplayMetrics(), real.getConfiguration()) {
                    @Override
                    public boolean getBoolean(int id) {
                        return false;
                    }
                };
            }
        });
        // The cache size is taken first, to prove that nothing was added.
        int cached = CrashManager.getLogCache().size();
        try {
            Log.e("T", "err");
            Log.i("T", "info");
            Log.xpire("T", "2000-01-01", "late");
            assertFalse(logcat().contains("T: "));
            assertEquals(cached, CrashManager.getLogCache().size());
        } finally {
            // Log is set up again with the real application so that later tests log normally.
            Log.initialize(app);
        }
    }

    @Test
    public void xpireLogsOnlyAfterItsDateAndReportsABadDate() {
        // Only the message whose date has passed is logged, at debug level. An unparseable date is
        // reported as an error under the Log class name.
        Log.xpire("T", "2000-01-01", "late");
        Log.xpire("T", "2999-01-01", "early");
        Log.xpire("T", "someday", "never");
        String logcat = logcat();
        assertTrue(logcat.contains("3/T: late"));
        assertFalse(logcat.contains("early"));
        assertTrue(logcat.contains("6/com.pritelor.core.util.Log: Badly formatted date string (yyyy-MM-dd): someday"));
    }

    @Test
    public void currentMethodNameNamesItsCaller() {
        assertEquals("currentMethodNameNamesItsCaller", Log.currentMethodName());
    }

    @Test
    public void initializeChainsThePreviousUncaughtExceptionHandler() {
        // The current handler is saved, then a recording one is installed before Log.initialize so
        // that Log wraps it. Calling the new default handler must log at error level and hand the
        // throwable to the recording handler exactly once.
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        final List<Throwable> seen = new ArrayList<Throwable>();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                seen.add(e);
            }
        });
        try {
            Log.initialize(RuntimeEnvironment.getApplication());
            RuntimeException crash = new RuntimeException("boom");
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
            assertEquals(1, seen.size());
            assertTrue(logcat().contains("6/eb.Log: uncaughtException"));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }

    @Test
    public void dumpWritesTheDeviceHeaderAndTheDeviceLog() throws Exception {
        Log.i("T", "before the dump");
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "dump.txt");
        Log.dump(RuntimeEnvironment.getApplication(), file);
        String dump = new String(Files.readAllBytes(file.toPath()), "UTF-8");
        // The dump starts with device, OS and app version lines and a blank line, followed by the
        // device log. That log uses letter levels such as "I/T", unlike the captured-log format.
        assertTrue(dump, dump.startsWith("Device: robolectric\nOS Version: "));
        assertTrue(dump.contains("App Version: 1.0.1\n\n"));
        assertTrue(dump.contains("I/T: before the dump"));
    }
}
