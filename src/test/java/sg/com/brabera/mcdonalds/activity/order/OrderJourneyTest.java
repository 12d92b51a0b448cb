/*
 * Drives whole orders through the app's screens against the test server. The @Before clears the
 * cart and reloads the catalogue, so the order screens have to fetch the store and menu
 * themselves. orderALargeColaForLater goes from delivery details through the category grid,
 * product, detail, cart and payment to the confirmation, and returns the order number and the
 * chosen slot label; assertDelivery then finds that order among the server's orders and checks its
 * address, type and time. orderThisAtANewAddress starts instead from the browse menu's ORDER THIS.
 * sessionAlarms counts the order-session timers that a placed order must clear.
 */
package sg.com.brabera.mcdonalds.activity.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.NumberPicker;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.text.DateFormat;
import java.util.Date;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;

import address.format.AddressFormatter;
import address.format.CartOrderManager;
import address.format.CustomerService;
import app.config.CartManager;
import app.config.CustomerSession;
import app.config.ProductCatalog;
import res.R;
import res.ViewIds;
import sg.com.brabera.mcdonalds.activity.home.StartupActivity;
import sg.com.brabera.mcdonalds.activity.orderConfirmation.OrderConfirmationActivity;
import sg.com.brabera.mcdonalds.activity.timer.OrderTimeoutReciever;
import sg.com.brabera.mcdonalds.activity.timer.OrderTimeoutWarningReceiver;
import sg.com.brabera.mcdonalds.activity.trackorder.RecentOrderActivity;
import sg.com.brabera.mcdonalds.util.DialogUtils;
import sg.com.brabera.mcdonalds.util.FormatUtils;
import sg.com.brabera.mcdonalds.util.MarketUtils;
import sg.com.brabera.wos.rests.v2.data.business.AddressInfo;
import sg.com.brabera.wos.rests.v2.data.business.DisplayCategory;
import standin.OrderOps;
import testing.OrderTest;

/**
 * Orders through the real screens from home: delivery details (an address of the address page, an
 * advance slot), categories, product, cart, checkout; the order the server keeps.
 */
public class OrderJourneyTest extends OrderTest {

    /** No store and no menu yet: the order screens get both from the server. */
    @Before
    public void noStoreNorMenu() {
        CartManager.reset();
        ProductCatalog.load();
    }

    /**
     * From home to a placed order of a Large Cola for the third slot offered at a new address; a
     * guest verifies the order with the code sent to the mobile. The order's number and its slot.
     */
    private static String[] orderALargeColaForLater(String street, String postalCode, boolean guest) throws Exception {
        ActivityController<SelectDeliveryDetailsActivity> details = SelectDeliveryDetailsTest.detailsFromHome();
        SelectDeliveryDetailsTest.addAddress(details, street, postalCode);
        DialogUtils.NumberPickerDialog slots = SelectDeliveryDetailsTest.slotsOffered(details.get());
        // Index 2 is the third slot offered. Its label is read before the dialog closes, so it can
        // be compared with the server's order time later.
        NumberPicker picker = slots.findViewById(R.id.numberPicker);
        picker.setValue(2);
        String slot = picker.getDisplayedValues()[2];
        // Closing the picker with its negative button is what the order screen follows, as the
        // next line checks.
        slots.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();

        Activity order = next(details.get());
        assertEquals(OrderActivity.class, order.getClass());
        // The order screen must stay open; if it finished, the later taps would land on a dead
        // screen.
        assertFalse(order.isFinishing());
        // The drinks are on both day parts' menus: scroll the grid to them (again, if the grid is shown again).
        GridView grid = order.findViewById(ViewIds.gridview);
        waitFor(() -> {
            // The index comes from the adapter's category names, so the grid can be scrolled to
            // Drinks even before that tile's view exists.
            int drinks = tiles(grid).indexOf("Drinks");
            if (drinks >= 0) {
                grid.setSelection(drinks);
            }
            return visibleTexts(order).contains("DRINKS");
        });
        // Addresses show as the street, a newline, then the postal code in S(...).
        assertTrue(visibleTexts(order).contains(street + "\nS(" + postalCode + ")"));
        tap(order, "DRINKS");
        Activity category = next(order);
        assertEquals(OrderCategoryActivity.class, category.getClass());
        waitFor(() -> visibleTexts(category).contains("Cola"));
        tap(category, "Cola");
        Activity product = next(category);
        assertEquals(OrderProductActivity.class, product.getClass());
        tap(product, "Large Cola");
        Activity detail = next(product);
        assertEquals(OrderProductDetailAddActivity.class, detail.getClass());
        viewWithText(detail, "ADD TO ORDER").performClick();

        Activity cart = next(detail);
        assertEquals(CartActivity.class, cart.getClass());
        viewWithText(cart, "CHECKOUT").performClick();
        Activity payment = next(cart);
        // A single Large Cola totals 2.60.
        waitFor(() -> visibleTexts(payment).contains("Total: $2.60"));
        if (guest) {
            // A guest has to give a mobile number; a member does not.
            firstEditText(payment).setText("91234567");
        }
        viewWithText(payment, "Place order").performClick();
        if (guest) {
            answer(payment, verification -> {
                // The server creates the code for that mobile only after Place order, so the test
                // waits for it before typing it in.
                waitFor(() -> OrderOps.guestCode("91234567") != null);
                ((EditText) verification.findViewById(ViewIds.verification_code_edit_text)).setText(OrderOps.guestCode("91234567"));
                viewWithText(verification, "Verify").performClick();
            });
        }

        Activity confirmation = next(payment);
        assertEquals(OrderConfirmationActivity.class, confirmation.getClass());
        // The confirmation must show the same number the order manager kept as its last order.
        String number = CartOrderManager.getInstance().getLastOrder().getOrderNumber();
        assertTrue(visibleTexts(confirmation).contains("Order number: " + number));
        assertTrue(visibleTexts(confirmation).contains("Total: $2.60"));
        // Index 0 holds the order number and index 1 the slot label, which is how assertDelivery
        // reads them.
        return new String[] {number, slot};
    }

