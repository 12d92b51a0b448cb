/*
 * Deletes a favourite order through FavouriteOrders.deleteFavourite and gives no result.
 */
package app.tasks;

import address.format.FavouriteOrders;

/**
 * Deletes a favourite order by its id.
 */
public class FavouriteOrderDeleteTask extends CallbackTask<Long, Void, Void> {

    public FavouriteOrderDeleteTask(ProgressDialogTask<Void> callback) {
        super(callback);
    }

    @Override
    protected Void runTask(Long... ids) throws Exception {
        // Only the first id is used, and a call with no ids throws ArrayIndexOutOfBoundsException.
        FavouriteOrders.deleteFavourite(ids[0]);
        return null;
    }
}
