package sg.com.brabera.wos.rests.v2.data.business;

/**
 * A choice slot of a product and how many of the choice come with it.
 */
public class ChoiceInfo {
    private String choiceId;
    private Integer defaultQuantity;

    public String getChoiceId() {
        return choiceId;
    }

    public Integer getDefaultQuantity() {
        return defaultQuantity;
    }

    public void setChoiceId(String choiceId) {
        this.choiceId = choiceId;
    }

    public void setDefaultQuantity(Integer defaultQuantity) {
        this.defaultQuantity = defaultQuantity;
    }
}
