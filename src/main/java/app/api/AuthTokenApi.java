package app.api;

import sg.com.brabera.wos.rests.v2.data.business.AddressInfo;

/**
 * The customer's address operations, sent with the customer's auth token.
 */
public final class AuthTokenApi {

    private AuthTokenApi() {
    }

    /**
     * Saves a new address under its (free) address type.
     */
    public static void addAddress(AddressInfo address) throws ApiException {
        RestClient.call("addAddress", Void.class, "address", address);
    }

    /**
     * Replaces the saved address of the same address type.
     */
    public static void updateAddress(AddressInfo address) throws ApiException {
        RestClient.call("updateAddress", Void.class, "address", address);
    }

    /**
     * Leaves an e-mail address for a delivery address outside every delivery area.
     */
    public static void saveDeliveryAddress(String email, AddressInfo address) throws ApiException {
        RestClient.call("saveOutOfAreaEmail", Void.class, "email", email, "address", address);
    }
}
