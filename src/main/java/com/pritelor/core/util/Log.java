/*
 * Routes app logging to the platform log and to CrashManager's log cache, putting placeholders in
 * place of null tags or messages and using a resource flag that turns both off. initialize must
 * run first. It chains an uncaught-exception handler that logs each crash through e before passing
 * it to the default handler that was installed before, and it reads the enable flag, which stays
 * true until then. Error calls also print stack traces and pass through debugBreak whatever the
 * flag says. Other helpers log only after a given date, write device details plus a logcat dump to
 * a file, and read the caller's method name from the stack.
 */
package com.pritelor.core.util;

import android.content.Context;
import android.os.Build;

import com.selbero.azimov.R;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import net.hockeyapp.android.CrashManager;

public class Log
{
    /**
     * Offset into a stack trace where the caller of a Log method sits, measured once in the static
     * initializer.
     */
    private static final int CLIENT_CODE_STACK_INDEX;

    static
    {
        int found = 0;
        StackTraceElement[] stack = Thread.currentThread().getStackTrace();
        // Finds the first Log frame, which is the static initializer, and takes the next index. If
        // that frame is at index 2, the offset is 3. In currentMethodName, index 2 is then
        // currentMethodName itself, so index 3 is its caller. This relies on the same number of
        // frames sitting above the Log frame in both traces. If no Log frame is found, the offset
        // stays 0.
        for (int i = 0; i < stack.length; i++) {
            if (stack[i].getClassName().equals(Log.class.getName())) {
                found = i + 1;
                break;
            }
        }
        CLIENT_CODE_STACK_INDEX = found;
    }

    private static final String TAG = "eb.Log";

    /**
     * True until initialize replaces it with the logs_enabled resource, so calls made before
     * initialize still log.
     */
    private static boolean sEnabled = true;

    /**
     * The default handler found when initialize ran. It may be null, in which case crashes are
     * only logged.
     */
    private static Thread.UncaughtExceptionHandler sBaseUncaughtExceptionHandler;

    private static Thread.UncaughtExceptionHandler sUnCaughtExceptionHandler = new Thread.UncaughtExceptionHandler()
    {
        @Override
        public void uncaughtException(Thread thread, Throwable ex)
        {
            e(TAG, "uncaughtException", ex);
            // call the standard handler after logging.
            if (sBaseUncaughtExceptionHandler != null)
            {
                sBaseUncaughtExceptionHandler.uncaughtException(thread, ex);
            }
        }
    };

    /**
     * Uses the device's default time zone, so a date parses to local midnight at the start of that
     * day. It is shared across threads, so xpire locks it while parsing.
     */
    public static final SimpleDateFormat XPIRE_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

    private static class DebugBreakException extends Exception
    {
    }

    public static void debugBreak()
    {
        try
        {
            // Throws and catches a private exception at once, so callers see no effect. It gives a
            // debugger set to stop on that exception type a place to halt.
            throw new DebugBreakException();
        }
        catch (DebugBreakException ex)
        {
            // Moving along.
        }
    }

    /**
     * Initialize the log class with #context.
     *
     * @param context The context for the application
     */
    public static void initialize(Context context)
    {
        // The previous default must be saved before the replacement is installed. Swapping these
        // two lines would save this class's own handler as the base, and it would then call
        // itself.
        sBaseUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(sUnCaughtExceptionHandler);
        sEnabled = (context.getResources().getBoolean(R.bool.logs_enabled));
    }

    /**
     * Wraps the android.util.Log's e call, adding upload to hockey app
     *
     * @see android.util.Log#e(String, String)
     */
    public static void e(Object o, String s)
    {
        // o must be non-null, because its runtime class name becomes the tag.
        e(o.getClass().getName(), s, null);
    }

    public static void e(String o, String s)
    {
        e(o, s, null);
    }


    /**
     * Wraps the android.util.Log's e call, adding upload to hockey app
     *
     * @see android.util.Log#e(String, String, Throwable)
     */
    public static void e(Object o, String s, Throwable t)
    {
        e(o.getClass().getName(), s, t);
    }

    public static void e(String o, String s, Throwable t)
    {
        if (t != null)
        {
            // The stack trace goes to standard error even when logging is disabled.
            t.printStackTrace();
        }

        if (sEnabled)
        {
            if (s == null)
            {
                s = "NULL";
            }

            if (o == null)
            {
                o = "NO_TAG";
            }

            if (t != null)
            {
                android.util.Log.e(o, s, t);
                // Only the throwable's message reaches the cache, not its stack trace.
                CrashManager.addLogToCache("Tag: " + o, "Message: " + s, "Throwable: " + t.getMessage());
            }
            else
            {
                android.util.Log.e(o, s);
                CrashManager.addLogToCache("Tag: " + o, "Message: " + s);
            }
        }

        // Runs after every error call, whether or not logging is enabled.
        debugBreak();
    }

    /**
     * Wraps the android.util.Log's i call, adding upload to hockey app
     *
     * @see android.util.Log#i(String, String)
     */
    public static void i(String o, String s)
    {
        if (sEnabled)
        {
            if (s == null)
            {
                s = "NULL";
            }

            if (o == null)
            {
                o = "NO_TAG";
            }

            android.util.Log.i(o, s);
            CrashManager.addLogToCache("Tag: " + o, "Message: " + s);
        }
    }

    /**
     * Wraps the android.util.Log's w call, adding upload to hockey app
     *
     * @see android.util.Log#w(String, String, Throwable)
     */
    public static void w(String o, String s, Throwable t)
    {
        if (sEnabled)
        {
            if (s == null)
            {
                s = "NULL";
            }

            if (o == null)
            {
                o = "NO_TAG";
            }

            if (t != null)
            {
                android.util.Log.w(o, s, t);
                CrashManager.addLogToCache("Tag: " + o, "Message: " + s, "Throwable: " + t.getMessage());
            }
            else
            {
                android.util.Log.w(o, s);
                CrashManager.addLogToCache("Tag: " + o, "Message: " + s);
            }
        }
    }

