package com.selbero.azimov.game;

import android.view.View;

import com.selbero.azimov.R;
import com.selbero.azimov.util.ViewUtil;

/**
 * Simply show a message to the user because no input methods are available
 */
class NoInputMethodsClickListener implements View.OnClickListener {
    final Game_Fragment fragment;

    NoInputMethodsClickListener(Game_Fragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Shows a fixed alert saying that no input methods are available; nothing else is done.
     */
    @Override
    public void onClick(View v) {
        ViewUtil.displayAlertMsgOnUI(fragment.getActivity(),
                R.string.game_no_input_methods);
    }
}
