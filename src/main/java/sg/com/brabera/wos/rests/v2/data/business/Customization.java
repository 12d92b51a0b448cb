/*
 * Names one menu customization by its String code and display name, with a flag saying whether it
 * is countable.
 */
package sg.com.brabera.wos.rests.v2.data.business;

/**
 * A customization (ingredient or extra) of the menu.
 */
public class Customization {
    /**
     * This is a primitive boolean that reads false when absent. CustomizationInfo and
     * ShoppingCartItemCustomization carry the same String customizationCode field.
     */
    private boolean countable;
    private String customizationCode;
    private String name;

    public boolean getCountable() {
        return countable;
    }

    public String getCustomizationCode() {
        return customizationCode;
    }

    public String getName() {
        return name;
    }

    public void setCountable(boolean countable) {
        this.countable = countable;
    }

    public void setCustomizationCode(String customizationCode) {
        this.customizationCode = customizationCode;
    }

    public void setName(String name) {
        this.name = name;
    }
}
