/*
 * Carries the whole browse menu for one store as separate flat lists, one per kind of menu data,
 * beside the inherited return code and the store they belong to. The lists are not nested into one
 * another here, so relating a product to its choices or its nutrition happens outside this class.
 * Each list is kept by reference and is null, not empty, until set.
 */
package sg.com.brabera.wos.rests.v2.data.response.menu;

import java.util.List;

import sg.com.brabera.wos.rests.v2.data.business.Allergen;
import sg.com.brabera.wos.rests.v2.data.business.Choice;
import sg.com.brabera.wos.rests.v2.data.business.Customization;
import sg.com.brabera.wos.rests.v2.data.business.Ingredient;
import sg.com.brabera.wos.rests.v2.data.business.NutritionClassification;
import sg.com.brabera.wos.rests.v2.data.business.NutritionType;
import sg.com.brabera.wos.rests.v2.data.business.OrderedCategory;
import sg.com.brabera.wos.rests.v2.data.business.Product;
import sg.com.brabera.wos.rests.v2.data.business.ProductNutritionInfo;
import sg.com.brabera.wos.rests.v2.data.business.StoreInfo;
import sg.com.brabera.wos.rests.v2.data.response.GenericResponse;

/**
 * The browse menu: categories, products, choices and customizations, and the products' nutrition.
 */
public class GetBrowseMenuResponse extends GenericResponse {
    private StoreInfo storeInfo;
    /**
     * Because the categories hold one entry per time group, the same category can appear more than
     * once, once for each day part it is offered in.
     */
    private List<OrderedCategory> categories;
    /**
     * These are boxed Integers. Comparing two Integer values with == compares references, and
     * outside the cached range of -128 to 127, equal values can fail that test, so use equals or
     * unbox first.
     */
    private List<Integer> condimentCategoryIds;
    /**
     * Products, choices and customizations are independent lists, and this class holds no map from
     * one to another.
     */
    private List<Product> products;
    private List<Choice> choices;
    private List<Customization> customizations;
    /**
     * The nutrition lists (classifications, types, allergens, ingredients and per-product
     * nutrition) likewise arrive as flat, independent lists, with no link enforced between them
     * here.
     */
    private List<NutritionClassification> nutritionClassifications;
    private List<NutritionType> nutritionTypes;
    private List<Allergen> allergens;
    private List<Ingredient> ingredients;
    private List<ProductNutritionInfo> productNutritionInfos;

    /**
     * The store whose menu this is; its basic day part is the day part of the requested time.
     */
    public StoreInfo getStoreInfo() {
        return storeInfo;
    }

    public void setStoreInfo(StoreInfo storeInfo) {
        this.storeInfo = storeInfo;
    }

    /**
     * The categories with their products, one entry per day part (the time group).
     */
    public List<OrderedCategory> getCategories() {
        return categories;
    }

    public void setCategories(List<OrderedCategory> categories) {
        this.categories = categories;
    }

    /**
     * The categories that hold condiments.
     */
    public List<Integer> getCondimentCategoryIds() {
        return condimentCategoryIds;
    }

    public void setCondimentCategoryIds(List<Integer> condimentCategoryIds) {
        this.condimentCategoryIds = condimentCategoryIds;
    }

    public List<Product> getProducts() {
        return products;
    }

    /**
     * Each setter replaces the whole list, and there is no add method, so a caller builds a list
     * first and sets it in one call.
     */
    public void setProducts(List<Product> products) {
        this.products = products;
    }

    public List<Choice> getChoices() {
        return choices;
    }

    public void setChoices(List<Choice> choices) {
        this.choices = choices;
    }

    public List<Customization> getCustomizations() {
        return customizations;
    }

    public void setCustomizations(List<Customization> customizations) {
        this.customizations = customizations;
    }

    public List<NutritionClassification> getNutritionClassifications() {
        return nutritionClassifications;
    }

    public void setNutritionClassifications(List<NutritionClassification> nutritionClassifications) {
        this.nutritionClassifications = nutritionClassifications;
    }

    public List<NutritionType> getNutritionTypes() {
        return nutritionTypes;
    }

    public void setNutritionTypes(List<NutritionType> nutritionTypes) {
        this.nutritionTypes = nutritionTypes;
    }

    public List<Allergen> getAllergens() {
        return allergens;
    }

    public void setAllergens(List<Allergen> allergens) {
        this.allergens = allergens;
    }

    public List<Ingredient> getIngredients() {
        return ingredients;
    }

    public void setIngredients(List<Ingredient> ingredients) {
        this.ingredients = ingredients;
    }

    public List<ProductNutritionInfo> getProductNutritionInfos() {
        return productNutritionInfos;
    }

    public void setProductNutritionInfos(List<ProductNutritionInfo> productNutritionInfos) {
        this.productNutritionInfos = productNutritionInfos;
    }
}
