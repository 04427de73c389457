/*
 * Shows one venue on a map. onCreate builds the Venue from the Nav's serial query value,
 * onCreateView inflates details_map and hands it to attachMapView, and onActivityCreated asks the
 * subclass for its MapController. centerMap() reads that controller, so it must not run before
 * onActivityCreated.
 */
package com.selbero.azimov.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.pritelor.core.model.Venue;
import com.selbero.azimov.R;
import com.selbero.azimov.interfaces.MapController;

/**
 * A full-screen map of the venue whose serial the Nav gives, driven by its controller.
 */
public abstract class BasicMapFragment extends Map_F {

    protected Venue mVenue;
    protected MapController mController;

    protected abstract MapController getController();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The venue is built before any view exists, so subclasses can read mVenue when their
        // views are created.
        mVenue = new Venue(getNav().getQueryInt("serial"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return attachMapView(inflater.inflate(R.layout.details_map, container, false), savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The controller is fetched only once the activity is created, so subclasses may use the
        // activity while building it.
        mController = getController();
    }

    public GoogleMap getMap() {
        // Returns null until attachMapView has set mMapView in onCreateView.
        return mMapView == null ? null : mMapView.getMap();
    }

    /**
     * Moves the camera to the controller's position and zoom.
     */
    protected void centerMap() {
        LatLng position = mController.getMapPosition();
        // The camera is not moved while the controller has no position or the map is not ready.
        if (position != null && getMap() != null) {
            getMap().moveCamera(CameraUpdateFactory.newLatLngZoom(position, mController.getZoomLevel()));
        }
    }
}
