/*
 * Checks where StartupActivity leads under different server settings. Each test starts logged out
 * and in the background, with a newly started server, so settings and failures registered by one
 * test do not carry over. The cases are: the normal path to home with currency and advertisements
 * loaded; the full maintenance and completed-maintenance screens; a minimum version that stops at
 * an out-of-date dialog; and a failing settings call. In the last case, the dialog's positive
 * button restarts startup. maintain prepares maintenance data, and waitForDialog waits past the
 * progress dialog.
 */
package sg.com.brabera.mcdonalds.activity.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import app.api.RestClient;
import app.config.AppData;
import app.config.CustomerSession;
import app.navigation.App;
import res.ViewIds;
import sg.com.brabera.mcdonalds.FullSystemMaintenanceActivity;
import sg.com.brabera.mcdonalds.FullSystemMaintenanceCompleteActivity;
import sg.com.brabera.mcdonalds.util.MarketUtils.ConfigKey;
import standin.StandInServer;
import testing.AppTest;

public class StartupActivityTest extends AppTest {

    @Before
    public void freshStart() throws Exception {
        App.setForeground(false);
        RestClient.setAuthToken(null);
        CustomerSession.resetInstance();
        // The inherited server is stopped and replaced by a new one, discarding any data or
        // handlers earlier tests changed.
        server.stop();
        server = StandInServer.start();
    }

    @Test
    public void startRunsStartupAndOpensHomeWithTheServersSettingsAndAds() {
        Activity home = next(launch(StartupActivity.class));

        assertEquals(HomePagerHalfScreenActivity.class, home.getClass());
        assertTrue(App.isForeground());
        assertEquals("SGD", AppData.getSetting(ConfigKey.price_currency));
        assertEquals(3, AppData.getInstance().getAdvertisementCount());
        viewWithText(home, "Order now");
    }

    @Test
    public void fullSystemMaintenanceShowsItsMessageAndRetryReturnsToStartup() {
        maintain("FULL_SYSTEM");
        Activity maintenance = next(launch(StartupActivity.class));

        assertEquals(FullSystemMaintenanceActivity.class, maintenance.getClass());
        viewWithText(maintenance, "Back soon");
        // Retry shows once the countdown ends; its click is the same before.
        maintenance.findViewById(ViewIds.retry_button).performClick();
        assertEquals(StartupActivity.class, next(maintenance).getClass());
    }

    @Test
    public void completedMaintenanceOpensItsOwnScreen() {
        maintain("FULL_SYSTEM_COMPLETE");

        assertEquals(FullSystemMaintenanceCompleteActivity.class, next(launch(StartupActivity.class)).getClass());
    }

    @Test
    public void anAppBelowTheMinimumVersionSaysItIsOutdatedAndGoesNoFurther() {
        // The minimum version is raised to 1000 so the running app counts as below it.
        server.data.with("settings").put("mobile.android.minimum.version", "1000");
        Activity startup = launch(StartupActivity.class);

        // A start-up of an earlier test may still end in its own dialog: wait for this one's.
        String outdated = "This version of the app is out of date. Please update it to continue.";
        waitFor(() -> waitForDialog() != null && outdated.equals(shadowOf(waitForDialog()).getMessage().toString()));
        assertNull(shadowOf(startup).getNextStartedActivity());
        // Stopping at the outdated dialog must leave the app marked as not in the foreground.
        assertTrue(!App.isForeground());
    }

    @Test
    public void aServerErrorOffersToRetryStartup() {
        // Every getSettings call now fails with code -1, so startup shows an error dialog instead
        // of reaching home.
        server.register("getSettings", call -> {
            throw new StandInServer.Failure(-1, "Down");
        });
        Activity startup = launch(StartupActivity.class);

        waitForDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(StartupActivity.class, next(startup).getClass());
    }

    /**
     * Adds one maintenance zone with its three message fields, then sets the maintenance setting
     * to true so that zone takes effect.
     */
    private static void maintain(String zone) {
        server.list("maintenanceZones").addObject().put("zone", zone)
                .put("field_1", "Back soon").put("field_2", "Later").put("field_3", "Thanks");
        server.data.with("settings").put("custom.sys.maintain.info.m4d", "true");
    }

    /**
     * Returns the first alert dialog that is not a ProgressDialog, waiting rather than failing
     * while none is shown yet.
     */
    private static AlertDialog waitForDialog() {
        // The progress dialog of start-up comes first.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        return ShadowAlertDialog.getLatestAlertDialog();
    }
}
