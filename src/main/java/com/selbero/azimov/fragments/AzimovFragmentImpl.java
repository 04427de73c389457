/*
 * Gives screens default behavior for the AzimovFragment contract. The Nav comes from the
 * "navigation" Uri argument, the title comes from that Nav, and the context falls back to the
 * Controller's when there is no activity. registerForBus() and onDestroy() are paired through
 * mRegistered, so a screen joins the event bus at most once and leaves it when destroyed.
 */
package com.selbero.azimov.fragments;

import android.content.Context;
import android.net.Uri;
import android.support.v4.app.Fragment;

import com.selbero.azimov.Controller;
import com.selbero.azimov.enums.FragmentPlacement;
import com.selbero.azimov.interfaces.AzimovFragment;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.pojo.Nav;

/**
 * The framework's plain screen; registerForBus() puts it on the event bus until it is destroyed.
 */
public class AzimovFragmentImpl extends Fragment implements AzimovFragment {

    /**
     * True from registerForBus() until onDestroy(), so repeated registerForBus() calls register
     * only once and unregister runs only after a registration.
     */
    private boolean mRegistered;

    protected void registerForBus() {
        if (!mRegistered) {
            BusProvider.getInstance().register(this);
            mRegistered = true;
        }
    }

    @Override
    public void onDestroy() {
        if (mRegistered) {
            BusProvider.getInstance().unregister(this);
            mRegistered = false;
        }
        super.onDestroy();
    }

    @Override
    public Nav getNav() {
        // With no arguments or no "navigation" entry the Nav is null, and getTitle() then returns
        // null too.
        Uri uri = getArguments() == null ? null : (Uri) getArguments().getParcelable("navigation");
        return uri == null ? null : new Nav(uri);
    }

    @Override
    public Fragment getRightDrawer() {
        return null;
    }

    @Override
    public boolean onBackPress() {
        return false;
    }

    @Override
    public CharSequence getTitle() {
        return getNav() == null ? null : getNav().getTitle();
    }

    @Override
    public Context getApplicationContext() {
        // getActivity() is null before attach and after detach, so the Controller's application
        // context is used then.
        return getActivity() != null ? getActivity().getApplicationContext() : Controller.getInstance().getApplicationContext();
    }

    @Override
    public FragmentPlacement getFragmentPlacement() {
        return FragmentPlacement.INDEPENDENT;
    }
}
