/*
 * Copies streams in 8 KB chunks; bytesFromStream gathers a whole stream into memory through
 * streamFromStream and always closes its input.
 */
package com.selbero.azimov.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stream helpers.
 */
public class DataUtil {

    /**
     * Copies all of in to out.
     */
    public static void streamFromStream(OutputStream out, InputStream in) throws IOException {
        // Neither stream is closed here; the caller owns both.
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
    }

    /**
     * All of in, which is closed.
     */
    public static byte[] bytesFromStream(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            streamFromStream(out, in);
        } finally {
            // Closed even when the copy throws; out is in memory and needs no closing.
            in.close();
        }
        return out.toByteArray();
    }
}
