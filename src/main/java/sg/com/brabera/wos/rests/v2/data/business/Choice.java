package sg.com.brabera.wos.rests.v2.data.business;

import java.util.List;

/**
 * A choice of the menu (pick one of several products), with its default product.
 */
public class Choice {
    private String choiceId;
    private String defaultSolutionCode;
    private List<String> solutionCodes;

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

    /**
     * The codes of the products that can fill the choice.
     */
    public List<String> getSolutionCodes() {
        return solutionCodes;
    }

    public void setSolutionCodes(List<String> solutionCodes) {
        this.solutionCodes = solutionCodes;
    }
}
