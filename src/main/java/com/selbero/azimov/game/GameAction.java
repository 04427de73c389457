package com.selbero.azimov.game;

import org.json.JSONObject;

/**
 * An action of the game (an entry of its tabs): what the player does to earn points.
 */
public class GameAction {

    private final JSONObject mJson;

    GameAction(JSONObject json) {
        mJson = json;
    }

    public String getId() {
        // A missing key gives an empty string, never null.
        return mJson.optString("id");
    }

    public String getLabel() {
        return mJson.optString("label");
    }

    public String getDescription() {
        return mJson.optString("description");
    }

    public String getPictureUrl() {
        // Unlike the others, a missing picture gives null.
        return mJson.optString("picture_url", null);
    }
}
