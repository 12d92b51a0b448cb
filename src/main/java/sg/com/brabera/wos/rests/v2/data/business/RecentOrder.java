package sg.com.brabera.wos.rests.v2.data.business;

/**
 * A recent order of the customer.
 */
public class RecentOrder {
}
