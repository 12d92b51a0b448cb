/*
 * Tests the track-order list and the recent-orders list for a logged-in member with two orders.
 * Before each test the member logs in through CustomerService rather than the screens, then two
 * orders from a one-line cart are placed directly through OrderApi, and their numbers are kept in
 * the order placed. One test opens tracking from home, filters the list by typed text and submits
 * a number for a server search; the other opens Recent orders from More and taps Order now.
 */
package sg.com.brabera.mcdonalds.activity.trackorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.SearchView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

import address.format.CustomerService;
import app.api.OrderApi;
import app.config.CustomerSession;
import app.navigation.App;
import res.ViewIds;
import sg.com.brabera.mcdonalds.activity.home.StartupActivity;
import sg.com.brabera.wos.rests.v2.data.business.ShoppingCart;
import sg.com.brabera.wos.rests.v2.data.business.ShoppingCartItem;
import sg.com.brabera.wos.rests.v2.data.business.TrackOrderInfo;
import sg.com.brabera.mcdonalds.util.ConfigManager;
import testing.AppTest;

public class TrackOrderActivityTest extends AppTest {

    /**
     * Order numbers in the order placed, so index 1 is the newer order; JUnit builds a new
     * instance per test, so the list starts empty each time.
     */
    private final List<String> numbers = new ArrayList<>();

    /** A member logs in and places two orders. */
    @Before
    public void aMemberWithTwoOrders() throws Exception {
        ConfigManager.load2();
        App.setForeground(false);
        // Cleared so that only this test's two orders exist.
        server.list("orders").removeAll();
        CustomerService service = CustomerService.getInstance();
        service.login("member@example.com", "Member123");
        CustomerSession.getInstance().setCustomerInfo(service.fetchCustomerInfo());
        ShoppingCartItem line = new ShoppingCartItem();
        line.setProductCode("B01");
        line.setQuantity(1);
        ShoppingCart cart = new ShoppingCart();
        cart.setCartItems(Collections.singletonList(line));
        for (int i = 0; i < 2; i++) {
            // Each call places a separate order from the same cart and keeps its number.
            numbers.add(OrderApi.confirmOrder(cart, 0, null, null, null, null, null, null, null).getOrderNumber());
        }
    }

    @Test
    public void theTrackScreenListsBothOrdersAndFiltersByNumber() {
        // next also agrees to the terms that start-up shows before home.
        Activity home = next(launch(StartupActivity.class));
        tap(home, "Track my order");
        TrackOrderActivity track = (TrackOrderActivity) next(home);
        waitFor(() -> track.getListAdapter() != null);
        assertTrue(visibleTexts(track).containsAll(Arrays.asList("Where your order is", "Track my order")));
        // Newest first: the second order is at position 0.
        assertEquals(numbers.get(1), ((TrackOrderInfo) track.getListAdapter().getItem(0)).getOrderNumber());
        assertEquals(2, track.getListAdapter().getCount());
        ((SearchView) track.findViewById(ViewIds.searchView)).setQuery(numbers.get(1), false);
        assertEquals(1, track.getListAdapter().getCount());
        assertEquals(numbers.get(1), ((TrackOrderInfo) track.getListAdapter().getItem(0)).getOrderNumber());

        // A submitted number is searched on the server.
        ((SearchView) track.findViewById(ViewIds.searchView)).setQuery("9999", true);
        SearchTrackOrderActivity search = (SearchTrackOrderActivity) next(track);
        waitFor(() -> search.getListAdapter() != null);
        assertEquals(0, search.getListAdapter().getCount());
    }

    @Test
    public void recentOrdersListsThemAndOrderNowStartsAnOrder() {
        RecentOrderActivity recent = (RecentOrderActivity) fromMore("Recent orders");
        waitFor(() -> recent.getListAdapter() != null);
        List<String> texts = visibleTexts(recent);
        // The button's word, then newest first, each with its status.
        assertEquals("Order now", texts.get(0));
        assertTrue(texts.get(1).startsWith(numbers.get(1)));
        // The newer order's status follows its number.
        assertEquals("Received", texts.get(2));
        assertTrue(texts.get(3).startsWith(numbers.get(0)));
        recent.findViewById(ViewIds.orderNow).performClick();
        // Only the started intent is read; the next screen is not launched.
        assertTrue(shadowOf(recent).getNextStartedActivity().getComponent().getClassName()
                .endsWith(".SelectDeliveryDetailsActivity"));
    }
}
