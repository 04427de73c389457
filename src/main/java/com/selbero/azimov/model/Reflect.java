package com.selbero.azimov.model;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * View calls that differ between Android versions.
 */
public class Reflect {

    public static void setViewBackgroundDrawable(View view, Drawable drawable) {
        // A null view is skipped.
        if (view != null) {
            view.setBackground(drawable);
        }
    }

    /**
     * The id of the app's resource of type (such as "drawable") and name, or 0.
     */
    public static int getResourceId(Context context, String type, String name) {
        // getIdentifier takes name before type, the other way round from this method.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
