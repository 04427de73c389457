package com.selbero.azimov.pojo.menuitems;

import com.selbero.azimov.model.NavigationItem;

/**
 * A menu item of a navigation tab; a tap calls onClick.
 */
public abstract class StandardMenuItem {

    /**
     * The tab this item belongs to, fixed when the item is made.
     */
    protected final NavigationItem mTab;

    public StandardMenuItem(NavigationItem tab) {
        mTab = tab;
    }

    public abstract void onClick();
}
