package sg.com.brabera.wos.rests.v2.data.response.order;

/**
 * A limited promotion the cart holds.
 */
public class LimitedPromotion {
    private String title;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
