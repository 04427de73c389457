package com.selbero.azimov.util;

import android.content.Context;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.accessibility.AccessibilityManager;

import com.selbero.azimov.Controller;
import com.selbero.azimov.R;

/**
 * Helpers that build accessibility descriptions from the Controller context.
 */
public class AccessibilityUtil {

    /**
     * Verify if accessibility touch is enabled or not
     *
     * @return true if accessibility touch is enabled false
     * otherwise
     */
    public static boolean isTouchAccessibilityEnabled() {
        // Both accessibility and explore-by-touch must be on; accessibility alone, such as a
        // non-touch service, returns false.
        AccessibilityManager am = (AccessibilityManager) Controller.getContext().getSystemService(Context.ACCESSIBILITY_SERVICE);
        boolean isAccessibilityEnabled = am.isEnabled();
        boolean isExploreByTouchEnabled = am.isTouchExplorationEnabled();
        return (isAccessibilityEnabled && isExploreByTouchEnabled);
    }


    /**
     * Static method that set the content description of a view with _button in order to give a button feedback through accessibility
     *
     * @param view               view
     * @param contentDescription content description
     */
    public static void setViewDescriptionAsButton(@Nullable final View view,
                                                  @Nullable final String contentDescription) {
        if (view != null) {
            // The description is inserted into the _button string resource, so a null description
            // is formatted as the text "null".
            view.setContentDescription(Controller.getContext().getString(R.string._button, contentDescription));
        }
    }

    /**
     * Static method that set the content description of a view with _pagetitle in order to give feedback when an activity
     * is loaded in accessibility
     *
     * @param view               view
     * @param contentDescription content description
     */
    public static void setViewDescriptionAsPageTitle(@Nullable final View view, @Nullable final String contentDescription) {
        if (view != null) {
            // Same pattern as the button variant, using the _pagetitle resource so screen readers
            // announce a page title.
            view.setContentDescription(Controller.getContext().getString(R.string._pagetitle, contentDescription));
        }
    }

}
