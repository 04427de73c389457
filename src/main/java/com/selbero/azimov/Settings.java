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

    public static boolean getBoolean(String key, boolean def) {
        return StringUtil.booleanValue(getString(key), def);
    }
}
