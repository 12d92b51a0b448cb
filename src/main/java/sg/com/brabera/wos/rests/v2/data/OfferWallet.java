package sg.com.brabera.wos.rests.v2.data;

/**
 * An offer of the customer's wallet.
 */
public class OfferWallet {
}
