/*
 * Deletes the customer account, using the first argument as the account password. With no
 * arguments nothing is called and the result is null.
 */
package app.tasks;

import address.format.CustomerService;

public class ApplyStringTask extends CallbackTask<String, Void, Void> {
    public ApplyStringTask(ProgressDialogTask<Void> progressDialogTask) {
        super(progressDialogTask);
    }

    @Override
    protected Void runTask(String... strings) throws Exception {
        CustomerService customerService = CustomerService.getInstance();
        if (strings.length > 0) {
            String accountPassword = strings[0];
            customerService.deleteAccount(accountPassword);
        }
        return null;
    }
}
