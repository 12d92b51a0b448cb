/*
 * Checks that a wallet offer lowers both the priced cart and the confirmed order total, and that
 * placing the order uses the offer up. The token is registered for the user on the server and set
 * on the client, so the offer is applied to that customer.
 */
package sg.com.brabera.mcdonalds.activity.offers;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.math.BigDecimal;

import address.format.CartOrderManager;
import address.format.OfferWalletService;
import app.api.RestClient;
import testing.OrderTest;

public class OfferDiscountTest extends OrderTest {

    @Test
    public void anAppliedOfferLowersTheCartAndItsOrderOnce() throws Exception {
        server.data.with("tokens").put("token-eve", "eve");
        RestClient.setAuthToken("token-eve");
        addLine("D01", 2);
        addLine("F01", 1);
        CartOrderManager manager = CartOrderManager.getInstance();
        // 2 × D01 and 1 × F01 price to 6.60 before any offer.
        assertEquals(0, new BigDecimal("6.60").compareTo(manager.priceCart()));

        OfferWalletService.getInstance().applyOfferWalletPromo(501);
        // Offer 501 takes 2.50 off, so 6.60 becomes 4.10.
        assertEquals(0, new BigDecimal("4.10").compareTo(manager.priceCart()));
        // confirmOrder charges the discounted 4.10; after it, priceCart is back at 6.60 because
        // the offer is spent.
        assertEquals(0, new BigDecimal("4.10").compareTo(manager.confirmOrder().getTotalPrice()));
        // The order used the promotion up.
        assertEquals(0, new BigDecimal("6.60").compareTo(manager.priceCart()));
    }
}
