/*
 * Click handler whose only step is asking the given Game_Fragment to show its code dialog.
 */
package com.selbero.azimov.game;

import android.view.View;

/**
 * Display input codes
 */
class GameFragmentClickListener implements View.OnClickListener {
    final Game_Fragment fragment;

    GameFragmentClickListener(Game_Fragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.displayCodeDialog();
    }
}
