package sg.com.brabera.mcdonalds.activity.videos;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.google.android.youtube.player.YouTubePlayerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import res.ViewIds;
import sg.com.brabera.mcdonalds.util.ConfigManager;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayPopupActivityTest {

    @Test
    public void playsTheVideoItIsGivenWithTheAppsOwnFullscreenControl() throws Exception {
        ConfigManager.load2();
        Intent intent = new Intent().putExtra(VideoPlayPopupActivity.videoExtraKey, "dQw4w9WgXcQ");
        VideoPlayPopupActivity activity = Robolectric.buildActivity(VideoPlayPopupActivity.class, intent).setup().get();
        YouTubePlayerView.RecordingPlayer player = ((YouTubePlayerView) activity.findViewById(ViewIds.player)).getPlayer();
        assertEquals("dQw4w9WgXcQ", player.videoId);
        assertEquals(7, player.fullscreenControlFlags);
    }
}
