package com.selbero.azimov.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.selbero.azimov.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A cursor adapter of list rows; each row's click goes to the listener, when there is one.
 */
public class RowAdapter extends CursorAdapter {

    private final View.OnClickListener mClickListener;
    /**
     * The thumbnail of every inflated row is kept until clearImageViews, so their pictures can be
     * released together.
     */
    private final List<ImageView> mImageViews = new ArrayList<ImageView>();

    public RowAdapter(Context context, Cursor cursor, View.OnClickListener clickListener) {
        super(context, cursor, 0);
        mClickListener = clickListener;
    }

    /**
     * A subclass may return another layout. Its thumbnail is tracked only if it has
     * R.id.thumbnail.
     */
    protected int getLayoutResId(Cursor cursor) {
        return R.layout.row_2lines;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(getLayoutResId(cursor), parent, false);
        ImageView thumbnail = (ImageView) view.findViewById(R.id.thumbnail);
        if (thumbnail != null) {
            mImageViews.add(thumbnail);
        }
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        if (mClickListener != null) {
            // With no listener, rows keep whatever click handling they already had.
            view.setOnClickListener(mClickListener);
        }
    }

    /**
     * Shows drawable as the background of a row's view.
     */
    protected void populateBackgroundView(View view, android.graphics.drawable.Drawable drawable) {
        // setBackground needs API 16 or later.
        view.setBackground(drawable);
    }

    /**
     * Lets go of the pictures shown in the rows.
     */
    public void clearImageViews() {
        for (ImageView imageView : mImageViews) {
            imageView.setImageDrawable(null);
        }
        // Emptied so the released views are no longer held. Rows inflated later are tracked again.
        mImageViews.clear();
    }
}
