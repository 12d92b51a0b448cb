package sg.com.brabera.wos.rests.v2.data.business;

import java.util.List;

/**
 * What a category shows during one time group: its name, image and products.
 */
public class TimeGroup {
    private String categoryName;
    private String imageUrl;
    private List<Product> products;
    private Integer timeGroupId;

    public String getCategoryName() {
        return categoryName;
    }

    public Integer getTimeGroupId() {
        return timeGroupId;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setProducts(List<Product> products) {
        this.products = products;
    }

    public void setTimeGroupId(Integer timeGroupId) {
        this.timeGroupId = timeGroupId;
    }
}
