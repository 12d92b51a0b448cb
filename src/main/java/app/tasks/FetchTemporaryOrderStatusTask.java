/*
 * Looks up the temporary status of an order, given its order number, through CartOrderManager.
 */
package app.tasks;

import address.format.CartOrderManager;

import sg.com.brabera.wos.rests.v2.data.response.order.TemporaryOrderStatusResponse;

public class FetchTemporaryOrderStatusTask extends CallbackTask<String, Void, TemporaryOrderStatusResponse> {
    public FetchTemporaryOrderStatusTask(ProgressDialogTask<TemporaryOrderStatusResponse> progressDialogTask) {
        super(progressDialogTask);
    }

    @Override
    protected TemporaryOrderStatusResponse runTask(String... strings) throws Exception {
        // With no order number the callback receives a null result and a null exception.
        if (strings.length > 0) {
            String orderNumber = strings[0];
            return CartOrderManager.getInstance().getTemporaryOrderStatus(orderNumber);
        }
        return null;
    }
}
