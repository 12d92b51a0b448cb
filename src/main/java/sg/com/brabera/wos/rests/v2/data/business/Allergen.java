/*
 * Plain data holder pairing an allergen code with its name; the code is boxed, so it can be null.
 */
package sg.com.brabera.wos.rests.v2.data.business;

/**
 * An allergen of the nutrition data.
 */
public class Allergen {
    private Integer allergenCode;
    private String name;

    public Integer getAllergenCode() {
        return allergenCode;
    }

    public String getName() {
        return name;
    }

    public void setAllergenCode(Integer allergenCode) {
        this.allergenCode = allergenCode;
    }

    public void setName(String name) {
        this.name = name;
    }
}
