package com.sellelor.lib;

import android.content.Context;

import com.pritelor.core.util.Log;
import com.selbero.azimov.Settings;
import com.selbero.azimov.util.DataUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;

/**
 * Keeps the app's light-show folder up to date with the files the light-show server lists.
 */
public class WhamController {

    private static final String TAG = "WhamController";

    private static WhamController sInstance;

    private final Context mContext;

    private WhamController(Context context) {
        mContext = context;
    }

    public static synchronized WhamController getInstance(Context context) {
        // The singleton keeps only the application context, never an activity's.
        Context app = context.getApplicationContext();
        // A different application (as in each Robolectric test) gets a new instance, so the folder
        // follows the current app's files dir.
        if (sInstance == null || sInstance.mContext != app) {
            sInstance = new WhamController(app);
        }
        return sInstance;
    }

    /**
     * The folder the light-show files are kept in.
     */
    public File getScoreFolder() {
        return new File(mContext.getFilesDir(), "lightshow");
    }

    /**
     * Off the main thread, fetches each file that the server lists (one name a line at
     * CONFIG_lightshow_url) and that the light-show folder lacks.
     */
    public Thread checkForLightshowUpdates() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                String url = Settings.getString("CONFIG_lightshow_url");
                try {
                    File folder = getScoreFolder();
                    folder.mkdirs();
                    // The index at url + "/" is read as UTF-8 text, one name a line. Names are
                    // trimmed, so "\r\n" line ends still work.
                    for (String name : new String(DataUtil.bytesFromStream(new URL(url + "/").openStream()), "UTF-8").split("\n")) {
                        File file = new File(folder, name.trim());
                        // Blank lines are skipped. A file already present is never fetched again,
                        // even if the server's copy changed.
                        if (name.trim().length() > 0 && !file.exists()) {
                            byte[] data = DataUtil.bytesFromStream(new URL(url + "/" + name.trim()).openStream());
                            FileOutputStream out = new FileOutputStream(file);
                            out.write(data);
                            out.close();
                            Log.i(TAG, "Fetched light-show file " + file);
                        }
                    }
                } catch (IOException e) {
                    // Any IOException ends the whole pass. Files written before it are kept and
                    // are skipped on the next pass.
                    Log.e(TAG, "checkForLightshowUpdates " + url, e);
                }
            }
        });
        thread.start();
        // The thread is returned so callers can join it and wait for the pass to finish.
        return thread;
    }
}
