package app.api;

import sg.com.brabera.wos.rests.v2.data.business.CustomerTokenInfo;
import sg.com.brabera.wos.rests.v2.data.response.customer.AddNotificationChannelsResponse;
import sg.com.brabera.wos.rests.v2.data.response.customer.GetMyCardsURLResponse;
import sg.com.brabera.wos.rests.v2.data.response.customer.GetNotificationChannelsResponse;

/**
 * The logged-in customer's contact channels and saved cards on the app's server.
 */
public final class CustomerApi {

    private CustomerApi() {
    }

    public static AddNotificationChannelsResponse addNotificationChannel(Integer channelType, String value) throws ApiException {
        return RestClient.call("addNotificationChannel", AddNotificationChannelsResponse.class,
                "channelType", channelType, "value", value);
    }

    public static GetNotificationChannelsResponse getNotificationChannels(String userName) throws ApiException {
        return RestClient.call("getNotificationChannels", GetNotificationChannelsResponse.class, "userName", userName);
    }

    /**
     * Sends the verification code (or link) for a contact channel.
     */
    public static void requestVerificationCode(long channelId) throws ApiException {
        RestClient.call("requestVerificationCode", Void.class, "channelId", channelId);
    }

    /**
     * Sends a verification code to the customer's own e-mail address or phone number (channel type).
     */
    public static void sendVerificationCode(int channelType) throws ApiException {
        RestClient.call("sendVerificationCode", Void.class, "channelType", channelType);
    }

    public static GetMyCardsURLResponse getMyCardsUrl() throws ApiException {
        return RestClient.call("getMyCardsUrl", GetMyCardsURLResponse.class);
    }

    public static void setDefaultToken(CustomerTokenInfo token) throws ApiException {
        RestClient.call("setDefaultToken", Void.class, "token", token);
    }
}
