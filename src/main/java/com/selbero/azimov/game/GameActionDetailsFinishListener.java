/*
 * Handles the result of a web-service call from the action details screen. On success it asks
 * GameApi for the tabs again, and it reports the outcome through ViewUtil on the fragment's
 * activity.
 */
package com.selbero.azimov.game;

import android.text.TextUtils;

import com.selbero.azimov.interfaces.OnFinishResultListener;
import com.selbero.azimov.util.ViewUtil;

/**
 * Show a message to the user in the UI
 */
class GameActionDetailsFinishListener implements OnFinishResultListener<String> {
    final GameActionDetails_Fragment fragment;
    GameActionDetailsFinishListener(GameActionDetails_Fragment fragment) {
        this.fragment = fragment;
    }
    @Override
    public void onFinish(Boolean success, String userMessage) {

        if (success != null && success) {
            // reload
            GameApi.getInstance().getTabs();
        }

        // A null success with a message shows an alert, and a null success with no message shows
        // nothing.
        if (!TextUtils.isEmpty(userMessage)) {
            if (success != null && success) {
                ViewUtil.displayInfoMsgOnUI(fragment.getActivity(), userMessage);
            } else {
                ViewUtil.displayAlertMsgOnUI(fragment.getActivity(), userMessage);
            }
        } else if (success != null && !success) {
            ViewUtil.displayGenericAlertMsgOnUI(fragment.getActivity());
        }

    }
}
