package address.format;

import java.util.List;

import app.api.ApiException;
import app.api.RestClient;
import app.config.FavouriteOrderStore;
import sg.com.brabera.wos.rests.v2.data.business.FavouriteOrder;

/**
 * The logged-in customer's favourite orders on the server; the loaded list is kept in
 * FavouriteOrderStore.
 */
public final class FavouriteOrders {

    private FavouriteOrders() {
    }

    public static List<FavouriteOrder> loadFavourites() throws ApiException {
        List<FavouriteOrder> favourites = RestClient.callForList("getFavouriteOrders", FavouriteOrder.class);
        FavouriteOrderStore.getInstance().setFavouriteOrders(favourites);
        return favourites;
    }

    /**
     * Saves one of the customer's orders, with its lines, as a favourite under a name.
     */
    public static void addFavourite(String orderNumber, String name) throws ApiException {
        RestClient.call("addFavouriteOrder", FavouriteOrder.class, "orderNumber", orderNumber, "name", name);
    }

    public static void renameFavourite(Long favouriteOrderId, String name) throws ApiException {
        RestClient.call("renameFavouriteOrder", Void.class, "favouriteOrderId", favouriteOrderId, "name", name);
    }

    public static void deleteFavourite(Long favouriteOrderId) throws ApiException {
        RestClient.call("deleteFavouriteOrder", Void.class, "favouriteOrderId", favouriteOrderId);
    }
}
