/*
 * Pairs an image URL with an Integer type code. NutritionClassification and ProductNutritionInfo
 * both use this class for their images.
 */
package sg.com.brabera.wos.rests.v2.data.business;

/**
 * An image URL of a given type (size).
 */
public class Image {
    private Integer imageType;
    private String imageUrl;

    public Integer getImageType() {
        return imageType;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageType(Integer imageType) {
        this.imageType = imageType;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
