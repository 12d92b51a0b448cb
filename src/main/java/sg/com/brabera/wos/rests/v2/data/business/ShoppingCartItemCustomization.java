/*
 * Pairs one customization code with a chosen quantity, held as a nullable Integer. Nothing here
 * checks the quantity against the minQuantity and maxQuantity that CustomizationInfo holds for the
 * same code.
 */
package sg.com.brabera.wos.rests.v2.data.business;

/**
 * One customization of a cart item and its quantity.
 */
public class ShoppingCartItemCustomization {
    private String customizationCode;
    private Integer quantity;

    public String getCustomizationCode() {
        return customizationCode;
    }

    public Integer getQuantity() {
        return quantity;
    }

    public void setCustomizationCode(String customizationCode) {
        this.customizationCode = customizationCode;
    }

    public void setQuantity(Integer quantity) {
        this.quantity = quantity;
    }
}
