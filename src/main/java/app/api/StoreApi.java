package app.api;

import sg.com.brabera.wos.rests.v2.data.business.AddressInfo;
import sg.com.brabera.wos.rests.v2.data.response.store.GetBlockedSlotsResponse;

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
}
