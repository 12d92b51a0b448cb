/*
 * Background task that submits the current cart as an authenticated order through CartOrderManager
 * and returns the AuthenticationDetailResponse as its result.
 */
package app.tasks;

import address.format.CartOrderManager;
import sg.com.brabera.wos.rests.v2.data.response.order.AuthenticationDetailResponse;

public class AuthenticationTask extends CallbackTask<Void, Void, AuthenticationDetailResponse> {

    public AuthenticationTask(ProgressDialogTask<AuthenticationDetailResponse> callback) {
        super(callback);
    }


    @Override
    protected AuthenticationDetailResponse work(Void... params) throws Exception {
        return CartOrderManager.getInstance().submitAuthenticatedOrder();
    }
}
