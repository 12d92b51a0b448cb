package sg.com.brabera.mcdonalds.activity.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.NumberPicker;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.text.DateFormat;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import address.format.AddressFormatter;
import address.format.CartOrderManager;
import address.format.CustomerService;
import app.config.CartManager;
import app.config.CustomerSession;
import app.config.ProductCatalog;
import res.R;
import res.ViewIds;
import sg.com.brabera.mcdonalds.activity.orderConfirmation.OrderConfirmationActivity;
import sg.com.brabera.mcdonalds.activity.trackorder.RecentOrderActivity;
import sg.com.brabera.mcdonalds.util.DialogUtils;
import sg.com.brabera.mcdonalds.util.FormatUtils;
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
        NumberPicker picker = slots.findViewById(R.id.numberPicker);
        picker.setValue(2);
        String slot = picker.getDisplayedValues()[2];
        slots.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();

        Activity order = next(details.get());
        assertEquals(OrderActivity.class, order.getClass());
        assertFalse(order.isFinishing());
        // The drinks are on both day parts' menus: scroll the grid to them.
        GridView grid = order.findViewById(ViewIds.gridview);
        waitFor(() -> grid.getCount() > 0);
        assertTrue(visibleTexts(order).contains(street + "\nS(" + postalCode + ")"));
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
        if (guest) {
            firstEditText(payment).setText("91234567");
        }
        viewWithText(payment, "Place order").performClick();
        if (guest) {
            answer(payment, verification -> {
                waitFor(() -> OrderOps.guestCode("91234567") != null);
                ((EditText) verification.findViewById(ViewIds.verification_code_edit_text)).setText(OrderOps.guestCode("91234567"));
                viewWithText(verification, "Verify").performClick();
            });
        }

        Activity confirmation = next(payment);
        assertEquals(OrderConfirmationActivity.class, confirmation.getClass());
        String number = CartOrderManager.getInstance().getLastOrder().getOrderNumber();
        assertTrue(visibleTexts(confirmation).contains("Order number: " + number));
        assertTrue(visibleTexts(confirmation).contains("Total: $2.60"));
        return new String[] {number, slot};
    }

    /** The server's order of that number: for delivery to the address, in advance, at the slot. */
    private static JsonNode assertDelivery(String[] placed, String address) throws Exception {
        JsonNode order = null;
        for (JsonNode kept : server.list("orders")) {
            if (kept.path("orderNumber").asText().equals(placed[0])) {
                order = kept;
            }
        }
        assertEquals(address, AddressFormatter.getInstance().format(
                new ObjectMapper().treeToValue(order.get("address"), AddressInfo.class)));
        assertEquals("ADV", order.path("orderType").asText());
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
        CustomerSession.getInstance().setCustomerInfo(service.fetchCustomerInfo());
        String[] placed = orderALargeColaForLater("50 Jurong Gateway Road", "608549", false);
        JsonNode order = assertDelivery(placed, "50 Jurong Gateway Road\nS(608549)");

        RecentOrderActivity recent = (RecentOrderActivity) fromMore("Recent orders");
        waitFor(() -> recent.getListAdapter() != null);
        assertEquals(placed[0] + "  " + DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT)
                .format(new Date(order.path("orderDate").asLong())), visibleTexts(recent).get(0));
    }
}
