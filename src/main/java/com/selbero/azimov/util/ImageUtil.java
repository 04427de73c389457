package com.selbero.azimov.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.widget.ImageView;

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
        // An array lets the callback, which runs synchronously on a cache hit, hand its result
        // back to this method.
        final Bitmap[] cached = new Bitmap[1];
        FileCache.getInstance().getFile(url, new FileCache.Listener() {
            @Override
            public void resourceLoaded(String uri, File file, String errorMsg, boolean newThread) {
                // newThread false means getFile answered before returning, so cached[0] is set in
                // time for the return below.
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

    /**
     * Shows a placeholder in an image view, then the picture at url once the file cache has it:
     * PopulateImageView.with(context, view, url).placeholder(id).run()
     */
    public static class PopulateImageView {
        private final ImageView mView;
        private final String mUrl;
        private int mPlaceholder;

        private PopulateImageView(ImageView view, String url) {
            mView = view;
            mUrl = url;
        }

        /**
         * context is not used.
         */
        public static PopulateImageView with(Context context, ImageView view, String url) {
            return new PopulateImageView(view, url);
        }

        public PopulateImageView placeholder(int drawableRes) {
            mPlaceholder = drawableRes;
            return this;
        }

        public void run() {
            // The placeholder shows at once, even without a url; mPlaceholder is 0 when
            // placeholder() was never called.
            mView.setImageResource(mPlaceholder);
            if (!TextUtils.isEmpty(mUrl)) {
                FileCache.getInstance().getBitmap(mUrl, new FileCache.ListenerBitmap() {
                    @Override
                    public void resourceLoaded(String uri, final Bitmap bitmap, boolean newThread) {
                        if (bitmap != null) {
                            // post moves the update to the view's thread, because the callback may
                            // run on the download thread.
                            mView.post(new Runnable() {
                                @Override
                                public void run() {
                                    mView.setImageBitmap(bitmap);
                                }
                            });
                        }
                    }
                });
            }
        }
    }
}
