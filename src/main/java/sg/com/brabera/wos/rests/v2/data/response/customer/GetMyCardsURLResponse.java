package sg.com.brabera.wos.rests.v2.data.response.customer;

import sg.com.brabera.wos.rests.v2.data.response.GenericResponse;

/**
 * The web page of the customer's saved cards.
 */
public class GetMyCardsURLResponse extends GenericResponse {
    private String myCardsURL;

    public String getMyCardsURL() {
        return myCardsURL;
    }

    public void setMyCardsURL(String myCardsURL) {
        this.myCardsURL = myCardsURL;
    }
}
