package sg.com.brabera.wos.rests.v2.data.business;

/**
 * A choice of the menu (pick one of several products), with its default product.
 */
public class Choice {
    private String choiceId;
    private String defaultSolutionCode;

    public String getChoiceId() {
        return choiceId;
    }

    public String getDefaultSolutionCode() {
        return defaultSolutionCode;
    }

    public void setChoiceId(String choiceId) {
        this.choiceId = choiceId;
    }

    public void setDefaultSolutionCode(String defaultSolutionCode) {
        this.defaultSolutionCode = defaultSolutionCode;
    }
}
