/*
 * Groups the CustomizationInfo entries a product offers into two lists of the same element type,
 * extras and ingredients. Either list stays null when it is not provided.
 */
package sg.com.brabera.wos.rests.v2.data.business;

import java.util.List;

/**
 * The extras and ingredients a product can be customized with.
 */
public class CustomizationsInfo {
    private List<CustomizationInfo> extras;
    private List<CustomizationInfo> ingredients;

    public List<CustomizationInfo> getExtras() {
        return extras;
    }

    public List<CustomizationInfo> getIngredients() {
        return ingredients;
    }

    public void setExtras(List<CustomizationInfo> extras) {
        this.extras = extras;
    }

    public void setIngredients(List<CustomizationInfo> ingredients) {
        this.ingredients = ingredients;
    }
}
