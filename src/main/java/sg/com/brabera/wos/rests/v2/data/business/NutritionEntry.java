/*
 * Holds one nutrient value of a product as an exact BigDecimal. The value is tagged with an
 * Integer nutrition type code and carries three Integer percentages of the daily amount, for
 * children, women and men.
 */
package sg.com.brabera.wos.rests.v2.data.business;

import java.math.BigDecimal;

/**
 * One nutrition value of a product and its share of the daily amounts.
 */
public class NutritionEntry {
    /**
     * The percentages are whole Integers, and each can be null on its own, for example a value
     * given for men and women but not for children.
     */
    private Integer childDailyPercent;
    private Integer femaleDailyPercent;
    private Integer maleDailyPercent;
    private Integer nutritionTypeCode;
    /**
     * The unit is not stored here; NutritionType holds a unit next to a nutritionTypeCode of the
     * same type as the code in this entry.
     */
    private BigDecimal value;

    public Integer getChildDailyPercent() {
        return childDailyPercent;
    }

    public Integer getFemaleDailyPercent() {
        return femaleDailyPercent;
    }

    public Integer getMaleDailyPercent() {
        return maleDailyPercent;
    }

    public Integer getNutritionTypeCode() {
        return nutritionTypeCode;
    }

    public BigDecimal getValue() {
        return value;
    }

    public void setChildDailyPercent(Integer childDailyPercent) {
        this.childDailyPercent = childDailyPercent;
    }

    public void setFemaleDailyPercent(Integer femaleDailyPercent) {
        this.femaleDailyPercent = femaleDailyPercent;
    }

    public void setMaleDailyPercent(Integer maleDailyPercent) {
        this.maleDailyPercent = maleDailyPercent;
    }

    public void setNutritionTypeCode(Integer nutritionTypeCode) {
        this.nutritionTypeCode = nutritionTypeCode;
    }

    public void setValue(BigDecimal value) {
        this.value = value;
    }
}
