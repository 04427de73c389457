/*
 * Typed lookups of the configuration values held by ConfigReader. Every getter goes through
 * getString(key), which turns the stored object into text with toString. The typed getters parse
 * that text and fall back to the default when the key is missing or the text does not parse.
 */
package com.selbero.azimov;

import com.pritelor.core.model.ConfigReader;
import com.pritelor.core.util.StringUtil;

/**
 * The configuration's values by key.
 */
public class Settings {

    public static String getString(String key) {
        Object value = ConfigReader.get(key);
        return value == null ? null : value.toString();
    }

    public static String getString(String key, String def) {
        String value = getString(key);
        return value == null ? def : value;
    }

    /**
     * A missing key yields the default's own text, which parses back to def; a value such as "abc"
     * throws and also gives def.
     */
    public static int getInt(String key, int def) {
        try {
            return Integer.parseInt(getString(key, Integer.toString(def)));
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /**
     * The value of key, else the string resource def.
     */
    public static String getString(String key, int def) {
        String value = getString(key);
        // The resource is looked up only when the key is missing, and that needs Controller's
        // context to exist.
        return value == null ? Controller.getContext().getString(def) : value;
    }

    public static float getFloat(String key, float def) {
        try {
            return Float.parseFloat(getString(key, Float.toString(def)));
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public static long getLong(String key, long def) {
        try {
            return Long.parseLong(getString(key, Long.toString(def)));
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /**
     * Only 1/true/yes and 0/false/no are recognised, ignoring case and surrounding spaces;
     * anything else, or a missing key, gives def.
     */
    public static boolean getBoolean(String key, boolean def) {
        return StringUtil.booleanValue(getString(key), def);
    }
}
