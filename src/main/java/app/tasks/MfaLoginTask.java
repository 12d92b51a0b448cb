package app.tasks;

import address.format.CustomerService;

/**
 * Logs in with the code sent to the customer's e-mail address.
 */
public class MfaLoginTask extends CallbackTask<Void, Void, Void> {

    private final String code;
    private final String email;

    public MfaLoginTask(String code, String email, ProgressDialogTask<Void> callback) {
        super(callback);
        this.code = code;
        this.email = email;
    }

    @Override
    protected Void runTask(Void... params) throws Exception {
        CustomerService.getInstance().loginMfa(code, email);
        return null;
    }
}
