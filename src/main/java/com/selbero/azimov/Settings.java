package com.selbero.azimov;

import com.pritelor.core.model.ConfigReader;

/**
 * The configuration's values by key.
 */
public class Settings {

    public static String getString(String key) {
        Object value = ConfigReader.get(key);
        return value == null ? null : value.toString();
    }
}
