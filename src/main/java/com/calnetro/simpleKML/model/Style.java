/*
 * Holds an inline style's icon and line parts. Each stays null unless Serializer finds the
 * matching IconStyle or LineStyle element, and a repeated element replaces the earlier one.
 */
package com.calnetro.simpleKML.model;

/**
 * An inline style: its icon and line styles.
 */
public class Style extends StyleSelector {

    private IconStyle iconStyle;
    private LineStyle lineStyle;

    public IconStyle getIconStyle() {
        return iconStyle;
    }

    public void setIconStyle(IconStyle iconStyle) {
        this.iconStyle = iconStyle;
    }

    public LineStyle getLineStyle() {
        return lineStyle;
    }

    public void setLineStyle(LineStyle lineStyle) {
        this.lineStyle = lineStyle;
    }
}
