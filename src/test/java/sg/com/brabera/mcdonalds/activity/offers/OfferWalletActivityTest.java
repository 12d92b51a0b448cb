/*
 * Tests the offer wallet screen. A logged-in member reaches it from home's "See all", finds two
 * offers in a fixed order, applies the first and is told on a second tap that it was already used.
 * A guest reaching it from More sees the same two offers, but tapping one opens the login screen.
 */
package sg.com.brabera.mcdonalds.activity.offers;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.GridView;
import android.widget.ListAdapter;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import res.ViewIds;
import sg.com.brabera.mcdonalds.activity.customer.SSOLoginActivity;
import sg.com.brabera.wos.rests.v2.data.OfferWallet;
import testing.AppTest;

public class OfferWalletActivityTest extends AppTest {

    @Test
    public void showsTheCurrentOffersAndAppliesEachOnlyOnce() throws Exception {
        Activity home = logIn("member@example.com", "Member123");
        tap(home, "See all");
        Activity activity = next(home);
        GridView grid = (GridView) activity.findViewById(ViewIds.offer_grid);
        // The grid gets its adapter only once the offers have loaded, so nothing is read before
        // then.
        waitFor(() -> grid.getAdapter() != null);

        ListAdapter offers = grid.getAdapter();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < offers.getCount(); i++) {
            // Each adapter item is an OfferWallet, and its title is what the list compares.
            titles.add(((OfferWallet) offers.getItem(i)).getTitle());
        }
        assertEquals(Arrays.asList("Free fries", "$5 off"), titles);

        // getView builds a new item view for position 0; clicking it works only because the
        // adapter attaches the click handling to the views it builds.
        offers.getView(0, null, grid).performClick();
        waitFor(() -> "Free fries is applied to your order".equals(ShadowToast.getTextOfLatestToast()));
        // The second tap on the same offer must give the already-used message instead of applying
        // it again.
        offers.getView(0, null, grid).performClick();
        waitFor(() -> "You have already used this offer".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aGuestSeesTheOffersAndLogsInToApplyOne() {
        Activity wallet = fromMore("Offers");
        GridView grid = (GridView) wallet.findViewById(ViewIds.offer_grid);
        waitFor(() -> grid.getAdapter() != null);
        // A guest is shown the same two offers as the member.
        assertEquals(2, grid.getAdapter().getCount());
        grid.getAdapter().getView(0, null, grid).performClick();
        // Applying needs a customer, so a guest's tap leads to the login screen.
        assertEquals(SSOLoginActivity.class, next(wallet).getClass());
    }
}
