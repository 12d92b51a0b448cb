package address.format;

/**
 * Singleton service over the app's server (app.api.RestClient).
 */
public class OfferWalletService {

    private static final OfferWalletService instance = new OfferWalletService();

    public static OfferWalletService getInstance() {
        return instance;
    }
}
