/*
 * Loads the customer's recent orders. If CartManager has no delivery store yet, it first sets up
 * an immediate order at the current time for the selected address. That setup waits for menu
 * products when none are loaded. Any failure in the setup is only logged, so the recent orders are
 * still fetched and returned.
 */
package app.tasks;

import android.os.AsyncTask;

import java.util.Calendar;

import address.format.CustomerService;
import app.api.StoreApi;
import app.config.CartManager;
import app.config.CartSession;
import app.config.CustomerSession;
import app.navigation.TaskRunner;

import sg.com.brabera.mcdonalds.util.CalendarUtils;
import sg.com.brabera.mcdonalds.util.DebugLogger;
import sg.com.brabera.mcdonalds.util.MarketUtils;
import sg.com.brabera.wos.rests.v2.data.business.AddressInfo;
import sg.com.brabera.wos.rests.v2.data.response.customer.GetCustomerRecentOrdersResponse;
import sg.com.brabera.wos.rests.v2.data.response.store.GetDeliveryStoreResponse;

public class LoadRecentOrdersTask extends CallbackTask<Void, Void, GetCustomerRecentOrdersResponse> {

	public LoadRecentOrdersTask(ProgressDialogTask<GetCustomerRecentOrdersResponse> callback) {
		super(callback);
	}

	@Override
	protected GetCustomerRecentOrdersResponse runTask(Void... params) throws Exception {
		if (CartManager.getInstance().getDeliveryStore() == null) {
			DebugLogger.debug(this.getClass(), "getStoreInfo() getDeliveryStore = " + CartManager.getInstance().getDeliveryStore());

			AddressInfo address = CustomerSession.getInstance().getSelectedAddress();
			Calendar calendar = CalendarUtils.getCalendar();
			try {
				// The final argument 0 requests the store for an immediate order, which matches
				// the IMM order type set below.
				GetDeliveryStoreResponse response = StoreApi.getDeliveryStore(address, calendar.getTime(), 0);
				CartManager cartManager = CartManager.getInstance();
				DebugLogger.debug(this.getClass(), "getStoreInfo() = " + response.getStoreInfo().getStoreNumber());
				cartManager.setOrderType(MarketUtils.OrderType.IMM);
				cartManager.setOrderDate(calendar);
				cartManager.setAddressPointId(response.getAddressPointId());
				cartManager.setStoreInfo(response.getStoreInfo());

				if (CartSession.getInstance().getProductList() == null || CartSession.getInstance().getProductList().size() == 0) {
					// Reuses a menu load that is still running, or starts a new one. Either way
					// this thread blocks on get() until the products are loaded.
					MenuProductsLoadTask task = (MenuProductsLoadTask) TaskRunner.getRunningTask(MenuProductsLoadTask.class);
					if (task == null || task.getStatus() == AsyncTask.Status.FINISHED) {
						task = new MenuProductsLoadTask(null);
						TaskRunner.execute(task, new Void[0]);
					}
					task.get();
				}

				// The unavailable product info is set only after the menu wait, so a failure
				// during that wait leaves it unset.
				cartManager.setUnavailableProductInfo(response.getUnavailableProductInfo());

			} catch (Exception e) {
				DebugLogger.debug(this.getClass(), "getStoreInfo() exception = " + e.getMessage());
			}
		}
		CustomerService customerService = CustomerService.getInstance();
		return customerService.getRecentOrders();
	}
}
