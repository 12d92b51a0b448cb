/*
 * Checks the home screen reached from StartupActivity, with the session logged out before each
 * test. It covers the More tab and its menu rows, taps on drawer and More rows through touchRow,
 * and a long press on the drawer's version row that shows a dialog. It also checks the exact
 * drawer rows a guest and a member see, and the regional-app entry, which opens its store page
 * until a launcher for that package is registered. entries and openEntry read and click the drawer
 * list by row title.
 */
package sg.com.brabera.mcdonalds.activity.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import app.api.RestClient;
import app.config.CustomerSession;
import app.navigation.App;
import res.ViewIds;
import sg.com.brabera.wos.rests.v2.data.business.CustomerInfo;
import testing.AppTest;

public class HomeTest extends AppTest {

    /**
     * Clearing the foreground flag, auth token and session gives every test a logged-out start,
     * with nothing left over from the test before.
     */
    @Before
    public void loggedOut() {
        App.setForeground(false);
        RestClient.setAuthToken(null);
        CustomerSession.resetInstance();
    }

    @Test
    public void moreTabOpensTheMoreMenuWhoseEntriesOpenTheirScreens() {
        Activity home = next(launch(StartupActivity.class));
        viewWithText(home, "More").performClick();
        Activity more = next(home);
        assertEquals(MoreMenuActivity.class, more.getClass());

        ListView list = (ListView) more.findViewById(ViewIds.more_list);
        int position = rowTitles(list).indexOf("Find a store");
        // The row is found by its title rather than a fixed position, so the click still lands on
        // Find a store if other rows move.
        list.performItemClick(null, position, 0);
        assertTrue(shadowOf(more).getNextStartedActivity().getComponent().getClassName().endsWith(".StoreLocatorActivity"));
    }

    @Test
    public void aFingersTapOpensADrawerRowAndAMoreRowAndItsLongPressOnTheVersionTheTestServers() {
        Activity home = next(launch(StartupActivity.class));
        shadowOf(home).clickMenuItem(android.R.id.home);
        ListView drawer = (ListView) home.findViewById(ViewIds.drawer_list);
        touchRow(drawer, "Track order", 50);
        assertTrue(shadowOf(home).getNextStartedActivity().getComponent().getClassName().endsWith(".TrackOrderActivity"));

        shadowOf(home).clickMenuItem(android.R.id.home);
        // The version row is the last row, so the list is scrolled to the end first. Its touch
        // lasts 1000 against 50 for the other rows, which makes it the long press the test name
        // describes.
        drawer.setSelection(drawer.getCount() - 1);
        touchRow(drawer, "1.0", 1000);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

        viewWithText(home, "More").performClick();
        Activity more = next(home);
        touchRow((ListView) more.findViewById(ViewIds.more_list), "Log in", 50);
        assertTrue(shadowOf(more).getNextStartedActivity().getComponent().getClassName().endsWith("LoginActivity"));
    }

    @Test
    public void aGuestHasFavouritesDisabledAndTheLoggedOutDrawer() {
        // The guest flag is set on the session's customer before launch, so home is built for a
        // guest even though a CustomerInfo exists.
        CustomerInfo guest = new CustomerInfo();
        guest.setIsGuest(true);
        CustomerSession.getInstance().setCustomerInfo(guest);
        Activity home = next(launch(StartupActivity.class));

        assertFalse(home.findViewById(ViewIds.favouritesTab).isEnabled());
        List<String> drawer = entries(home);
        assertTrue(drawer.contains("Log in"));
        assertFalse(drawer.contains("Log out"));
    }

    @Test
    public void eachEntryShowsAsTheDrawersRulesSayToAGuestAndToAMember() {
        Activity guest = next(launch(StartupActivity.class));
        // The rows are compared as one ordered list: section headings, entries and the trailing
        // version row all count.
        assertEquals(Arrays.asList("Account", "Log in", "Delivery", "Track order", "Favourite orders", "Offers",
                "Information", "Nutrition", "Find a store", "About", "Contact us", "Language", "Region", "Our regional app",
                "1.0"), entries(guest));
        // The offers open to all show on a guest's home, under the Offers tab.
        GridView offers = (GridView) guest.findViewById(ViewIds.grid_available_offers);
        waitFor(() -> offers.getAdapter() != null);
        // The guest sees two offers. The null toast check confirms that loading them showed no
        // message.
        assertEquals(2, offers.getAdapter().getCount());
        assertNull(ShadowToast.getLatestToast());
        assertEquals(View.VISIBLE, guest.findViewById(ViewIds.offersTab).getVisibility());

        // After logIn, the favourites tab is enabled and the drawer gains the profile, addresses,
        // cards, log-out and recent-orders rows.
        Activity member = logIn("member@example.com", "Member123");
        assertTrue(member.findViewById(ViewIds.favouritesTab).isEnabled());
        assertEquals(Arrays.asList("Account", "My profile", "My addresses", "My cards", "Log out", "Delivery",
                "Track order", "Recent orders", "Favourite orders", "Offers", "Information", "Nutrition", "Find a store",
                "About", "Contact us", "Language", "Region", "Our regional app", "1.0"), entries(member));
    }

    @Test
    public void theRegionEntryOpensTheNamedAppWhenInstalledElseItsStorePage() {
        Activity home = next(launch(StartupActivity.class));
        openEntry(home, "Our regional app");
        assertEquals("https://play.google.com/store/apps/details?id=sg.example.region",
                shadowOf(home).getNextStartedActivity().getDataString());

        // Once a ResolveInfo naming a launcher activity is added for the package, the same entry
        // starts that activity instead of the store page.
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = "sg.example.region";
        launcher.activityInfo.name = "sg.example.region.Main";
        shadowOf(home.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER).setPackage("sg.example.region"), launcher);
        openEntry(home, "Our regional app");
        assertEquals("sg.example.region.Main", shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * indexOf gives -1 for a title that is not in the drawer, and that value is passed to
     * performItemClick unchanged.
     */
    private static void openEntry(Activity home, String title) {
        ListView drawer = (ListView) home.findViewById(ViewIds.drawer_list);
        drawer.performItemClick(null, entries(home).indexOf(title), 0);
    }

    /** The drawer's rows: entries, section headings and the version. */
    private static List<String> entries(Activity home) {
        return rowTitles((ListView) home.findViewById(ViewIds.drawer_list));
    }
}
