package sg.com.brabera.wos.rests.v2.data.business;

import java.util.List;

/**
 * A menu category in its display order, as served for one time group, with the products it holds
 * then.
 */
public class OrderedCategory {
    private Integer categoryId;
    private String categoryName;
    private String colorCode;
    private Integer displayOrder;
    private String imageUrl;
    private List<Product> products;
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

    public List<Product> getProducts() {
        return products;
    }

    public Integer getTimeGroupId() {
        return timeGroupId;
    }

    public void setCategoryId(Integer categoryId) {
        this.categoryId = categoryId;
    }

    public void setColorCode(String colorCode) {
        this.colorCode = colorCode;
    }

    public void setDisplayOrder(Integer displayOrder) {
        this.displayOrder = displayOrder;
    }
}
