/*
 * Describes how one category appears in one time group: a display name, an image, and a product
 * list held as plain strings. All are set and read independently, with no link checked between
 * them.
 */
package sg.com.brabera.wos.rests.v2.data.business;

import java.util.List;

/**
 * A category's variant for one time group of the day.
 */
public class TimeGroup {
    private String categoryName;
    private String imageUrl;
    private List<String> products;
    /**
     * timeGroupId is a boxed Integer, so it is null when unset, and unboxing it into an int
     * without a null check throws NullPointerException.
     */
    private Integer timeGroupId;

    public String getCategoryName() {
        return categoryName;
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

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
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
