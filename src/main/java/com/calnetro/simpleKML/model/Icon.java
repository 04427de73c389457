package com.calnetro.simpleKML.model;

/**
 * The image of an icon style, by its href.
 */
public class Icon {

    /**
     * Trimmed text of the href element, or null when there was none.
     */
    private String href;

    public String getHref() {
        return href;
    }

    public void setHref(String href) {
        this.href = href;
    }
}
