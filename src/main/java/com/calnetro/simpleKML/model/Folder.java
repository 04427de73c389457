/*
 * Marks a KML Folder; all its state comes from Container and Feature.
 */
package com.calnetro.simpleKML.model;

public class Folder extends Container {
}
