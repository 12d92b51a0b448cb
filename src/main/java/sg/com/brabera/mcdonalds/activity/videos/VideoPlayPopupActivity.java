/*
 * Plays one YouTube video whose ID arrives in the intent extra under videoExtraKey. onCreate sets
 * the layout and initializes the player view with the developer key, registering this activity as
 * the listener. onInitializationSuccess then loads the video.
 */
package sg.com.brabera.mcdonalds.activity.videos;

import android.os.Bundle;

import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;

import res.LayoutIds;
import res.ViewIds;

import video.BaseVideoActivity;

public class VideoPlayPopupActivity extends BaseVideoActivity {

    /**
     * Callers put the video ID in the intent under this key.
     */
    public static String videoExtraKey = "video";

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {
        // A restored player keeps its own state, so the video is loaded only on a fresh start.
        if (!wasRestored) {
            player.loadVideo(getIntent().getStringExtra(videoExtraKey));
            player.setFullscreenControlFlags(7);
        }
    }

    @Override
    protected YouTubePlayer.Provider getPlayerView () {
        // The layout's player view acts as the provider.
        return (YouTubePlayerView) findViewById(ViewIds.player);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_video_play_popup);

        final YouTubePlayerView youTubePlayerView = (YouTubePlayerView) findViewById(ViewIds.player);
        youTubePlayerView.initialize(getDeveloperKey(),this);
    }

}
