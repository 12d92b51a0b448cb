/*
 * Carries what a category tile needs: an Integer id, a name and an image URL string. Unlike
 * OrderedCategory, it has no product list, display order, colour or time group.
 */
package sg.com.brabera.wos.rests.v2.data.business;

/**
 * A menu category as shown in the category grid.
 */
public class DisplayCategory {
    private Integer categoryId;
    private String categoryName;
    private String imageUrl;

    public Integer getCategoryId() {
        return categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setCategoryId(Integer categoryId) {
        this.categoryId = categoryId;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
