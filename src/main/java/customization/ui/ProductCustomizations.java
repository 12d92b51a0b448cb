package customization.ui;

import java.io.Serializable;
import java.util.HashMap;

/**
 * A class that represents a group of customizations for a specific product.
 * 
 */
public class ProductCustomizations implements Serializable {

    /**
     * Quantities hold extras and ingredientQuantities hold ingredients. Each maps a customization
     * code to a quantity that differs from the default.
     */
    final String productCode;
    final HashMap<String, Integer> quantities;
    final HashMap<String, Integer> ingredientQuantities;

    public ProductCustomizations(String productCode, HashMap<String, Integer> quantities, HashMap<String, Integer> ingredientQuantities) {
        super();
        this.productCode = productCode;
        this.quantities = quantities;
        this.ingredientQuantities = ingredientQuantities;
    }

    public String getProductCode() {
        return productCode;
    }

    public HashMap<String, Integer> getQuantities() {
        return quantities;
    }

    public HashMap<String, Integer> getIngredientQuantities() {
        return ingredientQuantities;
    }

    /**
     * The extras' quantities (same map as getQuantities).
     */
    public HashMap<String, Integer> getExtras() {
        return quantities;
    }

    /**
     * The ingredients' quantities (same map as getIngredientQuantities).
     */
    public HashMap<String, Integer> getIngredients() {
        return ingredientQuantities;
    }
}
