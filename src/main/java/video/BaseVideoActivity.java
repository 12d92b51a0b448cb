package video;

import android.widget.Toast;

import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;

import sg.com.brabera.mcdonalds.util.ConfigManager;

/**
 * Base of the screens that play a video in a YouTube player: the developer key comes from the
 * config, and a player that fails to start is reported and closes the screen.
 */
public abstract class BaseVideoActivity extends YouTubeBaseActivity implements YouTubePlayer.OnInitializedListener {

    protected abstract YouTubePlayer.Provider getPlayerView();

    protected String getDeveloperKey() {
        return ConfigManager.getProperty("youtube_developer_key");
    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult result) {
        Toast.makeText(this, result.toString(), Toast.LENGTH_LONG).show();
        finish();
    }
}
