/*
 * Adds a notification channel for the user logged into CustomerSession, or reuses a matching
 * existing one. It then requests a verification code and returns the channel id, or -1 when adding
 * fails. Only the first argument is read.
 */
package app.tasks;

import app.api.CustomerApi;
import app.config.CustomerSession;

import sg.com.brabera.mcdonalds.util.MarketUtils;
import sg.com.brabera.wos.rests.v2.data.business.NotificationChannel;
import sg.com.brabera.wos.rests.v2.data.response.customer.AddNotificationChannelsResponse;

public class AddNotificationChannelTask extends CallbackTask<NotificationChannel, Void, Long> {
    public AddNotificationChannelTask(ProgressDialogTask<Long> progressDialogTask) {
        super(progressDialogTask);
    }

    @Override
    protected Long runTask(NotificationChannel... notificationChannels) throws Exception {
        AddNotificationChannelsResponse notificationChannelsResponse;
        boolean found = false;
        NotificationChannel notificationChannel = notificationChannels[0];
        notificationChannelsResponse = null;
        NotificationChannel matchedChannel = null;
        // The channel list is fetched for the current session user, so a user must be logged in
        // before this runs.
        for (NotificationChannel channel : CustomerApi.getNotificationChannels(CustomerSession.getInstance().getUser().getUserName()).getNotificationChannelList()) {
            // Both type and value must match. The first matching channel is used and the loop
            // stops there.
            if (channel.getChannelType() != notificationChannel.getChannelType() || !channel.getChannelValue().equals(notificationChannel.getChannelValue()))
                continue;
            found = true;
            matchedChannel = channel;
            break;
        }
        if (!found) {
            notificationChannelsResponse = CustomerApi.addNotificationChannel(notificationChannel.getChannelType(), notificationChannel.getChannelValue());
        }
        if (!found && (notificationChannelsResponse == null || notificationChannelsResponse.getReturnCode() != MarketUtils.ResultCode.SUCCESS.getCode())) {
            return -1L;
        }

        // A null response here means an existing channel matched and no add call was made. A
        // failed add already returned -1 above.
        if (notificationChannelsResponse == null) {
            long l = matchedChannel.getChannelId().intValue();
            CustomerApi.requestVerificationCode(l);
            return l;
        }

        CustomerApi.requestVerificationCode(notificationChannelsResponse.getChannelId());
        return notificationChannelsResponse.getChannelId();
    }
}
