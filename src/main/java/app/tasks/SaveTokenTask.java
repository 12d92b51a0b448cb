/*
 * Background task that passes the token info given at construction to CustomerApi.setDefaultToken;
 * it produces no result.
 */
package app.tasks;

import app.api.CustomerApi;
import sg.com.brabera.wos.rests.v2.data.business.CustomerTokenInfo;

public class SaveTokenTask extends CallbackTask<Void, Void, Void> {

    private CustomerTokenInfo tokenInfo;

    public SaveTokenTask(ProgressDialogTask<Void> callback, CustomerTokenInfo tokenInfo) {
        super(callback);
        this.tokenInfo = tokenInfo;
    }

    @Override
    protected Void work(Void... params) throws Exception {
        CustomerApi.setDefaultToken(tokenInfo);
        return null;
    }
}
