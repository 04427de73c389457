/*
 * Plays the light show in a bare FrameLayout. onCreate reads show.txt from the engine's folder and
 * posts each cue on the main-thread handler, using the cue's first number as its delay, so cues
 * fire in time order whatever their line order. Each cue is dispatched on its second word to
 * CameraHelper. Pausing turns the cameras off, and destroying drops the cues not yet run.
 * getMainView, trySetAlpha and positionView place and fade views inside that layout.
 */
package com.sellelor.lib.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;

import com.pritelor.core.util.Log;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * The light-show screen (/whamcity): plays the show of the light-show folder (show.txt, a cue a
 * line: "MS COMMAND ARGS", MS after the screen opens) with the camera:
 * camera front|back|any, led on|off, opacity 0..1, position X Y WIDTH HEIGHT (the box of the
 * camera view), photo NAME. Leaving the screen releases the camera.
 */
public class WhamActivity extends Activity {

    static final String TAG = "WhamActivity";

    /**
     * Created during construction on the main thread, so posted cues run on the thread that may
     * touch views.
     */
    private final Handler mHandler = new Handler();
    private FrameLayout mMainView;
    private FftEngine mFftEngine;
    private CameraHelper mCameraHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mMainView = new FrameLayout(this);
        setContentView(mMainView);
        mFftEngine = new FftEngine(this);
        mCameraHelper = new CameraHelper(this, mHandler);
        // Cues are only posted here; even one at 0 ms runs after onCreate returns.
        playShow(new File(mFftEngine.getScoreFolder(), "show.txt"));
    }

    private void playShow(File show) {
        if (!show.isFile()) {
            Log.w(TAG, "no show in " + show);
            return;
        }
        try {
            for (String line : Files.readAllLines(show.toPath())) {
                // Trimming first keeps leading spaces from giving an empty first part. For
                // example, "1500 position 0 0 320 240" gives six parts: cue[0] is the delay,
                // cue[1] the command and cue[2..5] its numbers.
                final String[] cue = line.trim().split("\\s+");
                // A blank line splits into one empty part, so it is skipped along with lines
                // starting with #.
                if (cue.length >= 2 && !cue[0].startsWith("#")) {
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            play(cue);
                        }
                    }, Long.parseLong(cue[0]));
                }
            }
        } catch (IOException | NumberFormatException e) {
            // A delay that is not a number ends the reading at that line, and cues already posted
            // still run.
            Log.e(TAG, "playShow " + show, e);
        }
    }

    private void play(String[] cue) {
        String command = cue[1];
        if (command.equals("camera")) {
            switchToCamera(cue[2]);
        } else if (command.equals("led")) {
            // Any word but on turns the LED off.
            mCameraHelper.enableLED(cue[2].equals("on"));
        } else if (command.equals("opacity")) {
            mCameraHelper.setCameraOpacity(Double.parseDouble(cue[2]));
        } else if (command.equals("position")) {
            mCameraHelper.positionCamera(Integer.parseInt(cue[2]), Integer.parseInt(cue[3]), Integer.parseInt(cue[4]), Integer.parseInt(cue[5]));
        } else if (command.equals("photo")) {
            mCameraHelper.takePhoto(cue[2]);
        } else {
            Log.w(TAG, "unknown cue " + command);
        }
    }

    @Override
    protected void onPause() {
        // The cameras go before super.onPause, and pending cues stay posted until onDestroy.
        mCameraHelper.disableCameras();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Passing null removes every pending callback and message of this handler, so no cue runs
        // after destruction.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    public FrameLayout getMainView() {
        return mMainView;
    }

    public FftEngine getFftEngine() {
        return mFftEngine;
    }

    public void switchToCamera(String type) {
        mCameraHelper.switchToCamera(type);
    }

    public void trySetAlpha(View view, float alpha) {
        if (view != null) {
            view.setAlpha(alpha);
        }
    }

    /**
     * Replaces the view's layout params: x and y become left and top margins inside the
     * FrameLayout, and width and height its size in pixels.
     */
    public void positionView(View view, int x, int y, int width, int height) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
        params.leftMargin = x;
        params.topMargin = y;
        view.setLayoutParams(params);
    }
}
