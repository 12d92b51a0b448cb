/*
 * Bundles what an order request carries: the cart items, the condiments as
 * ShoppingCartCondimentInfo entries, and the limited promotions. Items nest, because each
 * ShoppingCartItem can hold component items and choice selections of its own.
 */
package sg.com.brabera.wos.rests.v2.data.business;

import java.util.List;

import sg.com.brabera.wos.rests.v2.data.response.order.LimitedPromotion;

/**
 * The cart sent with order requests: items, condiments and limited promotions.
 */
public class ShoppingCart {
    private List<ShoppingCartItem> cartItems;
    private List<ShoppingCartCondimentInfo> condiments;
    /**
     * LimitedPromotion belongs to the response order package, so the cart uses the same type that
     * appears in responses.
     */
    private List<LimitedPromotion> limitedPromotions;

    public List<ShoppingCartItem> getCartItems() {
        return cartItems;
    }

    public List<ShoppingCartCondimentInfo> getCondiments() {
        return condiments;
    }

    public List<LimitedPromotion> getLimitedPromotions() {
        return limitedPromotions;
    }

    public void setCartItems(List<ShoppingCartItem> cartItems) {
        this.cartItems = cartItems;
    }

    public void setCondiments(List<ShoppingCartCondimentInfo> condiments) {
        this.condiments = condiments;
    }

    public void setLimitedPromotions(List<LimitedPromotion> limitedPromotions) {
        this.limitedPromotions = limitedPromotions;
    }
}
