/*
 * Tests the browse-only menu: the walk from the menu tab through a category and a size to a
 * product's detail and on to its guest order, the switch between day-part menus, the direct jump
 * to the detail for a product without sizes, and which products each day part makes available.
 * Every test starts from freshly loaded configuration and app data with the app in the foreground.
 * loadMenuAt gives the order menu controller the browse menu of a fixed hour, so the results do
 * not depend on the clock. NutritionMenuTest reuses loadMenuAt.
 */
package sg.com.brabera.mcdonalds.activity.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import address.format.OrderMenuController;
import app.api.MenuApi;
import app.config.AppData;
import app.config.ProductCatalog;
import app.navigation.App;
import app.navigation.IntentLauncher;
import sg.com.brabera.mcdonalds.activity.address.AddressEditActivity;
import sg.com.brabera.mcdonalds.util.ConfigManager;
import sg.com.brabera.mcdonalds.util.MarketUtils.ParamKey;
import testing.AppTest;

public class BrowseMenuTest extends AppTest {

    @Before
    public void browsing() throws Exception {
        App.setForeground(true);
        ConfigManager.load2();
        AppData.refresh();
    }

    /** The menu for a time of Monday 14 December 2026 in the menu's time zone. */
    static void loadMenuAt(int hour) throws Exception {
        // The zone is fixed so the hour is read in the menu's zone whatever the machine's zone is.
        Calendar time = Calendar.getInstance(TimeZone.getTimeZone("Asia/Singapore"));
        // clear() zeroes every field, so the instant falls exactly on the hour with no seconds or
        // milliseconds left over from getInstance.
        time.clear();
        time.set(2026, Calendar.DECEMBER, 14, hour, 0);
        // The first argument is the day-part time being asked about, and the second is the current
        // time.
        OrderMenuController.getInstance().loadBrowseMenu(MenuApi.getBrowseMenu(time.getTime(), new Date()), false);
    }

    @Test
    public void theMenuTabLeadsThroughACategoryAndASizeToTheProductAndItsGuestOrder() {
        // A bare Activity stands in as the host from which the menu is opened.
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        IntentLauncher.openMenu(home);
        Activity menu = next(home);
        tap(menu, "DRINKS");
        Activity category = next(menu);
        tap(category, "Cola");
        Activity sizes = next(category);
        // The size list shows the product, both of its sizes and a price.
        assertTrue(visibleTexts(sizes).containsAll(java.util.Arrays.asList("Cola", "Medium", "Large", "$2.60")));
        tap(sizes, "Large");
        Activity detail = next(sizes);
        assertTrue(visibleTexts(detail).contains("Large Cola"));

        tap(detail, "ORDER THIS");
        // The guest path opens the address editor rather than a login, and it marks the start with
        // the GUEST_CHECKOUT extra.
        Intent guest = shadowOf(detail).getNextStartedActivity();
        assertEquals(AddressEditActivity.class.getName(), guest.getComponent().getClassName());
        assertTrue(guest.getBooleanExtra(ParamKey.GUEST_CHECKOUT.name(), false));
        assertEquals("D02", AppData.getInstance().getVersionName());
    }

    @Test
    public void theChangeMenuSwitchShowsTheOtherDayPartsMenu() throws Exception {
        // At 08:00 the breakfast menu is current, so BURGERS must not show until the switch is
        // made.
        loadMenuAt(8);
        Activity menu = launch(BrowseMenuActivity.class);
        assertTrue(visibleTexts(menu).contains("BREAKFAST"));
        assertFalse(visibleTexts(menu).contains("BURGERS"));

        tap(menu, "Regular menu");
        // The switch is waited for rather than asserted at once, so a menu that is swapped in
        // later still passes.
        waitFor(() -> visibleTexts(menu).contains("BURGERS"));
        assertFalse(visibleTexts(menu).contains("BREAKFAST"));
    }

    @Test
    public void aProductWithoutSizesOpensItsDetailInPlaceOfTheSizeList() throws Exception {
        loadMenuAt(13);
        Intent intent = new Intent().putExtra(ParamKey.PRODUCT_CODE.name(), "D10");
        Activity sizes = launch(BrowseMenuProductActivity.class, intent);
        // The size screen starts the detail with the same product code and finishes itself, so
        // Back skips the empty size list.
        Intent detail = shadowOf(sizes).getNextStartedActivity();
        assertEquals(BrowseMenuProductDetailAddActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("D10", detail.getStringExtra(ParamKey.PRODUCT_CODE.name()));
        assertTrue(sizes.isFinishing());
    }

    @Test
    public void aProductIsAvailableInTheDayPartsThatSellItWithItsSizesAndMealParts() throws Exception {
        loadMenuAt(8);
        OrderMenuController controller = OrderMenuController.getInstance();
        ProductCatalog catalog = ProductCatalog.getInstance();
        // At 08:00 R02 is not for sale but is still listed, so visibility and availability are
        // separate checks.
        assertFalse(controller.isProductAvailable(catalog.getProduct("R02")));
        assertTrue(controller.isProductVisible(catalog.getProduct("R02")));
        assertTrue(controller.isProductAvailable(catalog.getProduct("D10")));
        assertFalse(controller.isProductAvailable(catalog.getProduct("F02")));

        // Reloading at 13:00 replaces the controller's menu, so R02 and F02 become available and
        // B01 drops out.
        loadMenuAt(13);
        assertTrue(controller.isProductAvailable(catalog.getProduct("R02")));
        assertTrue(controller.isProductAvailable(catalog.getProduct("F02")));
        assertFalse(controller.isProductAvailable(catalog.getProduct("B01")));
    }
}
