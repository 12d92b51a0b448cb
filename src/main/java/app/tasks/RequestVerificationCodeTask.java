package app.tasks;

import app.api.CustomerApi;

/**
 * Requests a new verification code for the channel given to the constructor.
 */
public class RequestVerificationCodeTask extends CallbackTask<Void, Void, Void> {
    private final int channelId;

    public RequestVerificationCodeTask(ProgressDialogTask<Void> progressDialogTask, int channelId) {
        super(progressDialogTask);
        this.channelId = channelId;
    }

    @Override
    protected Void runTask(Void... voids) throws Exception {
        CustomerApi.requestVerificationCode(channelId);
        return null;
    }
}
