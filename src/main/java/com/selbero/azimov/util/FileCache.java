package com.selbero.azimov.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.pritelor.core.util.Log;
import com.selbero.azimov.Controller;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads files into the app's cache, once: later calls for the same URL answer from the cache.
 */
public class FileCache {

    private static final String TAG = "FileCache";

    public interface Listener {
        /**
         * The file downloaded from uri, or null with errorMsg; newThread tells whether this runs on
         * the download's own thread.
         */
        void resourceLoaded(String uri, File fileDownloaded, String errorMsg, boolean newThread);
    }

    public interface ListenerBitmap {
        /**
         * The picture downloaded from uri, or null; newThread tells whether this runs on the
         * download's own thread.
         */
        void resourceLoaded(String uri, Bitmap bitmap, boolean newThread);
    }

    private static final FileCache sInstance = new FileCache();

    public static FileCache getInstance() {
        return sInstance;
    }

    private static File cacheFile(String url) {
        File folder = new File(Controller.getContext().getCacheDir(), "filecache");
        folder.mkdirs();
        // The name is the url's hash in hex plus its last path segment, with characters other than
        // letters, digits, dot, dash and underscore turned into underscores; e.g. ".../a b.png"
        // ends in "_a_b.png".
        return new File(folder, Integer.toHexString(url.hashCode()) + "_" + url.replaceAll("^.*/", "").replaceAll("[^\\w.-]", "_"));
    }

    /**
     * Hands listener the picture at url, as getFile hands its file.
     */
    public void getBitmap(String url, final ListenerBitmap listener) {
        // Decoding runs on whichever thread getFile calls back on; a file that cannot be decoded
        // gives a null bitmap.
        getFile(url, new Listener() {
            @Override
            public void resourceLoaded(String uri, File file, String errorMsg, boolean newThread) {
                listener.resourceLoaded(uri, file == null ? null : BitmapFactory.decodeFile(file.getPath()), newThread);
            }
        });
    }

    /**
     * Hands listener the cached file of url at once, or downloads it on a new thread first.
     */
    public void getFile(final String url, final Listener listener) {
        final File file = cacheFile(url);
        // A cached file is answered synchronously on the caller's thread, with newThread false.
        if (file.exists()) {
            listener.resourceLoaded(url, file, null, false);
            return;
        }
        // Each cache miss starts its own download thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Writing to .part and then renaming keeps a partial download from counting as
                // cached in file.exists().
                File part = new File(file.getPath() + ".part");
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        throw new java.io.IOException("HTTP " + connection.getResponseCode());
                    }
                    InputStream in = connection.getInputStream();
                    OutputStream out = new FileOutputStream(part);
                    DataUtil.streamFromStream(out, in);
                    out.close();
                    in.close();
                    part.renameTo(file);
                    listener.resourceLoaded(url, file, null, true);
                } catch (Exception e) {
                    Log.e(TAG, "getFile " + url, e);
                    // The partial file is removed so the next call starts over; errorMsg is the
                    // exception's text.
                    part.delete();
                    listener.resourceLoaded(url, null, e.toString(), true);
                }
            }
        }).start();
    }
}
