package sg.com.brabera.wos.rests.v2.data;

/**
 * An offer list; AppData only keeps the list.
 */
public class OfferList {
}
