package com.selbero.azimov.fragments;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListAdapter;

import com.commonsware.cwac.merge.MergeAdapter;
import com.selbero.azimov.Controller;
import com.selbero.azimov.R;
import com.selbero.azimov.adapter.RowAdapter;
import com.selbero.azimov.enums.FragmentPlacement;
import com.selbero.azimov.interfaces.AzimovFragment;
import com.selbero.azimov.model.Reflect;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.util.AnalyticsUtils;
import com.selbero.azimov.util.ViewUtil;

/**
 * A list fragment where the methods are better divided up
 */
public abstract class AzimovList_F extends ListFragment
        implements LoaderManager.LoaderCallbacks<Cursor>,
        AzimovFragment {

    /**
     * Set to true for Analytics view tracking. Analytics must be previously
     * initiated
     */
    protected boolean mGATrackPage = false;

    /**
     * The complete google-Analytics-pageUri, e.g.
     * android-20/session/speakers/
     */
    protected String mGAPageUri;

    protected static final int LOADER_ADAPTER = 0;

    /**
     * The adapter cursor - only use for simple dataset changes and decisions
     */
    @Deprecated
    protected Cursor mCursor;

    /**
     * Has onPause been called, used to track resume vs. full create
     */
    protected boolean hasPaused = false;

    /**
     * Any list position state
     */
    private Parcelable mListViewState;

    @Override
    public Nav getNav() {
        return getNavFromArgs();
    }

    @Override
    public void onResume() {
        super.onResume();

        // register if needed
        if (registerBusProviderOnResumeOnPause()) {
            BusProvider.getInstance().register(this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Marks that the fragment has gone through a pause, so a later onResume can be told apart
        // from the first creation.
        hasPaused = true;

        // unregister if needed
        if (registerBusProviderOnResumeOnPause()) {
            BusProvider.getInstance().unregister(this);
        }
    }

    /**
     * Override this fragment to register on resume and off on pause
     *
     * @return the bool if the default register behaviour should occur on
     * resume and pause
     */
    protected boolean registerBusProviderOnResumeOnPause() {
        return false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs before initListView and onFragmentCreated so subclasses see the themed background
        // already applied.
        Reflect.setViewBackgroundDrawable(getView(), Theme.DrawableBuilder.with(this.getApplicationContext())
                .res(R.color.default_main_bg)
                .build());
        initListView();

        // handle arguments
        onFragmentCreated(savedInstanceState);

        // init dataset
        initDataset();

        // track the page view
        if (!TextUtils.isEmpty(mGAPageUri) && mGATrackPage) {
            AnalyticsUtils.getInstance().trackPageView(mGAPageUri);
        }
    }

    /**
     * Reaches into the fragment's bundle arguments to extract a nav object
     *
     * @return the nav or NULL if not found
     */
    @Nullable
    public Nav getNavFromArgs() {
        Nav n = null;

        Bundle args = getArguments();

        if (args != null) {
            // Expects the "navigation" argument to be a Uri parcelable; a missing key or null
            // bundle yields a null Nav.
            Uri uri = args.getParcelable("navigation");
            if (uri != null) {
                n = new Nav(uri);
            }
        }

        return n;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
    }

    public void onFragmentCreated(Bundle savedInstanceState) {
        // do nothing.
    }

    /**
     * Optional override for GA
     */
    protected void initGA() {
    }

    protected void GATrackEvent(String action, String label, int value) {
        // Events are dropped silently when no page Uri is set, independent of mGATrackPage.
        if (!TextUtils.isEmpty(mGAPageUri)) {
            // analytics.
            AnalyticsUtils.getInstance().trackEvent(mGAPageUri, action, label, value);
        }
    }

    protected void initListView() {
        ViewUtil.applyListStyle(getActivity(), getListView());
    }

    @Nullable
    @Override
    public Fragment getRightDrawer() {
        return null;
    }

    protected void initView() {
        // do nothing
    }

    @Override
    public boolean onBackPress() {
        return false;
    }

    @Override
    public CharSequence getTitle() {
        Nav nav = getNavFromArgs();

        // Throws NullPointerException when the arguments carry no "navigation" Uri, because
        // getNavFromArgs then returns null.
        return nav.getTitle();
    }

    /**
     * Get the application context for the given controller, will fallback to
     * single controller instance if Activity is already detached. this is
     * important for some sub/child fragments.
     *
     * @return the given application context
     */
    @Override
    public Context getApplicationContext() {
        // After detach getActivity is null, so the Controller singleton's context is used instead.
        return (getActivity() != null) ? getActivity().getApplicationContext()
                : Controller.getInstance().getApplicationContext();
    }

    @Override
    public FragmentPlacement getFragmentPlacement() {
        return FragmentPlacement.INDEPENDENT;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Returns no loader by default; subclasses that start LOADER_ADAPTER must override this.
        return null;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        restoreListViewState();
    }

    protected void restoreListViewState(){
        // The view may already be gone when a loader delivers late, and getListView throws without
        // a content view, so getView is checked first.
        if (mListViewState != null && getView() != null && getListView() != null) {
            getListView().onRestoreInstanceState(mListViewState);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onDestroyView() {

        // Saves scroll position before the adapter is detached, so restoreListViewState can
        // reapply it once a reloaded cursor arrives. The state outlives the view because only the
        // view is destroyed here.
        mListViewState = getListView().onSaveInstanceState();
        ListAdapter adapter = getListAdapter();

        // Only a MergeAdapter is searched for a RowAdapter; a plain RowAdapter set directly on the
        // list is not cleared here.
        if (adapter instanceof MergeAdapter) {
            MergeAdapter ma = (MergeAdapter) adapter;

            // take all adapters and stop loading them
            for (int i = 0; i < ma.getCount(); i++) {
                ListAdapter a = ma.getAdapter(i);

                if (a instanceof RowAdapter) {
                    ((RowAdapter) a).clearImageViews();
                }

            }
        }

        // remove adapter here - this is important.
        setListAdapter(null);

        // call super
        super.onDestroyView();
    }

    @Override
    public void onStop() {
        super.onStop();
    }


    /**
     * Init the dataset if needed
     */
    protected abstract void initDataset();
}