    /** The server's order of that number: for delivery to the address, in advance, at the slot. */
    private static JsonNode assertDelivery(String[] placed, String address) throws Exception {
        JsonNode order = null;
        // If several orders match, the last one listed wins. If none matches, order stays null and
        // the next lines fail the test with an exception.
        for (JsonNode kept : server.list("orders")) {
            if (kept.path("orderNumber").asText().equals(placed[0])) {
                order = kept;
            }
        }
        // The kept address is turned back into an AddressInfo and formatted the way the screens
        // show it, so the two strings can be compared.
        assertEquals(address, AddressFormatter.getInstance().format(
                new ObjectMapper().treeToValue(order.get("address"), AddressInfo.class)));
        assertEquals("ADV", order.path("orderType").asText());
        // orderDate is epoch milliseconds. Formatting it as the picker labels are formatted proves
        // that the server kept the slot chosen.
        assertEquals(placed[1], FormatUtils.formatDateTime(new Date(order.path("orderDate").asLong())));
        return order;
    }

    @Test
    public void aGuestOrdersALargeColaForLaterFromHomeAtAnAddressOfTheAddressPage() throws Exception {
        assertDelivery(orderALargeColaForLater("4 Tampines Central", "529509", true), "4 Tampines Central\nS(529509)");
    }

