/*
 * Fills the leaderboard list from the JSON array returned by GameApi.getLeaderboard, turning each
 * player object into one text row shown through a plain ArrayAdapter. The callback checks that the
 * fragment is still attached before it touches the UI.
 */
package com.selbero.azimov.game;

import android.widget.ArrayAdapter;

import com.selbero.azimov.R;
import com.selbero.azimov.fragments.AzimovList_F;
import com.selbero.azimov.interfaces.OnFinishResultListener;
import com.selbero.azimov.util.ViewUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The leaderboard (/leaderboard): the game's players in points order, each with its rank and
 * points; an unreachable server shows the generic alert.
 */
public class Leaderboard_Fragment extends AzimovList_F {

    @Override
    protected void initDataset() {
        GameApi.getInstance().getLeaderboard(new OnFinishResultListener<JSONArray>() {
            @Override
            public void onFinish(Boolean success, JSONArray players) {
                // The answer can arrive after the fragment has left its activity; getActivity is
                // then null and nothing is drawn.
                if (getActivity() == null) {
                    return;
                }
                if (!success) {
                    ViewUtil.displayGenericAlertMsgOnUI(getActivity());
                    return;
                }
                List<String> rows = new ArrayList<String>();
                for (int i = 0; i < players.length(); i++) {
                    JSONObject player = players.optJSONObject(i);
                    // With rank 3, player X and 120 points, the row reads "3. X  120 " followed by
                    // the points word; a missing number reads 0 and a missing name an empty
                    // string.
                    rows.add(player.optInt("rank") + ". " + player.optString("player") + "  "
                            + player.optInt("points") + " " + getString(R.string.game_points));
                }
                setListAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, rows));
            }
        });
    }
}
