/*
 * Home screen with a rotating ad banner in an ImageSwitcher above a list of titles from
 * R.array.home_titles. Each list position maps to a path in PATHS, which is handed to the
 * Controller. The AdController is built in initDataset and is started and stopped with onResume
 * and onPause. It calls onNewAdShown to size the banner. The single options-menu item passes its
 * tap to a menu-item object built in initDataset.
 */
package com.selbero.azimov.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageSwitcher;
import android.widget.ListView;

import com.selbero.azimov.Controller;
import com.selbero.azimov.R;
import com.selbero.azimov.controllers.AdController;
import com.selbero.azimov.interfaces.AdControllerObserver;
import com.selbero.azimov.model.NavigationItem;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.pojo.menuitems.AurasmaMenuItem;

/**
 * The launcher's home screen: the banners of the events page above the list of the screens that
 * open without a serial; the action bar holds the Aurasma item.
 */
public class Home_F extends AzimovList_F implements AdControllerObserver {

    /**
     * Indexed by list position, so its order must match R.array.home_titles entry for entry; e.g.
     * position 0 opens /push_messages.
     */
    private static final String[] PATHS = {"/push_messages", "/places", "/venue_filter", "/game", "/whamcity", "/debug", "/beacon_debug"};

    private AdController mAds;

    private ImageSwitcher mSwitcher;

    private AurasmaMenuItem mAurasma;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.home, container, false);
    }

    @Override
    protected void initDataset() {
        // getView() must already be non-null here, since the banner switcher is looked up in it.
        setListAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, getResources().getStringArray(R.array.home_titles)));
        mSwitcher = (ImageSwitcher) getView().findViewById(R.id.home_banner);
        mAds = new AdController(AdController.Page.events, mSwitcher, this);
        mAurasma = new AurasmaMenuItem(new NavigationItem(getString(R.string.app_name), this));
        // Without this call onCreateOptionsMenu is not invoked for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onListItemClick(ListView list, View row, int position, long id) {
        Controller.sharedInstance().handleNav(new Nav(PATHS[position]));
    }

    @Override
    public void onResume() {
        super.onResume();
        mAds.startAds();
    }

    @Override
    public void onPause() {
        // Ads stop before the superclass pause, mirroring onResume, where they start after the
        // superclass resume.
        mAds.stopAds();
        super.onPause();
    }

    /**
     * Shows the switcher at the height the banner asks for.
     */
    @Override
    public void onNewAdShown(int height) {
        // The first banner makes a hidden switcher visible through the ad controller.
        if (mSwitcher.getVisibility() != View.VISIBLE) {
            mAds.showAd(true);
        }
        // Layout is requested only when the height changes; e.g. going from 90 to 50 sets the
        // height to 50 and relays out once, and a second 50 does nothing.
        if (mSwitcher.getLayoutParams().height != height) {
            mSwitcher.getLayoutParams().height = height;
            mSwitcher.requestLayout();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.add(Menu.NONE, R.id.action_aurasma, Menu.NONE, R.string.aurasma);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_aurasma) {
            mAurasma.onClick();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
