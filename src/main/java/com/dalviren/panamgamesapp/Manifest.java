/*
 * Holds the app's custom permission names as string constants, so code can use them without
 * retyping the literal strings.
 */
package com.dalviren.panamgamesapp;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.dalviren.panamgamesapp.permission.C2D_MESSAGE";
        public static final String MAPS_RECEIVE = "com.dalviren.panamgamesapp.permission.MAPS_RECEIVE";
        public static final String UA_DATA = "com.dalviren.panamgamesapp.permission.UA_DATA";
    }
}
