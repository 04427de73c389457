/*
 * Helpers that compare, parse and check text coming from configuration and JSON. The null-or-empty
 * comparisons treat null and empty as equal. The parsers return the caller's default instead of
 * throwing. The URL checks need an http or https prefix and a string that java.net.URL accepts.
 * arrayValue turns loosely typed values into a String array.
 */
package com.pritelor.core.util;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StringUtil {

    /**
     * Shared zero-length result, returned by arrayValue when text that looks like a JSON array
     * fails to parse.
     */
    public static final String[] EMPTY_ARRAY = new String[0];

    /**
     * null and "" count as equal to each other; otherwise a plain equals decides, so "a" against
     * null is false.
     */
    public static boolean nullOrEmptyEquals(String a, String b) {
        return TextUtils.isEmpty(a) ? TextUtils.isEmpty(b) : a.equals(b);
    }

    /**
     * A null array equals an empty one; otherwise Arrays.equals compares element by element.
     */
    public static boolean nullOrEmptyEquals(String[] a, String[] b) {
        return (a == null || a.length == 0) ? (b == null || b.length == 0) : Arrays.equals(a, b);
    }

    /**
     * "1", "true" and "yes" are true, "0", "false" and "no" false, anything else def.
     */
    public static boolean booleanValue(String s, boolean def) {
        if (s != null) {
            // Trimmed and lower-cased, so " YES " counts as true.
            String v = s.trim().toLowerCase();
            if (v.equals("1") || v.equals("true") || v.equals("yes")) return true;
            if (v.equals("0") || v.equals("false") || v.equals("no")) return false;
        }
        return def;
    }

    public static int intValue(String s, int def) {
        try {
            // Only surrounding whitespace is trimmed: " 12 " gives 12, while "1.5" or "" throws
            // inside parseInt and gives def.
            return s == null ? def : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public static boolean isValidUrl(String s) {
        // The prefix check rejects schemes that URL would accept, such as ftp.
        if (s == null || !(s.startsWith("http://") || s.startsWith("https://"))) {
            return false;
        }
        try {
            new URL(s);
            return true;
        } catch (MalformedURLException e) {
            return false;
        }
    }

    public static String validHttpUrl(String s) {
        return isValidUrl(s) ? s : null;
    }

    /**
     * s when it is an http(s) URL or a resource key (letters, digits and underscores), else null.
     */
    public static String validHttpUrlOrKey(String s) {
        // With matches, \w+ must cover the whole string and needs at least one character, so
        // "home_1" passes and "home page" or "" fails.
        return isValidUrl(s) || (s != null && s.matches("\\w+")) ? s : null;
    }

    /**
     * The strings of a String[], a JSON array, JSON array text or comma-separated text.
     */
    public static String[] arrayValue(Object value) {
        if (value instanceof String[]) {
            return (String[]) value;
        }
        // Only text whose trimmed form starts with [ is parsed as JSON; a parse failure returns
        // the empty array and skips comma splitting.
        if (value instanceof String && ((String) value).trim().startsWith("[")) {
            try {
                value = new JSONArray((String) value);
            } catch (JSONException e) {
                return EMPTY_ARRAY;
            }
        }
        List<String> strings = new ArrayList<String>();
        if (value instanceof JSONArray) {
            for (int i = 0; i < ((JSONArray) value).length(); i++) {
                strings.add(((JSONArray) value).optString(i));
            }
        } else if (value != null) {
            // Any other object goes through toString and is split on commas, so "a, ,b" gives
            // ["a","b"] because blank pieces are dropped.
            for (String s : value.toString().split(",")) {
                if (s.trim().length() > 0) {
                    strings.add(s.trim());
                }
            }
        }
        // A null value reaches here with an empty list and so gives a zero-length array.
        return strings.toArray(new String[strings.size()]);
    }
}
