package com.selbero.azimov.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image view as wide as it is given, as high as its picture's proportions ask, within its
 * maximum height.
 */
public class ResizableImageView extends ImageView {

    public ResizableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable drawable = getDrawable();
        // With no picture, or one with no intrinsic width (such as a plain colour), the default
        // measuring applies. This also keeps the division below from dividing by zero.
        if (drawable == null || drawable.getIntrinsicWidth() <= 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Height follows the picture's ratio, rounded down, then is capped. A 600x100 picture at
        // width 300 gives 50.
        int height = Math.min(width * drawable.getIntrinsicHeight() / drawable.getIntrinsicWidth(), getMaxHeight());
        setMeasuredDimension(width, height);
    }
}
