/*
 * Applies an offer wallet promotion on the background thread and hands OfferWalletService's
 * response to the callback. The first argument is the promotion id.
 */
package app.tasks;

import address.format.OfferWalletService;

import sg.com.brabera.mcdonalds.util.DebugLogger;
import sg.com.brabera.wos.rests.v2.data.response.offer.ApplyOfferWalletPromoResponse;

public class ApplyOfferWalletPromoTask extends CallbackTask<Integer, Void, ApplyOfferWalletPromoResponse> {
    public ApplyOfferWalletPromoTask(ProgressDialogTask<ApplyOfferWalletPromoResponse> progressDialogTask) {
        super(progressDialogTask);
    }

    @Override
    protected ApplyOfferWalletPromoResponse runTask(Integer... integers) throws Exception {
        DebugLogger.debug(getClass(), "OfferWalletActivity : ApplyOfferWalletPromoAsyncTask()");
        // Unboxing means a null id throws NullPointerException. CallbackTask captures it as the
        // task's exception.
        int promotionId = integers[0];
        return OfferWalletService.getInstance().applyOfferWalletPromo(promotionId);
    }
}
