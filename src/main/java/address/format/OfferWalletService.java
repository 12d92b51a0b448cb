package address.format;

import java.util.List;

import app.api.ApiException;
import app.api.RestClient;
import sg.com.brabera.wos.rests.v2.data.OfferWallet;
import sg.com.brabera.wos.rests.v2.data.response.offer.ApplyOfferWalletPromoResponse;

/**
 * Singleton service over the app's server (app.api.RestClient): the logged-in customer's offer
 * wallet.
 */
public class OfferWalletService {

    private static final OfferWalletService instance = new OfferWalletService();

    public static OfferWalletService getInstance() {
        return instance;
    }

    /**
     * The offers valid now.
     */
    public List<OfferWallet> getOfferWallet() throws ApiException {
        return RestClient.callForList("getOfferWallet", OfferWallet.class);
    }

    /**
     * Applies an offer to the customer's order; each offer can be used once.
     */
    public ApplyOfferWalletPromoResponse applyOfferWalletPromo(int promotionId) throws ApiException {
        return RestClient.call("applyOfferWalletPromo", ApplyOfferWalletPromoResponse.class,
                "promotionId", promotionId);
    }
}
