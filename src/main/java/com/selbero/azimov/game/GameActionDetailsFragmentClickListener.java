package com.selbero.azimov.game;

import android.view.View;

/**
 * When clicking the add code icon in the action bar.
 */
class GameActionDetailsFragmentClickListener implements View.OnClickListener {
    final GameActionDetails_Fragment fragment;

    GameActionDetailsFragmentClickListener(GameActionDetails_Fragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // Opens the code entry dialog owned by the fragment; this listener holds no state of its
        // own beyond that fragment.
        fragment.displayCodeDialog();
    }

}
