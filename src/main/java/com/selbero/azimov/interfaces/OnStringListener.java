package com.selbero.azimov.interfaces;

/**
 * Told a string result: whether it came from the cache, the value (null on failure), and whether
 * this runs on a thread of its own.
 */
public interface OnStringListener {
    /**
     * With newThread true, views must be touched only after returning to the main thread.
     */
    void onStringReady(boolean fromCache, String value, boolean newThread);
}
