/*
 * Base for map screens that show a map region. Subclasses supply the region serial and refreshMap.
 * populateOverlayFromMapRegionSerial takes a tile-package url, and populateMapPins takes a venue
 * cursor. Pins are kept as marker options plus category in two parallel lists, so showPins can
 * redraw them against the venue filter without a new query, both after a new cursor and when
 * onVenueFilterUpdated brings a new selection. cleanMapAndShow resets the map, pins and overlay
 * state and then asks the subclass to refresh; launchMapsList picks a region and triggers that
 * reset.
 */
package com.selbero.azimov.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.TileOverlay;
import com.pritelor.core.model.Model;
import com.pritelor.core.util.Log;
import com.pritelor.core.util.Util;
import com.selbero.azimov.Controller;
import com.selbero.azimov.R;
import com.selbero.azimov.interfaces.OnStringListener;
import com.selbero.azimov.model.MapRegion;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.services.MapTileDownloader;
import com.selbero.azimov.util.MapOverlaysUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * A full-screen map of a map region: its header, its tile overlay, its venue pins (through the
 * venue filter) and an action to the venue filter.
 */
public abstract class MapExtended_F extends Map_F {

    private static final String TAG = "MapExtended_F";

    /**
     * Set in onActivityCreated and null before that, so the populate and clean methods must not
     * run earlier.
     */
    protected GoogleMap mMap;

    /**
     * The overlay shown, or null to have the next populate load it again.
     */
    protected String mTileOverlayUrl;

    /**
     * Spinner from the map_extended layout, made visible while the map is refreshed.
     */
    private View mActivityIndicator;
    private TileOverlay mTileOverlay;
    /**
     * Category serials the pins are filtered by; null or empty shows every pin.
     */
    private Set<Long> mSelectedCategories;
    /**
     * Markers currently on the map; they are removed one by one before each redraw.
     */
    private final List<Marker> mPins = new ArrayList<Marker>();
    /**
     * Parallel to mPinCategories: entry i of each list describes the same venue.
     */
    private final List<MarkerOptions> mPinOptions = new ArrayList<MarkerOptions>();
    private final List<Long> mPinCategories = new ArrayList<Long>();

    protected abstract long getMapRegionSerial();

    protected abstract void refreshMap();

    protected boolean shouldAttachDeepMap() {
        return false;
    }

    /**
     * Subclasses return true to have onCreate register this screen on the event bus and onDestroy
     * unregister it.
     */
    public boolean registerBusProviderOnCreateOnDestroy() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (registerBusProviderOnCreateOnDestroy()) {
            BusProvider.getInstance().register(this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.map_extended, container, false);
        mActivityIndicator = view.findViewById(R.id.activity_indicator);
        return attachMapView(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // mMapView was set by attachMapView in onCreateView, which runs before onActivityCreated.
        mMap = mMapView.getMap();
        onMapFragmentAttached();
    }

    /**
     * The map is there.
     */
    public void onMapFragmentAttached() {
    }

    /**
     * Takes the stored venue filter.
     */
    protected void initDataset(Bundle args) {
        // Read from shared preferences; an empty set means no filter.
        mSelectedCategories = VenueFilter_F.getSelectedCategories(getActivity());
    }

    /**
     * Shows the venue filter action in the action bar.
     */
    protected void displaySplitActionBar() {
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.add(Menu.NONE, R.id.action_venue_filter, Menu.NONE, R.string.venue_filter).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_venue_filter) {
            Controller.sharedInstance().handleNav(new Nav("/venue_filter"));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Clears the map and shows the current region on it again.
     */
    public void cleanMapAndShow() {
        // Clearing the map removes its markers and overlays, so the lists and overlay fields are
        // reset to match; the null url lets the next populate load the overlay again.
        mMap.clear();
        mPins.clear();
        mTileOverlay = null;
        mTileOverlayUrl = null;
        showActivityIndicator();
        refreshMap();
    }

    /**
     * Lets the user pick another map region, which the map then shows.
     */
    protected void launchMapsList() {
        // Regions come in serial order, and serials[i] and names[i] share the index that the
        // dialog later reports as which.
        Cursor regions = Model.sharedInstance().getScheduleDb().query("SELECT serial, name FROM map_region ORDER BY serial");
        final long[] serials = new long[regions.getCount()];
        String[] names = new String[regions.getCount()];
        for (int i = 0; regions.moveToNext(); i++) {
            serials[i] = regions.getLong(0);
            names[i] = regions.getString(1);
        }
        regions.close();
        new AlertDialog.Builder(getActivity()).setItems(names, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which is the tapped row's index into serials.
                MapRegion.setCurrentMapRegionSerial(getActivity(), serials[which]);
                cleanMapAndShow();
            }
        }).show();
    }

