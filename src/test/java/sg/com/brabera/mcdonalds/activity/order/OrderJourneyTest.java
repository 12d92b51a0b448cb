package sg.com.brabera.mcdonalds.activity.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;

import address.format.CartOrderManager;
import app.config.CartManager;
import app.config.ProductCatalog;
import res.ViewIds;
import sg.com.brabera.mcdonalds.activity.home.StartupActivity;
import sg.com.brabera.mcdonalds.activity.orderConfirmation.OrderConfirmationActivity;
import sg.com.brabera.mcdonalds.activity.timer.OrderTimeoutReciever;
import sg.com.brabera.mcdonalds.activity.timer.OrderTimeoutWarningReceiver;
import sg.com.brabera.mcdonalds.util.MarketUtils;
import sg.com.brabera.wos.rests.v2.data.business.DisplayCategory;
import standin.OrderOps;
import testing.OrderTest;

/** A guest's order through the real screens: delivery details, categories, product, cart, checkout. */
public class OrderJourneyTest extends OrderTest {

    /** No store and no menu yet: the order screens get both from the server. */
    @Before
    public void noStoreNorMenu() {
        CartManager.reset();
        ProductCatalog.load();
    }

    @Test
    public void aGuestOrdersALargeColaFromHomeAtANewAddress() {
        Activity home = next(launch(StartupActivity.class));
        home.findViewById(ViewIds.txt_order_now).performClick();
        Activity start = next(home);
        assertEquals(OrderActivity.class, start.getClass());
        // No address yet: the delivery details first, asked for on resume and again when the
        // store lookup fails.
        Intent[] started = new Intent[1];
        for (int i = 0; i < 2; i++) {
            started[0] = null;
            waitFor(() -> (started[0] = shadowOf(start).getNextStartedActivity()) != null);
            assertEquals(SelectDeliveryDetailsActivity.class.getName(), started[0].getComponent().getClassName());
        }
        ActivityController<SelectDeliveryDetailsActivity> details =
                Robolectric.buildActivity(SelectDeliveryDetailsActivity.class, started[0]).setup();
        viewWithText(details.get(), "Add a new address").performClick();
        Activity edit = next(details.get());
        LinearLayout form = edit.findViewById(ViewIds.address_fields);
        ((EditText) form.getChildAt(2)).setText("4 Tampines Central");
        ((EditText) form.getChildAt(5)).setText("529509");
        viewWithText(edit, "Save address").performClick();
        details.pause().resume();
        waitFor(() -> visibleTexts(details.get()).contains("4 Tampines Central\nS(529509)"));
        viewWithText(details.get(), "Continue").performClick();

        Activity order = next(details.get());
        assertEquals(OrderActivity.class, order.getClass());
        assertFalse(order.isFinishing());
        // The drinks are on both day parts' menus: scroll the grid to them.
        GridView grid = order.findViewById(ViewIds.gridview);
        waitFor(() -> grid.getCount() > 0);
        assertTrue(visibleTexts(order).contains("4 Tampines Central\nS(529509)"));
        for (int i = 0; i < grid.getCount(); i++) {
            if ("Drinks".equals(((DisplayCategory) grid.getItemAtPosition(i)).getCategoryName())) {
                grid.setSelection(i);
            }
        }
        waitFor(() -> visibleTexts(order).contains("DRINKS"));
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
        waitFor(() -> visibleTexts(payment).contains("Total: $2.60"));
        firstEditText(payment).setText("91234567");
        viewWithText(payment, "Place order").performClick();
        answer(payment, verification -> {
            waitFor(() -> OrderOps.guestCode("91234567") != null);
            ((EditText) verification.findViewById(ViewIds.verification_code_edit_text)).setText(OrderOps.guestCode("91234567"));
            viewWithText(verification, "Verify").performClick();
        });

        Activity confirmation = next(payment);
        assertEquals(OrderConfirmationActivity.class, confirmation.getClass());
        String number = CartOrderManager.getInstance().getLastOrder().getOrderNumber();
        assertTrue(visibleTexts(confirmation).contains("Order number: " + number));
        assertTrue(visibleTexts(confirmation).contains("Total: $2.60"));
    }

    /**
     * From home's menu tab: taps through the menu to a product, orders it as a guest at a new
     * address and continues with the delivery details; the order screen that opens.
     */
    private static Activity orderThisAtANewAddress(Activity menu, String... taps) {
        Activity screen = menu;
        for (String text : taps) {
            Activity at = screen;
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
        LinearLayout form = edit.findViewById(ViewIds.address_fields);
        ((EditText) form.getChildAt(2)).setText("4 Tampines Central");
        ((EditText) form.getChildAt(5)).setText("529509");
        viewWithText(edit, "Save address").performClick();
        Activity details = next(edit);
        waitFor(() -> visibleTexts(details).contains("4 Tampines Central\nS(529509)"));
        viewWithText(details, "Continue").performClick();
        return next(details);
    }

    private static AlertDialog waitForDialog(String message) {
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && message.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static List<String> tiles(GridView grid) {
        List<String> tiles = new ArrayList<>();
        for (int i = 0; i < grid.getCount(); i++) {
            tiles.add(((DisplayCategory) grid.getItemAtPosition(i)).getCategoryName());
        }
        return tiles;
    }

    /** The order session's alarms that are set: its warning and its timeout. */
    private static int sessionAlarms() {
        int count = 0;
        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        for (ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            String receiver = shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName();
            if (receiver.equals(OrderTimeoutWarningReceiver.class.getName()) || receiver.equals(OrderTimeoutReciever.class.getName())) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void aGuestWhoBrowsedTheOtherDayPartOrdersAMealOfTheOrdersOwnMenu() {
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
        assertEquals(breakfast ? Arrays.asList("Breakfast", "Sides", "Drinks") : Arrays.asList("Burgers", "Meals", "Sides", "Drinks"), tiles(grid));
        tap(order, breakfast ? "BREAKFAST" : "MEALS");
        Activity category = next(order);
        String meal = breakfast ? "Sausage Muffin Meal" : "Big Burger Meal";
        waitFor(() -> visibleTexts(category).contains(meal));
        tap(category, meal);
        Activity detail = next(next(category));
        viewWithText(detail, "ADD TO ORDER").performClick();

        // The cart shows the meal with its components and its drink.
        Activity cart = next(detail);
        assertTrue(visibleTexts(cart).containsAll(breakfast ? Arrays.asList(meal, "Sausage Muffin", "Hash Brown", "Coffee")
                : Arrays.asList(meal, "Big Burger", "Medium Fries", "Medium Cola")));
        assertEquals(2, sessionAlarms());
        viewWithText(cart, "CHECKOUT").performClick();
        Activity payment = next(cart);
        String total = breakfast ? "Total: $6.20" : "Total: $9.40";
        waitFor(() -> visibleTexts(payment).contains(total));
        firstEditText(payment).setText("91234567");
        viewWithText(payment, "Place order").performClick();
        answer(payment, verification -> {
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
    public void aBrowsedProductThatTheOrdersMenuSellsOpensInTheOrder() {
        Activity home = next(launch(StartupActivity.class));
        home.findViewById(ViewIds.menuTab).performClick();
        Activity order = orderThisAtANewAddress(next(home), "DRINKS", "Cola", "Large");

        Activity detail = next(order);
        assertEquals(OrderProductDetailAddActivity.class, detail.getClass());
        assertEquals("D02", detail.getIntent().getStringExtra(MarketUtils.ParamKey.PRODUCT_CODE.name()));
    }
}
