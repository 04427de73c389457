/*
 * Shows a map for one venue and, when the navigation query carries an event serial, one event.
 * getController builds a DetailMapController once, handing it the venue, the optional event and
 * the data-ready listener. That listener is where the map gets filled: it adds venue pins keyed by
 * serial, draws KML markers and lines and fits the camera to them, and keeps one GPS torch marker.
 * Clicking a pin's info window posts that pin's venue. Resume and pause are passed on to the
 * controller once it exists.
 */
package com.selbero.azimov.fragments;

import android.os.Bundle;
import android.view.View;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.selbero.azimov.controllers.DetailMapController;
import com.selbero.azimov.interfaces.DetailMap;
import com.selbero.azimov.interfaces.MapController;
import com.selbero.azimov.interfaces.OnMapDataReadyListener;
import com.pritelor.core.model.Schedule;
import com.pritelor.core.model.Venue;
import com.selbero.azimov.util.MapUtil;
import com.selbero.azimov.util.ReplaceInfoUtil;
import com.pritelor.core.util.Util;

import java.util.HashMap;
import java.util.Map;

public class DetailMapFragment extends BasicMapFragment implements DetailMap {

    private DetailMapController mDetailMapController;

    private GoogleMap.OnMapClickListener mMapClickListener = new GoogleMap.OnMapClickListener() {

        @Override
        public void onMapClick(LatLng ll) {
        }
    };

    /**
     * Created on the first KML result and kept afterwards, so each later rebound also covers the
     * points of all earlier KML results.
     */
    private LatLngBounds.Builder mLatLngBoundsBuilder;

    /**
     * The single current torch marker, replaced on each GPS update.
     */
    private Marker mTorchMarker;

    protected OnMapDataReadyListener mOnDataReadyListener = new OnMapDataReadyListener() {

        // Pin serial to marker; lets a repeated serial replace its old marker and lets an info
        // window click be traced back to a venue serial.
        private Map<Long, Marker> mMarkerMap = new HashMap<Long, Marker>();

        @Override
        public void onDataReady() {
            centerMap();
            // Set on every onDataReady call; each call replaces the previous listener.
            getMap().setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                @Override
                public void onInfoWindowClick(Marker marker) {
                    // Linear search by marker equality; the matching entry's key becomes the Venue
                    // serial.
                    for (Map.Entry<Long, Marker> entry : mMarkerMap.entrySet()) {
                        if (marker.equals(entry.getValue())) {
                            Venue v = new Venue(entry.getKey());
                            // A pin-locked venue ends the search without posting anything.
                            if (v.isPinLocked()) {
                                break;
                            }
                            ReplaceInfoUtil.post(v);
                        }
                    }
                }
            });
        }

        @Override
        public void onPinReady(MarkerOptions markerOptions, long pinSerial) {
            Marker m = getMap().addMarker(markerOptions);
            // put returns the marker previously stored for this serial, so removing it keeps
            // exactly one marker per pin.
            Marker old = mMarkerMap.put(pinSerial, m);
            if (old != null) {
                old.remove();
            }
        }

        @Override
        public void onKmlReady(final MapUtil.KmlResult kmlResult) {
            Util.runOnUiThread(DetailMapFragment.this, new Runnable() {
                @Override
                public void run() {
                    // No map yet or any more: nothing to draw on.
                    if (getMap() == null) {
                        return;
                    }
                    if (mLatLngBoundsBuilder == null) {
                        mLatLngBoundsBuilder = new LatLngBounds.Builder();
                    }

                    // add all markers to map
                    for (MarkerOptions mo : kmlResult.markerOptionsList) {
                        getMap().addMarker(mo);
                        // Every KML marker and polyline point feeds the bounds, so the camera fits
                        // the whole drawing.
                        mLatLngBoundsBuilder.include(mo.getPosition());
                    }

                    // add all polylines
                    for (PolylineOptions po : kmlResult.polylineOptionsList) {
                        getMap().addPolyline(po);
                        for (LatLng ll : po.getPoints()) {
                            mLatLngBoundsBuilder.include(ll);
                        }
                    }

                    // rebound
                    if (getMap() != null) {
                        try {
                            // The 100 is the padding, in pixels, kept between the bounds and the
                            // map edges.
                            getMap().animateCamera(
                                    CameraUpdateFactory.newLatLngBounds(mLatLngBoundsBuilder.build(), 100));
                        } catch (IllegalStateException e) {
                            // No marker or line point included yet: the camera stays.
                        }
                    }
                }
            });
        }

        @Override
        public void onTorchGpsReady(final MarkerOptions torchMarkerOptions) {
            Util.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The old marker is removed even when there is no map; mTorchMarker then still
                    // refers to the removed marker.
                    if (mTorchMarker != null) {
                        mTorchMarker.remove();
                    }
                    if (getMap() != null) {
                        mTorchMarker = getMap().addMarker(torchMarkerOptions);
                    }
                }
            });
        }
    };

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Needs the map to be available by the time the parent's onActivityCreated returns.
        getMap().setOnMapClickListener(mMapClickListener);

        // initialize the controller
        mController.initMaps(getActivity());
        mController.setOverlay(getMap());
    }

    @Override
    protected MapController getController() {
        // Built only once, so the nav query is read only on the first call; later calls return the
        // same controller.
        if (mDetailMapController == null) {
            int eventSerial = getNav().getQueryInt("event_serial");

            Schedule e = null;
            // A serial of -1 or lower means no event; the controller then receives a null
            // schedule. For example, event_serial=7 yields Schedule(7).
            if (eventSerial > -1) {
                e = new Schedule(eventSerial);
            }

            mDetailMapController = new DetailMapController(mVenue, e, mOnDataReadyListener);
        }
        return mDetailMapController;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Null until getController has run, so the controller only receives resume and pause after
        // it has been created.
        if (mDetailMapController != null) {
            mDetailMapController.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mDetailMapController != null) {
            mDetailMapController.onPause();
        }
    }
}
