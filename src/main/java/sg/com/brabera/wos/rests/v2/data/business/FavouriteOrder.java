/*
 * Stores a named favourite order under a Long id. Its items are ShoppingCartItem objects, the same
 * type that ShoppingCart holds in cartItems, so the two item lists share one element type.
 */
package sg.com.brabera.wos.rests.v2.data.business;

import java.util.List;

/**
 * A favourite order of the customer.
 */
public class FavouriteOrder {
    private Long favouriteOrderId;
    private String name;
    private List<ShoppingCartItem> cartItems;

    public Long getFavouriteOrderId() {
        return favouriteOrderId;
    }

    public String getName() {
        return name;
    }

    public void setFavouriteOrderId(Long favouriteOrderId) {
        this.favouriteOrderId = favouriteOrderId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<ShoppingCartItem> getCartItems() {
        return cartItems;
    }

    public void setCartItems(List<ShoppingCartItem> cartItems) {
        this.cartItems = cartItems;
    }
}
