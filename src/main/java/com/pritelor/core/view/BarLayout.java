/*
 * A horizontal LinearLayout whose one-argument addView gives each child zero width and weight 1,
 * so children added that way split the row's width equally.
 */
package com.pritelor.core.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * A row of buttons sharing its width equally.
 */
public class BarLayout extends LinearLayout {

    public BarLayout(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }

    @Override
    public void addView(View child) {
        super.addView(child, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
    }
}
