/*
 * Describes one stored payment card: its customer token, masked number, owner name, card type and
 * expiry, the id of the platform that holds it, and whether it is the default card.
 */
package sg.com.brabera.wos.rests.v2.data.business;

/**
 * A saved payment card (its token at the payment platform).
 */
public class CustomerTokenInfo {
    /**
     * This is a primitive boolean, so a card counts as the default only when the flag was set
     * true; a missing value reads as false.
     */
    private boolean cardDefault;
    /**
     * The expiry month and year are Strings kept as received, so comparing them with the current
     * date needs them converted to numbers first.
     */
    private String cardExpiryMonth;
    private String cardExpiryYear;
    private String cardOwnerName;
    private String cardType;
    private String customerToken;
    private String maskedPan;
    /**
     * This is a primitive int, so a missing platform id reads as 0 rather than null.
     */
    private int platformId;

    public boolean getCardDefault() {
        return cardDefault;
    }

    public String getCardExpiryMonth() {
        return cardExpiryMonth;
    }

    public String getCardExpiryYear() {
        return cardExpiryYear;
    }

    public String getCardOwnerName() {
        return cardOwnerName;
    }

    public String getCardType() {
        return cardType;
    }

    public String getCustomerToken() {
        return customerToken;
    }

    public String getMaskedPan() {
        return maskedPan;
    }

    public int getPlatformId() {
        return platformId;
    }

    public void setCardDefault(boolean cardDefault) {
        this.cardDefault = cardDefault;
    }

    public void setCardExpiryMonth(String cardExpiryMonth) {
        this.cardExpiryMonth = cardExpiryMonth;
    }

    public void setCardExpiryYear(String cardExpiryYear) {
        this.cardExpiryYear = cardExpiryYear;
    }

    public void setCardOwnerName(String cardOwnerName) {
        this.cardOwnerName = cardOwnerName;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public void setCustomerToken(String customerToken) {
        this.customerToken = customerToken;
    }

    public void setMaskedPan(String maskedPan) {
        this.maskedPan = maskedPan;
    }

    public void setPlatformId(int platformId) {
        this.platformId = platformId;
    }
}
