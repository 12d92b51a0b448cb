package app.tasks;

import address.format.CustomerService;

/**
 * Asks for a new code for the log-in waiting to be verified.
 */
public class MfaTokenTask extends CallbackTask<Void, Void, Void> {

    public MfaTokenTask(ProgressDialogTask<Void> callback) {
        super(callback);
    }

    @Override
    protected Void runTask(Void... params) throws Exception {
        CustomerService.getInstance().resendMfaCode();
        return null;
    }
}
