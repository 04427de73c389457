/*
 * Handles the result of a web-service call made from Game_Fragment. On success it asks GameApi for
 * the tabs again and rebuilds the fragment's current view with initView, then reports the outcome
 * through ViewUtil.
 */
package com.selbero.azimov.game;

import android.text.TextUtils;

import com.selbero.azimov.interfaces.OnFinishResultListener;
import com.selbero.azimov.util.ViewUtil;

/**
 * Show a finishListener message and reload
 */
class GameFragmentFinishListener implements OnFinishResultListener<String> {
    final Game_Fragment fragment;

    GameFragmentFinishListener(Game_Fragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onFinish(Boolean success, String userMessage) {
        if (success != null && success) {
            // reload
            GameApi.getInstance().getTabs();
            // reload data
            fragment.initView(fragment.getView());
        }

        // With a message, success picks an info message and anything else, null included, an
        // alert; without one, only an explicit false shows the generic alert.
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
