package app.tasks;

import app.api.CustomerApi;

/**
 * Sends a verification code (or link) to the customer's own address of the given channel type
 * (MarketUtils.NotificationChannelCode).
 */
public class SendVerificationCodeTask extends CallbackTask<Integer, Void, Void> {
    public SendVerificationCodeTask(ProgressDialogTask<Void> progressDialogTask) {
        super(progressDialogTask);
    }

    @Override
    protected Void runTask(Integer... channelTypes) throws Exception {
        CustomerApi.sendVerificationCode(channelTypes[0]);
        return null;
    }
}
