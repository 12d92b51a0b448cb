/*
 * Splits a cart item's chosen customizations into extras and ingredients, the same two lists that
 * CustomizationsInfo has for a product. Each list holds pairs of code and quantity, and stays null
 * when absent.
 */
package sg.com.brabera.wos.rests.v2.data.business;

import java.util.List;

/**
 * The extras and ingredients chosen for a cart item.
 */
public class ShoppingCartItemCustomizations {
    private List<ShoppingCartItemCustomization> extras;
    private List<ShoppingCartItemCustomization> ingredients;

    public List<ShoppingCartItemCustomization> getExtras() {
        return extras;
    }

    public List<ShoppingCartItemCustomization> getIngredients() {
        return ingredients;
    }

    public void setExtras(List<ShoppingCartItemCustomization> extras) {
        this.extras = extras;
    }

    public void setIngredients(List<ShoppingCartItemCustomization> ingredients) {
        this.ingredients = ingredients;
    }
}
