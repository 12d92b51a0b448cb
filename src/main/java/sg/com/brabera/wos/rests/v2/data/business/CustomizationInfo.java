/*
 * Gives the rules one customization code follows on a product: the allowed quantity range, a
 * default quantity, a charge threshold and a unit price.
 */
package sg.com.brabera.wos.rests.v2.data.business;

import java.math.BigDecimal;

/**
 * A customization a product allows, with its quantities and price.
 */
public class CustomizationInfo {
    /**
     * chargeThreshold, minQuantity and maxQuantity are primitive ints, so any one of them that is
     * missing reads as 0, while defaultQuantity is a nullable Integer and stays null when missing.
     */
    private int chargeThreshold;
    private String customizationCode;
    private Integer defaultQuantity;
    private int maxQuantity;
    private int minQuantity;
    /**
     * BigDecimal keeps the price as an exact decimal, so a unit price of 0.50 times 3 gives
     * exactly 1.50, with no binary rounding.
     */
    private BigDecimal unitPrice;

    public int getChargeThreshold() {
        return chargeThreshold;
    }

    public String getCustomizationCode() {
        return customizationCode;
    }

    public Integer getDefaultQuantity() {
        return defaultQuantity;
    }

    public int getMaxQuantity() {
        return maxQuantity;
    }

    public int getMinQuantity() {
        return minQuantity;
    }

    public BigDecimal getUnitPrice() {
        return unitPrice;
    }

    public void setChargeThreshold(int chargeThreshold) {
        this.chargeThreshold = chargeThreshold;
    }

    public void setCustomizationCode(String customizationCode) {
        this.customizationCode = customizationCode;
    }

    public void setDefaultQuantity(Integer defaultQuantity) {
        this.defaultQuantity = defaultQuantity;
    }

    public void setMaxQuantity(int maxQuantity) {
        this.maxQuantity = maxQuantity;
    }

    public void setMinQuantity(int minQuantity) {
        this.minQuantity = minQuantity;
    }

    public void setUnitPrice(BigDecimal unitPrice) {
        this.unitPrice = unitPrice;
    }
}
