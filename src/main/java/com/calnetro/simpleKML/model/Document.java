/*
 * Marks a KML Document; all its state comes from Container and Feature.
 */
package com.calnetro.simpleKML.model;

public class Document extends Container {
}