    /**
     * Shows the tiles of the overlay at url, downloading them first when needed; nothing when it
     * is shown already.
     */
    protected void populateOverlayFromMapRegionSerial(final String url, long mapRegionSerial) {
        if (url == null || url.equals(mTileOverlayUrl)) {
            return;
        }
        // The url is recorded before the download, so a repeat call with the same url returns
        // early while the download runs.
        mTileOverlayUrl = url;
        MapTileDownloader.downloadTilePackage(getActivity(), url, new OnStringListener() {
            @Override
            public void onStringReady(boolean fromCache, final String folder, boolean newThread) {
                // The download listener may be called on another thread, and Google Maps calls
                // must run on the main thread.
                Util.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A null folder leaves the map as it is. A url that no longer matches
                        // mTileOverlayUrl means a newer request or cleanMapAndShow replaced it, so
                        // its tiles are dropped.
                        if (folder != null && url.equals(mTileOverlayUrl)) {
                            if (mTileOverlay != null) {
                                mMap.removeShape(mTileOverlay);
                            }
                            MapOverlaysUtils.setTileOverlay(mMap, folder);
                            // The overlay just added is read back as the last of the map's
                            // overlays, so the next url can remove it.
                            mTileOverlay = mMap.getTileOverlays().get(mMap.getTileOverlays().size() - 1);
                        }
                    }
                });
            }
        });
    }

    /**
     * Puts a pin for each venue (serial, name, gps_lat, gps_long, venue_category_ref) that passes
     * the venue filter.
     */
    protected void populateMapPins(Cursor venues) {
        mPinOptions.clear();
        mPinCategories.clear();
        while (venues.moveToNext()) {
            // The snippet holds the type and serial; e.g. venue 42 gives "VENUE-42- ".
            mPinOptions.add(new MarkerOptions().title(venues.getString(1)).snippet(MarkerObject.TYPE.VENUE.name() + "-" + venues.getLong(0) + "- ")
                    .position(new LatLng(venues.getDouble(2), venues.getDouble(3))));
            mPinCategories.add(venues.getLong(4));
        }
        showPins();
    }

    private void showPins() {
        for (Marker pin : mPins) {
            pin.remove();
        }
        mPins.clear();
        for (int i = 0; i < mPinOptions.size(); i++) {
            // A pin shows when no categories are picked or its category is among them; e.g. with
            // {3} picked, a venue of category 5 is left out.
            if (mSelectedCategories == null || mSelectedCategories.isEmpty() || mSelectedCategories.contains(mPinCategories.get(i))) {
                mPins.add(mMap.addMarker(mPinOptions.get(i)));
            }
        }
    }

    protected void showActivityIndicator() {
        mActivityIndicator.setVisibility(View.VISIBLE);
    }

    protected void hideActivityIndicator() {
        mActivityIndicator.setVisibility(View.GONE);
    }

    /**
     * The venue filter changed: the pins follow it.
     */
    public void onVenueFilterUpdated(VenueFilterUpdated msg) {
        // Stores the selection so later populates filter with it too, then redraws from the kept
        // options.
        mSelectedCategories = msg.selectedCategories;
        showPins();
    }

    @Override
    public void onDestroy() {
        if (registerBusProviderOnCreateOnDestroy()) {
            // The event bus throws IllegalArgumentException when it no longer holds this screen;
            // that case is only logged.
            try {
                BusProvider.getInstance().unregister(this);
            } catch (IllegalArgumentException e) {
                Log.d(TAG, "unregistered already");
            }
        }
        super.onDestroy();
    }
}
