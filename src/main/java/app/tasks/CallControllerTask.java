/*
 * Adds a favourite order through FavouriteOrders, passing the first two string arguments in order.
 * Fewer than two arguments throws, and the error reaches the callback.
 */
package app.tasks;

import address.format.FavouriteOrders;

import sg.com.brabera.mcdonalds.util.DebugLogger;

public class CallControllerTask extends CallbackTask<String, Void, Void> {

    public CallControllerTask(ProgressDialogTask<Void> task) {
        super(task);
    }

    @Override
    protected Void runTask(String... params) throws Exception {
        DebugLogger.verbose(getClass(), "Calling controller");
        FavouriteOrders.addFavourite(params[0], params[1]);
        return null;
    }
}
