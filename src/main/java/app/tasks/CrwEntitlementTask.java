/*
 * Background task that asks OrderApi about the current cart and returns the response's
 * isEntitledCRW flag as a Boolean.
 */
package app.tasks;

import app.api.OrderApi;
import app.config.CartManager;

public class CrwEntitlementTask extends CallbackTask<Void, Void, Boolean> {

    public CrwEntitlementTask(ProgressDialogTask<Boolean> callback) {
        super(callback);
    }

    @Override
    protected Boolean work(Void... params) throws Exception {
        return OrderApi.isEntitledCrw(CartManager.getInstance().getCart()).isEntitledCRW();
    }
}
