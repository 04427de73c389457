/*
 * Base of a details section: subclasses read the record's row from mCursor and the record itself,
 * and getView builds their view through initView the first time it is asked for, then keeps
 * handing back that same view.
 */
package com.selbero.azimov.pojo.sections;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.view.View;

import com.pritelor.core.model.DataObject;
import com.pritelor.core.model.Schedule;
import com.selbero.azimov.enums.DetailsType;
import com.selbero.azimov.interfaces.DetailsSection;
import com.selbero.azimov.interfaces.DetailsView;

/**
 * A section of the details of a record (an event or a venue); its view is made on first use.
 */
public abstract class DetailsSectionImpl implements DetailsSection {

    protected final Cursor mCursor;
    protected final Activity mActivity;
    protected final Context mContext;
    protected final DataObject mDataObject;
    private View mView;

    public DetailsSectionImpl(Cursor cursor, DetailsView detailsView, DataObject object) {
        mCursor = cursor;
        mActivity = detailsView.getActivity();
        mContext = mActivity;
        mDataObject = object;
    }

    protected Context getContext() {
        return mContext;
    }

    protected Activity getActivity() {
        return mActivity;
    }

    /**
     * Schedule records count as EVENT and every other record as VENUE, so
     * isType(DetailsType.VENUE) is also true for a null mDataObject.
     */
    protected boolean isType(DetailsType type) {
        return type == (mDataObject instanceof Schedule ? DetailsType.EVENT : DetailsType.VENUE);
    }

    protected abstract View initView();

    @Override
    public View getView() {
        // If initView returns null, the next call tries again.
        if (mView == null) {
            mView = initView();
        }
        return mView;
    }
}
