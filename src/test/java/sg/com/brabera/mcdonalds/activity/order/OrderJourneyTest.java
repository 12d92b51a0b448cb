package sg.com.brabera.mcdonalds.activity.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import address.format.CartOrderManager;
import app.config.CartManager;
import app.config.ProductCatalog;
import res.ViewIds;
import sg.com.brabera.mcdonalds.activity.home.StartupActivity;
import sg.com.brabera.mcdonalds.activity.orderConfirmation.OrderConfirmationActivity;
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
}
