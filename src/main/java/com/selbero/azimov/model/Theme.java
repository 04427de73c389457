package com.selbero.azimov.model;

import android.content.Context;
import android.graphics.PorterDuff;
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
        // 0 means no resource, so null comes back instead of a lookup.
        return drawableRes == 0 ? null : context.getResources().getDrawable(drawableRes, context.getTheme());
    }

    /**
     * Tints drawable with a colour resource.
     */
    public static void tintDrawableWithColor(Context context, Drawable drawable, int colorRes) {
        // SRC_IN keeps the drawable's shape and fills it with the colour; this changes the
        // drawable passed in, not a copy.
        drawable.setColorFilter(context.getResources().getColor(colorRes, context.getTheme()), PorterDuff.Mode.SRC_IN);
    }

    /**
     * Reads a colour resource: GetColor.with(context).res(id).getColor()
     */
    public static class GetColor {
        private final Context mContext;
        /**
         * Must be set through res before getColor; 0 names no resource.
         */
        private int mColorRes;

        private GetColor(Context context) {
            mContext = context;
        }

        public static GetColor with(Context context) {
            return new GetColor(context);
        }

        public GetColor res(int colorRes) {
            mColorRes = colorRes;
            return this;
        }

        public int getColor() {
            return mContext.getResources().getColor(mColorRes, mContext.getTheme());
        }
    }

    /**
     * Builds a drawable of a resource: a plain one of a colour, else the drawable itself.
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
            // A colour resource becomes a plain ColorDrawable of that colour.
            if ("color".equals(mContext.getResources().getResourceTypeName(mColorRes))) {
                return new ColorDrawable(GetColor.with(mContext).res(mColorRes).getColor());
            }
            // mutate so changes to this drawable leave other drawables of the same resource alone.
            return mContext.getResources().getDrawable(mColorRes, mContext.getTheme()).mutate();
        }
    }
}
