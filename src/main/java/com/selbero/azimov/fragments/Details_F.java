/*
 * Builds a scrolling details page for a venue or an event from the Nav. The table query value
 * picks Schedule for "event" and Venue for anything else, and the serial picks the record. The
 * page shows the object's name as a title, followed by the view of each visible DetailsSection.
 * mSections is shared with the life-cycle callbacks, which pass onResume, onPause and onDestroy on
 * to each section that is a LifeCycleObserver.
 */
package com.selbero.azimov.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pritelor.core.model.DataObject;
import com.pritelor.core.model.Schedule;
import com.pritelor.core.model.Venue;
import com.pritelor.core.util.Util;
import com.selbero.azimov.interfaces.DetailsSection;
import com.selbero.azimov.interfaces.DetailsView;
import com.selbero.azimov.interfaces.LifeCycleObserver;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.pojo.sections.MapSection;

import java.util.ArrayList;
import java.util.List;

/**
 * The details of a venue or an event (/details?table=venue|event&serial=N): its name and its
 * sections that are to be shown.
 */
public class Details_F extends AzimovFragmentImpl implements DetailsView {

    /**
     * Filled in onCreateView; the life-cycle callbacks walk this list to pass events on to the
     * sections.
     */
    private final List<DetailsSection> mSections = new ArrayList<DetailsSection>();

    /**
     * The path of the details of obj.
     */
    public static Nav navFor(DataObject obj) {
        // E.g. a venue with uid 12 whose table name is "venue" gives
        // /details?table=venue&serial=12, the form onCreateView parses.
        return new Nav("/details?table=" + obj.getDbTableName() + "&serial=" + obj.getUid());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Nav nav = getNav();
        int serial = nav.getQueryInt("serial");
        // Any table value other than "event", including a missing one, is read as a Venue.
        DataObject object = "event".equals(nav.getUri().getQueryParameter("table")) ? new Schedule(serial) : new Venue(serial);

        ScrollView scrollView = new ScrollView(getActivity());
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        // The 8 dp are converted to pixels so the padding keeps its physical size across screen
        // densities.
        int margin = Util.dpToPixel(8);
        layout.setPadding(margin, margin, margin, margin);
        scrollView.addView(layout);

        TextView title = new TextView(getActivity());
        title.setText(object.getName());
        title.setTextSize(20);
        layout.addView(title);

        mSections.add(new MapSection(null, this, object));
        for (DetailsSection section : mSections) {
            // Sections that are not VISIBLE stay in the list for life-cycle calls but get no view
            // on the page.
            if (section.getStatus() == DetailsSection.Status.VISIBLE) {
                layout.addView(section.getView());
            }
        }
        return scrollView;
    }

    @Override
    public void onResume() {
        super.onResume();
        for (DetailsSection section : mSections) {
            if (section instanceof LifeCycleObserver) {
                ((LifeCycleObserver) section).onResume();
            }
        }
    }

    @Override
    public void onPause() {
        // Sections are paused before the fragment's own onPause, the reverse of onResume, where
        // they resume after it.
        for (DetailsSection section : mSections) {
            if (section instanceof LifeCycleObserver) {
                ((LifeCycleObserver) section).onPause();
            }
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        for (DetailsSection section : mSections) {
            if (section instanceof LifeCycleObserver) {
                ((LifeCycleObserver) section).onDestroy();
            }
        }
        super.onDestroy();
    }
}
