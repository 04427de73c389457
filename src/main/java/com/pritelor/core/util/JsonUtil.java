package com.pritelor.core.util;

import org.json.JSONObject;

public class JsonUtil {

    /**
     * The value of key as text, null when it is missing or JSON null.
     */
    public static String nullString(JSONObject jso, String key) {
        // isNull is true both for a missing key and for JSON null.
        return jso.isNull(key) ? null : jso.optString(key);
    }

    public static Object nullObj(JSONObject jso, String key) {
        // Gives null rather than JSONObject.NULL for a JSON null.
        return jso.isNull(key) ? null : jso.opt(key);
    }
}
