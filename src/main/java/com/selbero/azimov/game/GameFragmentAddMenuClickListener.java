/*
 * Click handler for a floating-menu entry. It collapses the FloatingActionsMenu it was built with,
 * then asks Game_Fragment to show its code dialog.
 */
package com.selbero.azimov.game;

import android.view.View;

import com.getbase.floatingactionbutton.FloatingActionsMenu;

/**
 * Collapse and open codes
 */
class GameFragmentAddMenuClickListener implements View.OnClickListener {
    final Game_Fragment fragment;
    final FloatingActionsMenu addMenuFab;
    GameFragmentAddMenuClickListener(Game_Fragment fragment, FloatingActionsMenu addMenuFab) {
        this.fragment = fragment;
        this.addMenuFab = addMenuFab;
    }

    @Override
    public void onClick(View v) {
        addMenuFab.collapse();
        fragment.displayCodeDialog();
    }
}
