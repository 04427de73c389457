/*
 * Binds category rows from a cursor into checkable filter rows. Each bind reads the category's
 * serial, name, child serials and color, then picks one of two layouts. Leaf categories show a
 * checkmark that reflects whether their serial is in the selected set. Parent categories show an
 * arrow when none of their children are selected, or a badge with the count or "all" when some
 * are. The constructor stores the caller's set object itself, so changes the caller makes to it
 * appear at the next bind.
 */
package com.selbero.azimov.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.selbero.azimov.R;
import com.selbero.azimov.model.Reflect;
import com.selbero.azimov.model.Theme;
import com.pritelor.core.util.Util;
import com.selbero.azimov.util.ViewUtil;

import java.util.HashSet;
import java.util.Set;

/**
 * Adapter for the category filter list
 */
public class CategoryFilterAdapter extends RowAdapter {

    private Set<Long> mSelectedFilterCategories = new HashSet<>();

    private String mType;

    public CategoryFilterAdapter(Context context, String type, View.OnClickListener clickListener,
            Set<Long> selectedFilterCategories) {
        super(context, null, clickListener);
        this.mType = type;
        this.mSelectedFilterCategories = selectedFilterCategories;
    }

    @Override
    protected int getLayoutResId(Cursor cursor) {
        return R.layout.row_1or2lines_checkable;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View v = super.newView(context, cursor, parent);
        // Every new row carries the adapter's type under its own key, so code holding the row view
        // can tell which type it belongs to.
        v.setTag(R.id.tag_category_type, mType);
        return v;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        super.bindView(view, context, cursor);
        ImageView leftIV = (ImageView) view.findViewById(R.id.thumbnail);
        TextView categoryNameTV = (TextView) view.findViewById(R.id.title);
        ImageButton checkmarkBtn = (ImageButton) view.findViewById(R.id.checkmark);

        TextView selectionView = (TextView) view.findViewById(R.id.selection);
        View arrowView = view.findViewById(R.id.arrow);

        // The cursor must keep this column order: 0 is the serial, 2 the name, 5 the
        // comma-separated child serials and 6 the color hex.
        long categorySerial = cursor.getLong(0);
        String name = cursor.getString(2);
        String childrenSerialsCsv = cursor.getString(5);
        String colorHex = cursor.getString(6);

        Set<Long> childrenSerialsSet = new HashSet<Long>();
        // An empty string or "0" means no children. For example, "12,15" yields {12, 15}. Each
        // entry must parse as a long, or parseLong throws.
        if (!TextUtils.isEmpty(childrenSerialsCsv) && !childrenSerialsCsv.equals("0")) {
            String[] childrenSerialsAr = TextUtils.split(childrenSerialsCsv, ",");
            for (String serial : childrenSerialsAr) {
                childrenSerialsSet.add(Long.parseLong(serial));
            }
        }

        // The plain tag holds the serial as a Long, separate from the type tag set in newView.
        view.setTag(Long.valueOf(categorySerial));

        // When the color does not parse, the fallback is null, and the thumbnail is hidden instead
        // of shown.
        Integer color = ViewUtil.parseHexaColor(colorHex, null);
        if (color != null) {
            populateBackgroundView(leftIV, new ColorDrawable(color));
            leftIV.setVisibility(View.VISIBLE);
        } else {
            leftIV.setVisibility(View.GONE);
        }

        categoryNameTV.setText(name);
        // Only selected serials that are children of this row count toward the badge.
        Set<Long> childrenSelectedSet = Util
                .intersection(mSelectedFilterCategories, childrenSerialsSet);
        int nbChildrenSelected = childrenSelectedSet.size();

        if (childrenSerialsSet.isEmpty()) {
            // no children
            checkmarkBtn.setImageDrawable(
                    Theme.getDrawableSelector(context, R.drawable.btn_checkmark));
            boolean selected = isSelected(categorySerial);
            checkmarkBtn.setSelected(selected);
            checkmarkBtn.setVisibility(View.VISIBLE);
            checkmarkBtn.setContentDescription(
                    selected ? context.getString(R.string.checkmark_selected)
                            : context.getString(R.string.checkmark_unselected));
            selectionView.setVisibility(View.GONE);
            arrowView.setVisibility(View.GONE);
        } else {

            if (nbChildrenSelected == 0) {

                selectionView.setVisibility(View.GONE);
                arrowView.setVisibility(View.VISIBLE);

            } else {

                String nbChildrenSelectedText;
                // With children {12, 15}, a selected set of {15} shows "1". A set of {12, 15, 40}
                // shows "all", because the intersection has the same size as the children.
                if (childrenSerialsSet.size() == nbChildrenSelected) {
                    nbChildrenSelectedText = context.getString(R.string.all);
                } else {
                    nbChildrenSelectedText = Integer.toString(nbChildrenSelected);
                }

                int textColor = Theme.GetColor.with(context)
                        .res(R.color.filters_selection_textColor)
                        .getColor();
                Drawable bgDrawable = Theme.DrawableBuilder.with(context)
                        .res(R.drawable.filters_selection_bg)
                        .build();

                selectionView.setText(nbChildrenSelectedText);
                selectionView.setTextColor(textColor);
                Reflect.setViewBackgroundDrawable(selectionView, bgDrawable);

                arrowView.setVisibility(View.GONE);
                selectionView.setVisibility(View.VISIBLE);

            }

            // Parent rows never show a checkmark; only leaves can be ticked here.
            checkmarkBtn.setVisibility(View.GONE);
        }

    }

    /**
     * The long is autoboxed to a Long, so it matches the Long elements in the set.
     */
    protected boolean isSelected(long categorySerial) {
        return mSelectedFilterCategories.contains(categorySerial);
    }
}
