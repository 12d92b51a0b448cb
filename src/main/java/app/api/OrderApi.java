package app.api;

import java.util.Calendar;
import java.util.List;

import sg.com.brabera.wos.rests.v2.data.business.CheckoutOrder;
import sg.com.brabera.wos.rests.v2.data.business.ShoppingCart;
import sg.com.brabera.wos.rests.v2.data.response.order.AuthenticationDetailResponse;
import sg.com.brabera.wos.rests.v2.data.response.order.CrwEntitlementResponse;
import sg.com.brabera.wos.rests.v2.data.response.order.TemporaryOrderStatusResponse;
import sg.com.brabera.wos.rests.v2.data.response.order.TrackLastOrderNumberResponse;

/**
 * The server's cart and order operations.
 */
public final class OrderApi {

    private OrderApi() {
    }

    /**
     * Whether the cart plays click-ring-win.
     */
    public static CrwEntitlementResponse isEntitledCrw(ShoppingCart cart) throws ApiException {
        return RestClient.call("isEntitledCrw", CrwEntitlementResponse.class, "cart", cart);
    }

    /**
     * The cart with each line's price (computedPrice) as the server computes it.
     */
    public static ShoppingCart priceCart(ShoppingCart cart) throws ApiException {
        return RestClient.call("priceCart", ShoppingCart.class, "cart", cart);
    }

    /**
     * Places the order of the cart. A guest (no session) sends the mobile number and the code sent
     * to it.
     */
    public static CheckoutOrder confirmOrder(ShoppingCart cart, int paymentType, String storeId, String mobile,
            String verificationCode, String nric) throws ApiException {
        return RestClient.call("confirmOrder", CheckoutOrder.class, "cart", cart, "paymentType", paymentType,
                "storeId", storeId, "mobile", mobile, "verificationCode", verificationCode, "nric", nric);
    }

    /**
     * Completes an order whose payment was authenticated.
     */
    public static AuthenticationDetailResponse submitAuthenticatedOrder(String orderNumber) throws ApiException {
        return RestClient.call("submitAuthenticatedOrder", AuthenticationDetailResponse.class, "orderNumber", orderNumber);
    }

    public static TemporaryOrderStatusResponse getTemporaryOrderStatus(String orderNumber) throws ApiException {
        return RestClient.call("getTemporaryOrderStatus", TemporaryOrderStatusResponse.class, "orderNumber", orderNumber);
    }

    public static TrackLastOrderNumberResponse getTrackLastOrderNumber() throws ApiException {
        return RestClient.call("getTrackLastOrderNumber", TrackLastOrderNumberResponse.class);
    }

    public static List<String> getAvailableTimeSlots(List<String> items, Calendar date, String channel, Integer count)
            throws ApiException {
        return RestClient.callForList("getAvailableTimeSlots", String.class, "items", items,
                "date", date == null ? null : date.getTime(), "channel", channel, "count", count);
    }
}
