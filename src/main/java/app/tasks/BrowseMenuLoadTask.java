/*
 * Loads the browse menu for a chosen delivery time and hands it to OrderMenuController, then loads
 * ordered categories when the cart is empty. The delivery time comes from the first
 * DeliveryTimeParams argument.
 */
package app.tasks;

import java.util.Calendar;
import java.util.Date;

import address.format.OrderMenuController;
import app.api.MenuApi;
import app.config.CartSession;
import app.config.ProductCatalog;
import app.navigation.TaskRunner;
import sg.com.brabera.mcdonalds.util.CalendarUtils;
import sg.com.brabera.mcdonalds.util.DebugLogger;
import sg.com.brabera.wos.rests.v2.data.response.menu.GetBrowseMenuResponse;

/**
 * Browse menu load task
 *
 */
public class BrowseMenuLoadTask extends CallbackTask<BrowseMenuLoadTask.DeliveryTimeParams, Void, Void> {

    public static class DeliveryTimeParams {

        /**
         * This default is always replaced by the constructor argument, which may be null.
         */
        private Calendar calendar = CalendarUtils.getCalendar();

        public DeliveryTimeParams(Calendar c) {
            this.calendar = c;
        }
    }

    public BrowseMenuLoadTask(ProgressDialogTask<Void> callback) {
        super(callback);
    }

    @Override
    protected Void work(DeliveryTimeParams... params) throws Exception {
        Date deliveryTime = null;
        // params[0] must exist; a null calendar leaves deliveryTime null, so the menu is requested
        // without a delivery time.
        if (params[0].calendar != null) {
            deliveryTime = params[0].calendar.getTime();
        }

        DebugLogger.debug(getClass(), "deliveryTime " + deliveryTime);

        GetBrowseMenuResponse response = MenuApi.getBrowseMenu(deliveryTime, new Date());

        // A cancellation during the API call skips loading the menu entirely.
        if (isCancelled()) {
            return null;
        }

        // fall back to an empty menu when none was returned
        if (response == null) {
            response = new GetBrowseMenuResponse();
        }

        OrderMenuController.getInstance().loadBrowseMenu(response, isCancelled());

        // with an empty cart, also load the ordered categories
        CartSession cartSession = ProductCatalog.getCartSession();
        // A null or empty item list counts as an empty cart. The categories load then runs
        // synchronously, and its exception is rethrown so this task fails too.
        if (cartSession.getItems() == null || cartSession.getItems().size() == 0) {
            OrderedCategoriesLoadTask task = new OrderedCategoriesLoadTask(null);
            TaskRunner.execute(task);
            task.get();
            if (task.getException() != null) {
                throw task.getException();
            }
        }

        return null;
    }

}
