package com.selbero.azimov.model;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

/**
 * The app's colours and drawables.
 */
public class Theme {

    /**
     * The drawable resource (such as a state selector), or null when there is none.
     */
    public static Drawable getDrawableSelector(Context context, int drawableRes) {
        return drawableRes == 0 ? null : context.getResources().getDrawable(drawableRes, context.getTheme());
    }

    /**
     * Builds a plain drawable of a colour resource.
     */
    public static class DrawableBuilder {
        private final Context mContext;
        private int mColorRes;

        private DrawableBuilder(Context context) {
            mContext = context;
        }

        public static DrawableBuilder with(Context context) {
            return new DrawableBuilder(context);
        }

        public DrawableBuilder res(int colorRes) {
            mColorRes = colorRes;
            return this;
        }

        public Drawable build() {
            return new ColorDrawable(mContext.getResources().getColor(mColorRes, mContext.getTheme()));
        }
    }
}
