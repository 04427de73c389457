package com.selbero.azimov.interfaces;

/**
 * Told once when a job ends: whether it worked, and its result.
 */
public interface OnFinishResultListener<T> {
    /**
     * Callers such as Leaderboard_Fragment read result only when success is true.
     */
    void onFinish(Boolean success, T result);
}
