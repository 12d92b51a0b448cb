/*
 * Describes one ingredient by its Integer code, its name and a text composition.
 * ProductNutritionInfo refers to ingredients only through its ingredientCodes list, which holds
 * Integers of the same type as ingredientCode here.
 */
package sg.com.brabera.wos.rests.v2.data.business;

/**
 * An ingredient of the nutrition data.
 */
public class Ingredient {
    private String composition;
    private Integer ingredientCode;
    private String name;

    public String getComposition() {
        return composition;
    }

    public Integer getIngredientCode() {
        return ingredientCode;
    }

    public String getName() {
        return name;
    }

    public void setComposition(String composition) {
        this.composition = composition;
    }

    public void setIngredientCode(Integer ingredientCode) {
        this.ingredientCode = ingredientCode;
    }

    public void setName(String name) {
        this.name = name;
    }
}