    @Test
    public void aMemberOrdersForLaterToo_RecentOrdersShowTheOrdersTime() throws Exception {
        CustomerService service = CustomerService.getInstance();
        service.login("member@example.com", "Member123");
        // Putting the fetched customer into the session makes the order a member's, so the flow
        // skips the mobile and the code.
        CustomerSession.getInstance().setCustomerInfo(service.fetchCustomerInfo());
        String[] placed = orderALargeColaForLater("50 Jurong Gateway Road", "608549", false);
        JsonNode order = assertDelivery(placed, "50 Jurong Gateway Road\nS(608549)");

        RecentOrderActivity recent = (RecentOrderActivity) fromMore("Recent orders");
        waitFor(() -> recent.getListAdapter() != null);
        // Row 1 of the recent orders reads as the number, two spaces, then the order time in the
        // default locale's short date and time.
        assertEquals(placed[0] + "  " + DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT)
                .format(new Date(order.path("orderDate").asLong())), visibleTexts(recent).get(1));
    }

    /**
     * From home's menu tab: taps through the menu to a product, orders it as a guest at a new
     * address and continues with the delivery details; the order screen that opens.
     */
    private static Activity orderThisAtANewAddress(Activity menu, String... taps) throws Exception {
        Activity screen = menu;
        for (String text : taps) {
            Activity at = screen;
            // Each screen may fill in its texts late, so the next tap waits for its target text.
            waitFor(() -> visibleTexts(at).contains(text));
            tap(at, text);
            screen = next(at);
            // A product without sizes opens its detail in place of the size list.
            if (screen.isFinishing()) {
                screen = next(screen);
            }
        }
        tap(screen, "ORDER THIS");
        Activity edit = next(screen);
        // The guest's ORDER THIS opens the address editor; the address is entered through its
        // bridge, as in SelectDeliveryDetailsTest.
        SelectDeliveryDetailsTest.enterAddress(edit, "4 Tampines Central", "529509");
        Activity details = next(edit);
        waitFor(() -> visibleTexts(details).contains("4 Tampines Central\nS(529509)"));
        viewWithText(details, "Continue").performClick();
        // The order screen follows the delivery details.
        return next(details);
    }

    private static AlertDialog waitForDialog(String message) {
        // The message is a CharSequence, so String.valueOf makes it comparable with equals; a null
        // message becomes "null" and never matches.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && message.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static List<String> tiles(GridView grid) {
        List<String> tiles = new ArrayList<>();
        for (int i = 0; i < grid.getCount(); i++) {
            // Each grid item is a DisplayCategory; its name is the tile's text.
            tiles.add(((DisplayCategory) grid.getItemAtPosition(i)).getCategoryName());
        }
        return tiles;
    }

    /** The order session's alarms that are set: its warning and its timeout. */
    private static int sessionAlarms() {
        int count = 0;
        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        for (ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            // Alarms are told apart by the receiver class in their saved intent, so alarms the app
            // sets for other purposes are not counted.
            String receiver = shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName();
            if (receiver.equals(OrderTimeoutWarningReceiver.class.getName()) || receiver.equals(OrderTimeoutReciever.class.getName())) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void aGuestWhoBrowsedTheOtherDayPartOrdersAMealOfTheOrdersOwnMenu() throws Exception {
        Activity home = next(launch(StartupActivity.class));
        home.findViewById(ViewIds.menuTab).performClick();
        Activity menu = next(home);
        // The menu of now, then the other day part's, whose product the guest orders.
        boolean breakfast = visibleTexts(menu).contains("BREAKFAST");
        tap(menu, breakfast ? "Regular menu" : "Breakfast menu");
        Activity order = orderThisAtANewAddress(menu, breakfast ? "BURGERS" : "BREAKFAST", breakfast ? "Cheeseburger" : "Sausage Muffin");

        // The order's menu does not sell it now; the grid shows that menu's categories, without the
        // condiments.
        waitForDialog("This product is not available at the moment.").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        GridView grid = order.findViewById(ViewIds.gridview);
        waitFor(() -> grid.getCount() > 0);
        // The expected tiles are the current day part's categories, with no condiments category.
        assertEquals(breakfast ? Arrays.asList("Breakfast", "Sides", "Drinks") : Arrays.asList("Burgers", "Meals", "Sides", "Drinks"), tiles(grid));
        tap(order, breakfast ? "BREAKFAST" : "MEALS");
        Activity category = next(order);
        String meal = breakfast ? "Sausage Muffin Meal" : "Big Burger Meal";
        waitFor(() -> visibleTexts(category).contains(meal));
        tap(category, meal);
        // A meal opens a product screen first, and the detail opens from that screen.
        Activity detail = next(next(category));
        viewWithText(detail, "ADD TO ORDER").performClick();

        // The cart shows the meal with its components and its drink.
        Activity cart = next(detail);
        assertTrue(visibleTexts(cart).containsAll(breakfast ? Arrays.asList(meal, "Sausage Muffin", "Hash Brown", "Coffee")
                : Arrays.asList(meal, "Big Burger", "Medium Fries", "Medium Cola")));
        // Adding to the cart starts the session, setting both the warning alarm and the timeout
        // alarm.
        assertEquals(2, sessionAlarms());
        viewWithText(cart, "CHECKOUT").performClick();
        Activity payment = next(cart);
        String total = breakfast ? "Total: $6.20" : "Total: $9.40";
        waitFor(() -> visibleTexts(payment).contains(total));
        firstEditText(payment).setText("91234567");
        viewWithText(payment, "Place order").performClick();
        answer(payment, verification -> {
            // The dialog telling where the code went has to be dismissed before the code field is
            // used.
            waitForDialog("A verification code has been sent to 91234567.").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            ((EditText) verification.findViewById(ViewIds.verification_code_edit_text)).setText(OrderOps.guestCode("91234567"));
            viewWithText(verification, "Verify").performClick();
        });

        Activity confirmation = next(payment);
        assertEquals(OrderConfirmationActivity.class, confirmation.getClass());
        assertTrue(visibleTexts(confirmation).contains(total));
        // The placed order ends the session: no warning or timeout is left to clear the cart later.
        assertEquals(0, sessionAlarms());
    }

    @Test
    public void aBrowsedProductThatTheOrdersMenuSellsOpensInTheOrder() throws Exception {
        Activity home = next(launch(StartupActivity.class));
        home.findViewById(ViewIds.menuTab).performClick();
        Activity order = orderThisAtANewAddress(next(home), "DRINKS", "Cola", "Large");

        Activity detail = next(order);
        assertEquals(OrderProductDetailAddActivity.class, detail.getClass());
        // The browsed Large Cola arrives at the order detail as product D02, because the order's
        // menu sells it.
        assertEquals("D02", detail.getIntent().getStringExtra(MarketUtils.ParamKey.PRODUCT_CODE.name()));
    }
}