    /**
     * Wraps the android.util.Log's w call, adding upload to hockey app
     *
     * @see android.util.Log#w(String, String)
     */
    public static void w(String o, String s)
    {
        w(o, s, null);
    }

    /**
     * Wraps the android.util.Log's d call, adding upload to hockey app
     *
     * @see android.util.Log#d(String, String)
     */
    public static void d(String o, String s)
    {
        if (sEnabled)
        {
            if (s == null)
            {
                s = "NULL";
            }

            if (o == null)
            {
                o = "NO_TAG";
            }

            // Debug messages reach the platform log only in debug builds, yet they are cached in
            // every build while logging is enabled.
            if (Util.isDebugBuild())
            {
                android.util.Log.d(o, s);
            }
            CrashManager.addLogToCache("Tag: " + o, "Message: " + s);
        }
    }

    /**
     * Wraps the android.util.Log's d call, but only when the build is a debug one
     *
     * @see android.util.Log#d(String, String)
     */
    public static void dev(String o, String s)
    {
    	// Unlike d, there is no null replacement and nothing is cached.
    	if (sEnabled && Util.isDebugBuild())
    	{
    		android.util.Log.d(o, s);
    	}
    }
    
    public static void xpire(Object o, String xpireDate, String s)
    {
        // o must be non-null, because its class name becomes the tag.
        xpire(o.getClass().getName(), xpireDate, s);
    }

    /**
     * Wraps the android.util.Log's d call, but only until a certain date
     *
     * @param o Tag for the log
     * @param xpireDate Date string format yyyy-MM-dd
     * @param s String to log
     *
     * @see android.util.Log#d(String, String)
     */
    public static void xpire(String o, String xpireDate, String s)
    {
    	if (sEnabled)
    	{
    		Date expire;
    		try
            {
                // The shared SimpleDateFormat is not thread-safe, so its use is synchronized.
                synchronized (XPIRE_DATE_FORMAT) {
                    expire = XPIRE_DATE_FORMAT.parse(xpireDate);
                }
                if (null == expire) {
                    e(o, "Badly formatted date string (yyyy-MM-dd): " + xpireDate);
                }
                else
                {
                    Date now = new Date();
                    // Before local midnight of the given date nothing is logged. From that moment
                    // on, the message goes straight to the platform log, not to the cache, and is
                    // followed by debugBreak.
                    if (now.after(expire)) {
                        android.util.Log.d(o, s);
                        debugBreak();
                    }
                }
            }
            catch (ParseException e)
            {
                // A malformed date is reported under this class's name rather than the caller's
                // tag.
                e(Log.class.getName(), "Badly formatted date string (yyyy-MM-dd): " + xpireDate, e);
            }
    	}
    }

    public static void dump(Context context, File file) throws Exception
    {
        BufferedWriter fout = null;

        try
        {
            // FileWriter replaces any existing content of the file. Failures other than closing
            // the streams propagate to the caller.
            fout = new BufferedWriter(new FileWriter(file));

            fout.write("Device: " + Build.DEVICE + Rx.EOL);
            fout.write("OS Version: " + android.os.Build.VERSION.RELEASE + Rx.EOL);
            fout.write("App Version: " + Util.version(context) + Rx.EOL);
            fout.write(Rx.EOL);

            ArrayList<String> commandLine = new ArrayList<String>();
            commandLine.add("logcat");
            commandLine.add("-d");
            commandLine.add("-v");
            commandLine.add("time");
            // -d dumps the current buffer and exits, -v time adds timestamps, and *:D keeps debug
            // priority and above from every tag.
            commandLine.add("*:D");

            Process process = Runtime.getRuntime().exec(commandLine.toArray(new String[commandLine.size()]));

            BufferedReader reader = null;
            try
            {
                // Output is drained before waitFor so the process cannot stall on a full output
                // pipe.
                reader = new BufferedReader(new InputStreamReader(process.getInputStream(), "UTF-8"), 8192);
                String line;
                while ((line = reader.readLine()) != null)
                {
                    fout.write(line);
                    fout.write(Rx.EOL);
                }
            }
            finally
            {
                if (reader != null)
                {
                    try
                    {
                        reader.close();
                    }
                    catch (Exception e)
                    {
                        // Close failures are logged, not rethrown, so they never replace an
                        // exception thrown by the copy loop.
                        Log.e(TAG, "dump reader close", e);
                    }
                }
            }

            // Waits for logcat to exit once its output is read. Its exit code is not checked.
            process.waitFor();
        }
        finally
        {
            if (fout != null)
            {
                try
                {
                    fout.close();
                }
                catch (IOException e)
                {
                    Log.e(TAG, "dump fout close", e);
                }
            }
        }
    }

    /**
     * A function for returning the name of the current method.
     *
     * @return The name of the running method which called the function
     */
    public static String currentMethodName()
    {
        // This text is kept only when the trace is empty. A trace shorter than the offset gives
        // the method name at index 0 instead.
        String currentMethod = "can't read method";
        StackTraceElement[] stack = Thread.currentThread().getStackTrace();
        if (stack.length > CLIENT_CODE_STACK_INDEX) {
            currentMethod = stack[CLIENT_CODE_STACK_INDEX].getMethodName();
        }
        else if (stack.length > 0) {
            currentMethod = stack[0].getMethodName();
        }

        return currentMethod;
    }
}
