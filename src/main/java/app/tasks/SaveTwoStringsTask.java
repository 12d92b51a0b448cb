/*
 * Changes the customer's password. The first argument is the new password and the second the old
 * one, passed in that order to CustomerService.
 */
package app.tasks;

import address.format.CustomerService;

public class SaveTwoStringsTask extends CallbackTask<String, Void, Void> {
    public SaveTwoStringsTask(ProgressDialogTask<Void> progressDialogTask) {
        super(progressDialogTask);
    }

    @Override
    protected Void runTask(String... strings) throws Exception {
        String newPassword = strings[0];
        String oldPassword = strings[1];
        // Fewer than two arguments throws before this call, and the callback gets the exception.
        CustomerService.getInstance().changePassword(newPassword, oldPassword);
        return null;
    }
}
