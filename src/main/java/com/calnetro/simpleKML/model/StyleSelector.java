package com.calnetro.simpleKML.model;

/**
 * A style of a feature.
 */
public abstract class StyleSelector {
}
