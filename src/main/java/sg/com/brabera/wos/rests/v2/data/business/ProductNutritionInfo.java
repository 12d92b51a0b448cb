/*
 * Gathers the nutrition data of one product, identified by its String code and name. Nutrient
 * values come as NutritionEntry objects, and images as Image objects. Allergens, classes and
 * ingredients come only as lists of Integer codes; NutritionClassification and Ingredient carry
 * code fields of the same type.
 */
package sg.com.brabera.wos.rests.v2.data.business;

import java.util.List;

/**
 * The nutrition data of one product.
 */
public class ProductNutritionInfo {
    /**
     * Like classCodes and ingredientCodes, this holds bare Integers, so the list says nothing
     * about an allergen beyond its code.
     */
    private List<Integer> allergenCodes;
    private List<Integer> classCodes;
    /**
     * Each NutritionEntry holds one nutrient value of this product, and the List keeps the entries
     * in the order they were given.
     */
    private List<NutritionEntry> entries;
    private List<Image> images;
    private List<Integer> ingredientCodes;
    private String productCode;
    private String productName;

    public List<Integer> getAllergenCodes() {
        return allergenCodes;
    }

    public List<Integer> getClassCodes() {
        return classCodes;
    }

    public List<NutritionEntry> getEntries() {
        return entries;
    }

    public List<Image> getImages() {
        return images;
    }

    public List<Integer> getIngredientCodes() {
        return ingredientCodes;
    }

    public String getProductCode() {
        return productCode;
    }

    public String getProductName() {
        return productName;
    }

    public void setAllergenCodes(List<Integer> allergenCodes) {
        this.allergenCodes = allergenCodes;
    }

    public void setClassCodes(List<Integer> classCodes) {
        this.classCodes = classCodes;
    }

    public void setEntries(List<NutritionEntry> entries) {
        this.entries = entries;
    }

    public void setImages(List<Image> images) {
        this.images = images;
    }

    public void setIngredientCodes(List<Integer> ingredientCodes) {
        this.ingredientCodes = ingredientCodes;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }
}
