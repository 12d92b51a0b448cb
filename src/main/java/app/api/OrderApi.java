package app.api;

import java.util.List;

import sg.com.brabera.wos.rests.v2.data.business.TrackOrderInfo;
import sg.com.brabera.wos.rests.v2.data.response.order.UpdateCashlessResolutionResponse;

/**
 * The server's order operations.
 */
public final class OrderApi {

    private OrderApi() {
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
