package sg.com.brabera.wos.rests.v2.data.business;

/**
 * The order the checkout confirmed.
 */
public class CheckoutOrder {
}
