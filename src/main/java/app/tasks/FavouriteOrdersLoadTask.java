/*
 * Fetches the favourite orders with FavouriteOrders.loadFavourites and returns the list unchanged
 * as the task's result, the type the callback expects.
 */
package app.tasks;

import java.util.List;

import address.format.FavouriteOrders;
import sg.com.brabera.wos.rests.v2.data.business.FavouriteOrder;

/**
 * Loads the customer's favourite orders into FavouriteOrderStore.
 */
public class FavouriteOrdersLoadTask extends CallbackTask<Void, Void, List<FavouriteOrder>> {

    public FavouriteOrdersLoadTask(ProgressDialogTask<List<FavouriteOrder>> callback) {
        super(callback);
    }

    @Override
    protected List<FavouriteOrder> runTask(Void... params) throws Exception {
        // Nothing is stored here; the list leaves only as the return value.
        return FavouriteOrders.loadFavourites();
    }
}
