/*
 * A background task that asks CustomerService to delete one saved card, and hands its
 * ProgressDialogTask on to CallbackTask.
 */
package app.tasks;

import address.format.CustomerService;

import sg.com.brabera.wos.rests.v2.data.business.CustomerTokenInfo;

/**
 * Deletes the saved card given to the constructor.
 */
public class CustomerTokenClearTask extends CallbackTask<Void, Void, Void> {
    private final CustomerTokenInfo tokenInfo;

    public CustomerTokenClearTask(ProgressDialogTask<Void> progressDialogTask, CustomerTokenInfo tokenInfo) {
        super(progressDialogTask);
        this.tokenInfo = tokenInfo;
    }

    @Override
    protected Void runTask(Void... voids) throws Exception {
        // The card is fixed at construction, so the task's parameters are not read.
        CustomerService.getInstance().deleteCustomerToken(tokenInfo);
        return null;
    }
}
