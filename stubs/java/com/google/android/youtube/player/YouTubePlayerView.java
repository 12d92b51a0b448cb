package com.google.android.youtube.player;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Stand-in for the YouTube Android Player API's player view: it can't play here, so initialising it
 * hands the listener a player that records what it is asked to play. The developer key and the
 * player can be read back.
 */
public class YouTubePlayerView extends FrameLayout implements YouTubePlayer.Provider {

    private String developerKey;
    private final RecordingPlayer player = new RecordingPlayer();

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
        this.developerKey = developerKey;
        listener.onInitializationSuccess(this, player, false);
    }

    public String getDeveloperKey() {
        return developerKey;
    }

    public RecordingPlayer getPlayer() {
        return player;
    }

    /** The player handed out: the last video and flags it was given. */
    public static class RecordingPlayer implements YouTubePlayer {
        public String videoId;
        public int fullscreenControlFlags;

        @Override
        public void loadVideo(String videoId) {
            this.videoId = videoId;
        }

        @Override
        public void setFullscreenControlFlags(int flags) {
            this.fullscreenControlFlags = flags;
        }
    }
}
