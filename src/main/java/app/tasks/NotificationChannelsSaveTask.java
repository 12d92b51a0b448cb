/*
 * Fetches one user's notification channels through CustomerApi.getNotificationChannels and returns
 * the response unchanged; nothing is saved.
 */
package app.tasks;

import app.api.CustomerApi;

import sg.com.brabera.wos.rests.v2.data.response.customer.GetNotificationChannelsResponse;

/**
 * Gets the customer's contact channels; the parameter is the user name.
 */
public class NotificationChannelsSaveTask extends CallbackTask<String, Void, GetNotificationChannelsResponse> {
    public NotificationChannelsSaveTask(ProgressDialogTask<GetNotificationChannelsResponse> progressDialogTask) {
        super(progressDialogTask);
    }

    @Override
    protected GetNotificationChannelsResponse runTask(String... userNames) throws Exception {
        // Only the first user name is read, and a call with no names throws
        // ArrayIndexOutOfBoundsException.
        return CustomerApi.getNotificationChannels(userNames[0]);
    }
}
