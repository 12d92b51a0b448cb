package app.api;

import sg.com.brabera.wos.rests.v2.data.business.AddressInfo;
import sg.com.brabera.wos.rests.v2.data.response.store.GetBlockedSlotsResponse;
import sg.com.brabera.wos.rests.v2.data.response.store.GetDeliveryStoreResponse;

import java.util.Date;

/**
 * The server's store operations.
 */
public final class StoreApi {

    private StoreApi() {
    }

    /**
     * The delivery time slots that can't be booked, for the address (or any when null).
     */
    public static GetBlockedSlotsResponse getBlockedSlots(AddressInfo address, boolean forAdvanceOrder) throws ApiException {
        return RestClient.call("getBlockedSlots", GetBlockedSlotsResponse.class,
                "address", address, "advanceOrder", forAdvanceOrder);
    }

    /**
     * The store that delivers to the address at the order date (advanceOrder 1 for an advance
     * order, 0 for an immediate one), with its state at that time.
     */
    public static GetDeliveryStoreResponse getDeliveryStore(AddressInfo address, Date orderDate, int advanceOrder) throws ApiException {
        return RestClient.call("getDeliveryStore", GetDeliveryStoreResponse.class,
                "address", address, "orderDate", orderDate, "advanceOrder", advanceOrder);
    }
}
