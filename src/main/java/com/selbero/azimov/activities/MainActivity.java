package com.selbero.azimov.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.pritelor.core.model.DataObject;
import com.selbero.azimov.Controller;
import com.selbero.azimov.fragments.Details_F;
import com.selbero.azimov.fragments.Home_F;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.pojo.Nav;
import com.squareup.otto.Subscribe;

/**
 * The launcher activity: shows the home screen, or the Fragment registered for the Nav in its
 * intent's data, with the Nav's Uri in the Fragment's arguments under "navigation"; opens each Nav posted on the bus, and the details of each venue or event.
 */
public class MainActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the fragment manager restores the previous fragment, so adding one here
        // would duplicate it.
        if (savedInstanceState == null) {
            Fragment fragment = new Home_F();
            if (getIntent().getData() != null) {
                Nav nav = new Nav(getIntent().getData());
                Bundle args = new Bundle();
                args.putParcelable("navigation", nav.getUri());
                // The Nav's class name decides the fragment. The Uri goes under "navigation" for
                // the fragment to read.
                fragment = Fragment.instantiate(this, nav.getClassName(), args);
            }
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered only while resumed, so Navs and details posted while paused are not handled
        // here.
        BusProvider.getInstance().register(this);
    }

    @Override
    protected void onPause() {
        // Unregistered before super.onPause, the reverse of onResume.
        BusProvider.getInstance().unregister(this);
        super.onPause();
    }

    @Subscribe
    public void onNav(Nav nav) {
        Controller.sharedInstance().handleNav(nav);
    }

    /**
     * Opens the details of a venue or an event.
     */
    @Subscribe
    public void onDetails(DataObject object) {
        Controller.sharedInstance().handleNav(Details_F.navFor(object));
    }
}
