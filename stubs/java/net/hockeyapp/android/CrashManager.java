/*
 * Stand-in for HockeyApp's crash reporting (net.hockeyapp.android.CrashManager), a crash-reporting
 * service that is not rebuilt here: it keeps the log lines the app adds to the crash cache.
 */
package net.hockeyapp.android;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CrashManager {

    private static final List<String> sLogCache = new ArrayList<String>();

    public static synchronized void addLogToCache(String... lines) {
        sLogCache.addAll(Arrays.asList(lines));
    }

    /**
     * The lines kept so far.
     */
    public static synchronized List<String> getLogCache() {
        return new ArrayList<String>(sLogCache);
    }
}
