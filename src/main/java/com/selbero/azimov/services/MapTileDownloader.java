package com.selbero.azimov.services;

import android.content.Context;

import com.pritelor.core.util.Log;
import com.selbero.azimov.interfaces.OnStringListener;
import com.selbero.azimov.util.DataUtil;
import com.selbero.azimov.util.FileCache;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Downloads a map region's tile package (a zip of zoom/x/y.png tiles) and unzips it, once.
 */
public class MapTileDownloader {

    private static final String TAG = "MapTileDownloader";

    /**
     * Tells listener the folder of the package's tiles: from the folder unzipped before, or after
     * downloading and unzipping it; null when that fails or there is no url.
     */
    public static void downloadTilePackage(Context context, String url, final OnStringListener listener) {
        if (url == null || url.length() == 0) {
            listener.onStringReady(false, null, false);
            return;
        }
        final File folder = new File(context.getFilesDir(), "tiles/" + Integer.toHexString(url.hashCode()));
        if (folder.isDirectory()) {
            listener.onStringReady(true, folder.getPath(), false);
            return;
        }
        FileCache.getInstance().getFile(url, new FileCache.Listener() {
            @Override
            public void resourceLoaded(String uri, File zip, String errorMsg, boolean newThread) {
                File part = new File(folder.getPath() + ".part");
                try {
                    if (zip == null) {
                        throw new java.io.IOException(errorMsg);
                    }
                    ZipInputStream in = new ZipInputStream(new FileInputStream(zip));
                    for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                        File file = new File(part, entry.getName());
                        if (!file.getCanonicalPath().startsWith(part.getCanonicalPath() + File.separator)) {
                            continue;
                        }
                        if (entry.isDirectory()) {
                            file.mkdirs();
                        } else {
                            file.getParentFile().mkdirs();
                            OutputStream out = new FileOutputStream(file);
                            DataUtil.streamFromStream(out, in);
                            out.close();
                        }
                    }
                    in.close();
                    part.mkdirs();
                    part.renameTo(folder);
                    listener.onStringReady(false, folder.getPath(), newThread);
                } catch (Exception e) {
                    Log.e(TAG, "downloadTilePackage " + uri, e);
                    listener.onStringReady(false, null, newThread);
                }
            }
        });
    }
}
