/*
 * Fetches the offer wallet from OfferWalletService and stores it in the AppData singleton. The
 * task returns null, so callers read the wallet from AppData.
 */
package app.tasks;

import address.format.OfferWalletService;
import app.config.AppData;

/**
 * Loads the customer's offer wallet into AppData.
 */
public class OfferWalletLoadTask extends CallbackTask<Void, Void, Void> {

    public OfferWalletLoadTask(ProgressDialogTask<Void> callback) {
        super(callback);
    }

    @Override
    protected Void runTask(Void... params) throws Exception {
        AppData.getInstance().setOfferWallets(OfferWalletService.getInstance().getOfferWallet());
        return null;
    }
}
