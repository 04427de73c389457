/*
 * Click handler that posts a navigation request for the "/leaderboard" path through
 * ReplaceInfoUtil, the same request on every click.
 */
package com.selbero.azimov.game;

import android.view.View;

import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.util.ReplaceInfoUtil;

/**
 * Navigate to the leaderboard from the leaderboard action bar button
 */
class LeaderboardClickListener implements View.OnClickListener {

    final GameActionDetails_Fragment fragment;

    LeaderboardClickListener(GameActionDetails_Fragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        ReplaceInfoUtil.post(new Nav("/leaderboard"));
    }
}
