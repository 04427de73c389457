/*
 * Client for the game server whose base url is the CONFIG_game_url setting. Each call does its
 * HTTP work on a new thread and hands results back on the main thread, through a listener or a bus
 * post. getTabs and getUserGlobalStats return the cached value at once and refresh the cache in
 * the background, so callers see new data only through OnTabsLoaded or
 * OnGameUserGlobalStatsChanged. The player id comes from the attendee profile, and the stats and
 * addCode calls need it.
 */
package com.selbero.azimov.game;

import com.pritelor.core.util.Log;
import com.pritelor.core.util.Util;
import com.selbero.azimov.Controller;
import com.selbero.azimov.R;
import com.selbero.azimov.Settings;
import com.selbero.azimov.interfaces.OnFinishResultListener;
import com.selbero.azimov.model.Profile;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.util.DataUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * The game server (CONFIG_game_url): the game's tabs (its actions), the signed-in player's stats,
 * the leaderboard and the codes the player enters. Answers come on the main thread.
 */
public class GameApi {

    private static final String TAG = "GameApi";

    private static final GameApi sInstance = new GameApi();

    /**
     * Replaced as a whole by the loader thread; volatile makes the new list visible to the main
     * thread.
     */
    private volatile List<GameAction> mTabs = new ArrayList<GameAction>();
    /**
     * Posted on the main thread when the actions have been loaded.
     */
    public static class OnTabsLoaded {
        final List<GameAction> tabs;

        OnTabsLoaded(List<GameAction> tabs) {
            this.tabs = tabs;
        }
    }

    /**
     * All-null stats, returned by getUserGlobalStats before any load finishes.
     */
    private volatile GameUserGlobalStats mStats = new GameUserGlobalStats(null, null, null);

    public static GameApi getInstance() {
        return sInstance;
    }

    private static String get(String path) throws IOException {
        // Reads the whole response as UTF-8 text; a bad url or a failed request throws IOException
        // to the caller.
        return new String(DataUtil.bytesFromStream(new URL(Settings.getString("CONFIG_game_url") + path).openStream()), "UTF-8");
    }

    private static String player() {
        Profile profile = AttendeeApi.getInstance().getProfile();
        // Null means no one is signed in.
        return profile == null ? null : profile.getId();
    }

    private static void inBackground(Runnable job) {
        // Starts a new thread for each call; nothing limits how many run at once.
        new Thread(job).start();
    }

    /**
     * The actions as last loaded; loads them again in the background, and posts OnTabsLoaded when
     * they arrive.
     */
    public List<GameAction> getTabs() {
        inBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    // Any network or parse failure is caught below and only logged, which leaves
                    // the cached tabs in place and posts nothing.
                    JSONArray actions = new JSONArray(get("/tabs.json"));
                    final List<GameAction> tabs = new ArrayList<GameAction>();
                    for (int i = 0; i < actions.length(); i++) {
                        tabs.add(new GameAction(actions.getJSONObject(i)));
                    }
                    // The list is stored before the post, so a subscriber that calls getAction on
                    // OnTabsLoaded finds the new actions.
                    mTabs = tabs;
                    Util.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            BusProvider.post(new OnTabsLoaded(tabs));
                        }
                    });
                } catch (Exception e) {
                    Log.e(TAG, "getTabs", e);
                }
            }
        });
        // Returns the previous list; the very first call gets an empty list.
        return mTabs;
    }

    /**
     * The loaded action with this id, or null.
     */
    public GameAction getAction(String id) {
        for (GameAction action : mTabs) {
            // Ids are compared with equals, so a null id matches no action.
            if (action.getId().equals(id)) {
                return action;
            }
        }
        return null;
    }

    /**
     * The player's stats as last loaded; loads them again in the background, and posts
     * OnGameUserGlobalStatsChanged when they arrive.
     */
    public GameUserGlobalStats getUserGlobalStats() {
        final String player = player();
        // When signed out nothing is loaded, and the cached stats are returned.
        if (player != null) {
            inBackground(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The player id is URL-encoded into the query.
                        JSONObject stats = new JSONObject(get("/stats?player=" + URLEncoder.encode(player, "UTF-8")));
                        // A missing field becomes null rather than 0; e.g. {"points":10} gives 10
                        // points with rank and total unknown.
                        final GameUserGlobalStats loaded = new GameUserGlobalStats(
                                stats.has("points") ? stats.getInt("points") : null,
                                stats.has("rank") ? stats.getInt("rank") : null,
                                stats.has("total_players") ? stats.getInt("total_players") : null);
                        mStats = loaded;
                        Util.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                BusProvider.post(new OnGameUserGlobalStatsChanged(loaded));
                            }
                        });
                    } catch (Exception e) {
                        Log.e(TAG, "getUserGlobalStats", e);
                    }
                }
            });
        }
        return mStats;
    }

    /**
     * Loads the players in points order, each with its points and rank; listener gets whether
     * they came and the list.
     */
    public void getLeaderboard(final OnFinishResultListener<JSONArray> listener) {
        inBackground(new Runnable() {
            @Override
            public void run() {
                JSONArray players = null;
                // On failure players stays null and the listener still runs, with false and null.
                try {
                    players = new JSONArray(get("/leaderboard"));
                } catch (Exception e) {
                    Log.e(TAG, "getLeaderboard", e);
                }
                final JSONArray loaded = players;
                Util.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onFinish(loaded != null, loaded);
                    }
                });
            }
        });
    }

    /**
     * Sends the code the player entered; listener gets whether it counted and the server's message.
     * Signed out, nothing is sent and listener gets the sign-in text.
     */
    public void addCode(final String code, final OnFinishResultListener<String> listener) {
        final String player = player();
        if (player == null) {
            // In this case the listener runs right away on the caller's thread, without a post to
            // the main thread.
            listener.onFinish(false, Controller.getContext().getString(R.string.game_not_logged_in));
            return;
        }
        inBackground(new Runnable() {
            @Override
            public void run() {
                // Stays false if any step throws, so a network or parse error reports failure with
                // a null message.
                Boolean success = false;
                String message = null;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(Settings.getString("CONFIG_game_url") + "/code").openConnection();
                    // Enabling output gives the request a body, which makes HttpURLConnection send
                    // a POST.
                    connection.setDoOutput(true);
                    OutputStream out = connection.getOutputStream();
                    // Form-encoded body; e.g. player 7 and code "AB 12" give player=7&code=AB+12.
                    out.write(("player=" + URLEncoder.encode(String.valueOf(player), "UTF-8") + "&code=" + URLEncoder.encode(code, "UTF-8")).getBytes("UTF-8"));
                    out.close();
                    JSONObject answer = new JSONObject(new String(DataUtil.bytesFromStream(connection.getInputStream()), "UTF-8"));
                    // A missing success field throws and is caught, which counts as failure.
                    success = answer.getBoolean("success");
                    message = answer.isNull("message") ? null : answer.getString("message");
                } catch (Exception e) {
                    Log.e(TAG, "addCode", e);
                }
                if (success) {
                    // A counted code triggers a stats reload, which posts
                    // OnGameUserGlobalStatsChanged when it arrives.
                    getUserGlobalStats();
                }
                // Final copies, because the inner Runnable can only capture final locals.
                final Boolean finalSuccess = success;
                final String finalMessage = message;
                Util.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onFinish(finalSuccess, finalMessage);
                    }
                });
            }
        });
    }
}
