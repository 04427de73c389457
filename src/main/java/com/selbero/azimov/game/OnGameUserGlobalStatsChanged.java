/*
 * Carries the new stats snapshot to bus subscribers; it holds the given object as is, and that
 * object's values may themselves be null.
 */
package com.selbero.azimov.game;

/**
 * Posted when the player's stats changed.
 */
public class OnGameUserGlobalStatsChanged {

    private final GameUserGlobalStats mStats;

    public OnGameUserGlobalStatsChanged(GameUserGlobalStats stats) {
        mStats = stats;
    }

    public GameUserGlobalStats getGameUserGlobalStats() {
        return mStats;
    }
}
