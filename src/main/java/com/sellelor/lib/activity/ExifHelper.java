/*
 * Reads attributes from the source file's EXIF data and writes the ones present into the target's.
 * It covers a fixed set of date, camera, exposure, orientation and GPS tags, plus any tags the
 * caller adds.
 */
package com.sellelor.lib.activity;

import android.media.ExifInterface;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Copies EXIF data from one JPEG to another.
 */
class ExifHelper {

    private static final List<String> PHOTO_TAGS = Arrays.asList(ExifInterface.TAG_DATETIME, ExifInterface.TAG_MAKE,
            ExifInterface.TAG_MODEL, ExifInterface.TAG_ORIENTATION, ExifInterface.TAG_FLASH, ExifInterface.TAG_FOCAL_LENGTH,
            ExifInterface.TAG_EXPOSURE_TIME, ExifInterface.TAG_WHITE_BALANCE, ExifInterface.TAG_GPS_LATITUDE,
            ExifInterface.TAG_GPS_LATITUDE_REF, ExifInterface.TAG_GPS_LONGITUDE, ExifInterface.TAG_GPS_LONGITUDE_REF);

    /**
     * Copies the photo tags, and tags, that from has to to.
     */
    public void copyExifData(File from, File to, List<String> tags) throws IOException {
        ExifInterface source = new ExifInterface(from.getPath());
        ExifInterface target = new ExifInterface(to.getPath());
        List<String> all = new ArrayList<String>(PHOTO_TAGS);
        // A tag in both lists is written twice, with the same value.
        all.addAll(tags);
        for (String tag : all) {
            String value = source.getAttribute(tag);
            // A tag absent from the source is skipped, which leaves the target's own value for
            // that tag in place.
            if (value != null) {
                target.setAttribute(tag, value);
            }
        }
        // Only this call writes to the target file.
        target.saveAttributes();
    }
}
