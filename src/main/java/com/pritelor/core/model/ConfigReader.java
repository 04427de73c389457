package com.pritelor.core.model;

import android.content.Context;

import com.pritelor.core.util.Log;

import com.selbero.azimov.util.DataUtil;

import org.json.JSONObject;

/**
 * Reads the configuration asset, a JSON object of key to value.
 */
public class ConfigReader {

    private static final String TAG = "eb.ConfigReader";

    private static final String ASSET = "config.json";

    /**
     * Empty until load succeeds, so get returns null before then.
     */
    static JSONObject sConfig = new JSONObject();

    public static void load(Context context) {
        try {
            // Decoded as UTF-8; must be one JSON object.
            sConfig = new JSONObject(new String(DataUtil.bytesFromStream(context.getAssets().open(ASSET)), "UTF-8"));
        } catch (Exception e) {
            // A failed load is only logged; the previous configuration stays.
            Log.e(TAG, "load " + ASSET, e);
        }
    }

    /**
     * The value of key, or null when the configuration does not hold it.
     */
    public static Object get(String key) {
        return sConfig.opt(key);
    }

    /**
     * The source branch the app was built from, or null.
     */
    public static String branch() {
        return sConfig.optString("branch", null);
    }

    /**
     * True when the schedule database comes from the staging domain.
     */
    public static boolean isStagingScheduleDBDomain() {
        // A substring match; a missing domain gives "" and so false.
        return sConfig.optString("schedule_db_domain", "").contains("staging");
    }
}
