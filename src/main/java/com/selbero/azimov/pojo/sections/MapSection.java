/*
 * Builds the map card on event and venue detail screens and decides first whether it should appear
 * at all. The constructor records the venue and, for an event, scans the event and its siblings to
 * learn whether they all share one venue, which getStatus then uses. initView inflates and starts
 * a MapView, turns off its gestures, and creates a DetailMapController that reports back through
 * mapReadyListener: refreshMap places the camera, while pins, KML shapes and the current-position
 * marker are added on the UI thread. Taps on the map, on pin info windows and on the venue row
 * navigate through ReplaceInfoUtil. The LifeCycleObserver callbacks forward resume, pause, save
 * and destroy to the MapView and the controller.
 */
package com.selbero.azimov.pojo.sections;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.selbero.azimov.R;
import com.selbero.azimov.controllers.DetailMapController;
import com.selbero.azimov.enums.DetailsType;
import com.selbero.azimov.fragments.DetailMapFragment;
import com.selbero.azimov.interfaces.DetailsSection;
import com.selbero.azimov.interfaces.DetailsView;
import com.selbero.azimov.interfaces.LifeCycleObserver;
import com.selbero.azimov.interfaces.OnMapDataReadyListener;
import com.pritelor.core.model.DataObject;
import com.pritelor.core.model.Schedule;
import com.pritelor.core.model.Venue;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.util.DataObjectUtil;
import com.selbero.azimov.util.MapUtil;
import com.selbero.azimov.util.ReplaceInfoUtil;
import com.pritelor.core.util.Util;
import com.selbero.azimov.util.ViewUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * The Class MapSection that powers the map shown on events and venues.
 */
