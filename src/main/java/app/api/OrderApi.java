package app.api;

import java.util.List;

import sg.com.brabera.wos.rests.v2.data.business.TrackOrderInfo;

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
}
