/*
 * Holds one fixed snapshot of the player's points, rank and total player count, each set once in
 * the constructor; every value is a boxed Integer, so callers must check for null before unboxing.
 */
package com.selbero.azimov.game;

/**
 * The player's points and rank among all players; null where unknown.
 */
public class GameUserGlobalStats {

    private final Integer mPoints;
    private final Integer mRank;
    private final Integer mTotalPlayers;

    public GameUserGlobalStats(Integer points, Integer rank, Integer totalPlayers) {
        mPoints = points;
        mRank = rank;
        mTotalPlayers = totalPlayers;
    }

    public Integer getPoints() {
        return mPoints;
    }

    public Integer getRank() {
        return mRank;
    }

    public Integer getTotalPlayers() {
        return mTotalPlayers;
    }
}
