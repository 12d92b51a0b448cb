/*
 * Checks that the home screen's video banner opens VideoPlayPopupActivity with the banner's video
 * loaded and fullscreen control flags set on the player. The pager is moved to the third page, and
 * the banner fragment whose menu is visible gets its image clicked.
 */
package sg.com.brabera.mcdonalds.activity.videos;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.android.youtube.player.YouTubePlayerView;

import org.junit.Test;

import res.ViewIds;
import sg.com.brabera.mcdonalds.activity.home.StartupActivity;
import testing.AppTest;

public class VideoPlayPopupActivityTest extends AppTest {

    @Test
    public void homesVideoBannerPlaysItsVideoWithTheAppsOwnFullscreenControl() throws Exception {
        Activity home = next(launch(StartupActivity.class));
        // The third banner is the video's.
        ((ViewPager) home.findViewById(ViewIds.view_pager)).setCurrentItem(2);
        // Idling runs the page change so the fragments reflect the new current page.
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment banner : ((FragmentActivity) home).getSupportFragmentManager().getFragments()) {
            // Only the fragment on the current page reports its menu as visible, so just that
            // banner is clicked.
            if (banner.isMenuVisible()) {
                banner.getView().findViewById(ViewIds.banner_image).performClick();
            }
        }

        Activity popup = next(home);
        assertEquals(VideoPlayPopupActivity.class, popup.getClass());
        YouTubePlayerView.RecordingPlayer player = ((YouTubePlayerView) popup.findViewById(ViewIds.player)).getPlayer();
        assertEquals("Vx7Qm2Lp9Tk", player.videoId);
        assertEquals(7, player.fullscreenControlFlags);
    }
}
