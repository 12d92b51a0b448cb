package app.api;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import sg.com.brabera.mcdonalds.util.MarketUtils;
import sg.com.brabera.wos.rests.v2.data.business.AddressInfo;
import sg.com.brabera.wos.rests.v2.data.business.CheckoutOrder;
import sg.com.brabera.wos.rests.v2.data.business.ShoppingCart;
import sg.com.brabera.wos.rests.v2.data.business.TrackOrderInfo;
import sg.com.brabera.wos.rests.v2.data.response.order.AuthenticationDetailResponse;
import sg.com.brabera.wos.rests.v2.data.response.order.CrwEntitlementResponse;
import sg.com.brabera.wos.rests.v2.data.response.order.TemporaryOrderStatusResponse;
import sg.com.brabera.wos.rests.v2.data.response.order.TrackLastOrderNumberResponse;
import sg.com.brabera.wos.rests.v2.data.response.order.UpdateCashlessResolutionResponse;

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
     * Places the order of the cart for delivery to the address, now (IMM) or at the order date (ADV).
     * A guest (no session) sends the mobile number and the code sent to it.
     */
    public static CheckoutOrder confirmOrder(ShoppingCart cart, int paymentType, String storeId, String mobile,
            String verificationCode, String nric, AddressInfo address, MarketUtils.OrderType orderType, Date orderDate)
            throws ApiException {
        return RestClient.call("confirmOrder", CheckoutOrder.class, "cart", cart, "paymentType", paymentType,
                "storeId", storeId, "mobileNumber", mobile, "verificationCode", verificationCode, "nric", nric,
                "address", address, "orderType", orderType, "orderDate", orderDate);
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

    /**
     * The logged-in customer's orders whose number contains the given one, with their status.
     */
    public static List<TrackOrderInfo> trackOrder(String orderNumber) throws ApiException {
        return RestClient.callForList("trackOrder", TrackOrderInfo.class, "orderNumber", orderNumber);
    }

    /**
     * All the logged-in customer's orders with their status, newest first.
     */
    public static List<TrackOrderInfo> getTrackOrders() throws ApiException {
        return RestClient.callForList("getTrackOrders", TrackOrderInfo.class);
    }

    /**
     * Updates the customer's cashless payment resolution (when it is due).
     */
    public static UpdateCashlessResolutionResponse updateCashless() throws ApiException {
        return updateCashlessForced(false);
    }

    /**
     * Updates the customer's cashless payment resolution; forced, even when it is not due.
     */
    public static UpdateCashlessResolutionResponse updateCashlessForced(boolean forced) throws ApiException {
        return RestClient.call("updateCashlessResolution", UpdateCashlessResolutionResponse.class, "forced", forced);
    }
}
