/*
 * Holds one Otto bus for the whole process; ThreadEnforcer.ANY allows registering and posting from
 * any thread, and subscribers run on the thread that posts.
 */
package com.selbero.azimov.model.otto;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

/**
 * The app's event bus.
 */
public class BusProvider {

    private static final Bus sBus = new Bus(ThreadEnforcer.ANY);

    public static Bus getInstance() {
        return sBus;
    }

    public static void post(Object event) {
        sBus.post(event);
    }
}
