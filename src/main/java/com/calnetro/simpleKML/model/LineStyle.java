package com.calnetro.simpleKML.model;

/**
 * A line's width and its colour in KML's aabbggrr.
 */
public class LineStyle {

    /**
     * Defaults when no width or color element is read: width 1, opaque black.
     */
    private float width = 1;
    private String color = "ff000000";

    public float getWidth() {
        return width;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }
}
