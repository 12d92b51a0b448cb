package app.api;

/**
 * The server's verification calls.
 */
public final class ImageTarget {

    private ImageTarget() {
    }

    /**
     * Sends a one-time code for a guest order to the mobile number.
     */
    public static void process(String mobileNumber) throws ApiException {
        RestClient.call("sendGuestOrderCode", Void.class, "mobile", mobileNumber);
    }
}
