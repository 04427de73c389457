/*
 * Wraps an Icon created together with the style, so getIcon never returns null.
 */
package com.calnetro.simpleKML.model;

public class IconStyle {

    private final Icon icon = new Icon();

    public Icon getIcon() {
        return icon;
    }
}
