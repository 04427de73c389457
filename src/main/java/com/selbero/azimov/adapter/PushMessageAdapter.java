/*
 * Extends RowAdapter with no click listener, gives each new row the themed row background and
 * binds push message columns by position. Column 1 becomes the row's tag and column 2 the title.
 * Column 4 is the read state, compared with the READ ordinal of PushMessageState to pick the read
 * or unread mail icon. The subtitle is always hidden.
 */
package com.selbero.azimov.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selbero.azimov.R;
import com.selbero.azimov.model.PersistentStorage;
import com.selbero.azimov.model.Reflect;
import com.selbero.azimov.model.Theme;

/**
 * Rows of the simple push messages (PersistentStorage.pushMessagesCursor); each row's tag is its
 * message id.
 */
public class PushMessageAdapter extends RowAdapter {

    public PushMessageAdapter(Context context, Cursor cursor) {
        super(context, cursor, null);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // The superclass inflates the layout and records its thumbnail for clearImageViews.
        View view = super.newView(context, cursor, parent);
        Drawable rowDrawable = Theme.getDrawableSelector(context, R.drawable.row_bg_selector);
        Reflect.setViewBackgroundDrawable(view.findViewById(R.id.content_layout), rowDrawable);
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        super.bindView(view, context, cursor);
        // The message id is kept on the view so it can be read back from the row later.
        view.setTag(cursor.getString(1));
        ((TextView) view.findViewById(R.id.title)).setText(cursor.getString(2));
        view.findViewById(R.id.subtitle).setVisibility(View.GONE);
        // The stored state is compared with ordinal(), so the stored integers follow the enum's
        // declaration order, and reordering PushMessageState would change which rows show as read.
        boolean read = cursor.getInt(4) == PersistentStorage.PushMessageState.READ.ordinal();
        ImageView thumbnail = (ImageView) view.findViewById(R.id.thumbnail);
        thumbnail.setImageResource(read ? R.drawable.ic_mail_read : R.drawable.ic_mail_unread);
    }
}
