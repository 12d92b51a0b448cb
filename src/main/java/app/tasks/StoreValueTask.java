/*
 * Background task that passes its first string argument as a customer id to
 * CustomerService.unsubscribe; with no arguments it does nothing.
 */
package app.tasks;

import address.format.CustomerService;

public class StoreValueTask extends CallbackTask<String, Void, Void> {
    public StoreValueTask(ProgressDialogTask<Void> callback) {
        super(callback);
    }

    @Override
    protected Void work(String... params) throws Exception {
        if (params.length > 0) {
            String customerId = params[0];
            CustomerService.getInstance().unsubscribe(customerId);
        }
        return null;
    }
}
