package app.tasks;

import app.api.RestClient;
import app.config.AppData;
import sg.com.brabera.wos.rests.v2.data.OfferWallet;

/**
 * Loads the customer's offers into AppData.
 */
public class OfferWalletLoadTask extends CallbackTask<Void, Void, Void> {

    public OfferWalletLoadTask(ProgressDialogTask<Void> callback) {
        super(callback);
    }

    @Override
    protected Void work(Void... params) throws Exception {
        AppData.getInstance().setOfferWallets(RestClient.callForList("getOfferWallets", OfferWallet.class));
        return null;
    }
}
