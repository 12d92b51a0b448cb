package sg.com.brabera.mcdonalds.activity.orderConfirmation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import org.junit.Test;

import address.format.CartOrderManager;
import app.api.RestClient;
import app.config.CartManager;
import app.config.CustomerSession;
import res.ViewIds;
import sg.com.brabera.mcdonalds.activity.order.CartActivity;
import sg.com.brabera.wos.rests.v2.data.business.CustomerInfo;
import standin.OrderOps;
import testing.OrderTest;

public class CheckoutTest extends OrderTest {

    /** From the cart to the payment screen, once the server has priced the cart. */
    private static Activity checkout(String total) {
        CartActivity cart = launch(CartActivity.class);
        viewWithText(cart, "CHECKOUT").performClick();
        Activity payment = next(cart);
        // Waits up to ten seconds for the exact text "Total: " plus the amount, so any other
        // amount or format fails here.
        waitFor(() -> visibleTexts(payment).contains("Total: " + total));
        return payment;
    }

    /** A session as the account operations keep it: token to user name. */
    private static void logIn() {
        // The server's "tokens" data maps a token to a user name; the app sends the same key
        // below, so its requests count as this user's.
        server.data.with("tokens").put("session", "customer@example.com");
        RestClient.setAuthToken("session");
        // Gives the app's static session a customer, as after a log-in; AppTest resets the session
        // before each test.
        CustomerSession.getInstance().setCustomerInfo(new CustomerInfo());
    }

    @Test
    public void aCustomerChecksOutTwoLinesAndSeesTheOrderNumberAndTotal() {
        logIn();
        addLine("D01", 2);
        addLine("F01", 1);
        Activity payment = checkout("$6.60");
        viewWithText(payment, "Place order").performClick();

        // A logged-in customer goes straight from "Place order" to the confirmation, with no
        // verification step.
        Activity confirmation = next(payment);
        assertEquals(OrderConfirmationActivity.class, confirmation.getClass());
        // The number is read from the app's record of its last order, so the test needs no rule
        // for how the server numbers orders.
        String number = CartOrderManager.getInstance().getLastOrder().getOrderNumber();
        assertTrue(visibleTexts(confirmation).contains("Order number: " + number));
        assertTrue(visibleTexts(confirmation).contains("Total: $6.60"));
        // The status can arrive after the screen opens, so it is waited for rather than asserted
        // at once.
        waitFor(() -> visibleTexts(confirmation).contains("Status: RECEIVED"));
        assertTrue(CartManager.getCart().getCartItems().isEmpty());
    }

    @Test
    public void aGuestsWrongCodeIsRefusedAndTheCodeSentToTheMobilePlacesTheOrder() {
        // No logIn here, so the app has no token and checks out as a guest.
        addLine("R10", 1);
        Activity payment = checkout("$9.40");
        firstEditText(payment).setText("91234567");

        viewWithText(payment, "Place order").performClick();
        answer(payment, verification -> {
            // The server holds a code for the mobile number only once it has sent one, so this
            // waits for it.
            waitFor(() -> OrderOps.guestCode("91234567") != null);
            // Picks a code that can't match: if the real one starts with "0", "111111" starts with
            // "1"; otherwise "000000" starts with "0".
            String wrong = OrderOps.guestCode("91234567").startsWith("0") ? "111111" : "000000";
            typeAndVerify(verification, wrong);
        });
        waitFor(() -> visibleTexts(payment).contains("The verification code is wrong."));
        // A code is good for one try.
        assertEquals(null, OrderOps.guestCode("91234567"));

        // A second press asks for a new code, which is then typed exactly as stored.
        viewWithText(payment, "Place order").performClick();
        answer(payment, verification -> {
            waitFor(() -> OrderOps.guestCode("91234567") != null);
            typeAndVerify(verification, OrderOps.guestCode("91234567"));
        });
        Activity confirmation = next(payment);
        assertEquals(OrderConfirmationActivity.class, confirmation.getClass());
        assertTrue(visibleTexts(confirmation).contains("Total: $9.40"));
    }

    private static void typeAndVerify(Activity verification, String code) {
        ((EditText) verification.findViewById(ViewIds.verification_code_edit_text)).setText(code);
        viewWithText(verification, "Verify").performClick();
    }

    @Test
    public void anOrderPastTheLargeOrderLimitOpensTheLargeOrderScreen() {
        logIn();
        addLine("R10", 11);
        Activity payment = checkout("$103.40");
        viewWithText(payment, "Place order").performClick();

        assertEquals(LargeOrderConfirmationActivity.class, next(payment).getClass());
        // The cart still holds its one line, unlike after a confirmed order.
        assertEquals(1, CartManager.getCart().getCartItems().size());
    }

    @Test
    public void aCardOrderWaitsForItsAuthenticationBeforeItIsReceived() {
        logIn();
        addLine("D01", 1);
        Activity payment = checkout("$2.10");
        // Card is chosen before the order is placed.
        viewWithText(payment, "Card").performClick();
        viewWithText(payment, "Place order").performClick();

        Activity confirmation = next(payment);
        // Right after the confirmation opens, the last order is still awaiting authentication;
        // RECEIVED shows only later.
        assertEquals("AWAITING_AUTHENTICATION", CartOrderManager.getInstance().getLastOrder().getStatus());
        waitFor(() -> visibleTexts(confirmation).contains("Status: RECEIVED"));
    }
}
