package sg.com.brabera.wos.rests.v2.data.business;

/**
 * A favourite order of the customer.
 */
public class FavouriteOrder {
    private Long favouriteOrderId;
    private String name;

    public Long getFavouriteOrderId() {
        return favouriteOrderId;
    }

    public String getName() {
        return name;
    }

    public void setFavouriteOrderId(Long favouriteOrderId) {
        this.favouriteOrderId = favouriteOrderId;
    }

    public void setName(String name) {
        this.name = name;
    }
}
