package com.selbero.azimov.util;

import com.selbero.azimov.model.otto.BusProvider;

/**
 * Asks the launcher activity to show something (a Nav: its screen).
 */
public class ReplaceInfoUtil {

    public static void post(Object info) {
        // Posted on the event bus; subscribers to the type of info receive it.
        BusProvider.post(info);
    }
}
