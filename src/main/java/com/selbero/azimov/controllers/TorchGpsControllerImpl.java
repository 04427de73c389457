/*
 * Runs one daemon thread per resume. The thread fetches the position text from the configured URL,
 * parses it into a LatLng, hands the listener a marker, then sleeps for the configured period.
 * startPolling stores the listener and starts through onResume. onPause interrupts the thread and
 * forgets it, so a later onResume starts a new one. The listener is called on the polling thread,
 * either with true and a marker or with false and null.
 */
package com.selbero.azimov.controllers;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.pritelor.core.util.Log;
import com.selbero.azimov.Settings;
import com.selbero.azimov.interfaces.OnFinishResultListener;
import com.selbero.azimov.interfaces.TorchGpsController;
import com.selbero.azimov.util.DataUtil;

import java.net.URL;

/**
 * Polls the torch's position ("latitude,longitude" at CONFIG_torch_gps_url) every
 * CONFIG_torch_gps_poll_seconds while resumed, and gives it as a marker.
 */
public class TorchGpsControllerImpl implements TorchGpsController {

    private static final String TAG = "TorchGpsController";

    private OnFinishResultListener<MarkerOptions> mListener;
    /**
     * Non-null only while a polling thread is running; guarded by the synchronized onResume and
     * onPause.
     */
    private Thread mThread;

    @Override
    public void startPolling(OnFinishResultListener<MarkerOptions> listener) {
        mListener = listener;
        onResume();
    }

    @Override
    public synchronized void onResume() {
        final String url = Settings.getString("CONFIG_torch_gps_url");
        // Nothing starts without a listener or a URL, and a thread that is already running
        // prevents a second one.
        if (mListener == null || url == null || mThread != null) {
            return;
        }
        // Seconds become milliseconds through a long multiply, so the default of 30 gives 30000
        // ms.
        final long period = Settings.getInt("CONFIG_torch_gps_poll_seconds", 30) * 1000L;
        // Copied into final locals so the thread keeps the listener and URL it started with.
        final OnFinishResultListener<MarkerOptions> listener = mListener;
        mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The loop ends when an interrupt arrives during sleep or is seen before the
                    // next poll.
                    while (!Thread.currentThread().isInterrupted()) {
                        poll(url, listener);
                        Thread.sleep(period);
                    }
                } catch (InterruptedException e) {
                    // paused
                }
            }
        });
        // As a daemon thread it does not keep the process's JVM from exiting.
        mThread.setDaemon(true);
        mThread.start();
    }

    @Override
    public synchronized void onPause() {
        if (mThread != null) {
            mThread.interrupt();
            mThread = null;
        }
    }

    private static void poll(String url, OnFinishResultListener<MarkerOptions> listener) {
        try {
            // Text such as "51.5, -0.12" is trimmed and split on the comma and any spaces around
            // it into two numbers.
            String[] position = new String(DataUtil.bytesFromStream(new URL(url).openStream()), "UTF-8").trim().split("\\s*,\\s*");
            LatLng latLng = new LatLng(Double.parseDouble(position[0]), Double.parseDouble(position[1]));
            listener.onFinish(true, new MarkerOptions().position(latLng).title("Torch").icon(BitmapDescriptorFactory.defaultMarker()));
        } catch (Exception e) {
            Log.w(TAG, "poll " + url, e);
            listener.onFinish(false, null);
        }
    }
}
