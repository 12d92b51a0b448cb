package app.api;

import sg.com.brabera.wos.rests.v2.data.business.CustomerTokenInfo;
import sg.com.brabera.wos.rests.v2.data.response.customer.AddNotificationChannelsResponse;
import sg.com.brabera.wos.rests.v2.data.response.customer.GetMyCardsURLResponse;
import sg.com.brabera.wos.rests.v2.data.response.customer.GetNotificationChannelsResponse;

/**
 * The server's operations on the logged-in customer's contact channels and saved cards.
 */
public final class CustomerApi {

    private CustomerApi() {
    }

    /**
     * The customer's contact channels (the server takes them from the session; the user name is sent
     * along).
     */
    public static GetNotificationChannelsResponse getNotificationChannels(String userName) throws ApiException {
        return RestClient.call("getNotificationChannels", GetNotificationChannelsResponse.class, "userName", userName);
    }

    /**
     * Adds a contact channel (type: MarketUtils.NotificationChannelCode); fails with -1011 when it
     * exists and -1031 past the limit.
     */
    public static AddNotificationChannelsResponse addNotificationChannel(Integer channelType, String channelValue) throws ApiException {
        return RestClient.call("addNotificationChannel", AddNotificationChannelsResponse.class,
                "channelType", channelType, "channelValue", channelValue);
    }

    /**
     * Sends a verification code to the channel.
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

    /**
     * The address of the gateway's page of the customer's cards.
     */
    public static GetMyCardsURLResponse getMyCardsUrl() throws ApiException {
        return RestClient.call("getMyCardsUrl", GetMyCardsURLResponse.class);
    }

    /**
     * Makes the card the customer's default.
     */
    public static void setDefaultToken(CustomerTokenInfo tokenInfo) throws ApiException {
        RestClient.call("setDefaultToken", Void.class, "tokenInfo", tokenInfo);
    }
}
