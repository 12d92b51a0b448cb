/*
 * Background task that confirms the current order through CartOrderManager and returns the
 * resulting CheckoutOrder as its result.
 */
package app.tasks;

import address.format.CartOrderManager;
import sg.com.brabera.wos.rests.v2.data.business.CheckoutOrder;

public class CheckoutOrderTask extends CallbackTask<Void, Void, CheckoutOrder> {

    public CheckoutOrderTask(ProgressDialogTask<CheckoutOrder> callback) {
        super(callback);
    }


    @Override
    protected CheckoutOrder work(Void... params) throws Exception {
        return CartOrderManager.getInstance().confirmOrder();
    }
}
