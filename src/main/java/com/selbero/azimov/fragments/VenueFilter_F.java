/*
 * Lists the venue categories at one level of the category tree and edits the set of picked ones.
 * The set is stored in default shared preferences as strings under PREF_SELECTED. Each screen
 * copies it into mSelected, which the adapter reads to draw check marks. Tapping a leaf toggles
 * its serial, writes the set back, refreshes the list and posts a VenueFilterUpdated copy on the
 * bus. Tapping a category with children opens a new screen for them, which is why onResume reloads
 * the set.
 */
package com.selbero.azimov.fragments;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.pritelor.core.model.Model;
import com.selbero.azimov.Controller;
import com.selbero.azimov.R;
import com.selbero.azimov.adapter.CategoryFilterAdapter;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.pojo.Nav;

import java.util.HashSet;
import java.util.Set;

/**
 * The venue filter (/venue_filter, or /venue_filter?parent=N for a category's children): the venue
 * categories; tapping one without children picks or drops it, tapping one with children opens them.
 */
public class VenueFilter_F extends AzimovFragmentImpl {

    private static final String PREF_SELECTED = "venue_filter_categories";

    /**
     * A screen whose venues follow the venue filter.
     */
    public interface VenueFilterSubscriber {
        void onVenueFilterUpdated(VenueFilterUpdated msg);
    }

    private CategoryFilterAdapter mAdapter;

    /**
     * Shared with the adapter, which reads it for the check marks, so it is changed in place and
     * never replaced.
     */
    private final Set<Long> mSelected = new HashSet<Long>();

    /**
     * The categories picked, as stored.
     */
    public static Set<Long> getSelectedCategories(Context context) {
        Set<Long> selected = new HashSet<Long>();
        // A missing key gives an empty set; each stored string must parse as a long, or
        // Long.valueOf throws.
        for (String serial : PreferenceManager.getDefaultSharedPreferences(context).getStringSet(PREF_SELECTED, new HashSet<String>())) {
            selected.add(Long.valueOf(serial));
        }
        return selected;
    }

    private static void setSelectedCategories(Context context, Set<Long> selected) {
        Set<String> serials = new HashSet<String>();
        for (Long serial : selected) {
            // Stored as strings because shared preferences hold string sets, not sets of longs.
            serials.add(serial.toString());
        }
        PreferenceManager.getDefaultSharedPreferences(context).edit().putStringSet(PREF_SELECTED, serials).apply();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A negative parent selects the top-level categories (parent_ref IS NULL); any other value
        // selects that category's children.
        int parent = getNav().getQueryInt("parent");
        // Column 5 holds the comma-joined serials of a category's children and is null for a leaf;
        // _id repeats the serial under the column name that cursor adapters require.
        String sql = "SELECT vc.serial, vc.parent_ref, vc.name, NULL, NULL,"
                + " (SELECT group_concat(c.serial) FROM venue_category AS c WHERE c.parent_ref = vc.serial), vc.color, vc.serial AS _id"
                + " FROM venue_category AS vc WHERE vc.parent_ref ";
        Cursor categories = parent < 0 ? Model.sharedInstance().getScheduleDb().query(sql + "IS NULL ORDER BY vc.name")
                : Model.sharedInstance().getScheduleDb().query(sql + "= ? ORDER BY vc.name", parent);
        mAdapter = new CategoryFilterAdapter(getActivity(), "venue", new View.OnClickListener() {
            @Override
            public void onClick(View row) {
                // Each row's tag holds its category serial as a Long.
                long serial = (Long) row.getTag();
                // A row without a visible check mark is treated as a category with children, so
                // the tap opens its child list instead of toggling it.
                if (row.findViewById(R.id.checkmark).getVisibility() != View.VISIBLE) {
                    Controller.sharedInstance().handleNav(new Nav("/venue_filter?parent=" + serial));
                    return;
                }
                // remove returns false when the serial was not picked, so one tap toggles it; e.g.
                // from {3}, tapping 3 gives {} and tapping 7 gives {3, 7}.
                if (!mSelected.remove(serial)) {
                    mSelected.add(serial);
                }
                setSelectedCategories(getActivity(), mSelected);
                mAdapter.notifyDataSetChanged();
                // A copy is posted so later toggles do not change the set that subscribers already
                // hold.
                BusProvider.post(new VenueFilterUpdated(new HashSet<Long>(mSelected)));
            }
        }, mSelected);
        mAdapter.changeCursor(categories);
        ListView list = new ListView(getActivity());
        list.setAdapter(mAdapter);
        return list;
    }

    /**
     * Reads the stored selection again, which a child list may have changed.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Clearing and refilling in place keeps the adapter pointing at the same set.
        mSelected.clear();
        mSelected.addAll(getSelectedCategories(getActivity()));
        mAdapter.notifyDataSetChanged();
    }
}
