/*
 * Click handler for a floating-menu entry that collapses the FloatingActionsMenu it was given and
 * then asks Game_Fragment to start its scanner; both references are fixed at construction.
 */
package com.selbero.azimov.game;

import android.view.View;

import com.getbase.floatingactionbutton.FloatingActionsMenu;

/**
 * Collapse and start the scanner
 */
class GameFragmentAddMenuCollapseListener implements View.OnClickListener {
    final Game_Fragment fragment;
    final FloatingActionsMenu addMenuFab;
    GameFragmentAddMenuCollapseListener(Game_Fragment fragment, FloatingActionsMenu addMenuFab) {
        this.fragment = fragment;
        this.addMenuFab = addMenuFab;
    }
    @Override
    public void onClick(View v) {
        addMenuFab.collapse();
        // start the scanner
        fragment.startScanner();
    }
}
