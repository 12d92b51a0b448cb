/*
 * Adds a notification channel for the user named at construction, or reuses a matching one, then
 * requests a verification code for it. Only the first argument is used. Calling with no argument
 * throws ArrayIndexOutOfBoundsException, which CallbackTask stores and reports as the task's
 * exception.
 */
package app.tasks;

import app.api.CustomerApi;

import sg.com.brabera.mcdonalds.util.MarketUtils;
import sg.com.brabera.wos.rests.v2.data.business.NotificationChannel;
import sg.com.brabera.wos.rests.v2.data.response.customer.AddNotificationChannelsResponse;

public class AddNotificationChannelByIdTask extends CallbackTask<NotificationChannel, Void, Long> {
    private String userName;

    public AddNotificationChannelByIdTask(ProgressDialogTask<Long> progressDialogTask, String userName) {
        super(progressDialogTask);
        this.userName = userName;
    }

    @Override
    protected Long runTask(NotificationChannel... notificationChannels) throws Exception {
        AddNotificationChannelsResponse notificationChannelsResponse;
        boolean found = false;
        NotificationChannel notificationChannel = notificationChannels[0];
        notificationChannelsResponse = null;
        NotificationChannel matchedChannel = null;
        // A channel matches only when both its type and its value equal the requested ones. The
        // first match ends the search.
        for (NotificationChannel channel : CustomerApi.getNotificationChannels(this.userName).getNotificationChannelList()) {
            if (channel.getChannelType() != notificationChannel.getChannelType() || !channel.getChannelValue().equals(notificationChannel.getChannelValue()))
                continue;
            found = true;
            matchedChannel = channel;
            break;
        }
        if (!found) {
            notificationChannelsResponse = CustomerApi.addNotificationChannel(notificationChannel.getChannelType(), notificationChannel.getChannelValue());
        }
        // Returns -1 when a new channel was needed but the add call gave no response or a return
        // code other than SUCCESS.
        if (!found && (notificationChannelsResponse == null || notificationChannelsResponse.getReturnCode() != MarketUtils.ResultCode.SUCCESS.getCode())) {
            return -1L;
        }

        // The response can only be null here when a match was found, because an unmatched request
        // with a null response already returned -1. For example, an existing channel with id 42
        // gets a code request and 42 is returned.
        if (notificationChannelsResponse == null) {
            long l = matchedChannel.getChannelId().intValue();
            CustomerApi.requestVerificationCode(l);
            return l;
        }

        CustomerApi.requestVerificationCode(notificationChannelsResponse.getChannelId());
        return notificationChannelsResponse.getChannelId();
    }
}
