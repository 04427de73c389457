package com.pritelor.core.model;

import com.selbero.azimov.Settings;

/**
 * The product the app is built as (CONFIG_product).
 */
public class Product {

    private static final Product sInstance = new Product();

    public static Product getInstance() {
        return sInstance;
    }

    public boolean isGartner() {
        // Compared ignoring case. A missing CONFIG_product gives null, and so false.
        return "gartner".equalsIgnoreCase(Settings.getString("CONFIG_product"));
    }
}
