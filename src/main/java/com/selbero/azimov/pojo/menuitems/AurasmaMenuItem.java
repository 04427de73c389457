/*
 * Menu entry whose click passes the activity, read from the tab's fragment when the item is built,
 * and a fixed channel string to AurasmaUtil.launchAurasma.
 */
package com.selbero.azimov.pojo.menuitems;

import android.app.Activity;

import com.selbero.azimov.model.NavigationItem;
import com.selbero.azimov.util.AurasmaUtil;

public class AurasmaMenuItem extends StandardMenuItem {

    Activity mActivity;

    public AurasmaMenuItem(NavigationItem tab) {
        super(tab);

        mActivity = tab.getFragment().getActivity();
    }

    @Override
    public void onClick() {
        AurasmaUtil.launchAurasma(mActivity, "YOUR_AURASMA_CHANNEL_ID");
    }

}
