package payment;

/**
 * A Google Pay payment request: the merchant name shown and the card networks accepted.
 */
public class PaymentDataRequest {
    private String displayName;
    private int[] allowedNetworks;

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public int[] getAllowedNetworks() {
        return allowedNetworks;
    }

    public void setAllowedNetworks(int[] allowedNetworks) {
        this.allowedNetworks = allowedNetworks;
    }
}
