package com.selbero.azimov.fragments;

import android.os.Bundle;
import android.view.View;

import com.google.android.gms.maps.MapView;
import com.selbero.azimov.R;

/**
 * The framework's map screens: their map view (map_view in their layout) follows their life
 * cycle.
 */
public abstract class Map_F extends AzimovFragmentImpl {

    protected MapView mMapView;

    /**
     * What a marker stands for; its snippet starts with the type's name.
     */
    public static class MarkerObject {
        public enum TYPE { VENUE }
    }

    /**
     * Creates the map view of the screen's view; returns the view.
     */
    protected View attachMapView(View view, Bundle savedInstanceState) {
        // The layout must hold a MapView with the id map_view.
        mMapView = (MapView) view.findViewById(R.id.map_view);
        // MapView needs the life-cycle calls forwarded. onCreate is given the saved state.
        mMapView.onCreate(savedInstanceState);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The map view resumes after the fragment and pauses before it.
        mMapView.onResume();
    }

    @Override
    public void onPause() {
        mMapView.onPause();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Null when no view was ever created.
        if (mMapView != null) {
            mMapView.onDestroy();
        }
        super.onDestroy();
    }
}
