/*
 * Picks the delivery store for the session's selected address and records the order type, date,
 * store and unavailable products in CartManager. It then makes sure categories and menu products
 * are loaded. Category loading runs as a nested task and this thread waits for it. Menu loading is
 * only started and not awaited. On any failure it resets the cart session, cart manager and
 * favourite order store before rethrowing, so partly written state is cleared. Only the first
 * StoreSelectionParams is read.
 */
package app.tasks;

import android.os.AsyncTask;

import java.util.Calendar;

import app.api.ApiException;
import app.api.StoreApi;
import app.config.CartManager;
import app.config.CartSession;
import app.config.CustomerSession;
import app.config.FavouriteOrderStore;
import app.config.ProductCatalog;
import app.navigation.TaskRunner;
import alarm.OrderTimeoutAlarms;

import sg.com.brabera.mcdonalds.util.MarketUtils;
import sg.com.brabera.wos.rests.v2.data.business.AddressInfo;
import sg.com.brabera.wos.rests.v2.data.response.store.GetDeliveryStoreResponse;

public class LoadDeliveryStoreTask extends CallbackTask<LoadDeliveryStoreTask.StoreSelectionParams, Void, Void> {
    public static class StoreSelectionParams {
        private MarketUtils.OrderType serviceType;
        private Calendar date;
        private Boolean clearBasket;

        public StoreSelectionParams(MarketUtils.OrderType serviceType, Calendar date, boolean clearBasket) {
            this.serviceType = serviceType;
            this.date = date;
            this.clearBasket = clearBasket;
        }
    }

    public LoadDeliveryStoreTask(ProgressDialogTask<Void> progressDialogTask) {
        super(progressDialogTask);
    }

    @Override
    protected Void runTask(StoreSelectionParams... orderParams) throws Exception {
        try {
            AddressInfo selectedAddress = CustomerSession.getInstance().getSelectedAddress();
            if (selectedAddress == null) {
                // Without a selected address the task fails with the NO_ADDRESS_SELECTED code,
                // before any cart state is touched.
                throw new ApiException(MarketUtils.ResultCode.NO_ADDRESS_SELECTED.getCode());
            }
            boolean isAdvanceOrder = orderParams[0].serviceType == MarketUtils.OrderType.ADV;
            GetDeliveryStoreResponse response = StoreApi.getDeliveryStore(selectedAddress, orderParams[0].date.getTime(),
                    isAdvanceOrder?1:0);
            if (response == null) {
                // A null response becomes an empty response, so the setters below receive its
                // default values instead of throwing.
                response = new GetDeliveryStoreResponse();
            }
            CartManager manager = CartManager.getInstance();
            manager.setOrderType(orderParams[0].serviceType);
            manager.setOrderDate(orderParams[0].date);
            manager.setAddressPointId(response.getAddressPointId());
            manager.setStoreInfo(response.getStoreInfo());
            manager.setUnavailableProductInfo(response.getUnavailableProductInfo());
            // Timeout alarms are scheduled only when the basket is kept, which is when clearBasket
            // is false.
            if (!orderParams[0].clearBasket) {
                OrderTimeoutAlarms.getInstance().scheduleTimeoutAlarms();
            }
            CartSession cartSession = ProductCatalog.getCartSession();
            if (cartSession.getCategoryList() == null || cartSession.getCategoryList().size() == 0) {
                // The nested task has no callback. This thread waits on get() and rethrows the
                // task's stored exception, because CallbackTask would otherwise only keep it in a
                // field.
                OrderedCategoriesLoadTask task = new OrderedCategoriesLoadTask(null);
                TaskRunner.execute(task, new Void[0]);
                task.get();
                if (task.getException() != null) {
                    throw task.getException();
                }
            }
            MenuProductsLoadTask task = (MenuProductsLoadTask) TaskRunner.getRunningTask(MenuProductsLoadTask.class);
            // A new menu load starts only when none is tracked or the tracked one has finished,
            // which avoids two concurrent loads.
            if (task == null || task.getStatus() == AsyncTask.Status.FINISHED) {
                TaskRunner.execute(new MenuProductsLoadTask(null), new Void[0]);
            }
            return null;
        } catch (Exception e) {
            // Runs for every failure above, including the missing-address case and a failed
            // category load.
            CartSession.reset();
            CartManager.reset();
            FavouriteOrderStore.resetInstance();
            throw e;
        }
    }
}
