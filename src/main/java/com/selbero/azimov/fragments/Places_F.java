/*
 * Shows the current map region on the map, with its tile overlay, venue pins, an optional KML
 * layer and a polled torch marker, and keeps the header title in step with overlay downloads. Once
 * the map fragment is attached and mMap exists, the dataset is set up and the map is cleaned and
 * shown. refreshMap, which onMapRefresh also calls, then sets the header, fills the overlay,
 * restarts the pins loader, loads the KML once and starts torch polling. The cursor from that
 * loader goes to populateMapPins. A MapTileDownloader listener is attached between onResume and
 * onPause and rewrites the header with progress, but only for the URL held in mTileOverlayUrl.
 */
package com.selbero.azimov.fragments;

import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.squareup.otto.Subscribe;
import com.selbero.azimov.Controller;
import com.selbero.azimov.R;
import com.selbero.azimov.Settings;
import com.selbero.azimov.controllers.TorchGpsControllerImpl;
import com.selbero.azimov.interfaces.OnFinishResultListener;
import com.selbero.azimov.interfaces.TorchGpsController;
import com.selbero.azimov.model.MapRegion;
import com.selbero.azimov.model.Theme;
import com.pritelor.core.model.Venue;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.services.MapTileDownloader;
import com.pritelor.core.model.Model;
import com.pritelor.core.model.Prefs;
import com.pritelor.core.service.DeepMapsService;
import com.pritelor.core.util.Log;
import com.selbero.azimov.util.MapUtil;
import com.selbero.azimov.util.SqlCursorLoader;
import com.pritelor.core.util.Util;

/**
 * Places Fragment. Display pins on the map.
 */
public class Places_F extends MapExtended_F implements LoaderManager.LoaderCallbacks<Cursor>, VenueFilter_F.VenueFilterSubscriber {

    private static final String TAG = "Places_F";

    /**
     * Loader id passed to restartLoader and matched in onCreateLoader and onLoadFinished; any
     * other id gets a null loader and is ignored when it finishes.
     */
    private static final int LOADER_PINS = 1;

    /**
     * Created lazily by getTorchController on the first refresh, so it stays null before then and
     * onResume and onPause skip it.
     */
    private TorchGpsControllerImpl mTorchGpsController;
    /**
     * The one torch marker on the map; each successful poll removes it and adds a new one.
     */
    private Marker mTorchMarker;
    /**
     * Set to true only after a KML result has been drawn, so later refreshes skip loading; a
     * failed or empty download leaves it false and the next refresh tries again.
     */
    private boolean mIsKmlLoaded = false;

    @Override
    protected long getMapRegionSerial() {
        // Region serial comes from MapRegion for the current activity; populateOverlay and the
        // pins loader look up the same serial.
        return MapRegion.getCurrentMapRegionSerial(getActivity());
    }

    @Override
    public void onMapFragmentAttached() {
        super.onMapFragmentAttached();
        // With no map yet, nothing is set up here.
        if (mMap != null) {
            // setup dataset
            initDataset(null);

            // show
            displaySplitActionBar();
            // cleanMapAndShow below also calls displaySplitActionBar, so the split bar is shown
            // twice on this path.
            cleanMapAndShow();
        }

    }

    /**
     * If DeepMaps is enabled let's show that widget only when we have a fresh
     * activity/fragment.
     */
    @Override
    protected boolean shouldAttachDeepMap() {
        // Example: with DeepMaps enabled, a first creation (saved state null) attaches the widget,
        // but a recreation after rotation (saved state present) does not.
        return DeepMapsService.sharedInstance().getEnabled() && mSavedInstanceState == null;
    }

    /**
     * Null for a fresh fragment and non-null after state restore; only shouldAttachDeepMap reads
     * it.
     */
    private Bundle mSavedInstanceState;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // block re-attaching fragment in all cases since we only attach
        // in onMapFragmentAttached() so let's prevent Nested Fragment issues
        mSavedInstanceState = savedInstanceState;
        super.onViewCreated(view, savedInstanceState);

        // icon
        final Drawable icon = Theme.DrawableBuilder.with(getApplicationContext()).res(R.drawable.ic_map_selector).build();
        // The selector icon is tinted with the top bar text colour before it is put into the
        // header's icon view.
        Theme.tintDrawableWithColor(getApplicationContext(), icon, R.color.topbar_textColor);
        ((ImageView) getView().findViewById(R.id.icon)).setImageDrawable(icon);

        TextView txtChange = ((TextView) getView().findViewById(R.id.map_header_change));
        txtChange.setTextColor(Theme.GetColor.with(getApplicationContext()).res(R.color.topbar_select_btn_textColor).getColor());

