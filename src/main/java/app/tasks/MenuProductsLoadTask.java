package app.tasks;

import java.util.Calendar;
import java.util.Date;

import address.format.OrderMenuController;
import app.api.MenuApi;
import app.config.CartManager;
import app.config.ProductCatalog;
import sg.com.brabera.wos.rests.v2.data.response.menu.GetBrowseMenuResponse;

/**
 * Loads the ordering menu for the cart's delivery time (now for an immediate order) into the menu
 * controller, and its products into the cart session.
 */
public class MenuProductsLoadTask extends CallbackTask<Void, Void, Void> {

    public MenuProductsLoadTask(ProgressDialogTask<Void> callback) {
        super(callback);
    }

    @Override
    protected Void work(Void... params) throws Exception {
        Calendar deliveryTime = CartManager.getInstance().getDeliveryTime();
        GetBrowseMenuResponse response = MenuApi.getBrowseMenu(
                deliveryTime == null ? null : deliveryTime.getTime(), new Date());
        if (isCancelled()) {
            return null;
        }
        OrderMenuController.getInstance().loadBrowseMenu(response, false);
        ProductCatalog.getCartSession().setProductList(response.getProducts());
        return null;
    }
}
