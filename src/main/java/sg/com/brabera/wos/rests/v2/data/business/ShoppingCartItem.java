/*
 * Describes one product line in a cart: its product code and quantity, the chosen customizations,
 * component items, choice selections, a promo type code and a computed price. Components are
 * ShoppingCartItem objects themselves, so items can nest to any depth, and code that walks a cart
 * must recurse into components.
 */
package sg.com.brabera.wos.rests.v2.data.business;

import java.math.BigDecimal;
import java.util.List;

/**
 * A product in the cart with its quantity, customizations, components and choice picks.
 */
public class ShoppingCartItem {
    private List<ChoiceShoppingCartItem> choiceSelections;
    /**
     * This list is recursive. For example, an item with two components that each have one
     * component of their own makes five items in all.
     */
    private List<ShoppingCartItem> components;
    /**
     * Nothing in this class works out computedPrice or multiplies it by quantity, so whether it
     * covers one unit or the whole line is decided where it is set.
     */
    private BigDecimal computedPrice;
    private ShoppingCartItemCustomizations customizations;
    private String productCode;
    private Integer promoType;
    /**
     * quantity is a nullable Integer, so a missing quantity stays null rather than defaulting to 1
     * or 0.
     */
    private Integer quantity;

    public List<ChoiceShoppingCartItem> getChoiceSelections() {
        return choiceSelections;
    }

    public List<ShoppingCartItem> getComponents() {
        return components;
    }

    public BigDecimal getComputedPrice() {
        return computedPrice;
    }

    public ShoppingCartItemCustomizations getCustomizations() {
        return customizations;
    }

    public String getProductCode() {
        return productCode;
    }

    public Integer getPromoType() {
        return promoType;
    }

    public Integer getQuantity() {
        return quantity;
    }

    public void setChoiceSelections(List<ChoiceShoppingCartItem> choiceSelections) {
        this.choiceSelections = choiceSelections;
    }

    public void setComponents(List<ShoppingCartItem> components) {
        this.components = components;
    }

    public void setComputedPrice(BigDecimal computedPrice) {
        this.computedPrice = computedPrice;
    }

    public void setCustomizations(ShoppingCartItemCustomizations customizations) {
        this.customizations = customizations;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    public void setPromoType(Integer promoType) {
        this.promoType = promoType;
    }

    public void setQuantity(Integer quantity) {
        this.quantity = quantity;
    }
}
