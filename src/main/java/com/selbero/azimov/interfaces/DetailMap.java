package com.selbero.azimov.interfaces;

/**
 * A full-screen map of a venue's details.
 */
public interface DetailMap {
}
