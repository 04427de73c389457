/*
 * Wraps Settings lookups in typed static getters so that callers name a key by method rather than
 * by string. Each boolean getter falls back to false when the key is unset. The string getters
 * pass Settings' result through unchanged, and the two tab getters go through jsonArray, which
 * turns the stored string into a JSONArray.
 */
package com.pritelor.core.model;

import com.pritelor.core.util.Log;
import com.selbero.azimov.Settings;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The configuration's values, one getter per key: each is the Settings value of the key it is
 * named after.
 */
public class KV {

    private static final String TAG = "eb.KV";

    public static boolean CONFIG_show_details_subtitle_categories() {
        return Settings.getBoolean("CONFIG_show_details_subtitle_categories", false);
    }

    public static boolean CONFIG_force_detail_event_view() {
        return Settings.getBoolean("CONFIG_force_detail_event_view", false);
    }

    public static boolean CONFIG_sub_category_event_records_amt_in_cell_hide() {
        return Settings.getBoolean("CONFIG_sub_category_event_records_amt_in_cell_hide", false);
    }

    public static boolean CONFIG_force_multi_level_event_categories() {
        return Settings.getBoolean("CONFIG_force_multi_level_event_categories", false);
    }

    public static boolean CONFIG_venue_filter_show_whatson() {
        return Settings.getBoolean("CONFIG_venue_filter_show_whatson", false);
    }

    public static boolean CONFIG_venue_show_all_events() {
        return Settings.getBoolean("CONFIG_venue_show_all_events", false);
    }

    public static boolean CONFIG_beacon_current_event_upcoming() {
        return Settings.getBoolean("CONFIG_beacon_current_event_upcoming", false);
    }

    public static String SEMANTICS_search_index_header_M() {
        return Settings.getString("SEMANTICS_search_index_header_M");
    }

    public static String SEMANTICS_search_event_header_M() {
        return Settings.getString("SEMANTICS_search_event_header_M");
    }

    public static String SEMANTICS_venue_name_fallback() {
        return Settings.getString("SEMANTICS_venue_name_fallback");
    }

    public static JSONArray CONFIG_fav_tabs() {
        return jsonArray("CONFIG_fav_tabs");
    }

    public static JSONArray CONFIG_note_tabs() {
        return jsonArray("CONFIG_note_tabs");
    }

    /**
     * Returns null both when Settings gives null for the key and when the text is not a valid JSON
     * array. Only the second case is logged, tagged with the key so that the log names the bad
     * setting.
     */
    private static JSONArray jsonArray(String key) {
        String json = Settings.getString(key);
        try {
            // For example, ["a","b"] gives a two-element array, while a,b reaches the catch block.
            return json == null ? null : new JSONArray(json);
        } catch (JSONException e) {
            Log.e(TAG, key, e);
            return null;
        }
    }
}
