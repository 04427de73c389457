package com.selbero.azimov.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

/**
 * Pictures from the web, through the file cache.
 */
public class ImageUtil {

    /**
     * The picture at url scaled for a map marker when the cache holds it; else null, and it is
     * downloaded, after which listener (when given) is told.
     */
    public static Bitmap loadBitmapMapMarkerFromUrl(final Context context, String url, final FileCache.Listener listener) {
        final Bitmap[] cached = new Bitmap[1];
        FileCache.getInstance().getFile(url, new FileCache.Listener() {
            @Override
            public void resourceLoaded(String uri, File file, String errorMsg, boolean newThread) {
                if (!newThread) {
                    Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
                    cached[0] = bitmap == null ? null : MapUtil.prepareDrawableMapMarker(context, bitmap);
                } else if (listener != null) {
                    listener.resourceLoaded(uri, file, errorMsg, true);
                }
            }
        });
        return cached[0];
    }
}