public class MapSection extends DetailsSectionImpl implements
        LifeCycleObserver {

    /**
     * Used to hold the map marker for the current location of torch. This can
     * be used to show the current gps position on the map.
     */
    private Marker mTorchMarker;

    /**
     * The marker map contains the pin markers keyed by venue serial.
     */

    private Map<Long, Marker> mMarkerMap =
            new HashMap<Long, Marker>();

    /**
     * Used to hold the google map reference.
     */
    private MapView mMapView;

    /** Used to hold the venue associated with the card. */
    private Venue mVenue;

    /** Used to collect the bounds of kml markers and polylines. */
    private LatLngBounds.Builder mLatLngBoundsBuilder;

    private DetailMapFragment mBigMap;

    /**
     * Shared fallback view returned in place of the map when the Play Store check fails or the
     * MapView yields no GoogleMap; initView recognises it by reference.
     */
    private TextView mNoMap;

    /**
     * Used to hold the controller.
     */
    private DetailMapController mDetailMapController;

    /** Used when the views should wait for maps. */
    private OnMapDataReadyListener mapReadyListener =
            new OnMapDataReadyListener() {
                @Override
                public void onDataReady() {
                    // refreshMap moves the camera and applies the overlay, and does nothing if no
                    // MapView was ever created.
                    refreshMap();
                }

                @Override
                public void onPinReady(final MarkerOptions markerOptions, final long id) {
                    // The marker is added inside a runnable on the UI thread, so this callback may
                    // be invoked from any thread.
                    Util.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Marker marker = mMapView.getMap().addMarker(markerOptions);
                            // put returns the marker previously stored for the same venue serial;
                            // e.g. a second pin for serial 42 replaces the entry, and the first
                            // marker is taken off the map so info-window lookups see only the
                            // newest one.
                            Marker oldMarker = mMarkerMap.put(id, marker);
                            if (oldMarker != null) {
                                // Only one marker per id
                                oldMarker.remove();
                            }
                        }
                    });
                }

                @Override
                public void onKmlReady(final MapUtil.KmlResult kmlResult) {
                    // View.post queues this work on the UI thread behind the view's pending
                    // messages.
                    mMapView.post(new Runnable() {
                        @Override
                        public void run() {
                            // The builder is created once and kept, so each KML result widens the
                            // same bounds and the camera frames everything received so far.
                            if (mLatLngBoundsBuilder == null) {
                                mLatLngBoundsBuilder = new LatLngBounds.Builder();
                            }
                            for (MarkerOptions markerOptions : kmlResult.markerOptionsList) {
                                // KML markers are not stored in mMarkerMap, so tapping their info
                                // windows opens no venue.
                                mMapView.getMap().addMarker(markerOptions);
                                mLatLngBoundsBuilder.include(markerOptions.getPosition());
                            }
                            for (PolylineOptions polylineOptions : kmlResult.polylineOptionsList) {
                                mMapView.getMap().addPolyline(polylineOptions);
                                for (LatLng position : polylineOptions.getPoints()) {
                                    mLatLngBoundsBuilder.include(position);
                                }
                            }
                            // pan to region
                            final int padding = 100;
                            try {
                                // The padding is in pixels around the collected bounds.
                                mMapView.getMap().animateCamera(CameraUpdateFactory.newLatLngBounds(mLatLngBoundsBuilder.build(), padding));
                            } catch (IllegalStateException e) {
                                // No marker or line point included yet: build() throws and the
                                // camera stays.
                            }
                        }
                    });
                }

                @Override
                public void onTorchGpsReady(final MarkerOptions torchMarkerOptions) {

                    Util.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mTorchMarker != null) {
                                // Remove old location marker
                                mTorchMarker.remove();
                            }
                            // Keeping this reference lets the next GPS update remove the marker
                            // before adding its replacement.
                            mTorchMarker = mMapView.getMap()
                                    .addMarker(torchMarkerOptions);
                        }

                    });
                }
            };

    /**
     * Stays true for venues and for events whose sibling cursor has no rows; only a serial
     * mismatch in the constructor clears it.
     */
    private boolean mSameVenueForAllSiblings;

    /**
     * Instantiates a new map section.
     *
     * @param cursor the cursor
     * @param activity detail activity
     * @param object the object
     */
    public MapSection(Cursor cursor, DetailsView activity, DataObject object) {
        super(cursor, activity, object);
        // May be null; getStatus then keeps the section detached.
        mVenue = DataObjectUtil.getVenueFromObject(object);
        mNoMap = new TextView(getContext());
        mNoMap.setText("No map");
        mSameVenueForAllSiblings = true;
        if (isType(DetailsType.EVENT)) {
            Schedule event = (Schedule) object;
            // loadInBackground is called directly rather than through a loader manager, so the
            // query runs on the thread building this section.
            Cursor events =
                    event.selfAndSiblingsCursorLoader(mActivity).loadInBackground();
            long venueSerial = 0;
            // The loop stops at the first mismatch, and a serial of 0 counts as unset: serials 0,
            // 5, 5 keep the flag true, while 5, 7 and 5, 0 both clear it.
            while (events.moveToNext() && mSameVenueForAllSiblings) {
                long venueSerialCurrent =
                        events.getLong(Schedule.getProjectionEvents().index("venue.serial"));
                if (venueSerial == 0) {
                    venueSerial = venueSerialCurrent;
                } else if (venueSerial != venueSerialCurrent) {
                    mSameVenueForAllSiblings = false;
                }
            }
            // Only the flag is kept, so the cursor is closed before the constructor returns.
            events.close();
        }
    }

    /**
     * Events skip the latLng check done for venues; for them initView shows the venue row and
     * simply leaves out the map when latLng is null.
     */
    @Override
    public DetailsSection.Status getStatus() {
        // An event's map is shown only when the event has a venue and all its siblings share one
        // venue. Otherwise the section is left out entirely.
        if (isType(DetailsType.EVENT)) {
            // Verify same venue
            return mSameVenueForAllSiblings && mVenue != null ? DetailsSection.Status.VISIBLE
                    : DetailsSection.Status.NOT_ATTACHED;
        }

        // Skip invalid venues
        return mVenue == null || !mVenue.exist() || mVenue.latLng() == null ? DetailsSection.Status.NOT_ATTACHED
                : DetailsSection.Status.VISIBLE;
    }

    @Override
    protected View initView() {
        // Checked before anything is inflated, so no map resources are created when the Play Store
        // is absent.
        if (playStoreNotAvailable()) {
            /**
             * If the play store is not available, We will show a different
             * view..
             */
            return createMapErrorView();
        } else {
            /**
             * We create and assign the different parts for the map.
             */
            View mapView = createMapView();
            // createMapView hands back the shared mNoMap view when no GoogleMap is available; in
            // that case no listeners are set and no controller is created.
            if (mapView == mNoMap) {
                return mNoMap;
            }
            setupMapView();
            /**
             * We set the controller.
             * 
             * @see
             *      com.selbero.azimov.controllers.DetailMapController
             */
            if (mDetailMapController == null) {
                // Created only once per section, so later initView calls reuse it; a non-Schedule
                // object passes null as the event.
                mDetailMapController = new DetailMapController(mVenue,
                        mDataObject instanceof Schedule ? (Schedule) mDataObject
                                : null, mapReadyListener);
            }
            // Init the venue maps
            mDetailMapController.initMaps(getActivity());

            // Events get a vertical layout with a tappable venue row on top and the map below it.
            if (isType(DetailsType.EVENT)) {
                // add venue card first
                LinearLayout layout = new LinearLayout(getContext());
                layout.setOrientation(LinearLayout.VERTICAL);

                View venue =
                        ViewUtil.MakeRowItem
                                .with(getContext(), mVenue.name())
                                .setSubtitle(mVenue.subtitle())
                                .setThumbnailDefault(
                                        ViewUtil.getPlaceholderDrawable(
                                                getContext(),
                                                ViewUtil.PLACEHOLDER_TYPE.VENUE))
                                .setThumbnailUrl(mVenue.picture_url())

                                .setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(final View v) {
                                        // Tapping the row posts the venue itself, whereas tapping
                                        // the map posts a Nav to the internal map detail.
                                        ReplaceInfoUtil.post(mVenue);
                                    }
                                }).getView();

                layout.addView(venue);

                // Only show map if latlng is provided
                if (mVenue.latLng() != null) {
                    layout.addView(mapView);
                }

                return layout;
            }

            // Venues get the inflated map layout directly, without the row.
            return mapView;
        }

    }

    private View createMapErrorView() {
        return mNoMap;
    }

    private void setupMapView() {
        // Called only after createMapView has confirmed that getMap() is non-null.
        GoogleMap gmap = mMapView.getMap();
        UiSettings uiSettings = gmap.getUiSettings();
        uiSettings.setZoomControlsEnabled(false);
        // With all gestures off, the card's map cannot be panned or zoomed, but taps still reach
        // the click listeners set below.
        uiSettings.setAllGesturesEnabled(false);
        // custom click listener
        gmap.setOnMapClickListener(createMapClickListener());
        gmap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {

            @Override
            public boolean onMarkerClick(Marker marker) {
                marker.showInfoWindow();
                // Returning true consumes the tap, so the Maps default of moving the camera to the
                // marker does not run; the info window is opened explicitly above.
                return true;
            }
        });
        createMapClickListener();
    }

    private GoogleMap.OnMapClickListener createMapClickListener() {
        return new GoogleMap.OnMapClickListener() {

            @Override
            public void onMapClick(LatLng latLng) {
                // The venue serial becomes the Nav serial; e.g. venue 42 shown for event 7 gives
                // serial "42" with event_serial "7".
                Nav nav = new Nav("/internal_map_detail");
                nav.setSerial(mVenue.serial() + "");

                if (mDataObject instanceof Schedule) {
                    nav.setQueryString("event_serial",
                            mDataObject.serial() + "");
                }

                ReplaceInfoUtil.post(nav);
            }
        };
    }

    /**
     * Creates the map view.
     *
     * @return the view
     */
    protected View createMapView() {
        // Inflated without a parent; the caller adds the returned view to its own layout.
        ViewGroup view = (ViewGroup) View.inflate(mContext, R.layout.details_map, null);
        mMapView = (MapView) view.findViewById(R.id.map_view);
        // Initialized before the map is used so that factories such as CameraUpdateFactory work.
        MapsInitializer.initialize(mContext);
        // The MapView is driven by hand: created with no saved state and resumed at once, then fed
        // onResume, onPause, onSaveInstanceState and onDestroy by the LifeCycleObserver methods
        // below.
        mMapView.onCreate(null);
        mMapView.onResume();
        // With no GoogleMap nothing can be drawn, so the fallback view is returned and the
        // info-window listener is never set.
        if (mMapView.getMap() == null) {
            return mNoMap;
        }
        mMapView.getMap().setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {
                // A reverse lookup by value that scans every stored pin for the tapped marker;
                // markers from KML or GPS updates are not stored, so they match nothing.
                for (Map.Entry<Long, Marker> entry : mMarkerMap.entrySet()) {
                    if (marker.equals(entry.getValue())) {
                        final Venue venue = new Venue(entry.getKey());

                        // The Venue is built from the serial alone, and its pin-lock check and the
                        // posting run later on the UI thread, after this click handler returns.
                        mMapView.post(new Runnable() {
                            @Override
                            public void run() {
                                if (!venue.isPinLocked()) {
                                    ReplaceInfoUtil.post(venue);
                                }
                            }
                        });
                    }
                }

            }
        });

        return view;
    }



    /**
     * Refresh map.
     */
    public void refreshMap() {
        // When mMapView is set the controller is used directly, so this relies on initView having
        // created it.
        if (mMapView != null) {
            LatLng mapPosition = mDetailMapController.getMapPosition();
            float zoomLevel = mDetailMapController.getZoomLevel();
            if (mMapView.getMap() != null && mapPosition != null) {
                // The camera jumps without animation to the controller's position and zoom before
                // the overlay is applied.
                mMapView.getMap().moveCamera(
                        CameraUpdateFactory.newLatLngZoom(mapPosition,
                                zoomLevel));
                mDetailMapController.setOverlay(mMapView.getMap());
            }
        }
    }

    private boolean playStoreNotAvailable() {
        return !Util.isGooglePlayStoreAvailable(getContext());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

    }

    @Override
    public void onRestore(Bundle savedInstanceState) {

    }

    @Override
    public void onSave(Bundle outState) {
        // mMapView exists only once initView has created it, hence the null checks in these
        // lifecycle callbacks.
        if (mMapView != null) {
            mMapView.onSaveInstanceState(outState);
        }
    }

    @Override
    public void onStop() {

    }

    @Override
    public void onStart() {

    }

    @Override
    public void onRestart() {

    }

    @Override
    public void onResume() {
        if (mMapView != null) {
            mMapView.onResume();
        }
        if (mDetailMapController != null) {
            // The controller is resumed and paused together with the map view.
            mDetailMapController.onResume();
        }
    }

    @Override
    public void onPause() {
        if (mMapView != null) {
            mMapView.onPause();
        }
        if (mDetailMapController != null) {
            mDetailMapController.onPause();
        }
    }

    @Override
    public void onDestroy() {
        // Only the MapView is destroyed here; the controller receives no destroy call from this
        // class.
        if (mMapView != null) {
            mMapView.onDestroy();
        }
    }

    @Override
    public boolean onBackPress() {
        // This section never consumes the back press.
        return false;
    }
}
