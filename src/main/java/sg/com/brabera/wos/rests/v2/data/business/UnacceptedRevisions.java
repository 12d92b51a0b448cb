package sg.com.brabera.wos.rests.v2.data.business;

/**
 * A terms or privacy revision the customer has not accepted yet.
 */
public class UnacceptedRevisions {
}
