/*
 * Names one kind of nutrient value and its unit under an Integer code. NutritionEntry keeps only a
 * nutritionTypeCode of the same type, so the name and unit of an entry come from this class.
 */
package sg.com.brabera.wos.rests.v2.data.business;

/**
 * A kind of nutrition value (name and unit).
 */
public class NutritionType {
    private String name;
    private Integer nutritionTypeCode;
    private String unit;

    public String getName() {
        return name;
    }

    public Integer getNutritionTypeCode() {
        return nutritionTypeCode;
    }

    public String getUnit() {
        return unit;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNutritionTypeCode(Integer nutritionTypeCode) {
        this.nutritionTypeCode = nutritionTypeCode;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }
}
