package com.selbero.azimov.model;

import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * View calls that differ between Android versions.
 */
public class Reflect {

    public static void setViewBackgroundDrawable(View view, Drawable drawable) {
        if (view != null) {
            view.setBackground(drawable);
        }
    }
}