        // The label from Settings replaces the layout's text only when it is non-empty; otherwise
        // the layout default stays.
        String labelFromDb = Settings.getString("SEMANTICS_mapregion_button_name_multiple_maps");
        if (!TextUtils.isEmpty(labelFromDb)) {
            txtChange.setText(labelFromDb);
        }

        // With zero or one region the change button is hidden; its click listener is still set but
        // cannot be reached while the view is GONE.
        boolean hasSeveralMapRegions = (MapRegion.getCount(getActivity()) > 1);
        if (!hasSeveralMapRegions) {
            txtChange.setVisibility(View.GONE);
        }
        txtChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchMapsList();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only delegates to the base class; the layout comes from MapExtended_F.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        // Otto's Bus.unregister throws IllegalArgumentException for an object that is not
        // registered; it is caught and logged so super.onDestroyView still runs.
        try {
            // remove this instance
            BusProvider.getInstance().unregister(this);
        } catch (IllegalArgumentException e) {
            Log.e(this, "onDestroyView", e);
        }
        super.onDestroyView();
    }

    @Override
    public boolean registerBusProviderOnCreateOnDestroy() {
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Added on resume and removed on pause, so header progress is only written while the
        // fragment is in the foreground.
        MapTileDownloader.getInstance().addListener(mTileDownloadListener);
        if (mTorchGpsController != null) {
            mTorchGpsController.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MapTileDownloader.getInstance().removeListener(mTileDownloadListener);
        if (mTorchGpsController != null) {
            mTorchGpsController.onPause();
        }
    }

    /**
     * Triggered when a map overlay has been refreshed.
     */
    @Subscribe
    public void onMapRefresh(OnMapRefresh onMapRefresh) {
        // Only an event whose URL equals the current region's overlay URL triggers a reload; a
        // null URL or another region's URL is ignored.
        if ((onMapRefresh.overlayUrl != null) && (onMapRefresh.overlayUrl.equals(MapRegion.getCurrentOverlayUrl(getActivity())))) {
            mTileOverlayUrl = null; // we need to reload the Tiles
            refreshMap();
        }
    }

    @Override
    public void cleanMapAndShow() {
        // The split action bar is shown before the base class clears and shows the map.
        displaySplitActionBar();
        super.cleanMapAndShow();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The split bar is shown again after a configuration change, such as rotation.
        displaySplitActionBar();
    }

    // ------------------------------------------------------------------------------
    // Configuration
    // ------------------------------------------------------------------------------
    /**
     * Shows tile download and install progress in the map header
     */
    protected MapTileDownloader.MapOverlayDownloadListener mTileDownloadListener = new MapTileDownloader.MapOverlayDownloadListener() {

        // These hold the highest progress already shown, so progress reports that are older or
        // repeated do not rewrite the header. They are reset once no download is left.
        int previousDownloadProgress = 0;
        int previousUnzipProgress = 0;

        @Override
        public void onUpdate(final int inProgress, final int inQueue) {
            // Runs on the UI thread because it writes to header views.
            Util.runOnUiThread(Places_F.this, new Runnable() {
                @Override
                public void run() {
                    // no more progress? reset headers
                    if ((inProgress + inQueue) == 0) {
                        // Both maxima go back to 0 so the next download starts from scratch; the
                        // header is then rebuilt with a null overlay URL.
                        previousDownloadProgress = previousUnzipProgress = 0;
                        setMapRegionHeaderTitle(null);
                    } else {
                        // Example: inProgress 1 and inQueue 2 give "<region title> - <download
                        // text>..." with no percentage.
                        final TextView headerTitleTV = (TextView) getView().findViewById(R.id.map_header_title);
                        headerTitleTV.setText(getMapRegionHeaderTitle()
                                + " - "
                                + Settings.getString("SEMANTICS_map_download_text", R.string.map_overlay_downloading)
                                + "...");
                    }
                }
            });
        }

        @Override
        public void onDownloadProgress(String overlayUrl, final int progress) {
            // Example: after 40 was shown, a repeated 40 is dropped and 45 becomes "(45%)";
            // reports for another overlay URL, or with mTileOverlayUrl null, are dropped too.
            if ((mTileOverlayUrl != null) && (mTileOverlayUrl.equals(overlayUrl)) && (progress > previousDownloadProgress)) {
                // The maximum is updated on the calling thread before posting, so later reports
                // are filtered against it even before the UI update runs.
                previousDownloadProgress = progress;
                Util.runOnUiThread(getActivity(), new Runnable() {
                    @Override
                    public void run() {
                        // The view may be destroyed by the time the runnable runs, so the header
                        // is only touched while it exists.
                        if (getView() != null) {
                            String headerTitle = getMapRegionHeaderTitle();
                            if (headerTitle != null) {
                                final TextView headerTitleTV = (TextView) getView().findViewById(R.id.map_header_title);
                                headerTitleTV.setText(headerTitle
                                        + " - "
                                        + Settings.getString("SEMANTICS_map_download_text", R.string.map_overlay_downloading)
                                        + " (" + progress + "%)");
                            }
                        }
                    }
                });
            }
        }

        @Override
        public void onUnzipProgress(String overlayUrl, final int progress) {
            // Same filter as download progress, with its own maximum: unzip at 30 after download
            // at 90 is still shown.
            if ((mTileOverlayUrl != null) && (mTileOverlayUrl.equals(overlayUrl)) && (progress > previousUnzipProgress)) {
                // only update on newer unzip progress
                previousUnzipProgress = progress;
                Util.runOnUiThread(Places_F.this, new Runnable() {
                    @Override
                    public void run() {
                        String headerTitle = getMapRegionHeaderTitle();
                        // Nothing is written if there is no region title or the view is gone.
                        if ((headerTitle != null) && (getView() != null)) {
                            final TextView headerTitleTV = (TextView) getView().findViewById(R.id.map_header_title);
                            headerTitleTV.setText(headerTitle
                                    + " - "
                                    + Settings.getString("SEMANTICS_map_install_text",
                                            R.string.map_overlay_initialising) + " ("
                                    + progress + "%)");
                        }
                    }
                });
            }
        }
    };

    /**
     * Remote update for maps ({@link Places_F#onMapRefresh} handles the event)
     */
    public static class OnMapRefresh {

        /**
         * Compared in onMapRefresh with the current region's overlay URL.
         */
        public String overlayUrl;

        public OnMapRefresh(String overlayUrl) {
            this.overlayUrl = overlayUrl;
        }
    }

    @Override
    protected void refreshMap() {
        // Without a map nothing is refreshed.
        if (mMap != null) {

            // refresh
            String overlayUrl = MapRegion.getCurrentOverlayUrl(getActivity());

            // update header etc.
            setMapRegionHeaderTitle(overlayUrl);

            // setup tiles
            populateOverlay(overlayUrl);

            // setup the pins
            launchMapPinsLoader();

            // load KML
            loadKML();

            // polling
            startTorchGpsPolling();

        }

    }

    private void startTorchGpsPolling() {
        // The controller reports through the listener; the map is only changed on the UI thread.
        getTorchController().startPolling(new OnFinishResultListener<MarkerOptions>() {

            @Override
            public void onFinish(Boolean success, final MarkerOptions torchMarkerOptions) {
                // A null success flag counts as failure, as does null options; in that case the
                // current marker stays.
                if ((success != null) && success && (torchMarkerOptions != null)) {
                    Util.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            // we only show 1 marker :)
                            if (mTorchMarker != null) {
                                mTorchMarker.remove();
                            }
                            // Adding after removal keeps at most one torch marker; the new one
                            // becomes the marker removed next time.
                            mTorchMarker = mMap.addMarker(torchMarkerOptions);
                        }
                    });
                }
            }
        });
    }

    private TorchGpsController getTorchController() {
        // The same instance is reused, so every refresh calls startPolling on one controller, and
        // onResume and onPause reach it.
        if (mTorchGpsController == null) {
            mTorchGpsController = new TorchGpsControllerImpl();
        }
        return mTorchGpsController;
    }

    private void loadKML() {
        String kmlUrl = MapRegion.getCurrentKmlUrl(getActivity());
        // Skipped when the region has no KML URL or a load has already been drawn.
        if (!TextUtils.isEmpty(kmlUrl) && !mIsKmlLoaded) {
            MapUtil.loadKML(kmlUrl, new OnFinishResultListener<MapUtil.KmlResult>() {

                @Override
                public void onFinish(Boolean success, final MapUtil.KmlResult result) {
                    if ((success != null) && success && (result != null)) {
                        Util.runOnUiThread(Places_F.this, new Runnable() {

                            @Override
                            public void run() {
                                // The builder collects every marker position and every polyline
                                // point so the camera can be fitted to them all.
                                LatLngBounds.Builder latLngBoundsBuilder = new LatLngBounds.Builder();
                                for (MarkerOptions markerOptions : result.markerOptionsList) {
                                    mMap.addMarker(markerOptions);
                                    latLngBoundsBuilder.include(markerOptions.getPosition());
                                }

                                for (PolylineOptions polylineOptions : result.polylineOptionsList) {
                                    mMap.addPolyline(polylineOptions);
                                    for (LatLng latLng : polylineOptions.getPoints()) {
                                        latLngBoundsBuilder.include(latLng);
                                    }
                                }
                                // The camera is fitted to every KML marker and polyline point,
                                // with 100 px of padding; with no point it stays.
                                try {
                                    mMap.animateCamera(CameraUpdateFactory.newLatLngBounds(latLngBoundsBuilder.build(), 100));
                                } catch (IllegalStateException e) {
                                    // LatLngBounds.Builder.build throws when no point was included.
                                }
                                // Set after drawing even when no point was added and the camera
                                // did not move.
                                mIsKmlLoaded = true;
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Update the MapRegion header {@link R.id#map_header_title} with the
     * requested name.
     */
    private void setMapRegionHeaderTitle(String currentOverlayUrl) {
        // The title is null when no map region exists, and then the header is hidden.
        String currentMapRegionNameHeader = getMapRegionHeaderTitle();
        if (!TextUtils.isEmpty(currentMapRegionNameHeader)) {
            // && binds tighter than ||, so the installing suffix is added when copying is in
            // progress and the region is packaged, or when the overlay is being downloaded
            // whatever the preference says.
            if (Prefs.sharedInstance().get(Model.PREF_OVERLAY_FILES_COPYING, false)
                    && MapRegion.isMapRegionPackaged(getActivity(), currentOverlayUrl) || MapTileDownloader.isOverlayBeingDownloaded(currentOverlayUrl)) {
                // update with "Installing" text only when being downloaded or when it's a packaged map region
                currentMapRegionNameHeader += " - " + Settings.getString("SEMANTICS_map_install_text", R.string.map_overlay_initialising) + "...";
            }
            TextView headerTitle = ((TextView) getView().findViewById(R.id.map_header_title));
            headerTitle.setVisibility(View.VISIBLE);
            headerTitle.setText(currentMapRegionNameHeader);
            headerTitle.setTextColor(Theme.GetColor.with(Controller.getInstance()).res(R.color.topbar_textColor).getColor());
        } else {
            ((TextView) getView().findViewById(R.id.map_header_title)).setVisibility(View.GONE);
        }

    }

    /**
     * MapRegion header title.
     */
    private String getMapRegionHeaderTitle() {
        String currentMapRegionNameHeader = null;
        // With no map regions the title stays null.
        boolean hasMapRegions = (MapRegion.getCount(getActivity()) > 0);
        if (hasMapRegions) {
            currentMapRegionNameHeader = MapRegion.getCurrentMapRegionNameSubtitle(getActivity());
        }
        return currentMapRegionNameHeader;
    }

    /**
     * Initialize the overlay if required.
     */
    private void populateOverlay(String currentOverlayUrl) {
        // The serial is read at call time, so it always matches the region that is current now.
        long mapRegionSerial = MapRegion.getCurrentMapRegionSerial(getActivity());
        populateOverlayFromMapRegionSerial(currentOverlayUrl, mapRegionSerial);
    }

    // ------------------------------------------------------------------------------
    // Pins initialisation
    // ------------------------------------------------------------------------------
    private void launchMapPinsLoader() {
        // restartLoader drops any running pins load and builds a new one through onCreateLoader,
        // so each refresh queries with the current zoom.
        getLoaderManager().restartLoader(LOADER_PINS, null, Places_F.this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        SqlCursorLoader loader = null;
        switch (id) {
            case LOADER_PINS:
                // new view port, get Venue
                CameraPosition cameraPosition = mMap.getCameraPosition();
                float zoomLevel = cameraPosition.zoom;
                // get the requested region
                LatLngBounds latLngBounds = mMap.getProjection().getVisibleRegion().latLngBounds;

                // or the current map region serial
                long serialNum = MapRegion.getCurrentMapRegionSerial(getActivity());

                // The query is built from the current region serial and the camera zoom.
                loader = Venue.placesCursorLoader(getActivity(), null, serialNum, zoomLevel, null);
                break;
            default:
                break;
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
        // The activity indicator is hidden when any loader finishes, before its results are
        // dispatched.
        hideActivityIndicator();
        switch (cursorLoader.getId()) {
            case LOADER_PINS:
                // The cursor is handed to populateMapPins to place the pins on the map.
                populateMapPins(cursor);
                break;
            default:
                break;

        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {
        // nothing
    }

    @Subscribe
    @Override
    public void onVenueFilterUpdated(VenueFilterUpdated msg) {
        // Only delegates to the base class; the annotation here is what subscribes this fragment
        // on the bus.
        super.onVenueFilterUpdated(msg);
    }

}
