package sg.com.brabera.wos.rests.v2.data.business;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.math.BigDecimal;
import java.util.List;

/**
 * Product data mapped by Jackson, holding codes, names, prices and nested info lists as plain
 * accessors with no logic. NON_EMPTY makes serialization leave out any property that is null or
 * empty, so empty strings and lists never reach the output. The getters return the stored
 * references directly, so changing a returned list changes this product.
 */
@JsonInclude(JsonInclude.Include.NON_EMPTY)
public class Product {
    private String productCode;
    private String cartName;
    private String categoryName;
    /**
     * Integer wrappers let a missing number stay null, so it is left out of the JSON rather than
     * written as 0.
     */
    private Integer productType;
    /**
     * Prices are BigDecimal so amounts stay exact decimals, free of the binary rounding a double
     * would bring.
     */
    private BigDecimal price;
    private Integer maxAddOn;
    /**
     * Under NON_EMPTY, a list left null and a list left empty are both omitted, so a reader of the
     * output cannot tell them apart.
     */
    private List<String> dimensions;
    private String menuName;
    private Integer menuType;
    private String variationName;
    /**
     * This value is kept separately from price. Nothing in this class derives one from the other.
     */
    private BigDecimal defaultTotalisedPrice;
    private List<Integer> logicalGroupCodes;
    private List<AdditionalInfo> additionalInfos;
    private CustomizationsInfo customizationsInfo;
    private List<ComponentInfo> componentInfos;
    private List<Image> images;
    private String defaultSolutionCode;
    private List<Integer> displayAttributes;
    /**
     * The Boolean wrapper allows true, false or null, and null is omitted from output.
     */
    private Boolean grillable;
    private List<ChoiceInfo> choiceInfos;
    private List<CondimentInfo> linkedCondiments;

    public List<AdditionalInfo> getAdditionalInfos() {
        return additionalInfos;
    }

    public String getCartName() {
        return cartName;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public List<ChoiceInfo> getChoiceInfos() {
        return choiceInfos;
    }

    public List<ComponentInfo> getComponentInfos() {
        return componentInfos;
    }

    public CustomizationsInfo getCustomizationsInfo() {
        return customizationsInfo;
    }

    public BigDecimal getDefaultTotalisedPrice() {
        return defaultTotalisedPrice;
    }

    public List<String> getDimensions() {
        return dimensions;
    }

    public List<Integer> getDisplayAttributes() {
        return displayAttributes;
    }

    public Boolean getGrillable() {
        return grillable;
    }

    public List<Image> getImages() {
        return images;
    }

    public List<CondimentInfo> getLinkedCondiments() {
        return linkedCondiments;
    }

    public List<Integer> getLogicalGroupCodes() {
        return logicalGroupCodes;
    }

    public Integer getMaxAddOn() {
        return maxAddOn;
    }

    public String getMenuName() {
        return menuName;
    }

    public Integer getMenuType() {
        return menuType;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public String getProductCode() {
        return productCode;
    }

    public Integer getProductType() {
        return productType;
    }

    public String getVariationName() {
        return variationName;
    }

    public void setAdditionalInfos(List<AdditionalInfo> additionalInfos) {
        this.additionalInfos = additionalInfos;
    }

    public void setCartName(String cartName) {
        this.cartName = cartName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public void setChoiceInfos(List<ChoiceInfo> choiceInfos) {
        this.choiceInfos = choiceInfos;
    }

    public void setComponentInfos(List<ComponentInfo> componentInfos) {
        this.componentInfos = componentInfos;
    }

    public void setCustomizationsInfo(CustomizationsInfo customizationsInfo) {
        this.customizationsInfo = customizationsInfo;
    }

    public void setDefaultSolutionCode(String defaultSolutionCode) {
        this.defaultSolutionCode = defaultSolutionCode;
    }

    public void setDefaultTotalisedPrice(BigDecimal defaultTotalisedPrice) {
        this.defaultTotalisedPrice = defaultTotalisedPrice;
    }

    public void setDimensions(List<String> dimensions) {
        this.dimensions = dimensions;
    }

    public void setDisplayAttributes(List<Integer> displayAttributes) {
        this.displayAttributes = displayAttributes;
    }

    public void setGrillable(Boolean grillable) {
        this.grillable = grillable;
    }

    public void setImages(List<Image> images) {
        this.images = images;
    }

    public void setLinkedCondiments(List<CondimentInfo> linkedCondiments) {
        this.linkedCondiments = linkedCondiments;
    }

    public void setLogicalGroupCodes(List<Integer> logicalGroupCodes) {
        this.logicalGroupCodes = logicalGroupCodes;
    }

    public void setMaxAddOn(Integer maxAddOn) {
        this.maxAddOn = maxAddOn;
    }

    public void setMenuName(String menuName) {
        this.menuName = menuName;
    }

    public void setMenuType(Integer menuType) {
        this.menuType = menuType;
    }

    public void setPrice(BigDecimal price) {
        this.price = price;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    public void setProductType(Integer productType) {
        this.productType = productType;
    }

    public void setVariationName(String variationName) {
        this.variationName = variationName;
    }
}
