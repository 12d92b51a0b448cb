package address.format;

import app.api.ApiException;
import app.api.RestClient;
import app.config.CartManager;
import sg.com.brabera.wos.rests.v2.data.response.order.TrackLastOrderNumberResponse;

/**
 * Singleton service over the app's server (app.api.RestClient).
 */
public class CartOrderManager {

    private static final CartOrderManager instance = new CartOrderManager();

    public static CartOrderManager getInstance() {
        return instance;
    }

    /**
     * The number of the logged-in customer's last order.
     */
    public TrackLastOrderNumberResponse getTrackLastOrderNumber() throws ApiException {
        return RestClient.call("getTrackLastOrderNumber", TrackLastOrderNumberResponse.class);
    }

    /**
     * An order can be taken once the cart has its delivery store.
     */
    public boolean isReadyForOrder() {
        return CartManager.getInstance().getDeliveryStore() != null;
    }
}
