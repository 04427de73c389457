package com.selbero.azimov.interfaces;

import android.os.Bundle;

/**
 * Follows the life cycle of the screen it belongs to.
 */
public interface LifeCycleObserver {

    void onCreate(Bundle savedState);

    /**
     * Gets back what onSave put into the bundle.
     */
    void onRestore(Bundle savedState);

    void onSave(Bundle stateToSave);

    void onStop();

    void onStart();

    void onRestart();

    void onResume();

    void onPause();

    void onDestroy();

    /**
     * The boolean tells whether the observer dealt with back.
     */
    boolean onBackPress();
}
