/*
 * A process-wide singleton fetches a tile package zip over HTTP and unpacks it into a folder under
 * the app's files directory, named from the URL's hash. downloadTilePackage answers at once when
 * that folder exists; otherwise it records the URL in mDownloading, runs download on a new thread,
 * and removes the URL afterwards. Registered listeners get onUpdate whenever the set of running
 * URLs changes, plus per-chunk download and per-entry unzip percentages, all on the worker thread
 * except the first onUpdate.
 */
package com.selbero.azimov.services;

import android.content.Context;

import com.pritelor.core.util.Log;
import com.selbero.azimov.interfaces.OnStringListener;
import com.selbero.azimov.util.DataUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Downloads a map region's tile package (a zip of zoom/x/y.png tiles) and unzips it, once; its
 * listeners hear how many packages are under way and the download and unzip progress.
 */
public class MapTileDownloader {

    private static final String TAG = "MapTileDownloader";

    public interface MapOverlayDownloadListener {
        void onUpdate(int inProgress, int inQueue);

        void onDownloadProgress(String overlayUrl, int progress);

        void onUnzipProgress(String overlayUrl, int progress);
    }

    private static final MapTileDownloader sInstance = new MapTileDownloader();

    /**
     * Synchronized collections, because listeners are added and removed while downloads on several
     * threads read them.
     */
    private final List<MapOverlayDownloadListener> mListeners = Collections.synchronizedList(new ArrayList<MapOverlayDownloadListener>());
    private final Set<String> mDownloading = Collections.synchronizedSet(new HashSet<String>());

    public static MapTileDownloader getInstance() {
        return sInstance;
    }

    public void addListener(MapOverlayDownloadListener listener) {
        mListeners.add(listener);
    }

    public void removeListener(MapOverlayDownloadListener listener) {
        mListeners.remove(listener);
    }

    public static boolean isOverlayBeingDownloaded(String url) {
        return url != null && sInstance.mDownloading.contains(url);
    }

    /**
     * Iterating a copy taken under the list's lock lets a listener remove itself during a callback
     * without a ConcurrentModificationException.
     */
    private List<MapOverlayDownloadListener> listeners() {
        synchronized (mListeners) {
            return new ArrayList<MapOverlayDownloadListener>(mListeners);
        }
    }

    /**
     * Tells listener the folder of the package's tiles: from the folder unzipped before, or after
     * downloading and unzipping it on a thread of its own; null when that fails or there is no url.
     */
    public static void downloadTilePackage(Context context, final String url, final OnStringListener listener) {
        if (url == null || url.length() == 0) {
            listener.onStringReady(false, null, false);
            return;
        }
        // The folder name is the URL's hash in hex, e.g. a hash of 255 gives tiles/ff; the folder
        // existing marks the package as installed, because download only renames into it at the
        // very end.
        final File folder = new File(context.getFilesDir(), "tiles/" + Integer.toHexString(url.hashCode()));
        if (folder.isDirectory()) {
            listener.onStringReady(true, folder.getPath(), false);
            return;
        }
        sInstance.mDownloading.add(url);
        sInstance.update();
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = null;
                try {
                    sInstance.download(url, folder);
                    result = folder.getPath();
                } catch (IOException e) {
                    Log.e(TAG, "downloadTilePackage " + url, e);
                }
                sInstance.mDownloading.remove(url);
                sInstance.update();
                // Called on the worker thread whether or not the download worked; result stays
                // null after an IOException.
                listener.onStringReady(false, result, true);
            }
        }).start();
    }

    private void update() {
        for (MapOverlayDownloadListener listener : listeners()) {
            // inQueue is always 0 here; inProgress is the number of URLs now downloading.
            listener.onUpdate(mDownloading.size(), 0);
        }
    }

    private void download(String url, File folder) throws IOException {
        // The zip and the .part folder sit beside the final folder, so a half-finished run leaves
        // no folder that downloadTilePackage would take as installed.
        File zip = new File(folder.getPath() + ".zip");
        File part = new File(folder.getPath() + ".part");
        folder.getParentFile().mkdirs();
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
            throw new IOException("HTTP " + connection.getResponseCode());
        }
        // Kept as long so 100 * done cannot overflow: 500000 of 2000000 bytes gives 25, and a
        // missing length (-1) reports 0 throughout.
        long length = connection.getContentLength();
        InputStream in = connection.getInputStream();
        OutputStream out = new FileOutputStream(zip);
        byte[] buffer = new byte[8192];
        long done = 0;
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
            done += n;
            for (MapOverlayDownloadListener listener : listeners()) {
                listener.onDownloadProgress(url, length > 0 ? (int) (100 * done / length) : 0);
            }
        }
        out.close();
        in.close();

        ZipFile tiles = new ZipFile(zip);
        int count = 0;
        for (Enumeration<? extends ZipEntry> entries = tiles.entries(); entries.hasMoreElements(); ) {
            ZipEntry entry = entries.nextElement();
            File file = new File(part, entry.getName());
            // Entries whose canonical path falls outside the .part folder, such as names with ..,
            // and directory entries are not written, but they still count toward progress.
            if (file.getCanonicalPath().startsWith(part.getCanonicalPath() + File.separator) && !entry.isDirectory()) {
                file.getParentFile().mkdirs();
                InputStream entryIn = tiles.getInputStream(entry);
                OutputStream entryOut = new FileOutputStream(file);
                DataUtil.streamFromStream(entryOut, entryIn);
                entryOut.close();
                entryIn.close();
            }
            count++;
            for (MapOverlayDownloadListener listener : listeners()) {
                // Per entry, e.g. 3 of 12 entries gives 25.
                listener.onUnzipProgress(url, 100 * count / tiles.size());
            }
        }
        tiles.close();
        zip.delete();
        // Makes sure the .part folder exists even for an empty zip, so the rename can install it.
        part.mkdirs();
        if (!part.renameTo(folder)) {
            throw new IOException("cannot install " + folder);
        }
    }
}
