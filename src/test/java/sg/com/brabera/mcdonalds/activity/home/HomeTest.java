package sg.com.brabera.mcdonalds.activity.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

import app.api.RestClient;
import app.config.CustomerSession;
import app.navigation.App;
import drawer.menu.DrawerItem;
import res.ViewIds;
import sg.com.brabera.wos.rests.v2.data.business.CustomerInfo;
import testing.AppTest;

public class HomeTest extends AppTest {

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
        int position = titles(list.getAdapter()).indexOf("Find a store");
        list.performItemClick(null, position, 0);
        assertTrue(shadowOf(more).getNextStartedActivity().getComponent().getClassName().endsWith(".StoreLocatorActivity"));
    }

    @Test
    public void aGuestHasFavouritesDisabledAndTheLoggedOutDrawer() {
        CustomerInfo guest = new CustomerInfo();
        guest.setIsGuest(true);
        CustomerSession.getInstance().setCustomerInfo(guest);
        Activity home = next(launch(StartupActivity.class));

        assertFalse(home.findViewById(ViewIds.favouritesTab).isEnabled());
        List<String> drawer = titles(((ListView) home.findViewById(ViewIds.drawer_list)).getAdapter());
        assertTrue(drawer.contains("Log in"));
        assertFalse(drawer.contains("Log out"));
    }

    @Test
    public void aLoggedInCustomerHasFavouritesAndTheLoggedInDrawer() {
        CustomerSession.getInstance().setCustomerInfo(new CustomerInfo());
        RestClient.setAuthToken("token");
        Activity home = next(launch(StartupActivity.class));

        assertTrue(home.findViewById(ViewIds.favouritesTab).isEnabled());
        List<String> drawer = titles(((ListView) home.findViewById(ViewIds.drawer_list)).getAdapter());
        assertTrue(drawer.contains("Log out"));
        assertTrue(drawer.contains("My profile"));
        assertFalse(drawer.contains("Log in"));
    }

    private static List<String> titles(ListAdapter adapter) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            titles.add(item instanceof DrawerItem ? ((DrawerItem) item).getTitle() : "");
        }
        return titles;
    }
}
