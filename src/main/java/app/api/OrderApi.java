package app.api;

import sg.com.brabera.wos.rests.v2.data.response.order.UpdateCashlessResolutionResponse;

/**
 * Orders on the app's server.
 */
public final class OrderApi {

    private OrderApi() {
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
