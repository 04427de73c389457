package com.selbero.azimov.otto;

/**
 * Posted when the state of the push messages changed.
 */
public class PushStatusChanged {
}
