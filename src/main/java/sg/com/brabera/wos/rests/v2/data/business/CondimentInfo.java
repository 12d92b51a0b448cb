package sg.com.brabera.wos.rests.v2.data.business;

/**
 * A condiment linked to a product.
 */
public class CondimentInfo {
}
