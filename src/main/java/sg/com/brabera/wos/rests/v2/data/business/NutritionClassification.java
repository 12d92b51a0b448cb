/*
 * Describes one nutrition class by its Integer class code, its name and its images.
 * ProductNutritionInfo keeps its classes as a list of Integer codes of the same type, not as
 * NutritionClassification objects.
 */
package sg.com.brabera.wos.rests.v2.data.business;

import java.util.List;

/**
 * A nutrition class of products, with its images.
 */
public class NutritionClassification {
    private Integer classCode;
    private List<Image> images;
    private String name;

    public Integer getClassCode() {
        return classCode;
    }

    public List<Image> getImages() {
        return images;
    }

    public String getName() {
        return name;
    }

    public void setClassCode(Integer classCode) {
        this.classCode = classCode;
    }

    public void setImages(List<Image> images) {
        this.images = images;
    }

    public void setName(String name) {
        this.name = name;
    }
}
