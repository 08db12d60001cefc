/*
 * Holds the preference keys, request code and reward numbers shared across the app. All of them
 * are fixed except UNLIMITED_HINTS_LEVEL, which is mutable static state.
 */
package com.obmeto;

/**
 * Preference keys, request codes and the game's fixed numbers.
 */
public class Constants {
    public static final String KEY_SOUND = "sound";
    public static final String KEY_USER_LAST_PLAYED_LEVEL = "userLastPlayedLevel";
    public static final String KEY_USER_MAX_LEVEL = "userMaxLevel";
    public static final String KEY_HINTS = "hints";
    public static final int START_GAME_REQUEST = 1;
    /**
     * One day in milliseconds, 24 × 60 × 60 × 1000 = 86,400,000; the trailing L makes the product
     * a long.
     */
    public static final long DAILY_REWARD_PERIOD = 24 * 60 * 60 * 1000L;
    public static final int DAILY_REWARD_HINTS = 3;
    public static final int WATCHED_VIDEO_HINTS = 2;
    /**
     * The last level with its own puzzle; levels above it are the infinity level. MainActivity
     * sets it to the count of parsed levels.
     */
    public static int UNLIMITED_HINTS_LEVEL = 100;
}
