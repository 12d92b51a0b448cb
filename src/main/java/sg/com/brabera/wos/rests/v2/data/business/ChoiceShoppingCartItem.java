package sg.com.brabera.wos.rests.v2.data.business;

/**
 * A cart item picked for a choice slot of its parent item.
 */
public class ChoiceShoppingCartItem extends ShoppingCartItem {
    private String choiceCode;

    public String getChoiceCode() {
        return choiceCode;
    }

    public void setChoiceCode(String choiceCode) {
        this.choiceCode = choiceCode;
    }
}
