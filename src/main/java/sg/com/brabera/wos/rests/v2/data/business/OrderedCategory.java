/*
 * Describes one menu category within a time group: its id, name, colour code, image URL, an
 * Integer position and the codes of the products it contains. Products are held only as String
 * codes, not as product objects.
 */
package sg.com.brabera.wos.rests.v2.data.business;

import java.util.List;

/**
 * A category of the ordering menu in one time group, with the codes of its products.
 */
public class OrderedCategory {
    private Integer categoryId;
    private String categoryName;
    private String colorCode;
    /**
     * displayOrder is a nullable Integer, and nothing in this class sorts by it, so any ordering
     * happens wherever the categories are used.
     */
    private Integer displayOrder;
    private String imageUrl;
    /**
     * Each String is a product code; ShoppingCartItem and ProductNutritionInfo also hold their
     * productCode as a String.
     */
    private List<String> products;
    private Integer timeGroupId;

    public Integer getCategoryId() {
        return categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public String getColorCode() {
        return colorCode;
    }

    public Integer getDisplayOrder() {
        return displayOrder;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public List<String> getProducts() {
        return products;
    }

    public Integer getTimeGroupId() {
        return timeGroupId;
    }

    public void setCategoryId(Integer categoryId) {
        this.categoryId = categoryId;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public void setColorCode(String colorCode) {
        this.colorCode = colorCode;
    }

    public void setDisplayOrder(Integer displayOrder) {
        this.displayOrder = displayOrder;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setProducts(List<String> products) {
        this.products = products;
    }

    public void setTimeGroupId(Integer timeGroupId) {
        this.timeGroupId = timeGroupId;
    }
}
