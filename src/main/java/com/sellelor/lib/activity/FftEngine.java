/*
 * Gives the light-show screen the folder that WhamController fills, and uploads the files waiting
 * in its uploads subfolder. On a new thread, it sends each plain file as the request body to the
 * upload address with the file name appended. A 2xx reply moves the file into uploads/sent, so a
 * later pass no longer sees it among the plain files.
 */
package com.sellelor.lib.activity;

import android.content.Context;

import com.pritelor.core.util.Log;
import com.selbero.azimov.Settings;
import com.sellelor.lib.WhamController;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;

/**
 * The light show's engine: its folder, and the photos it sends to the light-show server.
 */
public class FftEngine {

    private static final String TAG = "FftEngine";

    private final Context mContext;

    public FftEngine(Context context) {
        // Keeps the application context, so an engine held by an activity does not hold that
        // activity.
        mContext = context.getApplicationContext();
    }

    /**
     * The light-show folder, which WhamController fills.
     */
    public File getScoreFolder() {
        return WhamController.getInstance(mContext).getScoreFolder();
    }

    /**
     * Off the main thread, sends each file waiting in the uploads folder to
     * CONFIG_lightshow_upload_url, and moves it to uploads/sent once it is sent.
     */
    public void checkForFilesToUpload() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Locking on the class lets one pass run at a time across all engines, so a second
                // pass lists the folder only after the first has moved what it sent.
                synchronized (FftEngine.class) {
                    File uploads = new File(getScoreFolder(), "uploads");
                    File sent = new File(uploads, "sent");
                    File[] files = uploads.listFiles();
                    // listFiles gives null when uploads does not exist or cannot be read, and the
                    // empty array turns that into a pass with nothing to do.
                    for (File file : files == null ? new File[0] : files) {
                        if (file.isFile()) {
                            try {
                                HttpURLConnection connection = (HttpURLConnection) new URL(
                                        Settings.getString("CONFIG_lightshow_upload_url") + "/" + file.getName()).openConnection();
                                connection.setDoOutput(true);
                                OutputStream out = connection.getOutputStream();
                                out.write(Files.readAllBytes(file.toPath()));
                                out.close();
                                // Integer division keeps the hundreds digit: 201 / 100 = 2 counts
                                // as sent, while 304 / 100 = 3 leaves the file for the next pass.
                                if (connection.getResponseCode() / 100 == 2) {
                                    sent.mkdirs();
                                    file.renameTo(new File(sent, file.getName()));
                                }
                            } catch (Exception e) {
                                // A failure is logged and the loop goes on to the next file; the
                                // failed file stays in uploads.
                                Log.e(TAG, "upload " + file, e);
                            }
                        }
                    }
                }
            }
        }).start();
    }
}
