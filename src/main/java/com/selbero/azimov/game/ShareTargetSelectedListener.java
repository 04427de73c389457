/*
 * Decides how a share chosen from AzimovShareActionProvider is carried out, using the game action
 * and message fixed at construction. The chosen app's package name picks one of two handled paths,
 * and any other app yields false.
 */
package com.selbero.azimov.game;

import android.content.Intent;

import com.selbero.azimov.services.FacebookApi;
import com.selbero.azimov.view.AzimovShareActionProvider;

/**
 * Listener which triggers when sharing with action provider
 */
class ShareTargetSelectedListener implements AzimovShareActionProvider.OnShareTargetSelectedListener {

    final GameActionDetails_Fragment fragment;

    final GameAction action;

    final String message;

    ShareTargetSelectedListener(GameActionDetails_Fragment fragment, GameAction action, String message) {
        this.fragment = fragment;
        this.action = action;
        this.message = message;
    }

    /**
     * Package names are compared ignoring case. Twitter's intent is started from the fragment's
     * activity. Facebook's share goes through FacebookApi with the action's label, description and
     * picture plus the message.
     */
    @Override
    public boolean onShareTargetSelected(AzimovShareActionProvider source, Intent intent) {
        // get package name
        String packageName = intent.getComponent().getPackageName();

        // for twitter, launch with intent
        if ("com.twitter.android".equalsIgnoreCase(packageName)) {
            // launch
            fragment.getActivity().startActivity(intent);
            // Returning true reports the share as handled here.
            return true;
        } else if ("com.facebook.katana".equalsIgnoreCase(packageName)) {
            // share via the facebook API
            FacebookApi.getInstance().shareViaFacebook(fragment.getActivity(), action.getLabel(), "", action.getDescription(), message, action.getPictureUrl());
            return true;
        }
        // Any other package, such as a mail app, is not handled here.
        return false;
    }

}
