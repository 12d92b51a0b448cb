package address.format;

/**
 * Singleton service over the app's server (app.api.RestClient).
 */
public class CartOrderManager {

    private static final CartOrderManager instance = new CartOrderManager();

    public static CartOrderManager getInstance() {
        return instance;
    }
}
