package com.google.android.youtube.player;

/**
 * Stand-in for the YouTube Android Player API's reason a player could not start.
 */
public enum YouTubeInitializationResult {
    SUCCESS, SERVICE_MISSING, DEVELOPER_KEY_INVALID
}
