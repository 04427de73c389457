/*
 * Reads profile fields on demand from the JSON it was built with; getId gives an empty string when
 * id is absent, while the two picture getters give null.
 */
package com.selbero.azimov.model;

import org.json.JSONObject;

/**
 * The signed-in attendee's profile.
 */
public class Profile {

    private final JSONObject mJson;

    public Profile(JSONObject json) {
        mJson = json;
    }

    public String getId() {
        return mJson.optString("id");
    }

    public String getPictureUrl() {
        return mJson.optString("picture_url", null);
    }

    public String getPictureBigUrl() {
        return mJson.optString("picture_big_url", null);
    }
}
