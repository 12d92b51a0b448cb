/*
 * Renames a favourite order. The arguments are the favourite id as a Long and the new title as a
 * String, in that order.
 */
package app.tasks;

import address.format.FavouriteOrders;

public class ProcessLongStringTask extends CallbackTask<Object, Void, Void> {
    public ProcessLongStringTask(ProgressDialogTask<Void> progressDialogTask) {
        super(progressDialogTask);
    }

    @Override
    protected Void runTask(Object... objects) throws Exception {
        // A wrong type or a missing argument throws here, and the callback receives that
        // exception.
        Long favouriteId = (Long) objects[0];
        String title = (String) objects[1];
        FavouriteOrders.renameFavourite(favouriteId, title);
        return null;
    }
}
